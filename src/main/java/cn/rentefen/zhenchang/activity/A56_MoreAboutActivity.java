/*
 * Backs the About screen, which shows the app version and has rows to check for updates, open a
 * share sheet, send feedback after a login check, and read the service agreement article. While
 * the screen is started, a broadcast receiver listens for the music player's play-state and
 * metadata changes and calls setPauseButtonImage, which reads the MusicService singleton to choose
 * the header icon. An update check shows an indeterminate progress dialog and queries the update
 * agent with this activity as listener. checkUpdateResponse then either dismisses the dialog and
 * shows a message, or hands off to the SDK's update UI, whose callback dismisses it.
 */
package cn.rentefen.zhenchang.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentefen.BeeFramework.Utils.Utils;
import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.player.MusicService;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.baidu.kirin.CheckUpdateListener;
import com.baidu.kirin.StatUpdateAgent;
import com.baidu.kirin.objects.KirinCheckState;

import java.util.HashMap;

public class A56_MoreAboutActivity extends BaseActivity implements CheckUpdateListener, View.OnClickListener{

	
	ImageView img_play_state;	
	
	View layout_back;
	
	TextView text_version;
	
	View layout_version;
	
	View layout_share;
	
	View layout_feed;
	
	View layout_xieyi;
	
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	
	/**
	 * Fetched lazily from MusicService.getInstance by both the receiver and setPauseButtonImage.
	 * While it stays null, the icon is left unchanged.
	 */
	MusicService mService;
	
	/**
	 * Cached between calls to showShareDlg, and reset to null by every button in the sheet.
	 */
	Dialog mShareDialog;
	
	/**
	 * Created in onCreate; chkUpdate, onDestroy and the update callbacks all assume it exists.
	 */
	private ProgressDialog dialog;

	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The service may not exist yet when the activity starts, so the lookup is retried on
            // each broadcast.
            if (mService == null) {
            	mService = MusicService.getInstance(A56_MoreAboutActivity.this);
            }
            
