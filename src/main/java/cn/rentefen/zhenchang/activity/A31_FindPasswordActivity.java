/*
 * Resets a forgotten password in two steps: `getCode` takes the phone number, starts the button
 * countdown and asks the server for an SMS code. Then `send` submits the phone, code and new
 * password. Server replies arrive in `OnMessageResponse`, and a successful code request sets
 * `isRequired`, which `send` needs before it will submit. A successful reset closes the screen.
 */
package cn.rentefen.zhenchang.activity;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.api.model.FindPassModel;
import cn.rentefen.zhenchang.view.VerifyButton;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class A31_FindPasswordActivity extends BaseActivity implements View.OnClickListener,
        BusinessResponse {
    FindPassModel dataModel;
    View layout_left;
    VerifyButton button_getcode;

    EditText edit_phone;
    EditText edit_code;
    EditText edit_id;
    EditText edit_pass;

    View text_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a31_inputphone);
        initControls();

        // Created after `initControls`; no request can be sent before this line because both
        // requests start from clicks.
        dataModel = new FindPassModel(this);

        dataModel.addResponseListener(this);
    }

    private void initControls() {
        layout_left = findViewById(R.id.layout_left);
        layout_left.setOnClickListener(this);

        text_send = findViewById(R.id.text_send);
        text_send.setOnClickListener(this);

        button_getcode = (VerifyButton) findViewById(R.id.button_getcode);
        button_getcode.setOnClickListener(this);

        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_code = (EditText) findViewById(R.id.edit_code);
        edit_id = (EditText) findViewById(R.id.edit_id);
        edit_pass = (EditText) findViewById(R.id.edit_pass);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left:
                finish();
                break;
            case R.id.button_getcode:
                getCode();
                break;
            case R.id.text_send:
                send();
                break;
        }

    }

    /**
     * Becomes true only after the server confirms that a code was sent, and is never reset, so
     * later sends reuse the first confirmed number.
     */
    boolean isRequired = false;

    private void send() {
        mCode = edit_code.getText().toString();
        mPass = edit_pass.getText().toString();
        // Uses the phone number captured by `getCode`, not the field's current text, so editing
        // the phone field afterwards does not change which number is submitted.
        if (!isRequired || "".equals(mPhoneNumber)) {
            errorMsg("您先获取短信验证码。");
        } else if (mCode.length() < 1) {
            errorMsg("请输入短信验证码");
        } else if (mPass.length() < 1) {
            errorMsg("请输入新的密码");
        } else {
            // The third argument is passed as an empty string, so only the phone, code and new
            // password are sent.
            dataModel.findPass(mPhoneNumber, mCode, "", mPass);
        }
    }

    String mPhoneNumber = "";
    String mCode = "";
    String mID = "";
    String mPass = "";

    private void getCode() {
        mPhoneNumber = edit_phone.getText().toString();
        // Numbers shorter than 6 characters are rejected locally. For example, "12345" shows the
        // hint and sends nothing.
        if (mPhoneNumber == null || mPhoneNumber.length() < 6) {
            errorMsg("请确认注册时的手机号码~");
            return;
        }
        // The countdown starts when the request is sent, before any reply, so it runs even if the
        // request later fails.
        button_getcode.startCountDown();
        dataModel.reqIdCode(mPhoneNumber, 0);
    }


    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {

        if (url.endsWith("/user/req_idcode")) {
            // Reads the outcome from the model's `lastStatus` rather than from `jo`; on failure
            // the server's `error_desc` is shown as is.
            if (dataModel.lastStatus.succeed == 1) {
                errorMsg("验证码发送成功。请查收.");
                isRequired = true;
            } else {
                errorMsg(dataModel.lastStatus.error_desc);
            }
        } else if (url.endsWith("/user/findpassword")) {
            if (dataModel.lastStatus.succeed == 1) {
                errorMsg("密码重置成功！请重新登录！");
                finish();
            } else {
                errorMsg(dataModel.lastStatus.error_desc);
            }
        }
    }

    @Override
    protected void onPause() {
        CloseKeyBoard();
        super.onPause();
    }

    @Override
    public void CloseKeyBoard() {
        // Focus is cleared from the phone field and its window token is used to hide the keyboard,
        // whichever field was being edited.
        edit_phone.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_phone.getWindowToken(), 0);
    }
}
