/*
 * Builds the signed-in user's "my" page: it inflates the profile layout, fills nickname, overview,
 * avatar and unread badge from the cached user record, and sends each tapped row to its screen.
 * Most rows first call checkLoginForResult, which opens sign-in with request code 1 when the
 * "userInfo" preferences hold no uid; onActivityResult then builds a fresh user model and
 * refetches. The model replies through OnMessageResponse, which redraws the fields. A receiver
 * registered in onStart and removed in onStop keeps the play icon in step with the music service,
 * and the data-package row queries subscribed products and picks a confirm or buy page.
 */
package cn.rentefen.zhenchang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentefen.BeeFramework.Utils.Utils;
import cn.rentefen.BeeFramework.fragment.BaseFragment;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.BeeFramework.view.MyBuySellDialog;
import cn.rentefen.BeeFramework.view.MyDialog;
import cn.rentefen.BeeFramework.view.MyProgressDialog;
import cn.rentefen.BeeFramework.view.ToastView;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.activity.A00_MusicPlayerActivity;
import cn.rentefen.zhenchang.activity.A30_MyProductListActivity;
import cn.rentefen.zhenchang.activity.A31_SigninActivity;
import cn.rentefen.zhenchang.activity.A31_UserCenterActivity;
import cn.rentefen.zhenchang.activity.A32_FavorActivity;
import cn.rentefen.zhenchang.activity.A32_MyAlbumActivity;
import cn.rentefen.zhenchang.activity.A33_RecentMusicActivity;
import cn.rentefen.zhenchang.activity.A34_LocalActivity;
import cn.rentefen.zhenchang.activity.A35_MyFollowActivity;
import cn.rentefen.zhenchang.activity.A36_AuthRealnameActivity;
import cn.rentefen.zhenchang.activity.A37_AuthActor2Activity;
import cn.rentefen.zhenchang.activity.A39_RequestProductActivity;
import cn.rentefen.zhenchang.activity.A50_MoreActivity;
import cn.rentefen.zhenchang.activity.A57_SystemMsgActivity;
import cn.rentefen.zhenchang.activity.MainActivity;
import cn.rentefen.zhenchang.activity.http.HttpCallListener;
import cn.rentefen.zhenchang.activity.http.HttpRequestGetTask;
import cn.rentefen.zhenchang.activity.liuliangbao.ay_buy_home;
import cn.rentefen.zhenchang.activity.liuliangbao.ay_unsubmit;
import cn.rentefen.zhenchang.api.data.USER;
import cn.rentefen.zhenchang.api.model.UserInfoModel;
import cn.rentefen.zhenchang.player.MusicService;
import cn.rentefen.zhenchang.view.CircleImageView;
import com.androidquery.callback.AjaxStatus;

