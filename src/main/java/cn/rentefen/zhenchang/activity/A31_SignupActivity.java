/*
 * Signup screen. It checks the trimmed name, the password and its confirmation locally, then sends
 * them with the phone and code from the intent through UserInfoModel.signup. As a registered
 * listener, it finishes with RESULT_OK on a successful "/user/signup" reply or otherwise shows the
 * server's error text.
 */
package cn.rentefen.zhenchang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.api.model.UserInfoModel;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第二步：手机号和验证码由 A30_InputPhoneActivity 传入（"phone"、"idcode"），
 * 这里填写用户名和密码。注册成功后即已登录，返回 RESULT_OK 和一个空的 Intent。
 */
public class A31_SignupActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {

	UserInfoModel userinfoModel;
	EditText edit_name;
	EditText edit_password;
	EditText edit_confirmpassword;
	String phone;
	String idcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a31_signup);
		phone = getIntent().getStringExtra("phone");
		// Both extras are null if the screen is started without them; they are passed to signup
		// unchanged.
		idcode = getIntent().getStringExtra("idcode");
		initControls();
		userinfoModel = new UserInfoModel(this);
		userinfoModel.addResponseListener(this);
	}

	private void initControls() {
		((TextView) findViewById(R.id.title)).setText("注册");
		findViewById(R.id.layout_back).setOnClickListener(this);
		findViewById(R.id.button_signup).setOnClickListener(this);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_password = (EditText) findViewById(R.id.edit_password);
		edit_confirmpassword = (EditText) findViewById(R.id.edit_confirmpassword);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.button_signup:
			clickSignup();
			break;
		}
	}

	/*
	 * 判断用户名是否合法
	 */
	Boolean isValidName(String name) {
		// The first failing rule wins: empty, under 2 or over 20 characters. The empty case has
		// its own inline message.
		if ("".equals(name)) {
			errorMsg("请输入用户名");
		} else if (name.length() < 2) {
			errorMsg(getString(R.string.username_too_short));
		} else if (name.length() > 20) {
			errorMsg(getString(R.string.username_too_long));
		} else
			return true;
		return false;
	}

	/*
	 * 判断密码是否合法
	 */
	Boolean isValidPassword(String passwordStr) {
		// The password passes with 6 to 20 characters.
		if ("".equals(passwordStr)) {
			errorMsg(getString(R.string.password_cannot_be_empty));
		} else if (passwordStr.length() < 6) {
			errorMsg(getString(R.string.password_too_short));
		} else if (passwordStr.length() > 20) {
			errorMsg(getString(R.string.password_too_long));
		} else
			return true;
		return false;
	}

	void clickSignup() {
		String name = edit_name.getText().toString().trim();
		String password = edit_password.getText().toString();
		// Short-circuit: an invalid name stops before the password is checked, so only one toast
		// shows.
		if (!isValidName(name) || !isValidPassword(password))
			return;
		// The confirmation is compared exactly and untrimmed, like the password, and only after
		// the password itself passes its rules.
		if (!password.equals(edit_confirmpassword.getText().toString())) {
			errorMsg("两次输入的密码不一致");
			return;
		}
		CloseKeyBoard();
		userinfoModel.signup(name, password, phone, idcode);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Only the signup reply is handled. Success is read from the model's lastStatus; otherwise
		// its error_desc is shown.
		if (url.endsWith("/user/signup")) {
			if (userinfoModel.lastStatus.succeed == 1) {
				setResult(RESULT_OK, new Intent());
				finish();
			} else {
				errorMsg(userinfoModel.lastStatus.error_desc);
			}
		}
	}

	@Override
	protected void onPause() {
		// Hides the keyboard when the screen is left, as the sign-in screen does.
		CloseKeyBoard();
		super.onPause();
	}
}
