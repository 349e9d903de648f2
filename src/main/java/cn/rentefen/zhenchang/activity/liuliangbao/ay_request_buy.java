/*
 * Takes a phone number and an SMS code and places an order for product 0000002136. requestBuy
 * validates the number and reuses the access token saved in default SharedPreferences when it
 * belongs to the same number; otherwise it calls getToken. getToken trades the number and code for
 * a token, saves it with the number, and re-enters requestBuy through a REQUEST_BUY message that
 * handleMessage dispatches. The order reply then opens ay_unsubmit with the current date or
 * ay_request_fail, or shows the server's description; on 40307/40308 it overwrites the saved token
 * and retries. getSMS asks the platform to send a code and starts the button countdown.
 */
package cn.rentefen.zhenchang.activity.liuliangbao;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.view.MyProgressDialog;
import cn.rentefen.BeeFramework.view.ToastView;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.activity.http.HttpCallListener;
import cn.rentefen.zhenchang.activity.http.HttpRequestGetTask;
import cn.rentefen.zhenchang.view.VerifyButton;

import com.ailk.openplatform.entitys.OpenConsumer;
import com.ailk.openplatform.entitys.OpenPlatformProvider;
import com.ailk.openplatform.task.Oauth2AccessToken;
import com.ailk.openplatform.utils.OauthUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the back view uses the activity as its listener; the code and submit buttons get their own
 * listeners in onCreate.
 */
public class ay_request_buy extends BaseActivity implements View.OnClickListener {

    /**
     * Host for the three endpoints: Send_Sms is used by getSMS, Request_Buy by requestBuy and
     * Get_Token by getToken.
     */
    private final String Base_Url = "https://api.10155.com";
    private final String Send_Sms = Base_Url + "/v1/verifyCode/sendLoginCode";
    private final String Request_Buy = Base_Url + "/v2/product/orderConfirm";
    private final String Get_Token = Base_Url + "/v1/token/codeAuthToken";

    /**
     * Built once in onCreate and shared by all three requests.
     */
    OpenConsumer openConsumer;
    EditText etPhone;
    EditText etSms;
    VerifyButton button_getcode;
    Button buyOrder;
    /**
     * Written by getSMS and getToken from the text fields; the token callback reads phone from
     * here when it saves the token, while requestBuy uses its own local phone.
     */
    String phone, sms;
    private MyProgressDialog pbDialog;

    /**
     * Message codes for handleMessage; REQUEST_BUY matches the literal 3 sent after a token is
     * saved or overwritten.
     */
    private static final int GET_TOKEN = 1;
    private static final int GET_SMS = 2;
    private static final int REQUEST_BUY = 3;

    private String TAG = "A58_RequestBuy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a58_request_buy);

        findViewById(R.id.img_play_state).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setText("联通包月");

        findViewById(R.id.img_back).setOnClickListener(this);

        etPhone = (EditText) findViewById(R.id.edit_phone);
        // Prefilled from the "phone" extra; the user may edit it, and each request reads the field
        // again.
        etPhone.setText(getIntent().getStringExtra("phone"));

        etSms = (EditText) findViewById(R.id.edit_code);

