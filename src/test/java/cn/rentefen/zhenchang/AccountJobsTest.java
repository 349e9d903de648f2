/*
 * Robolectric tests that drive the My tab account screens end to end against a local API server,
 * then check both the texts shown on screen and the server's stored state. The system does not run
 * the child screens here, so helpers pass each finished screen's result back by hand and answer
 * the picker and crop requests. The tests expect the server's user list to hold test at index 0,
 * fan at 1 and guest at 2.
 */
package cn.rentefen.zhenchang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import apiserver.ApiServer;
import cn.jpush.im.android.api.JMessageClient;
import cn.rentefen.zhenchang.activity.A31_ModifyPasswordActivity;
import cn.rentefen.zhenchang.activity.A31_SigninActivity;
import cn.rentefen.zhenchang.activity.A31_UserCenterActivity;
import cn.rentefen.zhenchang.activity.A36_AuthRealnameActivity;
import cn.rentefen.zhenchang.activity.A37_AuthActor2Activity;
import cn.rentefen.zhenchang.activity.A50_MoreActivity;
import cn.rentefen.zhenchang.activity.A57_SystemMsgActivity;
import cn.rentefen.zhenchang.activity.MainActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Account jobs from the "My" tab: sign-in gates, profile, password, verification, system messages. */
public class AccountJobsTest extends AppTest {

	@Before
	public void freshServer() {
		// Replaces the shared server with a newly started one on the same port and signs the
		// messaging client out, so that each test begins from the server's starting data.
		server.stop();
		server = ApiServer.start(ApiServer.PORT);
		JMessageClient.logout();
	}

	/**
	 * While signed out, the tab shows the placeholder. Signing in through the follow row fills in
	 * the nickname, overview, avatar and a badge of 2, and confirming sign-out restores the
	 * placeholder, hides the logout row and clears the login flag.
	 */
	@Test
	public void signedOutRowOpensSignInThenMyShowsTheUserUntilSignOut() throws Exception {
		MainActivity main = myTab();
		View root = main.getWindow().getDecorView();
		assertTrue(texts(root).contains("~还没登录~"));

		signIn(main, R.id.layout_follow, "test", "123456");
		assertTrue(waitFor(() -> texts(root).contains("测试用户")));
		assertTrue(texts(root).contains("喜欢写歌，也喜欢听歌。"));
		// The avatar counts as shown only when its bitmap is the very one cached for that URL.
		assertTrue(waitFor(() -> showsImage(main, IMG + "u1.png")));
		assertTrue(texts(main.findViewById(R.id.layout_systeminfo)).contains("2"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_logout).getVisibility());

		main.findViewById(R.id.button_logout).performClick();
		tapText(ShadowDialog.getLatestDialog(), "确定");
		assertTrue(texts(root).contains("~还没登录~"));
		assertEquals(View.GONE, main.findViewById(R.id.layout_logout).getVisibility());
		assertFalse(main.isLogin());
	}

	/**
	 * Edits the nickname, sex, overview and avatar on the user centre and saves. The server must
	 * store them, and the My tab must show them once the result is passed back.
	 */
	@Test
	public void profileSavedThroughUserModifyIsShownBack() throws Exception {
		MainActivity main = myTab();
		signIn(main, R.id.layout_touxiang, "test", "123456");
		main.findViewById(R.id.layout_touxiang).performClick();
		A31_UserCenterActivity center = next(main, A31_UserCenterActivity.class);
		EditText nickname = (EditText) center.findViewById(R.id.edit_nickname);
		// Waits until the loaded profile fills the field before editing it.
		assertTrue(waitFor(() -> nickname.getText().toString().equals("测试用户")));

		type(center, R.id.edit_nickname, "夏夜");
		center.findViewById(R.id.text_sex_man).performClick();
		type(center, R.id.edit_overview, "只唱自己的歌");
		center.findViewById(R.id.img_touxiang).performClick();
		// Tapping the avatar opens a source dialog; choosing local starts the gallery request that
		// pickImage answers.
		tapId(ShadowDialog.getLatestDialog(), R.id.layout_local);
		pickImage(center);
		center.findViewById(R.id.button_save).performClick();
		assertTrue(waitFor(center::isFinishing));

		JSONObject user = server.state().getJSONArray("users").getJSONObject(0);
		assertEquals("夏夜", user.getString("nickname"));
		assertEquals(1, user.getInt("sex"));
		assertEquals("只唱自己的歌", user.getString("overview"));
		// The uploaded crop is stored under a server path, which the My tab must then load as an
		// absolute URL on the local port.
		assertTrue(user.getString("user_img").startsWith("/upload/"));

		back(main, center);
		View root = main.getWindow().getDecorView();
		assertTrue(waitFor(() -> texts(root).contains("夏夜")));
		assertTrue(texts(root).contains("只唱自己的歌"));
		assertTrue(waitFor(() -> showsImage(main, "http://127.0.0.1:" + ApiServer.PORT + user.optString("user_img"))));
	}

