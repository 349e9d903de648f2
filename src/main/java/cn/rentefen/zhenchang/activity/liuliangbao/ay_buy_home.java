/*
 * Shows the phone number handed in through the "phone" extra and routes the user onward: the
 * submit button passes that number to ay_request_buy and closes this screen, and the goto_special
 * view opens A58_Special_Content. requestOrderList reads the access token that ay_request_buy
 * saves in default SharedPreferences and asks the open platform for the subscribed products. If
 * product 0000002136 is active, it jumps to ay_unsubmit with the first eight characters of its
 * subscription time. The inner classes UserRights and SubedProductInfo copy each JSON entry of
 * that reply into fields, and oc, built in onCreate, must exist before any request is made.
 */
package cn.rentefen.zhenchang.activity.liuliangbao;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so one onClick handles the back, submit and
 * special-content views by id.
 */
public class ay_buy_home extends BaseActivity implements
        View.OnClickListener {

    /**
     * Host prefix for the endpoint constants below; Pay_Url holds only a path, with no host.
     */
    private final String Base_Url = "https://api.10155.com";
    private final String Pay_Url = "/v1/product/subProduct";

    private final String Request_Sms = Base_Url + "/v1/verifyCode/sendLoginCode";
    private final String Get_Token = Base_Url + "/v1/token/codeAuthToken";
    /**
     * Endpoint that requestOrderList queries for the subscribed products.
     */
    private final String Get_Order_list = Base_Url + "/v1/product/qrySubedProducts";
    private final String Request_Buy = Base_Url + "/v1/product/subProduct";

    private View goSpecialDetail;
    private String mPhoneNumber;
    private TextView phone;
    private Button submitPhone;
    private MyProgressDialog pbDialog;
    /**
     * Passed with APP_SECRET into the OpenConsumer built in onCreate, so the request made here is
     * signed with these values.
     */
    private String APP_ID = "YOUR_APP_ID";
    private String APP_SECRET = "YOUR_APP_SECRET";
    private String ORDER_ID = "0000001201";
    private String ORDER_NAME = "北歌音乐流量包";
    private float AMOUNT = 8;
    private String CompanyName = "示例科技企业";
    private String CompanyPhone = "000-00000000";
    private String HostIP = "https://api.10155.com";
    private int TIME = 60;
    private String TAG = "A58_BuyNetworkStream";
    /**
     * Created once in onCreate and reused by requestOrderList for its OpenPlatformProvider.
     */
    OpenConsumer oc;

    Resources resource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a58_stream);
        View imgView = findViewById(R.id.img_play_state);
        imgView.setVisibility(View.GONE);
        TextView tmpTextView = (TextView) findViewById(R.id.title);
        tmpTextView.setText("北歌音乐流量包");
        findViewById(R.id.img_back).setOnClickListener(this);

        phone = (TextView) findViewById(R.id.tv_phone);
        // This is null when the caller adds no "phone" extra; requestOrderList then does nothing,
        // and submitData forwards the null unchanged.
        mPhoneNumber = getIntent().getStringExtra("phone");
        phone.setText(mPhoneNumber);
        goSpecialDetail = findViewById(R.id.goto_special);
        goSpecialDetail.setOnClickListener(this);

        submitPhone = (Button) findViewById(R.id.button_submit);
        submitPhone.setOnClickListener(this);
        // A single dialog is reused across requests; requestOrderList shows it and hides it again
        // in its response listener.
        pbDialog = new MyProgressDialog(this, getString(R.string.hold_on));

        String mCallBackHost = "callback"; //用户自定义
        String mUrlScheme = "openplatform"; //用户自定义
        oc = new OpenConsumer(APP_ID, APP_SECRET, mCallBackHost,
                mUrlScheme);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // finish is called first, then the keyboard is closed and the exit animation is
                // replaced with push_up_in/push_up_out.
                finish();
                CloseKeyBoard();
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                break;
            case R.id.button_submit:
                submitData();;
                break;
            case R.id.goto_special:
                gotoSpecial();
                break;
            default:
                break;
        }
    }

    /**
     * Posts through runOnUiThread so it can be called from the HTTP response listener whatever
     * thread delivers it. It forwards the date as the "date" extra and finishes this activity, so
     * back does not return here.
     */
    protected void gotoConfirmPay(final String date) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ay_buy_home.this, ay_unsubmit.class);
                intent.putExtra("date", date);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Runs only when both a phone number and a saved access token exist; otherwise it returns
     * silently without showing the dialog. OauthUtil reads the token from default
     * SharedPreferences, the same store that ay_request_buy writes after a code login.
     */
    protected void requestOrderList() {
        if (!TextUtils.isEmpty(mPhoneNumber)) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            String token = OauthUtil.getAccessToken(sp);

            if (!TextUtils.isEmpty(token)) {
                pbDialog.mDialog.show();

                // The endpoint parameters stay empty; the token travels in oAuthparams, which is
                // given to the task separately.
                Map<String, String> requestParams = new HashMap<String, String>();
                Map<String, String> oAuthparams = new HashMap<String, String>();
                oAuthparams.put("access_token", token);
                OpenPlatformProvider requestTransfeRates = new OpenPlatformProvider(Get_Order_list, oc, requestParams, this);

                HttpRequestGetTask task = new HttpRequestGetTask(requestTransfeRates, oAuthparams, new HttpCallListener() {
                    @Override
                    public void onReceived(final String info) {
                        // Hidden before parsing, so the dialog clears even when the reply is not
                        // valid JSON.
                        pbDialog.mDialog.hide();
                        try {
                            final JSONObject jObject = new JSONObject(info);
                            if (jObject != null) {
                                final String code = jObject.getString("returnCode");
                                // getString throws JSONException when returnCode or description is
                                // absent, so a reply missing either one falls to the catch and
                                // shows nothing.
                                String errorInfo = jObject.getString("description");

                                if (code.equals("000000") || code.equals("0")) {
                                    if (jObject.has("subedProducts")) {
                                        JSONArray jsonay = jObject.getJSONArray("subedProducts");
                                        for (int i = 0; i < jsonay.length(); i++) {
                                            SubedProductInfo lItem = new SubedProductInfo();
                                            lItem.parse(jsonay.getJSONObject(i));
                                            // Only an entry with product id 0000002136 and status
                                            // "1" counts, and the loop stops at the first match,
                                            // so at most one navigation starts. An entry without
                                            // productId leaves it null, and this equals call then
                                            // throws NullPointerException, which the JSONException
                                            // catch does not handle.
                                            if (lItem.getProductId().equals("0000002136")
                                                    && lItem.getStatus().equals("1")) {
                                                // Keeps characters 0 to 7 of subTime, so a
                                                // 14-character timestamp is cut to its first eight.
                                                // A subTime shorter than eight characters throws
                                                // StringIndexOutOfBoundsException here.
                                                gotoConfirmPay(lItem.getSubTime().substring(0, 8));
                                                break;
                                            }
                                        }
                                    }
                                } else if (code.equals("40307") || code.equals("40308")) {
                                    if (!TextUtils.isEmpty(errorInfo)) {
                                        errorMsg(errorInfo);
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(errorInfo)) {
                                        errorMsg(errorInfo);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            // Parse failures are only printed; the user sees no message.
                            e.printStackTrace();
                        }
                    }
                });

                task.execute(new Boolean[]{false});
            }
        }
    }

    /**
     * Hands the current number to ay_request_buy and finishes, so going back from there skips this
     * screen.
     */
    protected void submitData() {
        Intent intent = new Intent(this, ay_request_buy.class);
        intent.putExtra("phone", mPhoneNumber);
        startActivity(intent);
        finish();
    }

    /**
     * Unlike submitData, this does not finish, so back returns here.
     */
    protected void gotoSpecial() {
        Intent intent = new Intent(this, A58_Special_Content.class);
        startActivity(intent);
    }


    /**
     * Builds a 15-character id from ten digits of MMddHHmmss in the default locale followed by the
     * first five characters of a random int. For example, a random value of -123456789 adds
     * "-1234". A random value whose text is shorter than five characters, such as 42, leaves the
     * key under 15 characters, and substring then throws StringIndexOutOfBoundsException.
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

    /**
     * Holds the nested userRights object of a subscribed product; each field stays null until
     * parse finds its key.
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
         * Copies only the keys that are present, and a null object leaves everything unset. A
         * JSONException stops the copy partway, keeps the fields already set, and is only printed.
         */
        public void parse(JSONObject jd) {
            if (jd != null) {
                try {
                    if (jd.has("userRightsDesc")) {
                        setUserRightsDesc(jd.getString("userRightsDesc"));
                    }
                    if (jd.has("offSaleValue")) {
                        setOffSaleValue(jd.getString("offSaleValue"));
                    }
                    if (jd.has("rest")) {
                        setRest(jd.getString("rest"));
                    }
                    if (jd.has("used")) {
                        setUsed(jd.getString("used"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One element of the subedProducts array; requestOrderList reads only productId, status and
     * subTime from it.
     */
    private class SubedProductInfo {

        private String productName;
        private String productId;
        private String productType;
        private String priceUnit;
        private String price;
        private UserRights userRights;
        private String status;
        private String subTime;
        private String unSubTime;
        private boolean unSubscribeable;
        private String cantUnSubscribeReason;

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
         * Uses the same key-by-key copy as UserRights.parse: absent keys keep their current value,
         * and a nested userRights object is parsed into a fresh UserRights.
         */
        public void parse(JSONObject jd) {
            if (jd != null) {
                try {
                    if (jd.has("productName")) {
                        setProductName(jd.getString("productName"));
                    }
                    if (jd.has("productId")) {
                        setProductId(jd.getString("productId"));
                    }
                    if (jd.has("productType")) {
                        setProductType(jd.getString("productType"));
                    }
                    if (jd.has("priceUnit")) {
                        setPriceUnit(jd.getString("priceUnit"));
                    }
                    if (jd.has("price")) {
                        price = jd.getString("price");
                    }
                    if (jd.has("userRights")) {
                        // A userRights value that is not a JSON object makes getJSONObject throw,
                        // which ends this parse with status, subTime and the later fields unset.
                        userRights = new UserRights();
                        userRights.parse(jd.getJSONObject("userRights"));
                    }
                    if (jd.has("status")) {
                        setStatus(jd.getString("status"));
                    }
                    if (jd.has("subTime")) {
                        setSubTime(jd.getString("subTime"));
                    }
                    if (jd.has("unSubTime")) {
                        setUnSubTime(jd.getString("unSubTime"));
                    }
                    if (jd.has("unSubscribeable")) {
                        // A value that getBoolean cannot read as a boolean throws, so
                        // cantUnSubscribeReason is left unset.
                        setUnSubscribeable(jd.getBoolean("unSubscribeable"));
                    }
                    if (jd.has("cantUnSubscribeReason")) {
                        setCantUnSubscribeReason(jd.getString("cantUnSubscribeReason"));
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
}
