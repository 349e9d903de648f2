/*
 * Drives the account screens through Robolectric against the server replacement that AppTest
 * starts, and checks both what the screens do (toasts, finishing, result codes) and what the
 * server's JSON state holds afterwards. Each test builds the first activity, fills its fields with
 * type and clicks a button. It then uses waitFor so that replies coming from other threads reach
 * the main looper, and next to create the activity the previous one started. Screens started for a
 * result get that result handed back by hand with receiveResult. A sign-in counts as successful
 * only when the activity result, the userInfo preferences and the SESSION singleton all agree.
 */
package cn.rentefen.zhenchang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.external.activeandroid.query.Select;
import cn.rentefen.zhenchang.activity.A08_ShareActivity;
import cn.rentefen.zhenchang.activity.A30_InputPhoneActivity;
import cn.rentefen.zhenchang.activity.A31_FindPasswordActivity;
import cn.rentefen.zhenchang.activity.A31_SigninActivity;
import cn.rentefen.zhenchang.activity.A31_SignupActivity;
import cn.rentefen.zhenchang.activity.A36_AuthRealnameActivity;
import cn.rentefen.zhenchang.activity.BannerWebActivity;
import cn.rentefen.zhenchang.activity.MainActivity;
import cn.rentefen.zhenchang.adapter.Bee_PageAdapter;
import cn.rentefen.zhenchang.api.data.USER;
import cn.rentefen.zhenchang.protocol.SESSION;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, sign-up, password reset, real-name form, share and banner page, as their callers start them. */
public class AccountScreensTest extends AppTest {

	/**
	 * Opens the userInfo preferences in private mode (0), where the tests expect the signed-in uid
	 * and user name to be stored.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);
	}

	/**
	 * Reads, from the server's idcodes object, the code it issued for that phone. It returns null
	 * when no code was issued, so call it only after the get-code reply has arrived.
	 */
	private static String idcode(String phone) {
		return server.state().optJSONObject("idcodes").optString(phone, null);
	}

	/** The server's row of the table whose key has that value. */
	private static JSONObject row(String table, String key, String value) throws Exception {
		// Linear scan of the table's JSON array that returns the first matching row, or null when
		// none matches.
		JSONArray rows = server.state().getJSONArray(table);
		for (int i = 0; i < rows.length(); i++)
			if (value.equals(rows.getJSONObject(i).optString(key))) return rows.getJSONObject(i);
		return null;
	}

	/** A sign-in screen (started for a result, as the login gates do) with the button pressed. */
	private static A31_SigninActivity signin(String name, String password) {
		// setup runs create, start and resume, so the views exist before any typing.
		A31_SigninActivity a = Robolectric.buildActivity(A31_SigninActivity.class).setup().get();
		type(a, R.id.edit_name, name);
		type(a, R.id.edit_password, password);
		// The toast count is taken before the click, so the wait can tell a new toast from one
		// left by an earlier sign-in in the same test.
		int toasts = ShadowToast.shownToastCount();
		a.findViewById(R.id.button_signin).performClick();
		// Stops on either outcome: a success finishes the activity and a failure shows a toast.
		// After 200 polls it returns even if neither has happened.
		waitFor(() -> a.isFinishing() || ShadowToast.shownToastCount() > toasts);
		return a;
	}

	private static void assertSignedIn(Activity a, String uid) {
		// A finishing activity alone is not enough; the result must be RESULT_OK with a result
		// intent, the stored uid must match, and the session id must be non-empty.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertNotNull(shadowOf(a).getResultIntent());
		assertEquals(uid, prefs().getString("uid", ""));
		assertEquals(uid, SESSION.getInstance().uid);
		assertFalse(SESSION.getInstance().sid.isEmpty());
	}

	@Test
	public void signsInWithGoodPasswordNotWithWrongOne() throws Exception {
		// A five-character password is refused on the screen with a toast. A wrong six-character
		// password is refused by the server. Neither may finish the screen or store a uid.
		signin("test", "12345");
		assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
		A31_SigninActivity wrong = signin("test", "654321");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(wrong.isFinishing());
		assertEquals("", prefs().getString("uid", ""));

		A31_SigninActivity a = signin("test", "123456");
		assertSignedIn(a, "1");
		assertEquals("test", prefs().getString("uname", ""));
		// The profile of the user who signed in must also be in the local ActiveAndroid USER
		// table, keyed by USER_id.
		USER row = new Select().from(USER.class).where("USER_id = ?", "1").executeSingle();
		assertEquals("测试用户", row.nickname);
	}