	/**
	 * The settings row first asks guest to sign in. A mismatched pair and a five-character pair
	 * are each refused with a toast and leave the stored password unchanged. A matching
	 * six-character pair is then accepted and works for the next sign-in.
	 */
	@Test
	public void changedPasswordRefusesMismatchAndShortThenSignsIn() throws Exception {
		MainActivity main = myTab();
		main.findViewById(R.id.layout_setting).performClick();
		A50_MoreActivity more = next(main, A50_MoreActivity.class);
		more.findViewById(R.id.layout_modifyPassword).performClick();
		A31_SigninActivity signin = next(more, A31_SigninActivity.class);
		type(signin, R.id.edit_name, "guest");
		type(signin, R.id.edit_password, "123456");
		signin.findViewById(R.id.button_signin).performClick();
		assertTrue(waitFor(signin::isFinishing));

		more.findViewById(R.id.layout_modifyPassword).performClick();
		A31_ModifyPasswordActivity modify = next(more, A31_ModifyPasswordActivity.class);
		View submit = modify.findViewById(R.id.layout_submit);
		// Taps only once the submit row has a click listener, because performClick on a view
		// without one does nothing.
		assertTrue(waitFor(submit::hasOnClickListeners));
		type(modify, R.id.edit_newpassword, "654321");
		type(modify, R.id.edit_confirmpassword, "654320");
		submit.performClick();
		assertEquals("密码错误，请重试！", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.edit_newpassword, "65432");
		type(modify, R.id.edit_confirmpassword, "65432");
		submit.performClick();
		assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
		assertEquals("123456", server.state().getJSONArray("users").getJSONObject(2).getString("password"));

		type(modify, R.id.edit_newpassword, "654321");
		type(modify, R.id.edit_confirmpassword, "654321");
		submit.performClick();
		assertTrue(waitFor(modify::isFinishing));
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		more.findViewById(R.id.layout_back).performClick();
		// No result is passed back from the settings screen, so the main screen is paused and
		// resumed to let it refresh as it would on coming back to the front.
		shownAgain();
		View root = main.getWindow().getDecorView();
		assertTrue(waitFor(() -> texts(root).contains("路人")));

		main.findViewById(R.id.button_logout).performClick();
		tapText(ShadowDialog.getLatestDialog(), "确定");
		assertFalse(texts(root).contains("路人"));
		signIn(main, R.id.layout_follow, "guest", "654321");
		assertTrue(waitFor(() -> texts(root).contains("路人")));
	}