            if (mService != null) {
	            // Both a track change and a play-state change lead to the same icon refresh.
	            if (action.equals("cn.rentefen.musicplayer.metachanged")) {
	            	setPauseButtonImage();
	            }
	                
	            if (action.equals("cn.rentefen.musicplayer.playstatechanged")) {
	            	setPauseButtonImage();
	            }	        
            }
        }
    };
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a56_more_about);
        
        shared = getSharedPreferences("userInfo",MODE_PRIVATE); 
        editor = shared.edit();
        
        initControls();
        
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Registering here and unregistering in onStop keeps the pair balanced. unregisterReceiver
		// throws IllegalArgumentException for a receiver that is not registered.
		IntentFilter f = new IntentFilter();
		f.addAction("cn.rentefen.musicplayer.playstatechanged");
		f.addAction("cn.rentefen.musicplayer.metachanged");
		registerReceiver(mStatusListener, new IntentFilter(f));		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		unregisterReceiver(mStatusListener); 
	}
	
	public void setPauseButtonImage() {

		if (mService == null) {
        	mService = MusicService.getInstance(A56_MoreAboutActivity.this);
        }
		
		if (mService != null) {
			
	        // The animated icon appears only when the service is prepared or cached and is also
	        // playing. Every other case falls back to the static play image.
	        if (mService.isPrepared() || mService.isCacheDone()) {
	        	if (mService.isPlaying()) {
	        		img_play_state.setImageResource(R.anim.playing_animation);
	        		// The playing_animation resource is cast to AnimationDrawable.
	        		// setOneShot(false) makes it loop instead of stopping after one pass.
	        		AnimationDrawable animationDrawable = (AnimationDrawable)img_play_state.getDrawable();
	        		if(animationDrawable != null){
	        			animationDrawable.setOneShot(false);
	        			animationDrawable.start();
	        		}	        		
	        	}else {
	        		img_play_state.setImageResource(R.drawable.main_top_play);
	        	}
	        }else {
	        	img_play_state.setImageResource(R.drawable.main_top_play);
	        }
        }
    }
	
	@Override
	protected void onResume() {
		// Broadcasts are not received while the activity is stopped, so the icon is brought up to
		// date each time the screen resumes.
		setPauseButtonImage();
		
		super.onResume();
	}
	
	private void initControls() {
		
		layout_back = findViewById(R.id.layout_back);
		
		layout_back.setOnClickListener(this);
		
		img_play_state = (ImageView) findViewById(R.id.img_play_state);
		// The icon is hidden, but setPauseButtonImage still sets its image.
		img_play_state.setVisibility(View.GONE);
		
		TextView text_title = (TextView) findViewById(R.id.title);
		text_title.setText("关于");
		
		text_version = (TextView) findViewById(R.id.text_version);
		
		layout_version = (ViewGroup) findViewById(R.id.layout_version);
		layout_share = (ViewGroup) findViewById(R.id.layout_share);
		layout_feed = (ViewGroup) findViewById(R.id.layout_feed);
		layout_xieyi = (ViewGroup) findViewById(R.id.layout_xieyi);

		layout_version.setOnClickListener(this);
		layout_share.setOnClickListener(this);
		layout_feed.setOnClickListener(this);
		layout_xieyi.setOnClickListener(this);
		
		// The version name is shown exactly as Utils returns it.
		String version = Utils.getAppVersionName(this);
        
        text_version.setText(String.format("%s", version));
	}

	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back: {
			finish();
			break;
		}
		
		case R.id.img_play_state:{
			Intent intent = new Intent(A56_MoreAboutActivity.this, A00_MusicPlayerActivity.class);
    		startActivity(intent);
    		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    		break;
		}
		
		case R.id.layout_version: {
			chkUpdate();
			break;
		}
		
		case R.id.layout_share:{
			showShareDlg();
			break;
		}
		
		case R.id.layout_feed:{
			// The feedback screen opens only when checkLogin returns true; otherwise nothing
			// happens here.
			if(checkLogin())
			{
				Intent intent = new Intent(this, A52_MoreFeedActivity.class);
				startActivity(intent);
			}
			break;
		}
		
		case R.id.layout_xieyi:{
			// A56_ArticleActivity fetches article "6" by id and shows the given title in its
			// header.
			Intent intent = new Intent(this, A56_ArticleActivity.class);
			intent.putExtra("article_id", "6");
			intent.putExtra("title", "北歌音乐服务协议");
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}
	
	
    private void chkUpdate() {
    	
    	// The progress dialog stays up until checkUpdateResponse or MyUICheckUpdateCallback
    	// dismisses it.
    	dialog.show();
    	StatUpdateAgent.checkUpdate(this, false, this);
    }
    
    protected void onDestroy () {
    	// Dismissing here keeps the progress dialog's window from outliving the activity.
    	dialog.dismiss();
    	super.onDestroy();
    }
    
	/**
	 * Builds a new dialog on each call. Only the OK section is shown, with the message text, and
	 * the update section is hidden. Touches outside are ignored, so the OK button is the way to
	 * close it.
	 */
	void showUdtDlg(String errorMsg){
		
		View view = LayoutInflater.from(this).inflate(R.layout.a010_dialog, null);

	    final Dialog mDialog = new Dialog(this, R.style.dialog_full);
	    mDialog.setContentView(view);
	    mDialog.setCanceledOnTouchOutside(false);
	    
	    ViewGroup layout_update = (ViewGroup) view.findViewById(R.id.layout_update);
	    ViewGroup layout_ok = (ViewGroup) view.findViewById(R.id.layout_ok);
	    
	    TextView text_message = (TextView)view.findViewById(R.id.text_message);
	    text_message.setText(errorMsg);
	    
	    layout_ok.setVisibility(View.VISIBLE);
	    layout_update.setVisibility(View.GONE);
	    
		Button button_ok = (Button)view.findViewById(R.id.button_ok);
		button_ok.setOnClickListener(new View.OnClickListener() {    public void onClick(View arg0) {

			mDialog.dismiss();

			}

			});	    

	    mDialog.show();
	}

    /**
     * Passed to uiUpdateAction when a newer version is found. As an inner class it reaches the
     * activity's progress dialog and closes it once the SDK's update UI finishes its check.
     */
    public class MyUICheckUpdateCallback implements UICheckUpdateCallback {

		@Override
		public void onCheckComplete() {
			dialog.dismiss();
		}

    }
	
	private void showShareDlg()
	{
		// The sheet is built once and then reused. Every button dismisses it and clears the field,
		// so the next call builds a fresh sheet.
		if(mShareDialog == null)
		{
			View view = LayoutInflater.from(this).inflate(R.layout.a00_player_share, null);
			
			mShareDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
			mShareDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			Window window = mShareDialog.getWindow();
			
			window.setWindowAnimations(R.style.main_menu_animstyle);  
			WindowManager.LayoutParams wl = window.getAttributes();
			
			// The window attributes are changed in place and then applied through
			// onWindowAttributesChanged, giving a full-width, content-height sheet that uses the
			// main_menu_animstyle animation.
			wl.x = 0;
			wl.y = getWindowManager().getDefaultDisplay().getHeight();

			wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			
			mShareDialog.onWindowAttributesChanged(wl);
			mShareDialog.setCanceledOnTouchOutside(true);
			
			View layout_qqs = view.findViewById(R.id.layout_qqs);
			layout_qqs.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The sheet is closed and released before the share screen is launched.
					mShareDialog.dismiss();
					mShareDialog = null;
					
					clickToFriend("QQ空间", 4);
				}
			});
			
			View layout_xinlang = view.findViewById(R.id.layout_xinlang);
			layout_xinlang.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mShareDialog.dismiss();
					mShareDialog = null;
					
					clickToFriend("新浪微博", 0);
				}
			});
			
			View layout_weixin = view.findViewById(R.id.layout_weixin);
			layout_weixin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mShareDialog.dismiss();
					mShareDialog = null;
					
					clickToFriend("微信", 1);
				}
			});
			
			View layout_wx = view.findViewById(R.id.layout_wx);
			layout_wx.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mShareDialog.dismiss();
					mShareDialog = null;
					
					clickToFriend("微信朋友圈", 2);
				}
			});
			
			View layout_qq = view.findViewById(R.id.layout_qq);
			layout_qq.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mShareDialog.dismiss();
					mShareDialog = null;
					
					clickToFriend("QQ好友", 3);
				}
			});
			
			View button_cancel = view.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mShareDialog.dismiss();
					mShareDialog = null;
				}
			});
		}
		mShareDialog.show();
	}
	
	/**
	 * Opens A08_ShareActivity with the channel label as its title and a mode number set by the
	 * tapped row: sina 0, weixin 1, wx 2, qq 3, qqs 4. The type extra is always 1 from this
	 * screen.
	 */
	void clickToFriend(String title, int mode)
	{
		Intent it = new Intent(this, A08_ShareActivity.class);
		it.putExtra("title", title);
		it.putExtra("mode", mode);
		
		it.putExtra("type", 1);
		
		startActivity(it);
	}
    
	@Override
	public void checkUpdateResponse(KirinCheckState state,
			HashMap<String, String> dataContainer) {
		// The up-to-date and error states close the progress dialog and report the result in
		// showUdtDlg. Any other state leaves the progress dialog showing.
		if (state == KirinCheckState.ALREADY_UP_TO_DATE) {
			dialog.dismiss();
			showUdtDlg("您已经是最新版本");
		} else if (state == KirinCheckState.ERROR_CHECK_VERSION) {
			dialog.dismiss();
			showUdtDlg("读取版本信息失败");
		} else if (state == KirinCheckState.NEWER_VERSION_FOUND) {
			// In this case the progress dialog is left to MyUICheckUpdateCallback.onCheckComplete
			// to dismiss.
			BDAutoUpdateSDK.uiUpdateAction(A56_MoreAboutActivity.this, new MyUICheckUpdateCallback());
		}
	}
	
}
