/*
 * Sign-in screen. It validates the trimmed name and the password locally, asks UserInfoModel to
 * sign in, and, as a registered listener, reacts to the "/user/signin" reply by finishing with
 * RESULT_OK or showing an error toast. A registration flow started from here with REQUEST_SIGN_UP
 * also ends this screen with RESULT_OK when it reports a login. The keyboard is hidden before the
 * request is sent and whenever the screen pauses.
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
 * 登录界面。登录成功后返回 RESULT_OK 和一个空的 Intent。
 */
public class A31_SigninActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {

	static int REQUEST_SIGN_UP = 2;

	UserInfoModel userinfoModel;
	EditText edit_name;
	EditText edit_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a31_signin);
		initControls();
		userinfoModel = new UserInfoModel(this);
		// Registering here is what routes the model's replies to OnMessageResponse.
		userinfoModel.addResponseListener(this);
	}

	private void initControls() {
		((TextView) findViewById(R.id.title)).setText("登录");
		findViewById(R.id.layout_back).setOnClickListener(this);
		findViewById(R.id.button_signin).setOnClickListener(this);
		findViewById(R.id.text_register).setOnClickListener(this);
		findViewById(R.id.text_forget).setOnClickListener(this);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_password = (EditText) findViewById(R.id.edit_password);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.button_signin:
			clickSignin();
			break;
		case R.id.text_register:
			// Started for a result so that a completed registration can end sign-in too; see
			// onActivityResult.
			startActivityForResult(new Intent(this, A30_InputPhoneActivity.class), REQUEST_SIGN_UP);
			break;
		case R.id.text_forget:
			startActivity(new Intent(this, A31_FindPasswordActivity.class));
			break;
		}
	}

	/*
	 * 判断用户名是否合法
	 */
	Boolean isValidName(String name) {
		// The checks run in order and only the first failing rule is shown: empty, shorter than 2,
		// longer than 20. Names of 2 to 20 characters pass.
		if ("".equals(name)) {
			errorMsg(getString(R.string.address_phone));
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
		// Same pattern for the password: empty, shorter than 6 and longer than 20 fail; 6 to 20
		// characters pass.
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

	void clickSignin() {
		String name = edit_name.getText().toString().trim();
		// Unlike the name, the password is not trimmed, so leading and trailing spaces count
		// toward its length.
		String password = edit_password.getText().toString();
		// The && stops after an invalid name, so at most one error toast appears.
		if (isValidName(name) && isValidPassword(password)) {
			CloseKeyBoard();
			userinfoModel.signin(name, password);
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Replies for other paths from the same model are ignored. endsWith works because BeeQuery
		// hands back the full URL.
		if (url.endsWith("/user/signin")) {
			// The outcome is read from the model's lastStatus, which the model fills before
			// telling listeners; jo itself is not consulted.
			if (userinfoModel.lastStatus.succeed == 1) {
				setResult(RESULT_OK, new Intent());
				finish();
			} else {
				errorMsg(userinfoModel.lastStatus.error_desc);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册成功即已登录
		if (requestCode == REQUEST_SIGN_UP && data != null
				&& data.getBooleanExtra("login", false)) {
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}

	@Override
	protected void onPause() {
		CloseKeyBoard();
		super.onPause();
	}
}