	/**
	 * guest is told to verify their real name at the bell row and is taken to that screen. After
	 * submitting, the server stores the name with auth level 40. The real-name row then reports
	 * review pending, and the musician row still demands real-name verification without starting
	 * any screen.
	 */
	@Test
	public void realNameVerificationSubmittedGatesTheRowsAsPending() throws Exception {
		MainActivity main = myTab();
		signIn(main, R.id.layout_realname_auth, "guest", "123456");
		main.findViewById(R.id.layout_bell).performClick();
		assertEquals("请先完成实名认证", ShadowToast.getTextOfLatestToast());
		A36_AuthRealnameActivity auth = next(main, A36_AuthRealnameActivity.class);
		type(auth, R.id.edit_realname, "路小人");
		type(auth, R.id.edit_auth_no, "110101199001011234");
		type(auth, R.id.edit_expire_date, "2030-01-01");
		auth.findViewById(R.id.button_save).performClick();
		assertTrue(waitFor(auth::isFinishing));
		JSONObject actor = actorOf(2);
		assertEquals("路小人", actor.getString("aa_realname"));
		assertEquals(40, actor.getInt("auth_level"));

		back(main, auth);
		// Repeats the tap inside waitFor, because the pending toast appears only once the main
		// screen reflects the new state.
		assertTrue(waitFor(() -> {
			main.findViewById(R.id.layout_realname_auth).performClick();
			return "实名认证正在审核中".equals(ShadowToast.getTextOfLatestToast());
		}));
		// Clears the screens started earlier, so the null check below sees only what this tap
		// starts.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.layout_actor_auth).performClick();
		assertEquals("请先完成实名认证", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * fan is refused at the delivery row and submits the musician form, picking a kind and a genre
	 * by their labels. The server then stores the form with auth level 80, and both rows refuse
	 * with the pending and musician-first toasts.
	 */
	@Test
	public void musicianVerificationSubmittedGatesTheRowsAsPending() throws Exception {
		MainActivity main = myTab();
		signIn(main, R.id.layout_actor_auth, "fan", "123456");
		main.findViewById(R.id.layout_delivery).performClick();
		assertEquals("请先完成音乐人认证", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.layout_actor_auth).performClick();
		A37_AuthActor2Activity auth = next(main, A37_AuthActor2Activity.class);
		EditText userid = (EditText) auth.findViewById(R.id.edit_userid);
		// Waits for the form to prefill the account name as the user id before typing.
		assertTrue(waitFor(() -> userid.getText().toString().equals("fan")));
		type(auth, R.id.edit_art_name, "乐乐");
		type(auth, R.id.edit_realname, "张乐");
		type(auth, R.id.edit_contact_name, "张乐");
		type(auth, R.id.edit_contact_address, "杭州西湖区");
		type(auth, R.id.edit_contact_mobile, "13800000002");
		type(auth, R.id.edit_contact_phone, "0571-8888888");
		type(auth, R.id.edit_overview, "唱民谣");
		// Options are chosen by their displayed labels, and the same labels are the values the
		// server must store.
		tapText(auth.getWindow().getDecorView(), "作曲");
		tapText(auth.getWindow().getDecorView(), "民谣");
		auth.findViewById(R.id.button_save).performClick();
		assertTrue(waitFor(auth::isFinishing));
		JSONObject actor = actorOf(1);
		assertEquals("乐乐", actor.getString("actor_name"));
		assertEquals("作曲", actor.getString("aa_kind"));
		assertEquals("民谣", actor.getString("aa_group"));
		assertEquals(80, actor.getInt("auth_level"));

		back(main, auth);
		assertTrue(waitFor(() -> {
			main.findViewById(R.id.layout_actor_auth).performClick();
			return "音乐人认证正在审核中".equals(ShadowToast.getTextOfLatestToast());
		}));
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.layout_delivery).performClick();
		assertEquals("请先完成音乐人认证", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * Opening system messages clears the badge immediately, before the list screen loads. The list
	 * shows two of the messages but not a third.
	 */
	@Test
	public void systemMessagesListedAndBadgeCleared() throws Exception {
		MainActivity main = myTab();
		signIn(main, R.id.layout_systeminfo, "test", "123456");
		View badge = main.findViewById(R.id.layout_systeminfo);
		assertTrue(waitFor(() -> texts(badge).contains("2")));
		main.findViewById(R.id.layout_systeminfo).performClick();
		assertFalse(texts(badge).contains("2"));
		A57_SystemMsgActivity msgs = next(main, A57_SystemMsgActivity.class);
		View root = msgs.getWindow().getDecorView();
		assertTrue(waitFor(() -> texts(root).contains("音乐人认证通过")));
		assertTrue(texts(root).contains("拍拍上线"));
		assertFalse(texts(root).contains("实名认证通过"));
	}

	// ---- helpers ----

	static final String IMG = "http://127.0.0.1:" + ApiServer.PORT + "/img/";

	/** Whether the screen's avatar shows the image loaded from the URL. */
	static boolean showsImage(Activity a, String url) {
		Drawable d = ((ImageView) a.findViewById(R.id.img_touxiang)).getDrawable();
		if (!(d instanceof BitmapDrawable)) return false;
		// Compares by identity against every bitmap the loader's memory cache holds for the URL,
		// so a placeholder or a different image never matches.
		for (Bitmap b : MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()))
			if (b == ((BitmapDrawable) d).getBitmap()) return true;
		return false;
	}

	/**
	 * Controller of the most recently opened main screen, kept so shownAgain can pause and resume
	 * it; each myTab call replaces it.
	 */
	private static ActivityController<MainActivity> opened;

	/** The app opened on its "My" tab. */
	static MainActivity myTab() {
		opened = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs the work posted to the main thread so setup finishes before the tab switch.
		ShadowLooper.idleMainLooper();
		return openMyTab(opened.get());
	}

	/** The app's main screen comes back to the front after the screens over it closed. */
	static void shownAgain() {
		opened.pause().resume();
		ShadowLooper.idleMainLooper();
	}

	/** Taps a sign-in-gated row while signed out and signs in on the screen it opens. */
	static void signIn(MainActivity main, int row, String name, String password) {
		main.findViewById(row).performClick();
		A31_SigninActivity signin = next(main, A31_SigninActivity.class);
		type(signin, R.id.edit_name, name);
		type(signin, R.id.edit_password, password);
		signin.findViewById(R.id.button_signin).performClick();
		assertTrue(waitFor(signin::isFinishing));
		back(main, signin);
		// Returns only after the nickname no longer shows the signed-out placeholder, so callers
		// can rely on the signed-in state being applied.
		assertTrue(waitFor(() -> !texts(main.findViewById(R.id.text_nickname)).contains("~还没登录~")));
	}

	/** Hands the finished screen's result back to the screen that started it, as the system does. */
	static void back(Activity caller, Activity child) {
		assertTrue(child.isFinishing());
		// Uses the child's own start intent together with the result code and data it set, then
		// runs the main looper so the caller applies the result.
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** The server's actor record of the user at that index. */
	static JSONObject actorOf(int user) throws Exception {
		// Follows the user's actor_id to the matching record in the actors list, and fails the
		// test when none matches.
		String id = server.state().getJSONArray("users").getJSONObject(user).getString("actor_id");
		JSONArray actors = server.state().getJSONArray("actors");
		for (int i = 0; i < actors.length(); i++)
			if (actors.getJSONObject(i).getString("actor_id").equals(id)) return actors.getJSONObject(i);
		throw new AssertionError("no actor " + id);
	}

	/** Taps the view with the id in the dialog. */
	static void tapId(Dialog d, int id) {
		d.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Answers the gallery the screen opened with a picked image, then the crop it asks for next
	 * with the cropped bitmap, as the system's picker and crop screen would.
	 */
	static void pickImage(Activity a) {
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// Returns a made-up media URI, after which the screen must ask for a crop.
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap b = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		// The crop result carries a 32 by 32 solid bitmap in its data extra.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", b));
		ShadowLooper.idleMainLooper();
	}

	/** Taps the view in the dialog that shows the text. */
	static void tapText(Dialog d, String text) {
		tapText(d.getWindow().getDecorView(), text);
	}

	/** Taps the view in the tree that shows the text. */
	static void tapText(View root, String text) {
		View v = find(root, text);
		// Fails with the missing text in the message instead of a null pointer.
		assertNotNull("no " + text, v);
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Depth-first search that returns the first TextView, in child order, whose whole text equals
	 * the given string; partial matches are ignored.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}
}
