/*
 * Collects a real name, an ID number and an expiry date, checks that none is blank, and sends them
 * through UserInfoModel, whose replies come back to this activity as its registered listener.
 * OnMessageResponse acts only on the auth_realname reply. On success it sets isSaved and closes
 * the screen; on failure it shows the server's error text and leaves the form open. Every exit
 * goes through finish, which always returns RESULT_OK, so callers must read the isModified extra
 * rather than the result code.
 */
package cn.rentefen.zhenchang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.api.model.UserInfoModel;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证：真实姓名、身份证号码和有效期。返回时带 "isModified"，提交成功才为 true。
 */
public class A36_AuthRealnameActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {

	EditText edit_realname;
	EditText edit_auth_no;
	EditText edit_expire_date;

	private UserInfoModel userInfoModel;
	private boolean isSaved = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a36_auth_realname);
		userInfoModel = new UserInfoModel(this);
		// Registered before any request is made, so the auth_realname reply is delivered to
		// OnMessageResponse.
		userInfoModel.addResponseListener(this);
		initControls();
	}

	private void initControls() {
		findViewById(R.id.layout_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("实名认证");
		findViewById(R.id.button_save).setOnClickListener(this);
		edit_realname = (EditText) findViewById(R.id.edit_realname);
		edit_auth_no = (EditText) findViewById(R.id.edit_auth_no);
		edit_expire_date = (EditText) findViewById(R.id.edit_expire_date);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.button_save:
			saveModified();
			break;
		default:
			break;
		}
	}

	/**
	 * Fields are checked in screen order, and the first blank one stops the save with its own
	 * prompt. Because input is trimmed, a field holding only spaces counts as blank. Nothing is
	 * sent until all three fields pass.
	 */
	void saveModified() {
		String realname = edit_realname.getText().toString().trim();
		if (realname.isEmpty()) {
			Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_LONG).show();
			return;
		}
		String auth_no = edit_auth_no.getText().toString().trim();
		if (auth_no.isEmpty()) {
			Toast.makeText(this, "请输入身份证号码", Toast.LENGTH_LONG).show();
			return;
		}
		String expire_date = edit_expire_date.getText().toString().trim();
		if (expire_date.isEmpty()) {
			Toast.makeText(this, "请输入身份证有效期", Toast.LENGTH_LONG).show();
			return;
		}
		CloseKeyBoard();
		userInfoModel.authRealname(realname, auth_no, expire_date);
	}

	@Override
	public void finish() {
		Intent result = new Intent();
		result.putExtra("isModified", isSaved);
		setResult(RESULT_OK, result);
		super.finish();
	}

	@Override
	protected void onPause() {
		CloseKeyBoard();
		super.onPause();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Replies from other endpoints of the same model are ignored. The check matches the path
		// suffix, whatever the host.
		if (url.endsWith("/user/auth_realname")) {
			// lastStatus belongs to the model and holds the status of the reply just parsed.
			if (userInfoModel.lastStatus.succeed == 1) {
				isSaved = true;
				finish();
			} else {
				Toast.makeText(this, userInfoModel.lastStatus.error_desc, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
