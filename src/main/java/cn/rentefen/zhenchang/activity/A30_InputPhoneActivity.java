/*
 * Walks the user through phone verification before sign-up: getCode stores the phone number and
 * asks FindPassModel to send an SMS code, and send asks the model to check the entered code. Both
 * server replies come back through OnMessageResponse, which tells them apart by URL suffix and
 * reads the outcome from dataModel.lastStatus. A successful code request sets isRequired, and send
 * refuses to go on until that flag is set. A successful check opens A31_SignupActivity for a
 * result, and any returned data closes this screen with a login flag for its caller.
 */
package cn.rentefen.zhenchang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.api.model.FindPassModel;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class A30_InputPhoneActivity extends BaseActivity implements OnClickListener,BusinessResponse{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a30_inputphone);
		initControls();
		// The model is created after the views are bound, and this activity registers itself so
		// that OnMessageResponse handles the model's replies.
		dataModel = new FindPassModel(this);
		dataModel.addResponseListener(this);
	}
	View layout_left;
	View button_getcode;
	EditText edit_phone,edit_code,edit_id,edit_pass;
	View text_send;
	FindPassModel dataModel;
	/**
	 * Sent with the sign-up request and matched again in onActivityResult.
	 */
	static int REQUEST_SIGN_UP = 1; 
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
			// Both requests report through this one callback, so the URL suffix picks the branch;
			// the outcome comes from dataModel.lastStatus, not from jo.
			if (url.endsWith("/user/req_idcode")) {

			if (dataModel.lastStatus.succeed == 1) {
				errorMsg("验证码发送成功。请查收.");
				isRequired = true;
			} else {
				errorMsg(dataModel.lastStatus.error_desc);
			}

		}else if (url.endsWith("/user/check_idcode")) {
				if (dataModel.lastStatus.succeed == 1) {
					Intent openRegister = new Intent(A30_InputPhoneActivity.this, A31_SignupActivity.class);
					// These are the values stored when the request was sent, so later edits to the
					// input fields do not change what the sign-up screen receives.
					openRegister.putExtra("idcode", mCode);
					openRegister.putExtra("phone", mPhoneNumber);
					startActivityForResult(openRegister, REQUEST_SIGN_UP);
				} else {
					errorMsg(dataModel.lastStatus.error_desc);
				}

			}
	}

	private void initControls() {
		layout_left = findViewById(R.id.layout_left);
		layout_left.setOnClickListener(this);
		
		text_send = findViewById(R.id.text_send);
		text_send.setOnClickListener(this);

		button_getcode = findViewById(R.id.button_getcode);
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
		default:
			break;

		}
	}
	boolean isRequired = false;
	String mPhoneNumber="";
	String mCode = "";
	String mID = "";
	String mPass = "";
	private void send() {
		mCode = edit_code.getText().toString();
		mPass = edit_pass.getText().toString();
		// The phone number is the one stored by getCode, not the field's current text; if the
		// field is edited after a code was sent, the old number is still checked.
		if (isRequired==false||"".equals(mPhoneNumber)) {
			errorMsg("您先获取短信验证码。");
		} else if (mCode.length()<1){
			errorMsg("请输入短信验证码");
		}else {
			dataModel.checkCode(mPhoneNumber, mCode);
		}
	}

	private void getCode() {
		mPhoneNumber = edit_phone.getText().toString();
		// Only the length is checked: "12345" is rejected and "123456" is accepted, whatever its
		// characters are.
		if (mPhoneNumber == null||mPhoneNumber.length()<6) {
			errorMsg("请确认注册时的手机号码~");
		} else {
			dataModel.reqIdCode(mPhoneNumber,1);
		}
	}
	
		@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_SIGN_UP) {
			// Any non-null result data counts as a completed sign-up; resultCode is not checked.
			if (data != null) {
				Intent logined = new Intent();
				logined.putExtra("login", true);
				setResult(RESULT_OK, logined);
				finish();
			}
		}
	}
		@Override
	protected void onPause() {
		// Hides the soft keyboard before the screen loses focus.
		CloseKeyBoard();
		super.onPause();
	}
	public void CloseKeyBoard()
    {
        // edit_phone's window token identifies this activity's window, so the keyboard is hidden
        // whichever field has focus.
        edit_phone.clearFocus();
        InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_phone.getWindowToken(), 0);
    }
}