import com.ailk.openplatform.entitys.OpenConsumer;
import com.ailk.openplatform.entitys.OpenPlatformProvider;
import com.ailk.openplatform.utils.OauthUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every row wired in onCreateView and as the response listener
 * that each UserInfoModel it creates reports to.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener, BusinessResponse {

	View							button_logout;

	/**
	 * Set in onCreateView by casting the host, so the fragment must sit in MainActivity; isLogin,
	 * logout and isChatLogin all come from it.
	 */
	protected MainActivity			mActivity;
	private SharedPreferences		shared;
	private SharedPreferences.Editor	editor;

	TextView						text_nickname;
	TextView						text_overview;
	TextView						text_local_cnt;

	CircleImageView					img_touxiang;

	View							layout_logout;

	private MyDialog				mLogoutDialog;
	private MyBuySellDialog				mBuySellDialog;

	/**
	 * Stays null until a signed-in path (onCreateView, onResume or a request-code-1 result)
	 * creates it; each of those paths also registers this fragment as its listener before any
	 * request is made.
	 */
	private UserInfoModel			userInfoModel = null;

	protected ImageLoader			imageLoader	= ImageLoader.getInstance();

	ImageView						img_play_state;
	MusicService					mService;
	/**
	 * Age limit in milliseconds for the cached user record in onDesplay: with lastUpdateTime
	 * 30,000 ms in the past, 30,000 + 60,000 is still ahead of now and no request is sent; at
	 * 61,000 ms old a fetch starts.
	 */
	int								BUFFER_TIME	= 60 * 1000;

	/**
	 * Badge anchored to the system-info row; updateData shows it with the unread count, and
	 * clickSystemInfo hides it.
	 */
	private BadgeView       mBadgeSystemInfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = (MainActivity) getActivity();
		// These preferences hold the "uid" read by the sign-in checks.
		shared = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = shared.edit();

		// The layout is inflated without a parent; the back control is hidden and the title is set
		// in code rather than by the layout.
		View mainView = inflater.inflate(R.layout.a30_my, null);
		mainView.findViewById(R.id.layout_back).setVisibility(View.GONE);
		((TextView) mainView.findViewById(R.id.title)).setText("我的");

		img_touxiang = (CircleImageView) mainView.findViewById(R.id.img_touxiang);
		layout_logout = mainView.findViewById(R.id.layout_logout);
		button_logout = mainView.findViewById(R.id.button_logout);
		button_logout.setOnClickListener(this);

		text_nickname = (TextView) mainView.findViewById(R.id.text_nickname);
		text_overview = (TextView) mainView.findViewById(R.id.text_overview);
		text_local_cnt = (TextView) mainView.findViewById(R.id.text_local_cnt);

		mainView.findViewById(R.id.layout_bell).setOnClickListener(this);
		mainView.findViewById(R.id.layout_touxiang).setOnClickListener(this);
		mainView.findViewById(R.id.layout_setting).setOnClickListener(this);
		mainView.findViewById(R.id.layout_local).setOnClickListener(this);
		mainView.findViewById(R.id.layout_collection).setOnClickListener(this);
		mainView.findViewById(R.id.layout_follow).setOnClickListener(this);
		mainView.findViewById(R.id.layout_stream).setOnClickListener(this);
		mainView.findViewById(R.id.layout_realname_auth).setOnClickListener(this);
		mainView.findViewById(R.id.layout_actor_auth).setOnClickListener(this);
		mainView.findViewById(R.id.layout_systeminfo).setOnClickListener(this);
		mainView.findViewById(R.id.layout_delivery).setOnClickListener(this);
		mainView.findViewById(R.id.layout_my_product_list).setOnClickListener(this);
		
		img_play_state = (ImageView) mainView.findViewById(R.id.img_play_state);
		img_play_state.setOnClickListener(this);
		
		// The badge wraps the anchor view at creation and stays hidden until show() is called.
		mBadgeSystemInfo = new BadgeView(mActivity, mainView.findViewById(R.id.layout_badge_system_info));
		mBadgeSystemInfo.setTextSize(10);
		mBadgeSystemInfo.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		
		// When signed out, no model is created and the fields keep the layout's defaults; the
		// model is only built for a signed-in activity.
		if (mActivity.isLogin()) {
			userInfoModel = new UserInfoModel(mActivity);
			userInfoModel.addResponseListener(this);
			onDesplay();
			
		}

		String callbackHost = "callback";
		String callbackScheme = "openplatform";
		// The consumer is rebuilt on every view creation and read by requestOrderList when it
		// builds the OpenPlatformProvider, so that request depends on onCreateView having run.
		openConsumer = new OpenConsumer("YOUR_APP_KEY", "YOUR_APP_SECRET",callbackHost , callbackScheme);
		return mainView;
	}

	/**
	 * Draws whatever is cached at once, then asks the server only when the cache is older than
	 * BUFFER_TIME; the reply comes back through OnMessageResponse, which calls updateData again.
	 */
	private void onDesplay() {
		updateData();
		if (userInfoModel.user.lastUpdateTime + BUFFER_TIME < System.currentTimeMillis()) {
			requestData();
		}
	}

	/**
	 * Asynchronous: nothing is drawn here; OnMessageResponse redraws when the reply's URL ends
	 * with "/user/info".
	 */
	private void requestData() {
		userInfoModel.getUserInfo();
	}

	/**
	 * Copies the cached user record into the header views; a lastUpdateTime of zero or less means
	 * no record has been filled yet, so every view is left as it was.
	 */
	private void updateData() {
		USER user = userInfoModel.user;
		if (user.lastUpdateTime > 0) {
			// An empty nickname falls back to the account name.
			if (user.nickname.length()>0)
				text_nickname.setText(user.nickname);
			else
				text_nickname.setText(user.name);

			text_overview.setText(Utils.getEmptyString(user.overview));

			// The overview row is hidden whenever its text comes out empty after
			// Utils.getEmptyString.
			if(text_overview.getText().toString().equals("")) text_overview.setVisibility(View.GONE);
			else text_overview.setVisibility(View.VISIBLE);
			
			// The avatar loads only for strings longer than five characters; shorter ones keep the
			// current image.
			if (user.user_img.length()>5)
				imageLoader.displayImage(user.user_img, img_touxiang, ZhenchangApp.options_head);
			if (mActivity.isLogin()) {
				layout_logout.setVisibility(View.VISIBLE);
			} else {
				layout_logout.setVisibility(View.GONE);
			}

			
			// The count is stored as a string and parsed here, so a non-numeric value throws
			// NumberFormatException; "3" shows a badge reading 3, while "0" hides it.
			if (Integer.valueOf(user.unread_msg_count) > 0) {
				mBadgeSystemInfo.setText(user.unread_msg_count);
				mBadgeSystemInfo.show();
			}
			else {
				mBadgeSystemInfo.hide();
			}
		}
	}


	@Override
	public void onResume() {
		// Every resume builds a new model and always fetches, without the BUFFER_TIME check
		// onDesplay applies, so returning from another screen refreshes the header.
		if (mActivity.isLogin()) {
			userInfoModel = new UserInfoModel(mActivity);
			userInfoModel.addResponseListener(this);
			requestData();
		}
		
		super.onResume();

	}

	@Override
	public void onStop() {
		super.onStop();

		// Pairs with the registration in onStart; Android throws IllegalArgumentException when
		// unregistering a receiver that is not registered, so the two must stay matched.
		mActivity.unregisterReceiver(mStatusListener);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Both actions lead to the same redraw of the play icon.
		IntentFilter f = new IntentFilter();
		f.addAction("cn.rentefen.musicplayer.playstatechanged");
		f.addAction("cn.rentefen.musicplayer.metachanged");

		mActivity.registerReceiver(mStatusListener, new IntentFilter(f));
	}
	
	/**
	 * Looks up the music service lazily on the first broadcast and redraws the icon only once the
	 * service is available.
	 */
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (mService == null)
				mService = MusicService.getInstance(mActivity);
			if (mService != null) {
				if (action.equals("cn.rentefen.musicplayer.metachanged"))
					setPauseButtonImage();
				if (action.equals("cn.rentefen.musicplayer.playstatechanged"))
					setPauseButtonImage();
			}
		}
	};

	/**
	 * Picks the header play icon from service state: neither prepared nor cached shows the static
	 * play image; otherwise a playing service shows the looping animation and a paused one the
	 * static image.
	 */
	public void setPauseButtonImage() {
		if (mService == null) {
			mService = MusicService.getInstance(mActivity);
		}
		if (mService != null) {
			if (!mService.isPrepared() && !mService.isCacheDone()) {
				img_play_state.setImageResource(R.drawable.main_top_play);
			} else {
				if (mService.isPlaying()) {
					
					// The resource is an animation list, so the drawable is cast to
					// AnimationDrawable; setOneShot(false) makes it loop until replaced.
					img_play_state.setImageResource(R.anim.playing_animation);
					AnimationDrawable animationDrawable = (AnimationDrawable) img_play_state.getDrawable();
					if (animationDrawable != null) {
						animationDrawable.setOneShot(false);
						animationDrawable.start();
					}
				} else {
					img_play_state.setImageResource(R.drawable.main_top_play);
				}
			}
		}
	}

	/**
	 * Restores the signed-out look; used after a confirmed logout and when chkLogin finds no uid.
	 */
	private void initValues() {
		text_nickname.setText("~还没登录~");
		text_overview.setText("");
		text_overview.setVisibility(View.GONE);
		img_touxiang.setImageResource(R.drawable.default_user);
		
		layout_logout.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		// Any view id without a case falls through to default and does nothing.
		switch (v.getId()) {
		case R.id.img_play_state:
			Intent intent_info = new Intent(mActivity, A00_MusicPlayerActivity.class);
			startActivity(intent_info);
			mActivity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		case R.id.button_logout:
			logout();
			break;
		case R.id.layout_touxiang:
			clickUser();
			break;
		case R.id.layout_setting:
			clickSetting();
			break;
		case R.id.layout_local:
			clickLocal();
			break;
		case R.id.layout_collection:
			clickMyAlbum();
			break;
		case R.id.layout_bell:
			clickBell();
			break;
		case R.id.layout_follow:
			clickMyFollow();
			break;
		case R.id.layout_stream:
			clickMyStream();
			break;
		case R.id.layout_realname_auth:
			clickRealNameAuth();
			break;
		case R.id.layout_actor_auth:
			clickActorAuth();
			break;
		case R.id.layout_systeminfo:
			clickSystemInfo();
			break;
		case R.id.layout_delivery:
			clickMyRequest();
			break;
		case R.id.layout_my_product_list:
			clickMyProductList();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the confirmation dialog from string resources; only the positive button signs out.
	 */
	private void logout() {
		Resources resource = mActivity.getBaseContext().getResources();
		String exit = resource.getString(R.string.exit);
		String exiten = resource.getString(R.string.ensure_exit);
		
		mLogoutDialog = new MyDialog(mActivity, exit, exiten);
		mLogoutDialog.show();
		mLogoutDialog.positive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mLogoutDialog.dismiss();
				// The activity logs out first and the header is reset afterwards, so the page ends
				// in the signed-out state.
				mActivity.logout();
				initValues();
			}
		});
		mLogoutDialog.negative.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mLogoutDialog.dismiss();
			}
		});
	}
	
	/**
	 * Requires actor authentication; otherwise a centred toast explains the requirement.
	 */
	private void clickMyRequest() {
		if (! checkLoginForResult(1)) return;
		if (userInfoModel.user.actor.is_AuthActorAbove() ) {
			mBuySellDialog = new MyBuySellDialog(mActivity);
			mBuySellDialog.show();
			mBuySellDialog.positive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mBuySellDialog.dismiss();
					Intent intent = new Intent(mActivity, A39_RequestProductActivity.class);
					// The two dialog buttons differ only in is_buy_sell (1 for positive, 0 for
					// negative); both use request code 3, so an isModified result triggers a
					// refetch.
					intent.putExtra("is_buy_sell", 1);
					startActivityForResult(intent, 3);
				}
			});
			mBuySellDialog.negative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mBuySellDialog.dismiss();
					Intent intent = new Intent(mActivity, A39_RequestProductActivity.class);
					intent.putExtra("is_buy_sell", 0);
					startActivityForResult(intent, 3);
				}
			});
		}
		else {
			ToastView toast1 = new ToastView(mActivity, mActivity.getString(R.string.auth_actor_require));
			toast1.setGravity(Gravity.CENTER, 0, 0);
			toast1.show();
		}
	}
	
	private void clickMyProductList() {
		if (! checkLoginForResult(1)) return;
		Intent intent = new Intent(mActivity, A30_MyProductListActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Clears the badge and saves a count of "0" through fileSave before opening the message list,
	 * so the cached record redraws without a badge until the server reports a new count.
	 */
	private void clickSystemInfo() {
		if (! checkLoginForResult(1)) return;
		mBadgeSystemInfo.hide();
		userInfoModel.user.unread_msg_count = "0";
		userInfoModel.fileSave();
		Intent intent = new Intent(mActivity, A57_SystemMsgActivity.class);
		startActivity(intent);
	}

	/**
	 * Checks run in order: actor already approved, real-name missing, actor review pending; only
	 * when none applies does the actor form open with code 3, and the early return skips the
	 * toast.
	 */
	private void clickActorAuth() {
		if (! checkLoginForResult(1)) return;
		String errMsg = "";
		if (userInfoModel.user.actor.is_AuthActorAbove() ) {
			errMsg = mActivity.getString(R.string.auth_actor_passed);
		}
		else if (! userInfoModel.user.actor.is_AuthRealAbove() ) {
			errMsg = mActivity.getString(R.string.auth_real_require);
			// Without real-name approval, the toast is shown and the real-name flow runs as well,
			// which may open its own form.
			clickRealNameAuth();
		}
		else if (userInfoModel.user.actor.is_AuthReadyActor() ) {
			errMsg = mActivity.getString(R.string.auth_actor_processing);
		}
		else {
			Intent intent = new Intent(mActivity, A37_AuthActor2Activity.class);
			startActivityForResult(intent, 3);
			return;
		}
		
		ToastView toast = new ToastView(mActivity, errMsg);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Same pattern as clickActorAuth: approved or pending states only toast, and otherwise the
	 * real-name form opens with request code 3.
	 */
	private void clickRealNameAuth() {
		if (! checkLoginForResult(1)) return;
		String errMsg = "";
		if (userInfoModel.user.actor.is_AuthRealAbove() ) {
			errMsg = mActivity.getString(R.string.auth_real_passed);
		}
		else if (userInfoModel.user.actor.is_AuthReadyReal() ) {
			errMsg = mActivity.getString(R.string.auth_real_processing);
		}
		else {
			Intent intent = new Intent(mActivity, A36_AuthRealnameActivity.class);
			startActivityForResult(intent, 3);
			return;
		}
		
		ToastView toast = new ToastView(mActivity, errMsg);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	private final String Base_Url = "https://api.10155.com";
	/**
	 * Endpoint requestOrderList hands to the OpenPlatformProvider.
	 */
	private final String Get_Order_list = Base_Url + "/v1/product/qrySubedProducts";

	/**
	 * Posts to the UI thread so it can be called from the HTTP callback whatever thread that runs
	 * on; "date" carries the first eight characters of subTime.
	 */
	protected void gotoConfirmPay(final String date) {

		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Intent intent = new Intent(mActivity, ay_unsubmit.class);
				intent.putExtra("date", date);
				startActivity(intent);
			}});
	}
	
	// Looks up the subscribed products; an active data package opens the confirm page, otherwise the buy page
	protected void requestOrderList() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		final String token = OauthUtil.getAccessToken(prefs);
		final String savedPhone = OauthUtil.getTokenPhone(prefs);

		// A missing phone or token goes straight to the buy page, passing the phone even if empty,
		// and no request is sent.
		if( TextUtils.isEmpty(savedPhone)
				|| TextUtils.isEmpty(token) ){
			Intent intent = new Intent(mActivity, ay_buy_home.class);
			intent.putExtra("phone", savedPhone);
			startActivity(intent);
			return;
		}
		// The progress dialog is hidden in the callback through pd.mDialog.
		final MyProgressDialog pd = new MyProgressDialog(mActivity, getResources().getString(R.string.hold_on));

		// mustParams stays empty; the access token travels in params only.
		final Map<String, String> mustParams = new HashMap<String, String>();
		Map<String, String> params = new HashMap<String, String>();

		params.put("access_token", token);

		OpenPlatformProvider provider = new OpenPlatformProvider(Get_Order_list, openConsumer, mustParams, mActivity);
		HttpRequestGetTask request = new HttpRequestGetTask(provider, params, new HttpCallListener() {
			@Override
			public void onReceived(String receivedInfo)
			{
				pd.mDialog.hide();
				boolean alreadyBuy = false;
				try{
					JSONObject jsonObject = new JSONObject(receivedInfo);
					if (jsonObject != null) {
						// getString throws JSONException if either key is absent; the catch below
						// then leaves alreadyBuy false and the buy page opens.
						String resultCode = jsonObject.getString("returnCode");
						String desc = jsonObject.getString("description");
						// Only these two return codes are read as success; the list is scanned
						// only in that case.
						if (resultCode.equals("000000")
								||resultCode.equals("0")) {
							if (jsonObject.has("subedProducts")) {
								JSONArray jsonay = jsonObject.getJSONArray("subedProducts");
								for (int i = 0; i < jsonay.length(); i++){
									SubedProductInfo lItem = new SubedProductInfo();
									lItem.parse(jsonay.getJSONObject(i));
									// The first item matching this product id with status "1"
									// wins; substring(0, 8) requires subTime to hold at least
									// eight characters.
									if (lItem.getProductId().equals("0000002136")
											&& lItem.getStatus().equals("1")){
										gotoConfirmPay(lItem.getSubTime().substring(0, 8));
										alreadyBuy = true;
										break;
									}
								}
							}
						}
						else if(resultCode.equals("40307")
								||resultCode.equals("40308")){
							if (!TextUtils.isEmpty(desc)) errorMsg(desc);
						} else {
							if (!TextUtils.isEmpty(desc)) errorMsg(desc);
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}


				// Every path that found no matching active product (error codes, parse failures,
				// no list) ends on the buy page with the saved phone.
				if(!alreadyBuy){
					Intent intent = new Intent(mActivity, ay_buy_home.class);
					intent.putExtra("phone", savedPhone);
					startActivity(intent);
				}

			}
		});
		request.execute(false);
	}

	private void errorMsg(String desc) {
		ToastView toast = new ToastView(mActivity, desc);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * No uid check here; requestOrderList gates on the stored OAuth token and phone instead.
	 */
	private void clickMyStream() {
		requestOrderList();
	}
	
	private void clickMyFollow() {
		if (! checkLoginForResult(1)) return;
		Intent intent = new Intent(mActivity, A35_MyFollowActivity.class);
		startActivity(intent);
	}
	
	private void clickSetting() {
		Intent intent = new Intent(mActivity, A50_MoreActivity.class);
		startActivity(intent);
	}

	private void clickUser() {
		if (! checkLoginForResult(1)) return;
		Intent intent = new Intent(mActivity, A31_UserCenterActivity.class);
		startActivityForResult(intent, 3);
	}

	/**
	 * Chat needs real-name approval; without it, a toast is shown and the real-name flow starts.
	 */
	private void clickBell() {
		if (! checkLoginForResult(1)) return;
		if (userInfoModel.user.actor.is_AuthRealAbove() ) {
			if (mActivity.isChatLogin()) {
				gotoChatMainActivity();
			} else {
				// When chat is not yet logged in, the chat screen opens only after chatLogin
				// reports completion.
				userInfoModel.chatLogin(mActivity, new UserInfoModel.ChatLoginListener(){
					public void onComplete() {
						gotoChatMainActivity();
					}
				});
			}
		}
		else {
			ToastView toast = new ToastView(mActivity, mActivity.getString(R.string.auth_real_require));
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			clickRealNameAuth();
		}
	}

	/**
	 * Assigned in onCreateView; null before then.
	 */
	OpenConsumer openConsumer;

	protected void gotoChatMainActivity() {
		Intent intent = new Intent();
		// Opens the chat library's MainActivity, a different class from the app's MainActivity
		// cast in onCreateView.
		intent.setClass(mActivity, io.jchat.android.activity.MainActivity.class);
		startActivity(intent);
	}

	private void clickMyAlbum() {
		if (! checkLoginForResult(1)) return;
		Intent intent = new Intent(mActivity, A32_MyAlbumActivity.class);
		startActivity(intent);
	}

	private void clickHist() {
		Intent intent = new Intent(mActivity, A33_RecentMusicActivity.class);
		startActivity(intent);
	}

	private void clickLocal() {
		Intent intent = new Intent(mActivity, A34_LocalActivity.class);
		startActivity(intent);
	}

	private void clickFav() {
		if (! checkLoginForResult(1)) return;
		Intent intent = new Intent(mActivity, A32_FavorActivity.class);
		startActivity(intent);
	}

	private void clickTouxiang() {
		if (! checkLoginForResult(1)) return;
		Intent intent = new Intent(mActivity, A31_UserCenterActivity.class);
		startActivityForResult(intent, 3);
	}

	/**
	 * Uses the same uid test as checkLoginForResult, but on failure resets the header instead of
	 * opening sign-in.
	 */
	private boolean chkLogin() {
		if (!shared.getString("uid", "").equals("")) {
			return true;
		} else {
			initValues();
			return false;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) {
		// Only replies for the user-info request redraw the header; other URLs are ignored.
		if (url.endsWith("/user/info")) {
			updateData();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data changes nothing, whatever the request code.
		if (data != null) {
			if (requestCode == 3) {
				boolean isModified = data.getExtras().getBoolean("isModified", false);
				// Code 3 comes from the profile, auth and request screens; a refetch happens only
				// when they report isModified and a uid is still stored.
				if (isModified && chkLogin()) {
					requestData();
				}
			}
			// Code 1 is the sign-in screen; a new model is created since the one built before
			// sign-in may be null.
			if (requestCode == 1) {
				userInfoModel = new UserInfoModel(mActivity);
				userInfoModel.addResponseListener(this);
				requestData();
			}
		}
	}
	
	/**
	 * An empty or absent uid (the default is "") opens sign-in with the given code and returns
	 * false so the caller stops; every caller passes 1, which onActivityResult handles.
	 */
	public boolean checkLoginForResult(int requestCode) {
		if (!shared.getString("uid", "").equals("")) {
			return true;
		} else {
			Intent it = new Intent(mActivity, A31_SigninActivity.class);
			startActivityForResult(it, requestCode);
			return false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Holds one entry of the "subedProducts" array; requestOrderList reads only productId, status
	 * and subTime.
	 */
	private class SubedProductInfo {

		private String productId;
		private String productName;
		private String productType;
		private String priceUnit;
		private UserRights userRights;
		private String status;
		private String subTime;
		private String unSubTime;
		private boolean unSubscribeable;
		private String cantUnSubscribeReason;
		private String price;

		public SubedProductInfo() {
		}

		public String getProductName() {
			return productName;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public String getProductId() {
			return productId;
		}

		public void setProductId(String productId) {
			this.productId = productId;
		}

		public String getProductType() {

			return productType;
		}

		public void setProductType(String productType) {

			this.productType = productType;
		}

		public String getPriceUnit() {
			return priceUnit;
		}

		public void setPriceUnit(String priceUnit) {

			this.priceUnit = priceUnit;
		}

		public UserRights getUserRights() {

			return userRights;
		}

		public void setUserRights(UserRights userRights) {

			this.userRights = userRights;
		}

		/**
		 * Sets only the keys that are present, so absent ones stay null or false; a JSONException
		 * ends parsing early but keeps fields already read.
		 */
		public void parse(JSONObject jsonObject) {

			if (jsonObject != null) {
				try {
					if (jsonObject.has("productName")) {

						productName = jsonObject.getString("productName");

					}
					if (jsonObject.has("productId")) {

						productId = jsonObject.getString("productId");

					}
					if (jsonObject.has("productType")) {
						productType = jsonObject.getString("productType");
					}
					if (jsonObject.has("priceUnit")) {
						priceUnit = jsonObject.getString("priceUnit");
					}
					if (jsonObject.has("price")) {
						price = jsonObject.getString("price");
					}
					// The nested userRights object is parsed by its own class; when the key is
					// absent userRights stays null.
					if (jsonObject.has("userRights")) {
						userRights = new UserRights();
						userRights.parse(jsonObject
								.getJSONObject("userRights"));

					}
					if (jsonObject.has("status")) {
						setStatus(jsonObject.getString("status"));
					}
					if (jsonObject.has("subTime")) {
						setSubTime(jsonObject.getString("subTime"));
					}
					if (jsonObject.has("unSubTime")) {
						unSubTime = jsonObject.getString("unSubTime");
					}
					// org.json getBoolean accepts a boolean or the strings "true" and "false"; any
					// other value throws and ends parsing here.
					if (jsonObject.has("unSubscribeable")) {
						unSubscribeable = jsonObject
								.getBoolean("unSubscribeable");
					}
					if (jsonObject.has("cantUnSubscribeReason")) {
						cantUnSubscribeReason = jsonObject
								.getString("cantUnSubscribeReason");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getSubTime() {
			return subTime;
		}

		public void setSubTime(String subTime) {
			this.subTime = subTime;
		}

		public String getUnSubTime() {
			return unSubTime;
		}

		public void setUnSubTime(String unSubTime) {
			this.unSubTime = unSubTime;
		}

		public boolean isUnSubscribeable() {
			return unSubscribeable;
		}

		public void setUnSubscribeable(boolean unSubscribeable) {
			this.unSubscribeable = unSubscribeable;
		}

		public String getCantUnSubscribeReason() {
			return cantUnSubscribeReason;
		}

		public void setCantUnSubscribeReason(String cantUnSubscribeReason) {
			this.cantUnSubscribeReason = cantUnSubscribeReason;
		}
	}

	/**
	 * Holds the "userRights" object nested in a subscribed product, filled by
	 * SubedProductInfo.parse.
	 */
	private class UserRights {
		private String userRightsDesc;
		private String offSaleValue;
		private String rest;
		private String used;

		public UserRights() {

		}

		public String getUserRightsDesc() {
			return userRightsDesc;
		}

		public void setUserRightsDesc(String userRightsDesc) {
			this.userRightsDesc = userRightsDesc;
		}

		public String getOffSaleValue() {
			return offSaleValue;
		}

		public void setOffSaleValue(String offSaleValue) {
			this.offSaleValue = offSaleValue;
		}

		public String getRest() {

			return rest;
		}

		public void setRest(String rest) {

			this.rest = rest;
		}

		public String getUsed() {
			return used;
		}

		public void setUsed(String used) {
			this.used = used;
		}

		/**
		 * Same pattern as SubedProductInfo.parse: present keys are copied as strings, absent ones
		 * stay null, and a JSONException keeps what was read before it.
		 */
		public void parse(JSONObject jsonObject) {

			if (jsonObject != null) {
				try {
					if (jsonObject.has("userRightsDesc")) {

						userRightsDesc = jsonObject.getString("userRightsDesc");
					}

					if (jsonObject.has("offSaleValue")) {
						offSaleValue = jsonObject.getString("offSaleValue");
					}
					if (jsonObject.has("rest")) {
						rest = jsonObject.getString("rest");
					}
					if (jsonObject.has("used")) {
						used = jsonObject.getString("used");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
