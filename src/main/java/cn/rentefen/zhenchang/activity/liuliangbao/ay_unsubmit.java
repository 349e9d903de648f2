/*
 * Shows an active subscription and lets the user unsubscribe from it through the open platform.
 * onCreate fills in the subscription date from the "date" extra and builds the OpenConsumer. The
 * unsubscribe button runs unSubWithCode, which reads the stored access token and sends an
 * updateType 2 request in the background. On a success code it clears the stored phone value and
 * opens A60_Unsubscribe with today's date; any other code shows the server's description. The
 * progress dialog is created once, shown when the request starts and dismissed in its callback.
 */
package cn.rentefen.zhenchang.activity.liuliangbao;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.view.MyProgressDialog;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.activity.http.HttpCallListener;
import cn.rentefen.zhenchang.activity.http.HttpRequestGetTask;

import com.ailk.openplatform.entitys.OpenConsumer;
import com.ailk.openplatform.entitys.OpenPlatformProvider;
import com.ailk.openplatform.utils.OauthUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/***
 *  退选页面
 */
public class ay_unsubmit extends BaseActivity implements View.OnClickListener{
	private String TAG = "A59_SubmitMoneyActivity";
	
	// 商户用的商品名和商品价格，具体根据自己的商品写入
	private String ORDER_NAME = "北歌音乐流量包";
	private float AMOUNT = 8.00F;
	
	// 公司名称和电话
	private String CompanyName = "Example Media Ltd";
	private String CompanyPhone = "010-00000000";

	//APPKEY和APPSECURE是发起Oauth时
	//平台所给予的以表示用户身份的密钥
	OpenConsumer openConsumer;

	private String Base_Url = "https://api.10155.com";
	/**
	 * This initializer reads Base_Url, which is declared above it, so Base_Url is already set when
	 * this string is built.
	 */
	private final String Request_Buy = Base_Url+"/v2/product/orderConfirm";
	
	private int TIME = 60;
	private MyProgressDialog pbDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.a59_confirm_pay);
         // 隐藏掉播放暂停按钮
 		findViewById(R.id.img_play_state).setVisibility(View.GONE);
 		// 设置标题
 		TextView title = (TextView) this.findViewById(R.id.title);
 		title.setText("联通包月");

         // 初始化页面上的一些点击事件
 		findViewById(R.id.img_back).setOnClickListener(this);
 		findViewById(R.id.btn_unpay).setOnClickListener(this);
 		findViewById(R.id.btn_exception).setOnClickListener(this);
  
        // 获取时间
 		TextView lTv = (TextView) findViewById(R.id.tv_success_pay);
 		// If the "date" extra is absent, getStringExtra returns null and string concatenation
 		// inserts the text "null".
 		lTv.setText("您于"+getIntent().getStringExtra("date")+"成功定制北歌音乐流量包服务");
		
		// 初始化一个请求数据框
		pbDialog = new MyProgressDialog(this, this.getString(R.string.hold_on));
		
		// 初始化开放平台的调用方
		String callbackHost = "callback";
		String callbackScheme = "openplatform";
		// This consumer is passed to the OpenPlatformProvider that unSubWithCode builds for each
		// request.
		this.openConsumer = new OpenConsumer("YOUR_APP_KEY", "YOUR_APP_SECRET", callbackHost, callbackScheme);
	}
	
	/***
	 * @description 页面点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 左上角返回按钮
			case R.id.img_back:
				ay_unsubmit.this.finish();
				ay_unsubmit.this.CloseKeyBoard();
				ay_unsubmit.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				break;
			case R.id.btn_unpay:
				unSubWithCode();
				break;
			case R.id.btn_exception:
				Intent intent = new Intent(this,A60_Exception_Content.class);
				startActivity(intent);
				break;
		}
	}
	
	/*****
	 * 开始申请退订
	 */
	protected void unSubWithCode() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String token = OauthUtil.getAccessToken(prefs);
		// 判断是否认证成功

        if (!TextUtils.isEmpty(token)) {
        	pbDialog.show();
        	// 定义头参数
        	Map<String, String> mustParams = new HashMap<String, String>();
            // 定义体参数
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", token);
            params.put("productId", "0000002136");
            // Each call gets a fresh 15-character value from getOutTradeNo.
            params.put("contentId", getOutTradeNo());
            // 1为订购，2为退定
            params.put("updateType", "2");
            OpenPlatformProvider platformProvider = new OpenPlatformProvider(Request_Buy, openConsumer, mustParams, this);
            HttpRequestGetTask httpRequestPostTask = new HttpRequestGetTask(platformProvider,params, new HttpCallListener() {
            	
				@Override
				public void onReceived(String receivedInfo) {
			        // returnCode为000000或0时表示成功
					pbDialog.dismiss();
			        try {
						JSONObject jsonData = new JSONObject(receivedInfo);
						if (jsonData != null) {
							String returnCode = jsonData.getString("returnCode");
			                // Only "000000" or "0" count as success. A missing returnCode or
			                // description throws JSONException, which is caught below and only
			                // printed, so the user sees no message.
			                if (!returnCode.equals("000000") && !returnCode.equals("0")) {
			                	String szMsg = jsonData.getString("description");
			                	ay_unsubmit.this.errorMsg(szMsg);
			                }else{
			                	gotoConfirmUnsub();
			                }
			            }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
            //执行后台异步请求服务
            httpRequestPostTask.execute(false);
        }
	}

	/*******
	 * 取消联通包月
	 */
	private void gotoConfirmUnsub() {
		//清空Token
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ay_unsubmit.this);
		// The empty value is stored before the next screen opens, so the stored entry is already
		// blank when A60_Unsubscribe starts.
		OauthUtil.setTokenPhone(prefs, "");
		Intent intent = new Intent(ay_unsubmit.this,A60_Unsubscribe.class);
		//退订后的下一个界面
		String sdate;
		//获得时间 yyyy-MM-dd格式
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		java.util.Date date = new java.util.Date();
		sdate = df.format(date);
		intent.putExtra("date", sdate);
		startActivity(intent);
		finish();
	}
	
	
	//获取一个流水
	private static String getOutTradeNo() {
        // MMddHHmmss yields exactly 10 digits. r.nextInt() is appended and may be negative, and
        // substring(0, 15) keeps the time plus the first 5 characters of the random part. For
        // example, 123456789 contributes "12345" and -98765432 contributes "-9876".
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);
 
        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }
}
