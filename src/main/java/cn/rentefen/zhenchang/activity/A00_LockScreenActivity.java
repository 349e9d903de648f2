/*
 * Shows a full-screen now-playing panel over the lock screen and keeps it in step with the shared
 * MusicService instance. Broadcasts from the service, received between onStart and onStop, update
 * the title, artist, cover, play button and cache bar. A self-rescheduling message on
 * PlaybackHandler calls refreshNow about once a second to move the position text and seek bar and,
 * while playing, push the position to the lyric view. Seek bar drags set a position override that
 * refreshNow shows instead of the service position. Sliding the root layout or tapping back
 * finishes the activity.
 */
package cn.rentefen.zhenchang.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.rentefen.BeeFramework.Utils.TimeUtil;
import cn.rentefen.BeeFramework.Utils.Utils;
import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.player.MusicService;
import cn.rentefen.zhenchang.player.PlayModel;
import cn.rentefen.zhenchang.player.lyric.LrcRow;
import cn.rentefen.zhenchang.player.lyric.LrcView;
import cn.rentefen.zhenchang.player.lyric.LyricHelper;
import cn.rentefen.zhenchang.view.SelectableRoundedImageView;
import cn.rentefen.zhenchang.view.SildingFinishLayout;
import com.androidquery.callback.AjaxStatus;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class A00_LockScreenActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {

	/**
	 * Message code for the periodic refresh loop run by PlaybackHandler.
	 */
	private static final int REFRESH_TIME = 1;
	private static final int DATA_UPDATED = 11;
	/**
	 * Message code that LyricHandler acts on; other codes are ignored there.
	 */
	private static final int REFRESH_LRC = 5;
	private static final int SHOW_SHARE_DLG = 10;

	MusicService mService;
	SelectableRoundedImageView player_music_img;
	ImageView img_bg0;
	ImageView img_player_background;
	Bitmap bmResult;
	Bitmap bmBack;
	boolean isUpdated;
	String blurImgUrl;
	String music_id;
	PlaybackHandler mHandler = new PlaybackHandler();
	/**
	 * Position in milliseconds shown while the user seeks; -1 means refreshNow reads the position
	 * from the service instead.
	 */
	private long mPosOverride = -1;
	/**
	 * True while a finger is on the seek bar; it stops the refresh loop and keeps the position
	 * text visible.
	 */
	private boolean mFromTouch = false;

	private boolean mIsLrcReady = false;
	private long mLrcTime = 0;
	LyricHandler mLyricHandler = new LyricHandler();

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private LyricHelper mLyricHelper = new LyricHelper();

	private LrcView lrcView;

	private long mLastSeekEventTime;

	/**
	 * Track length in milliseconds, cached by updateTrackInfo; it stays 0 until then, and
	 * refreshNow checks it is above 0 before dividing by it.
	 */
	private long mDuration;

	private boolean paused;

	ImageView player_back_btn;// 返回

	ImageView player_goto_list_btn;// 正在播放列表

	ImageView player_play_pause_btn;// 播放

	ImageView player_pre_btn;// 前一首

	ImageView player_next_btn;// 下一首

	TextView player_songname_textview;// 歌名

	TextView player_singer_textview;// 歌手

	TextView player_current_position_textView;// 当前进度

	TextView player_duration_textView;// 进度总间隔

	SeekBar player_seekbar;// 进度条

	ImageView player_page_left_indicator_img;// 播放模式

	ImageView player_page_center_indicator_img;// 是否分享

	ImageView player_page_right_indicator_img;// 是否喜欢（当前）

	/**
	 * 播放进度条input监听
	 */
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

		// The bar runs 0..1000 (setMax in initControls), so progress scales the duration: 240000
		// ms at progress 250 seeks to 60000 ms. During a touch drag the override is kept so the
		// text follows the finger. For non-touch changes it is cleared right after the refresh.
		@Override
		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {
			if (fromuser && mService != null) {
				mPosOverride = mDuration * progress / 1000;
				mService.seek(mPosOverride);
				refreshNow();
				if (!mFromTouch) {
					refreshNow();
					mPosOverride = -1;
				}
				mLrcTime = mPosOverride;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// Removing pending ticks stops the loop from moving the thumb under the user's finger
			// until the drag ends.
			mLastSeekEventTime = 0;
			mFromTouch = true;
			mHandler.removeMessages(REFRESH_TIME);
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			// Clearing the override and sending one tick restarts the loop from the service's real
			// position.
			mPosOverride = -1;
			mFromTouch = false;
			mHandler.sendEmptyMessage(REFRESH_TIME);
		}
	};

	/**
	 * Reacts to player broadcasts, but only while mService is set; one intent can match only one
	 * of the action checks.
	 */
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (mService != null) {

				if (action.equals("cn.rentefen.musicplayer.metachanged")) {
					setPauseButtonImage();
					updateTrackInfo();
					long next = refreshNow();
					queueNextRefresh(next);

					// Posting to a main-looper handler runs the cover and lyric update in a later
					// main-thread message, after this receiver call returns.
					@SuppressLint("HandlerLeak")
					Handler handler = new Handler(Looper.getMainLooper()) {
						@Override
						public void handleMessage(Message msg) {
							update(mService.getTrackToPlay());
							setLrc(mService.getTrackToPlay());
						}
					};
					handler.sendEmptyMessage(0);

				}

				if (action.equals("cn.rentefen.musicplayer.cachechanged")) {
					setPauseButtonImage();
					// Cache percent is multiplied by 10 to match the 0..1000 bar: 45 becomes 450.
					// A missing extra gives -10.
					player_seekbar.setSecondaryProgress(intent.getIntExtra(
							"cachepercent", -1) * 10);
				}

				if (action.equals("cn.rentefen.musicplayer.preparedchanged")) {
					setPauseButtonImage();
				}

				if (action.equals("cn.rentefen.musicplayer.playstatechanged")) {
					// Track info and the refresh loop are restarted only when playback resumes;
					// the button image is updated in both cases.
					if (mService.isPlaying()) {
						updateTrackInfo();
						long next = refreshNow();
						queueNextRefresh(next);
					}
					setPauseButtonImage();
				}

				if (action.equals("cn.rentefen.musicplayer.shufflemodechanged")) {
					setModeButtonImage();
				}
				if (action.equals("com.repeatmodechanged")) {
					setModeButtonImage();
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.push_left_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// These flags let the window show above the keyguard and dismiss it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The no-title feature must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.a21_lock);

		// initControls needs the inflated layout, so it runs after setContentView.
		initControls();

		// blurImgUrl must be non-null before onStart calls updateTrackInfo, which compares it with
		// the track's thumb URL.
		blurImgUrl = "";
		isUpdated = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void initControls() {
		mService = MusicService.getInstance(this);
		player_music_img = (SelectableRoundedImageView) findViewById(R.id.player_music_img);
		lrcView = (LrcView) findViewById(R.id.player_page_right_lyricView);
		// The lyric view is switched to its type 1 mode.
		lrcView.mType = 1;
		img_player_background = (ImageView) findViewById(R.id.img_player_background);
		img_bg0 = (ImageView) findViewById(R.id.img_bg0);

		player_back_btn = (ImageView) findViewById(R.id.player_back_btn);
		player_back_btn.setOnClickListener(this);

		player_goto_list_btn = (ImageView) findViewById(R.id.player_goto_list_btn);
		player_goto_list_btn.setOnClickListener(this);

		player_play_pause_btn = (ImageView) findViewById(R.id.player_play_pause_btn);
		player_play_pause_btn.setOnClickListener(this);

		player_pre_btn = (ImageView) findViewById(R.id.player_pre_btn);
		player_pre_btn.setOnClickListener(this);

		player_next_btn = (ImageView) findViewById(R.id.player_next_btn);
		player_next_btn.setOnClickListener(this);

		player_songname_textview = (TextView) findViewById(R.id.player_songname_textview);
		player_singer_textview = (TextView) findViewById(R.id.player_singer_textview);

		player_current_position_textView = (TextView) findViewById(R.id.player_current_position_textView);
		player_duration_textView = (TextView) findViewById(R.id.player_duration_textView);
		player_seekbar = (SeekBar) findViewById(R.id.player_seekbar);
		player_seekbar.setOnSeekBarChangeListener(mSeekListener);
		player_seekbar.setMax(1000);

		player_page_left_indicator_img = (ImageView) findViewById(R.id.player_page_left_indicator_img);

		player_page_center_indicator_img = (ImageView) findViewById(R.id.player_page_center_indicator_img);

		player_page_right_indicator_img = (ImageView) findViewById(R.id.player_page_right_indicator_img);

		// 锁屏返回
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);

		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						A00_LockScreenActivity.this.finish();
					}
				});

		// The layout is its own touch view, so a slide anywhere on it can trigger onSildingFinish.
		mSildingFinishLayout.setTouchView(mSildingFinishLayout);

		updateSingerImg(MusicService.getInstance(this).getTrackToPlay());
	}

	private void updateSingerImg(PlayModel currentTrack) {
		if (currentTrack != null) {
			imageLoader.displayImage(currentTrack.music_info.music_img.thumb,
					player_music_img, ZhenchangApp.options);
		}
	}

	private void updateTrackInfo() {
		if (mService != null) {
			PlayModel currentTrack = mService.getTrackToPlay();
			if (currentTrack != null) {
				// The background image is loaded only when the thumb URL changes; loadingListener
				// then stores the bitmap in bmBack.
				if (!blurImgUrl
						.equals(currentTrack.music_info.music_img.thumb)) {
					blurImgUrl = currentTrack.music_info.music_img.thumb;
					imageLoader.displayImage(blurImgUrl, img_bg0,
							ZhenchangApp.options, loadingListener);
				}
				player_songname_textview
						.setText(currentTrack.music_info.music_name);
				player_singer_textview
						.setText(currentTrack.music_info.actor_name);
				mDuration = mService.duration();
				// Duration is shown in whole seconds, so 185400 ms is passed as 185.
				player_duration_textView.setText(TimeUtil.makeTimeString(this,
						mDuration / 1000));
			}
		}
	}

	/**
	 * Sets music_id through update before setLrc compares against it, then seeks the lyric view
	 * only when lyrics are present.
	 */
	public void timeChange(PlayModel track, long time) {
		update(track);
		if (setLrc(track)) {
			lrcView.seekLrcToTime(time);
		}
	}

	private void update(PlayModel track) {
		if (track != null) {
			music_id = track.music_info.music_id;
			updateSingerImg(track);
		}
	}

	/**
	 * Returns true without reloading when the same track already has more than two lyric rows.
	 * Otherwise it resolves lyrics again. When the result is null the view gets an empty list and
	 * false is returned. music_id must already be set, which update does in both callers.
	 */
	boolean setLrc(PlayModel track) {

		boolean loaded = false;
		if (track != null) {
			if (music_id.equals(track.music_info.music_id)
					&& lrcView.getLrc() != null
					&& lrcView.getLrc().size() > 2) {
				return true;
			}
			List<LrcRow> list = mLyricHelper.resolve(track);
			if (list == null) {
				list = new ArrayList<LrcRow>();
				lrcView.setLrc(list);
			} else {
				music_id = track.music_info.music_id;
				lrcView.setLrc(list);
				loaded = true;
			}

		}
		if (loaded) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Called from refreshNow each tick while playing, so lyrics follow the service's current
	 * position.
	 */
	private void queueNextLrc() {
		if (mService != null && mService.isPlaying()) {
			timeChange(mService.getTrackToPlay(), mService.position());
		}
	}

	private void updateSubView() {
		if (mService == null) {
			return;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		IntentFilter f = new IntentFilter();
		f.addAction("cn.rentefen.musicplayer.preparedchanged");
		f.addAction("cn.rentefen.musicplayer.playstatechanged");
		f.addAction("cn.rentefen.musicplayer.cachechanged");
		f.addAction("cn.rentefen.musicplayer.metachanged");
		f.addAction("cn.rentefen.musicplayer.shufflemodechanged");
		f.addAction("com.repeatmodechanged");
		// Registered here and unregistered in onStop, so broadcasts are handled only while the
		// activity is visible.
		registerReceiver(mStatusListener, new IntentFilter(f));

		// Fills the track info and starts the refresh loop each time the activity becomes visible.
		updateTrackInfo();
		long next = refreshNow();
		queueNextRefresh(next);
	}

	public void onPlayClick() {
		// Toggling is ignored until the service reports the track as prepared.
		if (mService != null && mService.isPrepared()) {
			if (mService.isPlaying()) {
				mService.pause();
			} else {
				mService.play();
			}
		}
	}

	@Override
	protected void onStop() {

		super.onStop();

		unregisterReceiver(mStatusListener);
		// Passing null drops every pending message, which stops the refresh loop until onStart
		// starts it again.
		mHandler.removeCallbacksAndMessages(null);
	}

	public void setPauseButtonImage() {
		if (mService != null) {
			// The button is disabled and shows a loading icon only when the track is neither
			// prepared nor fully cached.
			if (!mService.isPrepared() && !mService.isCacheDone()) {
				player_play_pause_btn.setEnabled(false);
				player_play_pause_btn
						.setImageResource(R.drawable.btn_playback_ic_loading);
			} else {
				player_play_pause_btn.setEnabled(true);
				if (mService.isPlaying()) {
					player_play_pause_btn
							.setImageResource(R.drawable.player_pause_btn_selector);
				} else {
					player_play_pause_btn
							.setImageResource(R.drawable.player_play_btn_selector);
				}
			}
		}
	}

	/**
	 * Updates the position text and bar and returns the delay to the next tick. When playing it
	 * waits for the next whole second: at 61300 ms it returns 700. When paused it returns 500 so
	 * the counter blinks. Without a service it returns 500 and changes nothing.
	 */
	private long refreshNow() {

		long pos = 0;
		long remaining = 1000;
		if (mService == null) {
			return 500;
		}
		if (mPosOverride < 0) {
			pos = mService.position();
		} else {
			pos = mPosOverride;
		}

		// Lyric time follows whatever position is shown, override included.
		mLrcTime = pos;
		remaining = 1000 - (pos % 1000);
		if ((pos >= 0 && mDuration > 0)) {
			player_current_position_textView.setText(TimeUtil.makeTimeString(
					this, pos / 1000));

			if (mService.isPlaying()) {
				player_current_position_textView.setVisibility(android.view.View.VISIBLE);
				queueNextLrc();
			} else {
				if (mFromTouch) {
					player_current_position_textView
							.setVisibility(android.view.View.VISIBLE);
				} else {
					// blink the counter
					int vis = player_current_position_textView
							.getVisibility();
					player_current_position_textView
							.setVisibility(vis == View.INVISIBLE ? View.VISIBLE
									: View.INVISIBLE);
				}
				remaining = 500;

			}
			// Maps the position onto the 0..1000 bar: 60000 of 240000 ms gives 250.
			player_seekbar.setProgress((int) (1000 * pos / mDuration));

		} else {
			// Shown when the position is negative or the duration is not yet known.
			player_current_position_textView.setText("0:00");
			player_seekbar.setProgress(-1);
		}

		return remaining;
	}

	/**
	 * Removing earlier REFRESH_TIME messages before sending keeps only one tick pending. No tick
	 * is queued while the user drags.
	 */
	private void queueNextRefresh(long delay) {
		if (!paused && !mFromTouch) {
			Message msg = mHandler.obtainMessage(REFRESH_TIME);
			mHandler.removeMessages(REFRESH_TIME);
			mHandler.sendMessageDelayed(msg, delay);
		}
	}

	private void setModeButtonImage() {

	}

	/** loadingImage listener */
	ImageLoadingListener loadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String s, View view) {
		}

		@Override
		public void onLoadingFailed(String s, View view, FailReason failReason) {
		}

		// The loaded bitmap is kept in bmBack and handed to setBackImage.
		@Override
		public void onLoadingComplete(String s, View view, Bitmap bitmap) {
			bmBack = bitmap;
			setBackImage();
		}

		@Override
		public void onLoadingCancelled(String s, View view) {
		}
	};

	protected void setBackImage() {
	}

	/**
	 * The pre-draw listener runs once, after layout, so img_bg0 has measured sizes and a drawing
	 * cache to read. It removes itself before blurring.
	 */
	private void applyBlur() {
		img_bg0.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {

						img_bg0.getViewTreeObserver()
								.removeOnPreDrawListener(this);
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

		// The image is shrunk by scaleFactor before blurring, so the radius works on the small
		// bitmap: a 1080x1920 view gives a 90x160 overlay.
		float radius = 24;
		float scaleFactor = 12;

		Bitmap overlay = Bitmap.createBitmap(
				(int) (img_bg0.getMeasuredWidth() / scaleFactor),
				(int) (img_bg0.getMeasuredHeight() / scaleFactor),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);

		// Shifting by the target view's offset and scaling by 1/12 draws the matching part of the
		// source into the small overlay.
		canvas.translate(-view.getLeft() / scaleFactor, -view.getTop()
				/ scaleFactor);
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		Paint paint = new Paint();
		// Bitmap filtering smooths the downscaled drawing before the blur.
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bkg, 0, 0, paint);

		overlay = Utils.fastblur(this, overlay, (int) radius);
		view.setImageBitmap(overlay);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.player_back_btn:
			finish();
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

		default:
			break;
		}

	}

	public void onPrevClick() {
		if (mService != null) {
			mService.prev(true);
		}
	}

	public void onNextClick() {
		if (mService != null) {
			// Calls prev with false; onPrevClick passes true.
			mService.prev(false);
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// Request code 6 triggers updateSubView.
		case 6:
			updateSubView();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for volume keys lets the system handle them. Every other key is reported
		// as handled here and goes no further.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return false;
		}
		return true;
	}

	
	/**
	 * Runs the refresh loop: each REFRESH_TIME tick refreshes the view and queues the next tick
	 * with the delay refreshNow returned.
	 */
	private class PlaybackHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			long next;

			switch (msg.what) {

			/** 播放, 进度 */
			case REFRESH_TIME:
				next = refreshNow();
				queueNextRefresh(next);
				break;

				/** 数据更新 */
			case DATA_UPDATED:
				// Only sets the isUpdated flag; nothing else is done for this message.
				isUpdated = true;
				break;

			default:
				break;
			}
		}
	};

	/**
	 * On each message it recomputes mIsLrcReady from the current track. The flag is true only when
	 * the track exists and its lyric field equals "". Only then is REFRESH_LRC acted on.
	 */
	private class LyricHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			PlayModel track = mService.getTrackToPlay();
			if (track != null && "".equals(track.music_info.music_lyric)) {
				Log.e("lrc", mService.position() + "");
				mIsLrcReady = true;
			} else {
				mIsLrcReady = false;
			}
			if (mIsLrcReady) {
				switch (msg.what) {
				case REFRESH_LRC:
					queueNextLrc();
					break;
				default:
					break;
				}
			}
		}
	};

}
