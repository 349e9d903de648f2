/*
 * Hosts the main screen and wires app-wide services around it. onCreate starts the network-state
 * service, binds to MusicService unless it is already running, requests common data and, when
 * logged in, user info, and runs the update check if a saved flag asks for it. The start/stop and
 * resume/pause callbacks pair the push and analytics calls. The back key uses a two-press exit:
 * the first press shows a hint and arms isExit for three seconds, and a second press inside that
 * window stops services and finishes.
 */
package cn.rentefen.zhenchang.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;

import cn.rentefen.BeeFramework.BeeFrameworkApp;
import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BeeQuery;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.BeeFramework.view.ToastView;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangManager;
import cn.rentefen.zhenchang.api.model.CommonModel;
import cn.rentefen.zhenchang.api.model.UserInfoModel;
import cn.rentefen.zhenchang.fragment.TabsFragment;
import cn.rentefen.zhenchang.player.MiniPlayPannelWrapper;
import cn.rentefen.zhenchang.player.MusicService;
import com.androidquery.callback.AjaxStatus;

import com.baidu.android.pushservice.PushManager;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.baidu.kirin.CheckUpdateListener;
import com.baidu.kirin.StatUpdateAgent;
import com.baidu.kirin.objects.KirinCheckState;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements CheckUpdateListener, BusinessResponse {
	private UserInfoModel userInfoModel;
	public TabsFragment tabs = null;
	private SharedPreferences shared;
	private Editor editor;
	private CommonModel commonModel;
	private MusicService mService;
	private MiniPlayPannelWrapper miniPlayPannelWrapper;

	/**
	 * True only between onServiceConnected and either the unbind on exit or a disconnect; the exit
	 * path checks it so unbindService is called only on a live binding.
	 */
	private boolean mBound = false;
	private ServiceConnection mConnection = new ServiceConnection()
	{

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// Bound to MusicService, cast the IBinder and get the
			// MusicService instance
			MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
			// mService is assigned only here, so it stays null when onCreate skipped binding
			// because MusicService was already running.
			mService = binder.getService();
			mBound = true;

		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Only the flag is cleared; mService keeps its last reference.
			mBound = false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a00_main);
				
		// Started by action name within this package; the back-key exit stops it with an intent
		// built the same way.
		Intent intnetservice = new Intent();
		intnetservice.setAction("com.BeeFramework.NetworkStateService").setPackage(getPackageName());
		startService(intnetservice);

		// A launch carrying the CustomContent extra is forwarded to pushIntent; later intents go
		// through onNewIntent instead.
		if (getIntent().getStringExtra(CUSTOM_CONTENT) != null) {
			pushIntent(getIntent().getStringExtra(CUSTOM_CONTENT));
		}

		// shared and editor must be set before initUpdateCheck, which reads and writes through
		// them.
		shared = getSharedPreferences("userInfo", MODE_PRIVATE);
		editor = shared.edit();

		if(!isServiceRunning()){
			Intent intent = new Intent(this, MusicService.class);
			// Bound through the application context, so the exit path unbinds through the same
			// context for the binding to be found.
			getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}

		commonModel = new CommonModel(this);
		commonModel.addResponseListener(this);
		commonModel.getCommons();
		initUpdateCheck();
		if(isLogin()){
			userInfoModel = new UserInfoModel(this);
			userInfoModel.addResponseListener(this);
			userInfoModel.getUserInfo();

		}
	}
	
	/**
	 * Runs the update check at most once each time the bCheckUpdate flag is set: the flag defaults
	 * to false, and after a check it is written back to false and committed at once.
	 */
	private void initUpdateCheck() {
		boolean bCheckUpdate = shared.getBoolean("bCheckUpdate", false);
		if (bCheckUpdate) {
			StatUpdateAgent.checkUpdate(this, false, this);
			editor.putBoolean("bCheckUpdate", false);
			editor.commit();
		}
	}

	//判断服务是否已经启动
	private boolean isServiceRunning(){
		boolean isRunning = false;
		ActivityManager activityManager =
				(ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; a match is by class name against
		// MusicService.SERVICENAME, and an empty list means not running.
		List<ActivityManager.RunningServiceInfo> serviceList =
				activityManager.getRunningServices(Integer.MAX_VALUE);
		if (!(serviceList.size()>0)){
			return false;
		}
		for (int i=0;i<serviceList.size();i++){
			if (serviceList.get(i).service.getClassName().equals(MusicService.SERVICENAME)) {
				isRunning= true;
				break;
			}
		}
		return isRunning;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes later getIntent calls return this intent rather than the one that first
		// created the activity.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		String action = intent.getAction();

		// Only the push-click action is handled; other actions on a new intent are ignored.
		if (ACTION_PUSHCLICK.equals(action)) {
			String customContentString = intent
					.getStringExtra(CUSTOM_CONTENT);
			pushIntent(customContentString);
		}
	}

	public void pushIntent(String custom) {}
	
	/**
	 * Refreshed on every onStart before it is passed to PushManager.startWork.
	 */
	public static String API_KEY;
	public static final String CUSTOM_CONTENT = "CustomContent";

	public static final String RESPONSE_METHOD = "method";
	public static final String RESPONSE_ERRCODE = "errcode";
	public static final String RESPONSE_CONTENT = "content";

	public static final String ACTION_MESSAGE = "com.baiud.pushdemo.action.MESSAGE";
	public static final String ACTION_RESPONSE = "bccsclient.action.RESPONSE";
	public static final String ACTION_SHOW_MESSAGE = "bccsclient.action.SHOW_MESSAGE";
	public static final String ACTION_PUSHCLICK = "bccsclient.action.PUSHCLICK";
	protected static final String ACTION_LOGIN = "com.baidu.pushdemo.action.LOGIN";
	public static final String EXTRA_MESSAGE = "message";

	protected static final String EXTRA_ACCESS_TOKEN = "access_token";

	@Override
	protected void onStart() {
		super.onStart();
	    API_KEY = ZhenchangManager.getPushKey(this);
		PushManager.activityStarted(this);
		PushManager.startWork(getApplicationContext(), 0, API_KEY);
	}
	
	protected void onResume() {
		super.onResume();
		// Analytics calls run only when a key is configured; onPause uses the same check so resume
		// and pause stay paired.
		if (ZhenchangManager.getUmengKey(MainActivity.this) != null) {
			MobclickAgent.onResume(MainActivity.this, ZhenchangManager.getUmengKey(MainActivity.this), "");
		}
	}	
	
	private boolean isExit = false;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean onKeyDown(int keyCode, KeyEvent e)
	{
		if(keyCode != KeyEvent.KEYCODE_BACK)
		{
			return super.onKeyDown(keyCode, e);
		}
		
        if(isExit == false) 
        {
            // 设置isExit标识，给出退出提示语句
        	isExit = true;
            String exit = getBaseContext().getResources().getString(R.string.again_exit);
            ToastView toast = new ToastView(getApplicationContext(), exit);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // Message 0 arrives after 3000 ms and clears isExit: a second back press at 2 s exits,
            // while one at 4 s just shows the hint again.
            handler.sendEmptyMessageDelayed(0, 3*1000);
            if (BeeQuery.environment() == 2) {
                BeeFrameworkApp.getInstance().showBug(this);
            }
        } 
        else 
        {
        	// MusicService is stopped and unbound only when a bound instance exists and is not
        	// playing, so playback in progress continues after the screen closes.
        	if (mService != null) {
        		if(!mService.isPlaying()) {
        			Intent intent = new Intent();
        	    	intent.setAction(MusicService.class.getName()).setPackage(getPackageName());
        	    	stopService(intent);
					if(mBound == true){
						getApplicationContext().unbindService(mConnection);
						mBound = false;
					}
        		}
        	}
        	
        	Intent intnetservice = new Intent();
    		intnetservice.setAction("com.BeeFramework.NetworkStateService").setPackage(getPackageName());
    		stopService(intnetservice);
        	
            finish();
            ToastView.cancel();
        }

        // Back presses are consumed in both branches without calling super; closing is done by the
        // explicit finish above.
        return false;
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there and
	 * change isExit on the same thread as onKeyDown.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			isExit = false;
		}
	};
	
	@Override
	protected void onStop() {
		super.onStop();
		
		PushManager.activityStoped(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (ZhenchangManager.getUmengKey(MainActivity.this) != null) {
			MobclickAgent.onPause(MainActivity.this);
		}
	}
	
	/**
	 * Only NEWER_VERSION_FOUND leads to action, handing over to the update UI; up-to-date and
	 * error states get no response.
	 */
	public void checkUpdateResponse(KirinCheckState state,
			HashMap<String, String> map) {
		if(state == KirinCheckState.ALREADY_UP_TO_DATE) {
		} else {
			if(state == KirinCheckState.ERROR_CHECK_VERSION) {
			} else {
				if( state == KirinCheckState.NEWER_VERSION_FOUND ) {
					BDAutoUpdateSDK.uiUpdateAction(MainActivity.this, new MyUICheckUpdateCallback());
				}
			}
		}
	}
	
	public void goHome(){
		// tabs starts null and is not assigned in this class, so goHome needs it set beforehand or
		// the call throws NullPointerException.
		tabs.layout_tab_0.performClick();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Both models report here, so responses are told apart by the end of the request URL.
		if(url.endsWith("/common")){

		}else if(url.endsWith("/user/info")){
		}
	}

	private class MyUICheckUpdateCallback implements UICheckUpdateCallback {

		@Override
		public void onCheckComplete() {
			
		}
	}
}
