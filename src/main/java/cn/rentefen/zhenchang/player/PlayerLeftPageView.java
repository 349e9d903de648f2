/*
 * Shows the service's online play list in a ListView and keeps the adapter's current track and the
 * scroll position in step with playback. PlayModelChange and timeChange both call updateData. When
 * the track id changes, it fetches the list, creates the adapter if none exists and the list is
 * not empty, and marks the current id. On later calls for the same track, it scrolls the adapter's
 * current row into view.
 */
package cn.rentefen.zhenchang.player;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.adapter.A20_MusicListAdapter;

import java.util.ArrayList;

public class PlayerLeftPageView extends FrameLayout implements PlayerPageBase {

	ListView lrc_pager_list;
	A20_MusicListAdapter listAdapter;
	
	String music_id;
	
	private Context mContext;
	
	ArrayList<PlayModel> listMusic;
	/**
	 * Adapter position last handled for scrolling. It starts at -1, so the first position the
	 * adapter reports triggers a check.
	 */
	int curSelection = -1;
	
	public PlayerLeftPageView(Context context) {
		super(context);
		mContext = context;
		inflate(mContext, R.layout.a20_player_left, this);
		initControls();
	}
	
	private void initControls(){
		music_id = "";
		lrc_pager_list = (ListView)findViewById(R.id.lrc_pager_list);
	}

	@Override
	public void PlayModelChange(PlayModel paramPlayModel) {
		updateData(paramPlayModel);		
	}
	
	private void updateData(PlayModel paramPlayModel){
		if(paramPlayModel != null){
			if(!music_id.equals(paramPlayModel.music_info.music_id)){
				music_id = paramPlayModel.music_info.music_id;
				listMusic = MusicService.getInstance(mContext).getOnlinePlayList();
				// The adapter is created only once, on the first track change that finds a
				// non-empty list. Later track changes only set its current id.
				if(listAdapter == null && listMusic.size() > 0 ){
					listAdapter = new A20_MusicListAdapter(mContext, listMusic);
					lrc_pager_list.setAdapter(listAdapter);
				}
				if(listAdapter != null){
					listAdapter.setCurrID(music_id);
				}
			}
			else{
				// Scrolling happens on a later call with the same track, once the adapter's
				// position differs from the last one handled. It scrolls only if that row is
				// outside the visible range; last is negative while no rows are laid out.
				if(listAdapter != null && curSelection != listAdapter.curPosition){
					curSelection = listAdapter.curPosition;
					int first = lrc_pager_list.getFirstVisiblePosition();
					int last = lrc_pager_list.getLastVisiblePosition();
					if(curSelection < first){
						lrc_pager_list.setSelection(curSelection);
					}
					else if(last >= 0 && curSelection > last){
						lrc_pager_list.setSelection(curSelection);
					}					
				}
			}
		}		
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
		updateData(paramPlayModel);
	}
}
