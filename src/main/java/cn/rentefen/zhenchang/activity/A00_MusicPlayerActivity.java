/*
 * Full-screen music player screen that mirrors the shared MusicService instance and sends the
 * user's commands back to it. Broadcasts from the service about track, play state, cache,
 * preparation and mode changes update the title texts, the play button, the mode icon and the seek
 * bar. A self-rescheduling REFRESH_TIME message on PlaybackHandler updates the position about once
 * per second and passes it to the three ViewPager pages. Those pages are held as soft references
 * in pageViewMaps, and the adapter re-creates any that were cleared. The receiver and the refresh
 * loop run only between onStart and onStop. The current track's thumbnail is loaded into img_bg0,
 * and a downscaled, blurred copy of it is drawn into img_player_background.
 */
package cn.rentefen.zhenchang.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentefen.BeeFramework.Utils.TimeUtil;
import cn.rentefen.BeeFramework.Utils.Utils;
import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.ActivityManagerModel;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.AppUtils;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.api.data.MUSIC_INFO;
import cn.rentefen.zhenchang.api.model.CollectModel;
import cn.rentefen.zhenchang.player.MusicService;
import cn.rentefen.zhenchang.player.PlayModel;
import cn.rentefen.zhenchang.player.PlayerCenterPageView;
import cn.rentefen.zhenchang.player.PlayerLeftPageView;
import cn.rentefen.zhenchang.player.PlayerPageBase;
import cn.rentefen.zhenchang.player.PlayerRightPageView;
import com.androidquery.callback.AjaxStatus;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class A00_MusicPlayerActivity extends BaseActivity implements OnClickListener,BusinessResponse,OnPageChangeListener{
	private static final int SHOW_SHARE_DLG = 10;
	private static final int DATA_UPDATED = 11;
	private static final int REFRESH_TIME = 1;
	private static final int REFRESH_LRC = 5;
	
	ImageView img_player_background;
	ImageView img_bg0;

	ImageView player_back_btn;
	ImageView player_goto_list_btn;
	
	ImageView player_coloring_btn;
	ImageView player_fav_btn;
	ImageView player_mode_btn;
		
	TextView player_songname_textview;
	TextView player_singer_textview;
	
	TextView player_current_position_textView;
	TextView player_duration_textView;
	SeekBar player_seekbar;

	ImageView player_pre_btn;
	ImageView player_play_pause_btn;
	ImageView player_next_btn;
	
	ImageView player_page_left_indicator_img;
	ImageView player_page_center_indicator_img;
	ImageView player_page_right_indicator_img;
	ViewPager player_viewpager;
	
	/**
	 * Page index (0 to 2) to page view. Soft references let the views be reclaimed under memory
	 * pressure, so every loop over this map skips entries whose referent is gone, and
	 * instantiateItem rebuilds them.
	 */
	private HashMap<Integer,SoftReference<View>> pageViewMaps = new HashMap<Integer, SoftReference<View>>();

	private SharedPreferences shared;
	private Editor editor;
	
	PlaybackHandler mHandler = new PlaybackHandler();
	private boolean paused;
	private long mDuration;
	/**
	 * Position in milliseconds that refreshNow shows instead of the service position while the
	 * user drags the seek bar; -1 means no override.
	 */
	private long mPosOverride = -1;
	/**
	 * True while a finger is on the seek bar. queueNextRefresh does not schedule ticks while it is
	 * set, and a paused player shows the position text steadily instead of blinking it.
	 */
	private boolean mFromTouch = false;

	MusicService mService;
	private boolean mIsLrcReady = false;
	private long mLrcTime = 0;
	LyricHandler mLyricHandler = new LyricHandler();
	
	private long mLastSeekEventTime;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
    
    CollectModel dataModel;
    /**
     * Each call builds a new CollectModel and detaches this activity from the previous one, so a
     * stale model can no longer call OnMessageResponse.
     */
    private void refreshModel(){
    	if(dataModel != null){
    		dataModel.removeResponseListener(this);
    		dataModel = null;
    	}
    	dataModel = new CollectModel(this);
    	dataModel.addResponseListener(this);
    }
	@Override
	protected void onResume() {
		// The mode icon is refreshed on every resume because the repeat and shuffle modes live in
		// the service and may have been changed elsewhere.
		setModeButtonImage();
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shared = getSharedPreferences("userInfo", MODE_PRIVATE);
		editor = shared.edit();
		setContentView(R.layout.a20_player);
		initControls();
		
		// Set before onStart runs updateTrackInfo, which calls equals on this field and would
		// throw if it were null.
		blurImgUrl = "";
		isUpdated = false;
	}
	
	@Override
	protected void onDestroy() {
		// Saves the visible page so that initControls can reopen the pager on the same page next
		// time.
		AppUtils.setLastPage(this, player_viewpager.getCurrentItem());
		super.onDestroy();
        //是否启动主页
        if (ActivityManagerModel.liveActivityList.size() == 0) {
			gotoHome();
		}
	}
	Dialog mMenuDialog;
	private void initControls(){


		 mService = MusicService.getInstance(this);



		img_player_background = (ImageView)findViewById(R.id.img_player_background);
		img_bg0 = (ImageView)findViewById(R.id.img_bg0);
		 
		player_back_btn = (ImageView)findViewById(R.id.player_back_btn);
		player_back_btn.setOnClickListener(this);
		player_goto_list_btn = (ImageView)findViewById(R.id.player_goto_list_btn);
		player_goto_list_btn.setOnClickListener(this);
		
		 
		player_play_pause_btn = (ImageView)findViewById(R.id.player_play_pause_btn);
		player_play_pause_btn.setOnClickListener(this);

		player_pre_btn = (ImageView)findViewById(R.id.player_pre_btn);
		player_pre_btn.setOnClickListener(this);

		player_next_btn = (ImageView)findViewById(R.id.player_next_btn);
		player_next_btn.setOnClickListener(this);

		player_songname_textview = (TextView)findViewById(R.id.player_songname_textview);
		player_singer_textview = (TextView)findViewById(R.id.player_singer_textview);

		player_current_position_textView = (TextView)findViewById(R.id.player_current_position_textView);
		player_duration_textView = (TextView)findViewById(R.id.player_duration_textView);
		player_seekbar = (SeekBar)findViewById(R.id.player_seekbar);
		player_seekbar.setOnSeekBarChangeListener(mSeekListener);
		// With a maximum of 1000, progress is measured in tenths of a percent. refreshNow, the
		// drag handler and the cache percentage all use this scale.
		player_seekbar.setMax(1000);

		player_page_left_indicator_img = (ImageView)findViewById(R.id.player_page_left_indicator_img);
		player_page_center_indicator_img = (ImageView)findViewById(R.id.player_page_center_indicator_img);
		player_page_right_indicator_img = (ImageView)findViewById(R.id.player_page_right_indicator_img);
		player_viewpager = (ViewPager)findViewById(R.id.player_viewpager);


		
		player_viewpager.setAdapter(new MyViewPagerAdapter());
		player_viewpager.setOnPageChangeListener(this);

		// The saved page is applied before the listener can report a change, so the indicators are
		// set here by hand.
		int page = AppUtils.getLastPage(this);
		player_viewpager.setCurrentItem(page);
		setPageSelectedIndictor(page);

		player_mode_btn = (ImageView)findViewById(R.id.player_mode_btn);
		player_mode_btn.setOnClickListener(this);
		player_coloring_btn = (ImageView)findViewById(R.id.player_coloring_btn);
		player_coloring_btn.setOnClickListener(this);
		player_fav_btn = (ImageView)findViewById(R.id.player_fav_btn);
		player_fav_btn.setOnClickListener(this);

	}
	String blurImgUrl;
	
	private void updateTrackInfo() {
		if(mService != null) {
			PlayModel info = mService.getTrackToPlay();
			if(info != null) {
				
				// The image is reloaded only when the thumbnail URL changes. Repeated track-info
				// refreshes for the same song therefore do not restart the load and the blur.
				if(!blurImgUrl.equals(info.music_info.music_img.thumb)){
					blurImgUrl = info.music_info.music_img.thumb;
					imageLoader.displayImage(blurImgUrl, img_bg0, ZhenchangApp.options , loadingListener);
				}
				player_songname_textview.setText(info.music_info.music_name);
				player_singer_textview.setText(info.music_info.actor_name);
				
				// Duration is in milliseconds and is cached for refreshNow and the seek handler.
				// It is divided by 1000 here because makeTimeString takes seconds.
				mDuration = mService.duration();
				player_duration_textView.setText(TimeUtil.makeTimeString(this, mDuration/1000));
			}
		}
	}

	private void queueNextLrc(){
		
		// Runs only while playing. Each live page receives the current track and the service
		// position through timeChange.
		if(mService != null && mService.isPlaying()){

			Iterator<Integer> iterator = pageViewMaps.keySet().iterator();
			while(iterator.hasNext()){
				Integer key = iterator.next();
				if(pageViewMaps.get(key) != null && pageViewMaps.get(key).get() != null){
					((PlayerPageBase)pageViewMaps.get(key).get()).timeChange(mService.getTrackToPlay(), mService.position());
				}
			}
		}

	}
	private void updateSubView(){
		// Calls onResume on each live page. It runs only from onActivityResult with request code
		// 6.
		if(mService != null ) {

			Iterator<Integer> iterator = pageViewMaps.keySet().iterator();
			while(iterator.hasNext()){
				Integer key = iterator.next();
				if(pageViewMaps.get(key) != null && pageViewMaps.get(key).get() != null){
					((PlayerPageBase)pageViewMaps.get(key).get()).onResume();
				}
			}

		}
	}
	@Override
	protected void onStart() {
		
		super.onStart();
		
		// The receiver registered here is unregistered in onStop. The refresh loop started at the
		// end of this method is stopped there by clearing the handler.
		IntentFilter flit = new IntentFilter();
		flit.addAction("cn.rentefen.musicplayer.preparedchanged");
		flit.addAction("cn.rentefen.musicplayer.playstatechanged");
		flit.addAction("cn.rentefen.musicplayer.cachechanged");
		flit.addAction("cn.rentefen.musicplayer.metachanged");
		flit.addAction("cn.rentefen.musicplayer.shufflemodechanged");
		flit.addAction("com.repeatmodechanged");
		
		registerReceiver(mStatusListener, new IntentFilter(flit));

		updateTrackInfo();
		long next = refreshNow();
		queueNextRefresh(next);
	}
	public void onPlayClick() {
		// Does nothing until the service reports the track as prepared, and toggles between pause
		// and play after that.
		if(mService != null && mService.isPrepared()) {
			if(mService.isPlaying()) {
				mService.pause();
			}
			else {
				mService.play();
			}
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(mStatusListener);
		// Clears every pending PlaybackHandler message, including REFRESH_TIME, so no ticks run
		// while the screen is stopped; onStart restarts the loop.
		mHandler.removeCallbacksAndMessages(null);
	}
	public void setPauseButtonImage() {
		if(mService != null) {
			// The button is disabled with a loading image only when the track is neither prepared
			// nor fully cached. Either condition alone is enough to enable it.
			if(!mService.isPrepared() && !mService.isCacheDone()) {
				player_play_pause_btn.setEnabled(false);
				player_play_pause_btn.setImageResource(R.drawable.btn_playback_ic_loading);
			} else {
				player_play_pause_btn.setEnabled(true);
				if(mService.isPlaying()) {
					player_play_pause_btn.setImageResource(R.drawable.player_pause_btn_selector);
				}
				else {
					player_play_pause_btn.setImageResource(R.drawable.player_play_btn_selector);
				}
			}
		}
	}
	/**
	 * Returns the delay in ms until the next tick. With no service it returns 500 so the loop
	 * keeps polling.
	 */
	private long refreshNow() {
		
		if(mService == null) {
			return 500;
		}
		long pos = 0;
		if(mPosOverride < 0) {
			pos = mService.position();
		} else {
			pos = mPosOverride;
		}
		mLrcTime = pos;
        // Aligns the next tick with the next whole second. For example, pos 61250 gives 1000 - 250
        // = 750 ms.
        long remaining = 1000 - (pos % 1000);
		// When there is no valid position or duration yet, the time shows 0:00 and the bar is
		// reset.
		if((pos >= 0) && (mDuration > 0)) {
			
			player_current_position_textView.setText(TimeUtil.makeTimeString(this, pos/1000));
			if(mService.isPlaying()) {
				player_current_position_textView.setVisibility(View.VISIBLE);
				queueNextLrc();
			}
			else {
				
				if(mFromTouch) {
					player_current_position_textView.setVisibility(View.VISIBLE);
				}
				else {
					// blink the position text while paused
					int v = player_current_position_textView.getVisibility();
					player_current_position_textView.setVisibility(v == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
				}
				// While paused, ticks come every 500 ms, so the blink toggles twice per second.
				remaining = 500;
			}
			// The position is scaled to the 0 to 1000 bar. For example, 61250 ms of 245000 ms
			// gives 61250000 / 245000 = 250.
			player_seekbar.setProgress((int)(1000 * pos/mDuration));
		} else {
			player_current_position_textView.setText("0:00");
			player_seekbar.setProgress(-1);
		}
		return remaining;
	}

	/**
	 * Processes REFRESH_LRC by pushing the position to the pages. It returns early unless the
	 * track check below sets mIsLrcReady.
	 */
	private class LyricHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			PlayModel info = mService.getTrackToPlay();
			if ((info != null)&&(("").equals(info.music_info.music_lyric))) {
				Log.e("lrc", new StringBuilder().append(mService.position()).toString());
				mIsLrcReady = true;
			} else {
				mIsLrcReady = false;
			}
			if (!mIsLrcReady) {
				return;
			}
			switch (msg.what) {
				case REFRESH_LRC:
					queueNextLrc();
				default:
					break;
			}
		}
	};
	private void queueNextRefresh(long delay) {
		// Scheduling is skipped while paused is set or while the user is dragging. Removing any
		// queued REFRESH_TIME first keeps at most one tick pending, so repeated calls from
		// broadcasts do not stack loops.
		if(!paused && !mFromTouch) {
			Message msg = mHandler.obtainMessage(REFRESH_TIME);
			mHandler.removeMessages(REFRESH_TIME);
			mHandler.sendMessageDelayed(msg, delay);
		}
	}
	
	
	private class PlaybackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// Each tick refreshes the display and schedules the next tick with the returned delay,
			// which keeps the loop running until onStop clears it.
			case REFRESH_TIME:
				long next = refreshNow();
				queueNextRefresh(next);
				break;
			case SHOW_SHARE_DLG:
				// Any queued duplicates are dropped so the share dialog opens once.
				mHandler.removeMessages(SHOW_SHARE_DLG);
				showShareDlg();
                break;
			case DATA_UPDATED:
                // Records that a page reported a data change. finish returns this flag to the
                // caller.
                isUpdated = true;
                break;
			}
		}
	};
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
			// Cancels the pending tick so the loop does not overwrite the position the user is
			// dragging to.
			mLastSeekEventTime = 0;
			mFromTouch = true;
			mHandler.removeMessages(REFRESH_TIME);
		}
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			// Ignores programmatic changes, such as the setProgress calls in refreshNow, so only
			// real drags cause a seek.
			if (!fromuser || (mService == null)) return;
			// Converts bar units back to milliseconds. For example, progress 250 of a 245000 ms
			// track gives 245000 * 250 / 1000 = 61250.
			mPosOverride = mDuration * progress / 1000;
			mService.seek(mPosOverride);
			refreshNow();
			if (!mFromTouch) {
                refreshNow();
                mPosOverride = -1;
	        }
			mLrcTime = mPosOverride;
		}
		public void onStopTrackingTouch(SeekBar bar) {
			// Clears the override and sends an immediate tick. That tick restarts the loop,
			// because queueNextRefresh now sees mFromTouch as false.
			mPosOverride = -1;
			mFromTouch = false;
			mHandler.sendEmptyMessage(REFRESH_TIME);
		}
	};
	
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if(mService != null) {
	            // A track change refreshes the button, the texts and the time, restarts the tick
	            // loop and passes the new track to every live page.
	            if(action.equals("cn.rentefen.musicplayer.metachanged")) {
	            	setPauseButtonImage();
	                updateTrackInfo();
	                long next = refreshNow();
	                queueNextRefresh(next);
	                Iterator<Integer> iterator = pageViewMaps.keySet().iterator();
	    			while(iterator.hasNext()){
	    				Integer key = iterator.next();
	    				if(pageViewMaps.get(key) != null && pageViewMaps.get(key).get() != null){
	    					((PlayerPageBase)pageViewMaps.get(key).get()).PlayModelChange(mService.getTrackToPlay());
	    				}
	    			}
	            }
	            if(action.equals("cn.rentefen.musicplayer.cachechanged")) {
	            	setPauseButtonImage();
	            	
	            	// The percentage is multiplied by 10 to fit the 0 to 1000 bar, so 40 becomes
	            	// 400. A missing extra gives -1, which becomes -10.
	            	int cachePercent = intent.getIntExtra("cachepercent", -1);
	            	player_seekbar.setSecondaryProgress(cachePercent * 10);
	            }
	            if(action.equals("cn.rentefen.musicplayer.preparedchanged")) {
	            	setPauseButtonImage();
	            }
	            if(action.equals("cn.rentefen.musicplayer.playstatechanged")) {
					// The loop is only restarted when playback starts. When paused, the existing
					// ticks keep running at the 500 ms blink rate.
					if(mService.isPlaying()) {
						updateTrackInfo();
						long next = refreshNow();
		                queueNextRefresh(next);
					}
					setPauseButtonImage();
	            }
	            if(action.equals("cn.rentefen.musicplayer.shufflemodechanged")) {
	            	setModeButtonImage();
	            }
                if(action.equals("com.repeatmodechanged")) {
                    setModeButtonImage();
                }
	        }
	    }
	};
	private void setModeButtonImage() {
		MusicService service = MusicService.getInstance(this);
		if(service != null) {
			int repeat = service.getRepeatMode();
			// Repeat mode 0 shows the single-track icon no matter what the shuffle mode is.
			// Otherwise shuffle 1 shows the random icon, and any other value shows the list icon.
			if(repeat == 0){
				player_mode_btn.setImageResource(R.drawable.player_mode_single_selector);
			}else{
			int mode = service.getShuffleMode();
			switch(mode) {
			case 1:
				player_mode_btn.setImageResource(R.drawable.player_mode_random_selector);
				break;
			default:
				player_mode_btn.setImageResource(R.drawable.player_mode_list_selector);
				break;
				}
			}
		}
	}

	ImageLoadingListener loadingListener =new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String s, View view) {
		}
		@Override
		public void onLoadingFailed(String s, View view, FailReason faileReason) {
		}
		@Override
		public void onLoadingComplete(String s, View view, Bitmap bitmap) {
			// The bitmap is already shown in img_bg0 by the loader, and applyBlur reads the pixels
			// from that view.
			bmBack = bitmap;
			setBackImage();
		}
		@Override
		public void onLoadingCancelled(String s, View view) {
		}
	};
	Bitmap bmBack;
	Bitmap bmResult;
	protected void setBackImage(){


		applyBlur();

	}

