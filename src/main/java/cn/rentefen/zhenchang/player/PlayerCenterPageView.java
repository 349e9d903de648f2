/*
 * The player's center page shows the current track's cover, its lyrics, a play-mode button and a
 * favorite button, all read from the MusicService singleton. PlayModelChange, posted to the main
 * thread, and timeChange, called with a playback offset, both run update and setLrc. update
 * reloads the cover and favorite state only when the track id or its collected flag changes, and
 * setLrc resolves lyrics once per track. A favorite click sends a CollectModel request. The
 * response handler then updates the service's flag, refreshes the button, shows a toast and sends
 * message 11 to parentHandler. A user counts as logged in when a non-empty uid is stored in the
 * userInfo preferences.
 */
package cn.rentefen.zhenchang.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.activity.A31_SigninActivity;
import cn.rentefen.zhenchang.api.model.CollectModel;
import cn.rentefen.zhenchang.player.lyric.LrcRow;
import cn.rentefen.zhenchang.player.lyric.LrcView;
import cn.rentefen.zhenchang.player.lyric.LyricHelper;
import cn.rentefen.zhenchang.view.SelectableRoundedImageView;
import com.androidquery.callback.AjaxStatus;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerCenterPageView extends FrameLayout implements PlayerPageBase, View.OnClickListener, BusinessResponse {

	private LrcView lrcView;
	ImageView player_mode_btn;
	ImageView player_coloring_btn;
	ImageView player_fav_btn;
	SelectableRoundedImageView player_music_img;
	
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	
	/**
	 * Track id whose lyrics are loaded in lrcView. It is set only when resolving succeeds, so a
	 * track without lyrics is retried on every call.
	 */
	String lrc_id;
	/**
	 * Track id last applied by update, so the cover and favorite state reload only on change.
	 */
	String music_id;	
	/**
	 * Last collected flag seen by update. The button shows selected only for 1, while onFavClick
	 * treats any value other than 0 as collected.
	 */
	int bCollected;
	
	private Context mContext;
	private LyricHelper mLyricHandler = new LyricHelper();
	
	CollectModel dataModel;	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Set from outside. When present, it receives message 11 after a favorite is added or removed.
	 */
	public Handler parentHandler;	
	
	public PlayerCenterPageView(Context context) {
		super(context);
		mContext = context;
		shared = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = shared.edit();
		
		inflate(mContext, R.layout.a20_player_center, this);
		initControls();
	}
	
	private void initControls(){
		player_music_img = (SelectableRoundedImageView)findViewById(R.id.player_music_img);
		
		music_id = "";
		lrc_id = "";
		bCollected = 0;
		
		player_mode_btn = (ImageView)findViewById(R.id.player_mode_btn);
		player_mode_btn.setOnClickListener(this);
		
		player_coloring_btn = (ImageView)findViewById(R.id.player_coloring_btn);
		player_coloring_btn.setOnClickListener(this);
		
		player_fav_btn = (ImageView)findViewById(R.id.player_fav_btn);
		player_fav_btn.setOnClickListener(this);
		
	    lrcView = (LrcView) findViewById(R.id.player_page_right_lyricView);
	    lrcView.mType = 1;
	    
	    // Shows the current track's cover before any playback callback arrives.
	    updateSingerImg(MusicService.getInstance(getContext()).getTrackToPlay());
	    
	    setModeButtonImage();
	    updateCollect();
	}	
	
	private void updateCollect(){
		PlayModel currModel = MusicService.getInstance(getContext()).getTrackToPlay();
		// Selected only when logged in, a track exists and its collected flag is exactly 1.
		player_fav_btn.setSelected((chkLogin() && currModel != null && currModel.music_info.collected == 1)?true:false);
		
	}
	
	public void PlayModelChange(final PlayModel paramPlayModel){		
		// Runs the view updates on the main thread even when the caller is on another thread. A
		// new Handler is created for each call.
		new Handler(Looper.getMainLooper()){		
			@Override
			public void handleMessage(Message msg) {
				update(paramPlayModel);
				setLrc(paramPlayModel);
			}		
		}.sendEmptyMessage(0);		
	}
	
	boolean setLrc(PlayModel paramPlayModel){
		boolean loaded = false;
		if(paramPlayModel != null){
			// Reuses lyrics already loaded for this track. Only more than two rows counts as
			// loaded, so a list of two or fewer rows is resolved again.
			if(lrc_id.equals(paramPlayModel.music_info.music_id) && lrcView.getLrc() != null && lrcView.getLrc().size() > 2){
				loaded = true;
			}
			else{
				List<LrcRow> paras = mLyricHandler.resolve(paramPlayModel);
				// Without lyrics, the view gets an empty list and lrc_id keeps its old value, so
				// the caller is told not to seek and the next call tries again.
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
	
	private void update(PlayModel paramPlayModel){
		if(paramPlayModel != null){			
			// Checking the collected flag as well as the id keeps the button in step when the flag
			// changes for the same track.
			if(!music_id.equals(paramPlayModel.music_info.music_id) || paramPlayModel.music_info.collected != bCollected){					
				music_id = paramPlayModel.music_info.music_id;	
				bCollected = paramPlayModel.music_info.collected;
				
				updateSingerImg(paramPlayModel);
				updateCollect();
			}
		}			
	}
	
	private void updateSingerImg(PlayModel paramPlayModel){
		if(paramPlayModel != null){
			imageLoader.displayImage(paramPlayModel.music_info.music_img.thumb, player_music_img, ZhenchangApp.options);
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
		// When logged in, the service rechecks the collection state before the button is refreshed
		// from the current track's flag.
		if(chkLogin())
			MusicService.getInstance(getContext()).checkCollect();
		updateCollect();
	}

	@Override
	public void timeChange(PlayModel paramPlayModel, long offset) {
		// Seeks only when lyrics are loaded for this track. update runs on every tick but does
		// work only when the track or its flag changed.
		if(setLrc(paramPlayModel))			
	    	lrcView.seekLrcToTime(offset);
		update(paramPlayModel);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.player_mode_btn:
			onModeClick();
			break;
		case R.id.player_coloring_btn:
			onColoringClick();
			break;
		case R.id.player_fav_btn:
			onFavClick();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Each request gets a new CollectModel. The old one stops reporting to this view first, so a
	 * response from a replaced request is not handled here.
	 */
	private void refreshModel(){
		if(dataModel != null){
			dataModel.removeResponseListener(this);
			dataModel = null;
		}
		dataModel = new CollectModel(mContext);
		dataModel.addResponseListener(this);
	}
	
	private void onFavClick(){
		if(chkLogin()){
			PlayModel currModel = MusicService.getInstance(getContext()).getTrackToPlay();
			// A request needs a current track whose music_sound is at least four characters long;
			// otherwise the click does nothing.
			if(currModel != null && currModel.music_info.music_sound.length() >= 4){				
				// A flag of 0 adds the track to favorites; any other value removes it.
				if(currModel.music_info.collected == 0){					
					refreshModel();
					dataModel.collectProc(currModel.music_info.music_id, 1);
				}
				else{					
					refreshModel();
					dataModel.collectDel(currModel.music_info.music_id, 1);
				}
			}
			
		}
		else{
			// When not logged in, opens sign-in with request code 6. mContext must be a
			// BaseActivity, or the cast fails.
			Intent intent = new Intent(mContext, A31_SigninActivity.class);
			((BaseActivity)mContext).startActivityForResult (intent, 6);
		}
	}
	
	private void onColoringClick(){
		
	}	
	
	private boolean chkLogin(){
		// Logged in means the stored uid is present and not empty.
		return !shared.getString("uid", "").equals("");
	}	
	
	public void onModeClick() {
		MusicService mService = MusicService.getInstance(mContext);
		if (mService != null) {
			// Worked example: repeat 0 with any shuffle goes to repeat 1 and shuffle 0; repeat 1
			// with shuffle 0 goes to repeat 1 and shuffle 1; any other state returns to repeat 0
			// and shuffle 0.
			int mShuffleMode = mService.getShuffleMode();
			int mRepeatMode = mService.getRepeatMode();
			// cycles single -> list -> random -> single
			if (mRepeatMode == 0) {
				mService.setShuffleMode(0);
				mService.setRepeatMode(1);
			} else if (mShuffleMode == 0) {
				mService.setRepeatMode(1);
				mService.setShuffleMode(1);
			} else {
				mService.setRepeatMode(0);
				mService.setShuffleMode(0);
			}
			setModeButtonImage();
		}
	}
	
	private void setModeButtonImage() {
		MusicService mService = MusicService.getInstance(mContext);
		if (mService != null) {
			// Repeat is checked before shuffle, so repeat 0 with shuffle 1 still shows the single
			// icon, matching the order onModeClick uses.
			if (mService.getRepeatMode() == 0) {
				player_mode_btn.setImageResource(R.drawable.player_mode_single_selector);
			} else if (mService.getShuffleMode() == 1){
				player_mode_btn.setImageResource(R.drawable.player_mode_random_selector);
			} else {
				player_mode_btn.setImageResource(R.drawable.player_mode_list_selector);
			}
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Responses are told apart by URL suffix. Only a succeed value of 1 counts, and the
		// refresh, toast and parent message follow only if the service accepts the change.
		if(url.endsWith("/collect_proc")){
			if(dataModel.lastStatus.succeed == 1){
				if(MusicService.getInstance(mContext).addCollect()){
					updateCollect();
					Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
					sendParent();
				}
			}
		}
		else if(url.endsWith("/collect_del")){
			if(dataModel.lastStatus.succeed == 1){
				if(MusicService.getInstance(mContext).delCollect()){
					updateCollect();
					Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();	
					sendParent();
				}
			}
		}
	}
	
	void sendParent(){
		if(parentHandler != null){
			parentHandler.sendEmptyMessage(11);
		}
	}
}
