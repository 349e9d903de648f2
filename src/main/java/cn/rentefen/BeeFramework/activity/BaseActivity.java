/*
 * Base screen class. Every instance registers itself in ActivityManagerModel.liveActivityList
 * between onCreate and onDestroy, and it owns a Handler whose messages go to handleMessage. It
 * offers shared helpers for error toasts, hiding the keyboard, sign-in checks, sign-out, and
 * starting the home screen or the download service. Sign-in state is read from the "uid" entry in
 * the "userInfo" preferences; logout clears that entry along with the in-memory SESSION fields and
 * the chat client session.
 */
package cn.rentefen.BeeFramework.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.jpush.im.android.api.JMessageClient;
import cn.rentefen.BeeFramework.model.ActivityManagerModel;
import cn.rentefen.BeeFramework.view.ToastView;
import cn.rentefen.zhenchang.activity.A31_SigninActivity;
import cn.rentefen.zhenchang.activity.MainActivity;
import cn.rentefen.zhenchang.download.DownloadService;
import cn.rentefen.zhenchang.protocol.SESSION;

public class BaseActivity extends FragmentActivity implements Handler.Callback {

	/**
	 * The handler is bound to this activity as its Handler.Callback, so every message sent to it
	 * arrives in handleMessage.
	 */
	public Handler mHandler = new Handler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering after super.onCreate and removing before super.onDestroy means the list
		// holds only screens between those two calls.
		ActivityManagerModel.liveActivityList.add(this);
	}

	@Override
	protected void onDestroy() {
		ActivityManagerModel.liveActivityList.remove(this);
		super.onDestroy();
	}

	/**
	 * Messages sent to mHandler; subclasses handle theirs and return true.
	 */
	public boolean handleMessage(Message msg) {
		return false;
	}

	public void errorMsg(String msg) {
		ToastView toast = new ToastView(this, msg);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void CloseKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		// With no focused view, the decor view's window token is used so the keyboard can still be
		// hidden.
		IBinder token = focus != null ? focus.getWindowToken() : getWindow().getDecorView().getWindowToken();
		if (imm != null && token != null) {
			imm.hideSoftInputFromWindow(token, 0);
		}
	}

	public boolean isLogin() {
		SharedPreferences shared = getSharedPreferences("userInfo", MODE_PRIVATE);
		// A missing or empty "uid" counts as signed out.
		return !shared.getString("uid", "").equals("");
	}

	/**
	 * Signed out: opens sign-in and returns false.
	 */
	public boolean checkLogin() {
		if (isLogin()) {
			return true;
		}
		startActivity(new Intent(this, A31_SigninActivity.class));
		return false;
	}

	/**
	 * Signed out: opens sign-in for a result with requestCode and returns false.
	 */
	public boolean checkLoginForResult(int requestCode) {
		if (isLogin()) {
			return true;
		}
		startActivityForResult(new Intent(this, A31_SigninActivity.class), requestCode);
		return false;
	}

	public boolean isChatLogin() {
		return JMessageClient.getMyUserName() != null;
	}

	public void logout() {
		SharedPreferences.Editor editor = getSharedPreferences("userInfo", MODE_PRIVATE).edit();
		editor.remove("uid");
		editor.remove("sid");
		editor.remove("uname");
		// commit applies the removals synchronously, so isLogin reports signed out as soon as
		// logout returns.
		editor.commit();
		SESSION.getInstance().uid = "";
		SESSION.getInstance().sid = "";
		JMessageClient.logout();
	}

	/**
	 * Opens the home screen; used when the last live screen closes.
	 */
	public void gotoHome() {
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		// The application context has no task of its own, so NEW_TASK is required to start an
		// activity from it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplicationContext().startActivity(intent);
	}

	/**
	 * Explicit intent for the download service; callers add "servicetype".
	 */
	public Intent getServerIntent() {
		return new Intent(this, DownloadService.class);
	}

	/**
	 * Called with the window y of a row right before its song starts; there is no fly animation.
	 */
	public void flyIcon(int y) {
	}
}