	@Test
	public void signsUpWithIssuedCodeThenSignsIn() throws Exception {
		A31_SigninActivity signin = Robolectric.buildActivity(A31_SigninActivity.class).setup().get();
		signin.findViewById(R.id.text_register).performClick();
		A30_InputPhoneActivity phone = next(signin, A30_InputPhoneActivity.class);
		type(phone, R.id.edit_phone, "13900000009");
		phone.findViewById(R.id.button_getcode).performClick();
		// The code request counts as done only when its success toast is the latest toast.
		assertTrue(waitFor(() -> "验证码发送成功。请查收.".equals(ShadowToast.getTextOfLatestToast())));
		// The code comes from the server's own state, so the test follows whatever code the server
		// issued.
		type(phone, R.id.edit_code, idcode("13900000009"));
		phone.findViewById(R.id.text_send).performClick();
		assertTrue(waitFor(() -> shadowOf(phone).peekNextStartedActivity() != null));
		A31_SignupActivity signup = next(phone, A31_SignupActivity.class);
		type(signup, R.id.edit_name, "newfan");
		type(signup, R.id.edit_password, "abcdef");
		type(signup, R.id.edit_confirmpassword, "abcdef");
		signup.findViewById(R.id.button_signup).performClick();
		assertTrue(waitFor(signup::isFinishing));
		String uid = row("users", "name", "newfan").getString("id");
		assertEquals("13900000009", row("users", "name", "newfan").getString("mobile_phone"));

		// Results travel back up the chain by hand. The signup result goes to the phone screen,
		// which must then finish, and the phone screen's result goes to sign-in, which must then
		// count as signed in.
		shadowOf(phone).receiveResult(signup.getIntent(), shadowOf(signup).getResultCode(), shadowOf(signup).getResultIntent());
		assertTrue(phone.isFinishing());
		shadowOf(signin).receiveResult(phone.getIntent(), shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
		assertSignedIn(signin, uid);

		// Clearing the preferences removes the stored uid, so the sign-in that follows shows the
		// new account's password works by itself.
		prefs().edit().clear().commit();
		assertSignedIn(signin("newfan", "abcdef"), uid);
	}

	@Test
	public void findsPasswordThenSignsInWithNewOne() throws Exception {
		A31_SigninActivity signin = Robolectric.buildActivity(A31_SigninActivity.class).setup().get();
		signin.findViewById(R.id.text_forget).performClick();
		A31_FindPasswordActivity find = next(signin, A31_FindPasswordActivity.class);
		type(find, R.id.edit_phone, "13800000002");
		find.findViewById(R.id.button_getcode).performClick();
		assertTrue(waitFor(() -> "验证码发送成功。请查收.".equals(ShadowToast.getTextOfLatestToast())));
		type(find, R.id.edit_code, idcode("13800000002"));
		type(find, R.id.edit_pass, "fan654321");
		find.findViewById(R.id.text_send).performClick();
		assertTrue(waitFor(find::isFinishing));
		// The server replacement keeps the password as sent, so it can be compared as plain text.
		assertEquals("fan654321", row("users", "name", "fan").getString("password"));

		assertSignedIn(signin("fan", "fan654321"), "2");
	}

	@Test
	public void submitsRealNameForm() throws Exception {
		// signInAs goes through the model, so the real-name screen has a session without a sign-in
		// screen ever being shown.
		signInAs("guest");
		A36_AuthRealnameActivity a = Robolectric.buildActivity(A36_AuthRealnameActivity.class).setup().get();
		type(a, R.id.edit_realname, "王小路");
		type(a, R.id.edit_auth_no, "110101199001011234");
		type(a, R.id.edit_expire_date, "2030-01-01");
		a.findViewById(R.id.button_save).performClick();
		assertTrue(waitFor(a::isFinishing));
		// The screen returns isModified true in its result extras.
		assertTrue(shadowOf(a).getResultIntent().getExtras().getBoolean("isModified", false));
		// The form's fields are stored on the actor row, which is found through the guest user's
		// actor_id.
		JSONObject actor = row("actors", "actor_id", row("users", "name", "guest").getString("actor_id"));
		assertEquals("王小路", actor.getString("aa_realname"));
		assertEquals("110101199001011234", actor.getString("auth_no"));
		assertEquals("2030-01-01", actor.getString("expire_date"));
	}

	@Test
	public void shareHandsOnTitleAndLink() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), A08_ShareActivity.class);
		it.putExtra("title", "QQ空间");
		it.putExtra("mode", 4);
		it.putExtra("shareTitle", "夏日晚风");
		it.putExtra("shareContent", "夏日晚风");
		it.putExtra("shareImgUrl", "http://127.0.0.1:18642/img/a1.png");
		it.putExtra("shareLink", AppUtils.getShareAlbumUrl("1"));
		A08_ShareActivity a = Robolectric.buildActivity(A08_ShareActivity.class, it).setup().get();
		a.findViewById(R.id.layout_qqs).performClick();
		// The started intent wraps the real one: the SEND intent sits in its EXTRA_INTENT, and the
		// share screen finishes right after starting it.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("夏日晚风", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(AppUtils.getShareAlbumUrl("1")));
		assertTrue(a.isFinishing());
	}

	@Test
	public void bannerOpensItsPage() {
		MainActivity main = launch();
		// Banners arrive with the home page reply, so the test waits until the pager's adapter
		// holds at least one page.
		assertTrue(waitFor(() -> banners(main.getWindow().getDecorView()).size() > 0));
		banners(main.getWindow().getDecorView()).get(0).performClick();
		BannerWebActivity web = next(main, BannerWebActivity.class);
		WebView view = (WebView) web.findViewById(R.id.web_content);
		// The first banner must load article 2 from the server replacement's port.
		assertEquals("http://127.0.0.1:" + apiserver.ApiServer.PORT + "/article/2.html", shadowOf(view).getLastLoadedUrl());
	}

	/** The banner's pages, one for each banner the home page got. */
	private static List<View> banners(View v) {
		// Depth-first search of the view tree for the banner pager with an adapter set. The pages
		// are read from the adapter's mListViews, not from the pager's children. The search stops
		// at the first subtree that yields pages, and returns an empty list when there is no such
		// pager.
		if (v instanceof ViewPager && v.getId() == R.id.banner_viewpager && ((ViewPager) v).getAdapter() != null)
			return ((Bee_PageAdapter) ((ViewPager) v).getAdapter()).mListViews;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				List<View> pages = banners(((ViewGroup) v).getChildAt(i));
				if (!pages.isEmpty()) return pages;
			}
		return List.of();
	}
}