        button_getcode = (VerifyButton) findViewById(R.id.button_getcode);
        button_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSMS();
            }
        });

        buyOrder = (Button) findViewById(R.id.button_submit);
        buyOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestBuy();
            }
        });

        String mCallBackHost = "callback"; //用户自定义
        String mUrlScheme = "openplatform"; //用户自定义
        // The credentials, callback host and scheme go into one consumer that every request here
        // uses.
        openConsumer = new OpenConsumer("YOUR_APP_ID", "YOUR_APP_SECRET", mCallBackHost,
                mUrlScheme);

        pbDialog = new MyProgressDialog(this, getString(R.string.hold_on));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // finish is called first, then the keyboard is closed and the exit animation is
            // replaced.
            case R.id.img_back:
                finish();
                CloseKeyBoard();
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                break;

            default:
                break;
        }

    }

    /**
     * Needs both fields non-empty; otherwise it only prompts for the code and sends nothing.
     */
    private void getToken() {
        phone = etPhone.getText().toString().trim();
        sms = etSms.getText().toString().trim();

        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(sms)) {
            pbDialog.show();
            Map<String, String> requestParams = new HashMap<String, String>();
            Map<String, String> oAuthparams = new HashMap<String, String>();
            // The number and code go in oAuthparams; requestParams stays empty.
            oAuthparams.put("callNumber", phone);
            oAuthparams.put("verifyCode", sms);

            OpenPlatformProvider openPlatformProvider = new OpenPlatformProvider(
                    Get_Token, openConsumer, requestParams, ay_request_buy.this);
            HttpRequestGetTask loginAsync = new HttpRequestGetTask(openPlatformProvider, oAuthparams,
                    new HttpCallListener() {
                        @Override
                        public void onReceived(final String response) {
                            try {
                                // This is the first step inside the try, so the dialog clears
                                // before any parsing.
                                pbDialog.mDialog.hide();
                                JSONObject jObject = new JSONObject(response);
                                if (jObject != null) {
                                    String code = jObject.getString("returnCode");

                                    // Any other code shows the description; a reply missing
                                    // description throws JSONException, which is only printed.
                                    if (code.equals("000000")
                                            || code.equals("0")) {
                                        String access_token = jObject.getString("token");
                                        Oauth2AccessToken oAuth2AccessToken = Oauth2AccessToken
                                                .parseAccessToken(access_token);
                                        // The number is stored with the token so requestBuy can
                                        // later tell whether the saved token belongs to the number
                                        // in the field.
                                        oAuth2AccessToken.setPhone(phone);
                                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ay_request_buy.this);
                                        // Saved before the purchase message is sent, because
                                        // requestBuy reads the token back from these preferences
                                        // and does not receive it directly.
                                        OauthUtil.saveOauth(sharedPref, oAuth2AccessToken);

                                        //发起执行购买命令
                                        mHandler.sendEmptyMessage(3);
                                    } else {
                                        String desc = jObject
                                                .getString("description");
                                        errorMsg(desc);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

            loginAsync.execute(new Boolean[]{false});
        } else {
            errorMsg("先获取验证码");
        }
    }

    /**
     * Reads the field again into a local that hides the phone member. An invalid number shows the
     * toast from isValidPhoneNumber plus this message, and nothing is sent.
     */
    protected void requestBuy() {
        String phone = etPhone.getText().toString().trim();
        if (!isValidPhoneNumber(phone)) {
            errorMsg("请输入手机号码");
        } else {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            String access_token = OauthUtil.getAccessToken(sharedPref);

            if (!TextUtils.isEmpty(access_token)) {
                String phone_number = OauthUtil.getTokenPhone(sharedPref);
                // A token saved for another number is dropped, so typing a new number forces a
                // fresh code login. For example, a token saved with number A while the field holds
                // B leads to getToken for B.
                if (!phone.equals(phone_number)) {
                    access_token = "";
                }
            }

            if (!TextUtils.isEmpty(access_token)) {
                pbDialog.show();

                Map<String, String> requestParams = new HashMap<String, String>();
                Map<String, String> oAuthparams = new HashMap<String, String>();
                oAuthparams.put("access_token", access_token);
                // This is the same product id that ay_buy_home looks for among the subscribed
                // products.
                oAuthparams.put("productId", "0000002136");
                // A new id is generated on each call, including retries.
                oAuthparams.put("contentId", getOutTradeNo());
                oAuthparams.put("updateType", "1");

                OpenPlatformProvider openPlatformProvider = new OpenPlatformProvider(Request_Buy, openConsumer, requestParams, ay_request_buy.this);
                System.out.println(requestParams.toString());
                HttpRequestGetTask task = new HttpRequestGetTask(openPlatformProvider, oAuthparams, new HttpCallListener() {
                    @Override
                    public void onReceived(final String info) {
                        pbDialog.dismiss();
                        try {
                            final JSONObject jObject = new JSONObject(info);
                            if (jObject != null) {
                                final String code = jObject.getString("returnCode");

                                // Three codes count as success: "000000", "0" and "803009". The
                                // date passed on is the device's current date as yyyy-MM-dd, not a
                                // value from the reply.
                                if (code.equals("000000") || code.equals("0") || code.equals("803009")) {
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                    Date date = new Date();
                                    gotoConfirmPay(format.format(date));
                                } else if (code.equals("40307") || code.equals("40308")) {
                                    // Overwrites the saved token with one built from empty
                                    // strings, then queues REQUEST_BUY so requestBuy runs again
                                    // with whatever token the preferences now hold.
                                    Oauth2AccessToken oAuth2AccessToken = new Oauth2AccessToken("", "");
                                    OauthUtil.saveOauth(sharedPref, oAuth2AccessToken);
                                    //发起执行购买命令
                                    mHandler.sendEmptyMessage(3);
                                } else if (code.equals("8888")) {
                                    // Code 8888 leads to the failure screen instead of a message.
                                    gotoRequestFail();
                                }else {
                                    errorMsg(jObject.getString("description"));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                task.execute(new Boolean[]{false});
            } else {
                getToken();
            }
        }
    }

    /**
     * Checks only the length, not the characters: an empty value, fewer than 2 characters or more
     * than 20 characters each fail with their own centered toast. For example, "1" fails as too
     * short, while "ab" and any 11-character entry pass.
     */
    Boolean isValidPhoneNumber(String username) {
        if ("".equals(username)) {
            ToastView toast = new ToastView(this, getString(R.string.address_phone));
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }

        if (username.length() < 2) {
            ToastView toast = new ToastView(this, getString(R.string.username_too_short));
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }

        if (username.length() > 20) {
            ToastView toast = new ToastView(this, getString(R.string.username_too_long));
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }
        return true;
    }

    /**
     * Posts through runOnUiThread so it can be called from the response listener, and finishes so
     * back skips this screen.
     */
    protected void gotoRequestFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ay_request_buy.this, ay_request_fail.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Opens ay_unsubmit with the given date as the "date" extra and finishes, posting through
     * runOnUiThread for the same reason as gotoRequestFail.
     */
    protected void gotoConfirmPay(final String date) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ay_request_buy.this, ay_unsubmit.class);
                intent.putExtra("date", date);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Performs the same navigation as gotoConfirmPay.
     */
    protected void gotoUnsubmit(final String date) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ay_request_buy.this, ay_unsubmit.class);
                intent.putExtra("date", date);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * The countdown starts before the request goes out and runs whatever the reply is, and no
     * progress dialog is shown. An invalid number only shows the validation toast.
     */
    private void getSMS() {

        Map<String, String> requestParams = new HashMap<String, String>();
        Map<String, String> oAuthparams = new HashMap<String, String>();

        phone = etPhone.getText().toString().trim();

        if (isValidPhoneNumber(phone)) {
            button_getcode.startCountDown();
            oAuthparams.put("callNumber", phone); //获取短信验证码的号码
            oAuthparams.put("content", ""); //自定义短信内容

            OpenPlatformProvider openPlatformProvider = new OpenPlatformProvider(Send_Sms, openConsumer, requestParams, ay_request_buy.this);
            HttpRequestGetTask loginAsync = new HttpRequestGetTask(openPlatformProvider, oAuthparams, new HttpCallListener() {
                @Override
                public void onReceived(String Info) {
                    try {
                        JSONObject jObject = new JSONObject(Info);
                        if (jObject != null) {
                            String code = jObject.getString("returnCode");

                            // A success reply is reported through errorMsg with a confirmation
                            // text; any other code shows the server's description.
                            if (code.equals("000000") || code.equals("0")) {
                                errorMsg("验证码发送成功");
                            } else {
                                String desc = jObject.getString("description");
                                errorMsg(desc);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            loginAsync.execute(new Boolean[]{false});
        }
    }

    /**
     * Returns false for codes other than the three constants, so those messages count as
     * unhandled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case GET_TOKEN:
                getToken();
                break;
            case GET_SMS:
                getSMS();
                break;
            case REQUEST_BUY:
                requestBuy();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Builds a 15-character contentId from ten digits of MMddHHmmss followed by the first five
     * characters of a random int. For example, a random value of 123456789 adds "12345". A random
     * int whose text is shorter than five characters, such as -7, leaves the key too short, and
     * substring throws StringIndexOutOfBoundsException, which requestBuy does not catch.
     */
    private static String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }
}