private void applyBlur() {


	// The listener removes itself on its first call, so each completed load triggers one blur. It
	// runs before drawing so that img_bg0 is measured by then, which blur needs for its sizes.
	img_bg0.getViewTreeObserver().addOnPreDrawListener(

			new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					img_bg0.getViewTreeObserver().removeOnPreDrawListener(this);
					img_bg0.buildDrawingCache();

					Bitmap bmp = img_bg0.getDrawingCache();
					blur(bmp, img_player_background);
					return true;
				}
			});
}
	@SuppressLint("NewApi")
	private void blur(Bitmap bkg, ImageView view) {
		System.currentTimeMillis();

		float radius = 24;
		// Both dimensions are divided by 12. For example, a 1080x1920 view gives a 90x160 overlay,
		// and radius 24 is then applied at that small size.
		float zoomFactor = 12;

		// draw a downscaled copy, then blur it
		Bitmap overlay = Bitmap.createBitmap((int) (img_bg0.getMeasuredWidth() / zoomFactor), (int) (img_bg0.getMeasuredHeight() / zoomFactor), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		// The canvas is shifted by the target view's offset and scaled by 1/12, so the full-size
		// bitmap is drawn into the small overlay, aligned with img_player_background.
		canvas.translate(-view.getLeft() /zoomFactor, -view.getTop()  /zoomFactor);
		canvas.scale(1 / zoomFactor, 1 / zoomFactor);
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bkg, 0, 0, paint);
		overlay = Utils.fastblur(this, overlay, (int) radius);
		view.setImageBitmap(overlay);


	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.player_back_btn:
				finish();
				break;
			case R.id.player_goto_list_btn:
				// The track is checked for null first, because showMenu reads the current track's
				// music_info without a check.
				if(mService.getTrackToPlay() != null)
					showMenu();
				break;
			case R.id.player_mode_btn:
				onModeClick();
				break;
			case R.id.player_coloring_btn:
				onColoringClick();
				break;
			case R.id.player_fav_btn:
				onFavClick();
				break;
			case R.id.player_pre_btn:
				onPrevClick();
				break;
			case R.id.player_play_pause_btn:
				onPlayClick();
				break;
			case R.id.player_next_btn:
				onNextClick();
				break;
		}
	}
	Dialog mShareDialog;
	private void showShareDlg(){
		// The dialog is built once and reused. Every button dismisses it and clears the field, so
		// the next call builds a new one.
		if(mShareDialog == null){
			View view = LayoutInflater.from(this).inflate(R.layout.a00_player_share, null);
			mShareDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
			mShareDialog.setContentView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			Window window = mShareDialog.getWindow();
			// 设置显示动画
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			// Setting y to the display height pushes the window to the bottom edge, so it opens as
			// a bottom sheet.
			wl.y = getWindowManager().getDefaultDisplay().getHeight();
			// 以下这两句是为了保证按钮可以水平满屏
			wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			mShareDialog.onWindowAttributesChanged(wl);
			// 设置点击外围解散
			mShareDialog.setCanceledOnTouchOutside(true);
			View layout_qqs = view.findViewById(R.id.layout_qqs);
			layout_qqs.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mShareDialog.dismiss();
					mShareDialog = null;
					// The display title and the integer mode (0 to 4 across these buttons) are
					// passed to A08_ShareActivity, which reads them.
					clickToFriend("QQ空间", 4);
				}
			});
			View layout_xinlang  = view.findViewById(R.id.layout_xinlang);
			layout_xinlang.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mShareDialog.dismiss();
					mShareDialog = null;
					clickToFriend("新浪微博", 0);
				}
			});
			View layout_weixin = view.findViewById(R.id.layout_weixin);
			layout_weixin.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mShareDialog.dismiss();
					mShareDialog = null;
					clickToFriend("微信", 1);
				}
			});
			View layout_wx = view.findViewById(R.id.layout_wx);
			layout_wx.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mShareDialog.dismiss();
					mShareDialog = null;
					clickToFriend("微信朋友圈", 2);
				}
			});
			View layout_qq =view.findViewById(R.id.layout_qq);
			layout_qq.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mShareDialog.dismiss();
					mShareDialog = null;
					clickToFriend("QQ好友", 3);
				}
			});
			View button_cancel = view.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mShareDialog.dismiss();
					mShareDialog = null;
				}
			});
		}
		mShareDialog.show();

	}
	void clickToFriend(String title ,int mode){
		if(mService.getTrackToPlay() != null){
			MUSIC_INFO musicInfo = mService.getTrackToPlay().music_info;
			// Nothing is shared when music_info is null or music_id is empty. Otherwise the
			// track's id, name, artist, thumbnail, share URL and sound are passed to the share
			// screen.
			if(musicInfo!=null && !("").equals(musicInfo.music_id)){
				Intent it = new Intent(this,A08_ShareActivity.class);
				it.putExtra("title", title);
				it.putExtra("mode", mode);

				it.putExtra("shareId", musicInfo.music_id);
				it.putExtra("shareTitle", musicInfo.music_name);
				it.putExtra("shareContent",musicInfo.actor_name);
				it.putExtra("shareImgUrl", musicInfo.music_img.thumb);
				it.putExtra("shareLink", AppUtils.getShareMusicUrl(musicInfo.music_id));
				it.putExtra("shareMusic", musicInfo.music_sound);
				startActivity(it);
			}
		}
	}
	private void showMenu(){
		// Rebuilt whenever it is not showing, so the download row reflects the track playing at
		// that time.
		if(mMenuDialog == null || !mMenuDialog.isShowing()){
			View view = LayoutInflater.from(this).inflate(R.layout.a00_player_menu, null);
			mMenuDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
			mMenuDialog.setContentView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			Window window = mMenuDialog.getWindow();
			// 设置显示动画
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = getWindowManager().getDefaultDisplay().getHeight();
			// 以下这两句是为了保证按钮可以水平满屏
			wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			mMenuDialog.onWindowAttributesChanged(wl);
			// 设置点击外围解散
			mMenuDialog.setCanceledOnTouchOutside(true);
			View layout_download = view.findViewById(R.id.layout_download);
			// The download row is shown and clickable only when the track's is_down equals 1.
			// Otherwise it stays invisible but still takes up its space.
			if(mService.getTrackToPlay().music_info.is_down == 1){
				layout_download.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mMenuDialog.dismiss();
						mMenuDialog = null;
						clickMenuDownload();
					}
				});
				layout_download.setVisibility(View.VISIBLE);
			}else{
				layout_download.setVisibility(View.INVISIBLE);
			}
			
			View layout_addalbum = view.findViewById(R.id.layout_addalbum);
			layout_addalbum.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mMenuDialog.dismiss();
					mMenuDialog = null;
					clickMenuAddAlbum();
				}
			});
			View next = view.findViewById(R.id.next);
			// Next and previous keep the menu open, rebuilt for the new track's download row.
			next.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The field is not cleared, so the showMenu call that follows finds a dialog
					// that is no longer showing and builds a new one.
					onNextClick();
					mMenuDialog.dismiss();
					showMenu();
				}
			});
			View prev = view.findViewById(R.id.prev);
			prev.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onPrevClick();
					mMenuDialog.dismiss();
					showMenu();
				}
			});

			View layout_share = view.findViewById(R.id.layout_share);
			layout_share.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mMenuDialog.dismiss();
					mMenuDialog = null;
					clickMenuShare();
				}
			});
		}
		mMenuDialog.show();
	}
	protected void clickMenuBell() {
	}
	protected void clickMenuShare(){
		// The share dialog opens through PlaybackHandler 100 ms later rather than directly, and
		// the SHOW_SHARE_DLG case drops any extra queued requests.
		mHandler.sendEmptyMessageDelayed(SHOW_SHARE_DLG, 100);
	}
	protected void clickMenuAddAlbum(){
		if(mService.getTrackToPlay() != null){
			// Adds the current track to the user's collection through the service, using its id
			// and name.
			mService.addMy(mService.getTrackToPlay().music_info.music_id,mService.getTrackToPlay().music_info.music_name);
		}
	}
	
	protected void clickMenuDownload(){
		mService.downloadCurrent();
	}
	public void onPlayListClick() {
		player_viewpager.setCurrentItem(0);
		setPageSelectedIndictor(0);
	}
	public void onPrevClick() {
		if(mService != null) {
			mService.prev(true);
		}
	}
	public void onModeClick() {
		// cycles single repeat -> list -> shuffle -> single repeat
		if(mService != null){
			int shuffleMode = mService.getShuffleMode();
			int repeatMode = mService.getRepeatMode();
			if(repeatMode == 0){
				mService.setShuffleMode(0);
				mService.setRepeatMode(1);
			}
			else if(shuffleMode == 0){
				mService.setRepeatMode(1);
				mService.setShuffleMode(1);
			}
			else{
				
				mService.setRepeatMode(0);
				mService.setShuffleMode(0);
			}
			setModeButtonImage();
		}
	}


	
	private void onColoringClick(){
		// The coloring button triggers the same download as the menu's download row.
		clickMenuDownload();
	}
	
	private void onFavClick(){

		MusicService service = MusicService.getInstance(this);
		PlayModel currModel = service.getTrackToPlay();
		// A like is sent only for a track whose music_sound is at least 4 characters long. The
		// reply arrives in OnMessageResponse.
		if(currModel!=null && currModel.music_info.music_sound.length()>=4){
			refreshModel();
			dataModel.recommendMusic(currModel.music_info.music_id);
		}
	}

	public void onNextClick() {
		
		if(mService != null) {
			// Moves forward by calling prev with false; onPrevClick calls the same service method
			// with true.
			mService.prev(false);
		}
	}
	boolean isUpdated = false;
	@Override
	public void finish() {
		Intent intent = new Intent();
        // Tells the caller whether a DATA_UPDATED message arrived. That message is sent through
        // sendParent or by the center page through parentHandler.
        intent.putExtra("isUpdated",isUpdated);
        setResult(RESULT_OK, intent);
		super.finish();
		overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Only the like request's reply is handled, and a toast is shown when the model's last
		// status reports success.
		if(url.endsWith("/music_recommend")){
			if(dataModel.lastStatus.succeed == 1){
				Toast.makeText(this,"点赞成功",Toast.LENGTH_SHORT ).show();
			}
		}
	}
    
    void sendParent(){
    	// Sends DATA_UPDATED through the handler, so isUpdated is set on the main thread.
    	if(mHandler != null)
    		mHandler.sendEmptyMessage(DATA_UPDATED);
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 6:
			updateSubView();
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		// Back is consumed here by finishing with the slide-out animation, and returning true
		// skips the default back handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	class MyViewPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			// Three fixed pages: left, center and right.
			return 3;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			switch(position){
			case 0:
				if(pageViewMaps.get(position) == null || pageViewMaps.get(position).get() == null){
					
					pageViewMaps.put(position, new SoftReference<View>(new PlayerLeftPageView(A00_MusicPlayerActivity.this)));
				}
				break;
			case 1:
				if(pageViewMaps.get(position) == null || pageViewMaps.get(position).get() == null)
				{
					PlayerCenterPageView mCenter = new PlayerCenterPageView(A00_MusicPlayerActivity.this);
					// Only the center page gets mHandler, so it can send messages such as
					// DATA_UPDATED into PlaybackHandler.
					mCenter.parentHandler = mHandler;
					pageViewMaps.put(position,  new SoftReference<View>(mCenter));
				}
				break;
			case 2:
				if(pageViewMaps.get(position) == null || pageViewMaps.get(position).get() == null)
				{
					pageViewMaps.put(position,  new SoftReference<View>(new PlayerRightPageView(A00_MusicPlayerActivity.this)));
				}
			}

			// The view is read right after the check-and-create step, so the page just built is
			// still strongly held while the method runs.
			View pageView = pageViewMaps.get(position).get();
			
			if(pageView != null){
				container.addView(pageView);
			}
			return pageView;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are the views themselves, so the page key is compared by identity.
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is detached. The soft reference stays in the map, so the page can be
			// reused when instantiated again.
			if(object instanceof View)
			container.removeView((View) object);
		}
		
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int position) {
		
		setPageSelectedIndictor(position);
	}
	
	private void setPageSelectedIndictor(int position){
		// Exactly one indicator is selected for positions 0 to 2.
		player_page_left_indicator_img.setSelected(position == 0);
		player_page_center_indicator_img.setSelected(position == 1);
		player_page_right_indicator_img.setSelected(position == 2);
	}
}
