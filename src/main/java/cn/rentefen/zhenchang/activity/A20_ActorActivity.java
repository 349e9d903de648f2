/*
 * Shows one performer's profile page, loaded by the id in the "actor_id" extra, and acts on it.
 * initControls creates the actor, collect and (when logged in) user models and registers this
 * activity as their response listener, so OnMessageResponse receives every reply and redraws or
 * refetches. updateData fills the page only after the actor has been loaded at least once, and the
 * actor is refetched whenever the cached copy is older than BUFFER_TIME. Follow, report and chat
 * first check login and compare the current user's actor id with the shown one. Music service
 * broadcasts are received only between onStart and onStop.
 */
package cn.rentefen.zhenchang.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentefen.BeeFramework.Utils.Utils;
import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.BeeFramework.view.ToastView;
import cn.rentefen.zhenchang.AppUtils;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.adapter.A20_ActorMusicAdapter;
import cn.rentefen.zhenchang.api.data.ACTOR;
import cn.rentefen.zhenchang.api.data.USER;
import cn.rentefen.zhenchang.api.model.ActorInfoModel;
import cn.rentefen.zhenchang.api.model.CollectModel;
import cn.rentefen.zhenchang.api.model.UserInfoModel;
import cn.rentefen.zhenchang.component.ActorCell;
import cn.rentefen.zhenchang.player.MusicService;
import com.androidquery.callback.AjaxStatus;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.jchat.android.chatting.ChatActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class A20_ActorActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
	/**
	 * How long, in milliseconds, loaded actor data counts as fresh: 60 * 1000 = 60000, so data
	 * older than one minute is refetched.
	 */
	int BUFFER_TIME = 60 * 1000;
	String actor_id = "";
	
	View layout_back;
	ImageView img_back;
	
	View layout_compose;
	View layout_all;
	TextView text_all_count;
	View layout_write;
	TextView text_write_count;
	TextView text_compose_count;
	ListView list_music;

	View layout_more;
	View text_report;
	
	Button button_chat;
	ActorCell layout_actor;
	ScrollView scrollView;
	TextView text_follow;
	TextView text_actor_name;
	ImageView img_sex;
	TextView text_actor_summary;
	TextView text_kind;
	TextView text_address;
	TextView text_group;
	TextView commentTitle;
	
	ImageView img_play_state;
	
	
	private UserInfoModel userInfoModel;
	
	MusicService mService;
	
	private ActorInfoModel actorModel;
	
	private CollectModel collectModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.a20_actor);
		// Read before initControls, because the actor model is built with this id.
		this.actor_id = getIntent().getStringExtra("actor_id");
		
		initControls();
		// Runs after initControls, since updateData and requestData use the models it creates.
		onDisplay();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		IntentFilter f = new IntentFilter();
		f.addAction("cn.rentefen.musicplayer.playstatechanged");
		f.addAction("cn.rentefen.musicplayer.metachanged");
		// The receiver is registered here and unregistered in onStop, so playback broadcasts only
		// arrive while the activity is visible.
		registerReceiver(mStatusListener, new IntentFilter(f));
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterReceiver(mStatusListener);
	}
	
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The service instance is fetched lazily; if getInstance returns null, both actions
			// are ignored until a later broadcast finds it.
			if (mService == null) {
				mService = MusicService.getInstance(A20_ActorActivity.this);
			}
			if (mService != null) {
				if(action.equals("cn.rentefen.musicplayer.metachanged")) {
					setPauseButtonImage();
					// A track change also redraws the actor page from the model's current data.
					updateData();
				}
				if(action.equals("cn.rentefen.musicplayer.playstatechanged")) {
					setPauseButtonImage();
				}
			}
		}
	};

	/**
	 * Only makes sure mService holds the MusicService instance; it changes no image.
	 */
	public void setPauseButtonImage(){
		if (mService == null) {
			mService = MusicService.getInstance(this);
		}
	}
	
	@Override
	protected void onResume() {
		setPauseButtonImage();
		// Refetch when lastUpdateTime + 60000 is before now, e.g. loaded at t=1000 and resumed at
		// t=70000 gives 61000 < 70000, so it requests; an actor never loaded has lastUpdateTime 0
		// and always requests.
		if((this.actorModel.actor.lastUpdateTime + BUFFER_TIME) < System.currentTimeMillis()){
			requestData();
		}
		super.onResume();
	}
	
	private void updateData() {
		// A lastUpdateTime of 0 or less means no reply has filled the actor yet, so the empty page
		// is left as it is.
		if (actorModel.actor.lastUpdateTime <= 0) {
			return;
		}
		ACTOR actor = actorModel.actor;
		
		this.layout_actor.bindData(actor, false);
		
		// When already followed, the label's click listener is removed, so following can't be sent
		// twice from here; otherwise this activity handles the click as sendFollow.
		if (actor.actor_follow == 1 ) {
			this.text_follow.setText("已关注");
			this.text_follow.setOnClickListener(null);
		} else {
			this.text_follow.setText("关注");
			this.text_follow.setOnClickListener(this);
		}
		
		updateTitle(actor.actor_kind);
		
		this.text_actor_name.setText(actor.actor_name);
		this.text_actor_summary.setText(Utils.getEmptyString(actor.aa_overview));
		updateKind(actor);
		
		if (actor.actor_sex == USER.SEX_MAN) {
			this.img_sex.setImageResource(R.drawable.img_man_sex);
		} else {
			this.img_sex.setImageResource(R.drawable.img_woman_sex);
		}
		
		// The adapter is built once, around the list object held at that moment; later calls only
		// tell it to redraw.
		if (listAdapter == null) {
			listAdapter = new A20_ActorMusicAdapter(this, actor.music_list);
			this.list_music.setAdapter(listAdapter);
			this.list_music.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(A20_ActorActivity.this, A11_CommentActivity.class);
					// The row position indexes the model's current music list, which opens the
					// comment page for that track.
					intent.putExtra("music_id", actorModel.actor.music_list.get(position).music_id);
					A20_ActorActivity.this.startActivity(intent);
				}
			});
		} else {
			listAdapter.notifyDataSetChanged();
		}
		// The "all" count is the size of the whole music list, shown in brackets, e.g. "(12)".
		text_all_count.setText("(" + actor.music_list.size() + ")");
		
		Utils.setListViewHeightBasedOnChildren(this.list_music);
		// After the list is resized, the page is scrolled back to the top.
		this.scrollView.scrollTo(0, 0);
	}
	
	/**
	 * Sets the screen title from the kind: KIND_BOTH and KIND_POWER get their own titles, and
	 * every other value falls through to the producer title.
	 */
	private void updateTitle(int actor_kind){
		if (actor_kind == ACTOR.KIND_BOTH) {
			((TextView)findViewById(R.id.title)).setText("实力唱将/金牌制作人");
		} else if (actor_kind == ACTOR.KIND_POWER) {
			((TextView)findViewById(R.id.title)).setText("实力唱将");
		} else {
			((TextView)findViewById(R.id.title)).setText("金牌制作人");
		}
	}
	
	/**
	 * Returns the text before the first comma, e.g. "rock,pop" gives "rock"; with no comma, or a
	 * comma at index 0 (",pop"), the whole string is returned, and a null prop throws
	 * NullPointerException.
	 */
	private String getFirstKeyFromProperty(String prop) {
		int pos = prop.indexOf(",");
		if(pos > 0){
			return prop.substring(0, pos);
		} else {
			return prop;
		}
	}
	
	private void updateKind(ACTOR actor) {
		// Each of kind, group and address shows only its first comma-separated entry.
		this.text_kind.setText(getFirstKeyFromProperty(actor.aa_kind));
		this.text_group.setText(getFirstKeyFromProperty(actor.aa_group));
		this.text_address.setText(getFirstKeyFromProperty(actor.aa_address));
		
	}

	private void initControls() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_play_state = (ImageView) findViewById(R.id.img_play_state);
		// The play-state slot shows a share icon, and its click opens the share dialog.
		img_play_state.setImageResource(R.drawable.gedan_share);

		findViewById(R.id.layout_back).setOnClickListener(this);
		
		findViewById(R.id.layout_play_state).setOnClickListener(this);
		
		((TextView)findViewById(R.id.title)).setText("");
		
		this.layout_actor = (ActorCell)findViewById(R.id.layout_actor);
		this.scrollView = (ScrollView)findViewById(R.id.scrollView);
		
		this.img_sex = (ImageView)findViewById(R.id.img_sex);
		
		this.button_chat = (Button)findViewById(R.id.button_chat);
		this.button_chat.setOnClickListener(this);
		
		this.text_actor_name = (TextView)findViewById(R.id.text_actor_name);
		this.text_actor_name = (TextView)findViewById(R.id.text_actor_name);
		this.text_actor_summary = (TextView)findViewById(R.id.text_actor_summary);
		
		this.text_follow = (TextView)findViewById(R.id.text_follow);
		
		this.text_kind = (TextView)findViewById(R.id.text_kind);
		this.text_group = (TextView)findViewById(R.id.text_group);
		this.text_address = (TextView)findViewById(R.id.text_address);
		
		this.text_report = findViewById(R.id.text_report);
		this.text_report.setOnClickListener(this);
		
		this.layout_more = findViewById(R.id.layout_more);
		this.layout_more.setOnClickListener(this);
		this.findViewById(R.id.layout_all).setOnClickListener(this);
		this.text_all_count = (TextView)findViewById(R.id.text_all_count);
		
		this.findViewById(R.id.layout_write).setOnClickListener(this);
		this.text_write_count = (TextView)findViewById(R.id.text_write_count);
		this.findViewById(R.id.layout_compose).setOnClickListener(this);
		this.text_compose_count = (TextView)findViewById(R.id.text_compose_count);
		
		this.list_music = (ListView)findViewById(R.id.list_music);
		
		// userInfoModel exists only when logged in here; otherwise it is created after the login
		// result (request code 1) comes back in onActivityResult.
		if (isLogin()) {
			getUserInfo();
		}
		this.collectModel = new CollectModel(this);
		this.collectModel.addResponseListener(this);

		// Models are created after the views, because their replies trigger updateData, which
		// writes to these views.
		this.actorModel = new ActorInfoModel(this,this.actor_id);
		this.actorModel.addResponseListener(this);
	}

	private void onDisplay() {
		updateData();
		// The first updateData can draw from already-cached data; a fetch follows only when that
		// data is stale.
		if((this.actorModel.actor.lastUpdateTime + BUFFER_TIME) < System.currentTimeMillis()){
			requestData();
		}
	}
	
	private void requestData(){
		this.actorModel.getActorInfo(this.actor_id);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back: {
			finish();
			break;
		}
		case R.id.layout_all:
			onSwitch(0);
			break;
		case R.id.layout_write:
			onSwitch(1);
			break;
		case R.id.layout_compose:
			onSwitch(2);
			break;
		case R.id.layout_more:
			onMore(); 
			break;
		case R.id.text_follow: 
			sendFollow();
			break;
		case R.id.text_report: {
			onReport();
			break;
		}
		case R.id.button_chat:
			onChat();
			break;
		case R.id.layout_play_state:
			onShare();
			break;
		default:
			break;
		}
	}

	private void onSwitch(int kind){
	}
	
	private void onChat() {
		// checkLoginForResult(1) ties a login started here to request code 1, which
		// onActivityResult handles by reloading the user.
		if (!checkLoginForResult(1)) {
			return;
		}
		
		String warningString = null;
		
		// The do-while(false) lets each failed check break out with a warning, which is shown once
		// after the loop; the successful path and the real-name redirect return instead.
		do {
			// The checks run in order: real-name review pending, not yet real-name verified,
			// chatting with oneself, no chat login, and no chat user id on the actor.
			if (userInfoModel.user.actor.is_AuthReadyReal()) {
				warningString = getString(R.string.auth_real_processing);
				break;
			}
			if (!userInfoModel.user.actor.is_AuthRealAbove()) {
				{
					ToastView toast = new ToastView(this, getString(R.string.auth_real_require));
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				// 需要实名认证之后才可以聊天
				Intent intent = new Intent();
				intent.setClass(this,A36_AuthRealnameActivity.class);
				// Request code 3 makes onActivityResult reload the user when the verification page
				// reports a change.
				this.startActivityForResult(intent, 3);
				return;
			}

			if (userInfoModel.user.actor.actor_id.equals(actorModel.actor.actor_id)) {
				warningString = "您不可以和自己聊天";
				break;
			}
			
			if(!isChatLogin()){
				warningString = "您不可以聊天！";
				break;
			}
			
			if (actorModel.actor.chat_userid.equals("")) {
				warningString = "不可以聊天音乐人！";
				break;
			}
			
			{
				Intent intent = new Intent(this, ChatActivity.class);  
			    // 单聊会话以对方的用户名为目标
			    String targetId = actorModel.actor.chat_userid;  
			    String targetAppKey = Utils.getAppKey(this,"JPUSH_APPKEY");  
			    // Reuses the existing single conversation for this target and app key, or creates
			    // one; the chat page is started only if a conversation is found or created.
			    Conversation conv = JMessageClient.getSingleConversation(targetId, targetAppKey);  
			    if (null == conv) {  
			    	conv = Conversation.createSingleConversation(targetId, targetAppKey);  
			    }  
			    if (null != conv) {                 
			    	intent.putExtra("targetId", targetId);  
			        intent.putExtra("targetAppKey", targetAppKey);  
			        startActivity(intent);  
			    }
				return;
			}
		} while(false);
		
		if (warningString != null) {
			ToastView toast = new ToastView(this, warningString);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	private void onMore(){
		// Only an actor that has been loaded is passed on, serialised as a JSON string in the
		// "data" extra; if serialising throws, the page still opens without that extra.
		if (actorModel.actor.lastUpdateTime > 0){
			Intent intent = new Intent(this, A20_ActorInfoActivity.class);
			try {
				intent.putExtra("data", actorModel.actor.toJson().toString() );
			} catch (JSONException e) {
				e.printStackTrace();
			}
			this.startActivity(intent);
			}
	}
	
	private void onReport(){
		if (!checkLoginForResult(1)) {
			return;
		}
		if (userInfoModel.user.actor.actor_id.equals(actorModel.actor.actor_id)) {
			ToastView toast = new ToastView(this, getString(R.string.report_self));
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}

		// An actor already reported gets only a short toast; otherwise the report page opens with
		// type "1" and this actor's id.
		if (actorModel.actor.is_reported == 1) {
			Toast.makeText(this, getString(R.string.reported_actor), Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, A11_ReportActivity.class);
			intent.putExtra("coll_type", String.valueOf(1));
			intent.putExtra("target_id", actor_id);
			// Request code 4 makes onActivityResult refetch the actor after the report page
			// returns.
			this.startActivityForResult(intent, 4);
		}
	}
	
	private void onShare(){
		showShareDlg();
	}
	
	/**
	 * Built on first use and set back to null by every button, so the next share builds a new
	 * dialog.
	 */
	Dialog mShareDialog=null;
	
	private void showShareDlg(){
		if(mShareDialog==null){
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.a00_player_share, null);
			mShareDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
			mShareDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
			Window window = mShareDialog.getWindow();
			// 设置显示动画
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			// Setting y to the full display height places the dialog at the bottom of the screen.
			wl.y = getWindowManager().getDefaultDisplay().getHeight();
			wl.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
			wl.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
			// 设置显示位置
			mShareDialog.onWindowAttributesChanged(wl);
          	// 设置点击外围解散
			mShareDialog.setCanceledOnTouchOutside(true);
			
			View layout_qqs = view.findViewById(R.id.layout_qqs);
			layout_qqs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mShareDialog.dismiss();
					mShareDialog=null;
					// The mode numbers passed are 4 for QQ zone, 0 for Weibo, 1 for WeChat, 2 for
					// WeChat moments and 3 for QQ friends; each button closes the dialog first.
					clickToFriend("QQ空间", 4);
				}
			});
			
			View layout_xinlang = view.findViewById(R.id.layout_xinlang);
			layout_xinlang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mShareDialog.dismiss();
					mShareDialog=null;
					clickToFriend("新浪微博", 0);
				}
			});
			
			View layout_weixin = view.findViewById(R.id.layout_weixin);
			layout_weixin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mShareDialog.dismiss();
					mShareDialog=null;
					clickToFriend("微信", 1);
				}
			});
			
			View layout_wx = view.findViewById(R.id.layout_wx);
			layout_wx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mShareDialog.dismiss();
					mShareDialog=null;
					clickToFriend("微信朋友圈", 2);
				}
			});
			
			View layout_qq = view.findViewById(R.id.layout_qq);
			layout_qq.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mShareDialog.dismiss();
					mShareDialog=null;
					clickToFriend("QQ好友", 3);
				}
			});
			View button_cancel = view.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mShareDialog.dismiss();
					mShareDialog=null;
				}
			});
		}
		mShareDialog.show();
	}
	
	//分享到好友
	void clickToFriend(String title,int mode){
		
		ACTOR actor = actorModel.actor;
		// Sharing is skipped while the actor has no id, e.g. before its data has loaded.
		if(actor.actor_id==null || "".equals(actor.actor_id))
			return;
		
		Intent it = new Intent(this, A08_ShareActivity.class);
		it.putExtra("title", title);
		it.putExtra("mode", mode);
		it.putExtra("shareTitle", actor.actor_name);
		it.putExtra("shareContent", actor.actor_name);
		it.putExtra("shareImgUrl", actor.actor_img.thumb);
		// The link is built from the actor id, while title and content both use the actor name.
		it.putExtra("shareLink", AppUtils.getShareActorUrl(actor.actor_id));
		startActivity(it);
	}
	
	A20_ActorMusicAdapter listAdapter = null;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// One handler serves all three models, so replies are told apart by the end of the request
		// URL.
		if(url.endsWith("/actor_info")){
			updateData();
		} else 	if(url.endsWith("/collect_proc")){
			// A successful follow or unfollow refetches the actor, so the follow label is redrawn
			// from server data.
			if(this.collectModel.lastStatus.succeed == 1){
				requestData();
			}
		} else 	if(url.endsWith("/collect_del")){
			if(this.collectModel.lastStatus.succeed == 1){
				requestData();
			}
		} else if (url.endsWith("/user/info")) {
			// A user who is real-name verified but not logged into chat is logged in as soon as
			// their info arrives; completion needs no action here.
			if(this.userInfoModel.user.actor.is_AuthRealAbove() && !isChatLogin()) {
				//需要登陆JChat
				userInfoModel.chatLogin(this,new UserInfoModel.ChatLoginListener(){
					@Override
					public void onComplete() {
					}
				});
			}
		} 
	}
	
	/**
	 * Same login and self checks as chat and report; the follow request (type 3) is sent only once
	 * the actor has been loaded.
	 */
	void sendFollow() {
		if (!checkLoginForResult(1)) {
			return;
		}
		if (userInfoModel.user.actor.actor_id.equals(actorModel.actor.actor_id)) {
			ToastView toast = new ToastView(this, "您不可以关注自己");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		
		if ( this.actorModel.actor.lastUpdateTime > 0) {
			collectModel.collectProc(actor_id,3);
		}
		return;
	}
	
	protected void getUserInfo(){
		// Each call creates a new model and registers this activity on it before requesting.
		this.userInfoModel = new UserInfoModel(this);
		this.userInfoModel.addResponseListener(this);
		this.userInfoModel.getUserInfo();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no data Intent is ignored for every request code.
		if(data != null){
			switch(requestCode){			
			case 1:
				//返回登陆结果
				getUserInfo();
				break;
			case 3:
				//返回认证真实姓名
				boolean isModified = data.getExtras().getBoolean("isModified", false);
				if(isModified){
					this.userInfoModel.getUserInfo();
				}
				break;
			case 4:
				requestData();
				break;
			default:
				break;
			}
		}
	}

}
