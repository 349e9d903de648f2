/*
 * A lyrics-only player page that loads the current track's lyrics into an LrcView and scrolls them
 * to the playback offset. setLrc asks LyricHelper for lyrics only when the track differs from
 * lrc_id or the loaded list has two rows or fewer. timeChange seeks only when setLrc reports
 * lyrics loaded.
 */
package cn.rentefen.zhenchang.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.player.lyric.LrcRow;
import cn.rentefen.zhenchang.player.lyric.LrcView;
import cn.rentefen.zhenchang.player.lyric.LyricHelper;

import java.util.ArrayList;
import java.util.List;

public class PlayerRightPageView extends FrameLayout implements PlayerPageBase {

	private LrcView lrcView;
	
	
	String lrc_id;
	String music_id;	
	
	private Context mContext;
	private LyricHelper mLyricHandler = new LyricHelper();

	
	public PlayerRightPageView(Context context) {
		super(context);
		mContext = context;
		inflate(mContext, R.layout.a20_player_right, this);
		initControls();
	}
	
	private void initControls(){
		music_id = "";
		lrc_id = "";
	    lrcView = (LrcView) findViewById(R.id.player_page_right_lyricView);
	}	
	
	/**
	 * Returns the shorter screen side in pixels, for example 1080 on a 1080 by 1920 display.
	 * mContext must be an Activity for the cast to work.
	 */
	public int getDisplayMetricsWidth() {
        int w_screen = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
        int h_screen = ((Activity)mContext).getWindowManager().getDefaultDisplay().getHeight();
        return (w_screen<h_screen?w_screen:h_screen);
    }	
	
	/**
	 * Only loads lyrics; seeking waits for timeChange.
	 */
	public void PlayModelChange(final PlayModel paramPlayModel){
		setLrc(paramPlayModel);
	}
	
	boolean setLrc(PlayModel paramPlayModel){
		boolean loaded = false;
		if(paramPlayModel != null){
			if(lrc_id.equals(paramPlayModel.music_info.music_id) && lrcView.getLrc() != null && lrcView.getLrc().size() > 2){
				loaded = true;
			}
			else{
				List<LrcRow> paras = mLyricHandler.resolve(paramPlayModel);
				// If resolving fails, the view is cleared and lrc_id is kept, so each later tick
				// retries and no seek happens.
				if(paras == null){
					paras = new ArrayList<LrcRow>();
					lrcView.setLrc(paras);
				}
				else{
					lrc_id = paramPlayModel.music_info.music_id;
					lrcView.setLrc(paras);
					loaded = true;
				}
			}
		}
		
		return loaded;
	}	
	
	@Override
	public void onDestroy() {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void timeChange(PlayModel paramPlayModel, long offset) {
		if(setLrc(paramPlayModel))			
	    	lrcView.seekLrcToTime(offset);
	}
}
