/*
 * Checks how the app uses outside services, reading what the carrier, push, analytics and update
 * classes record: requests, calls, checkCount and the subscribed flag. Tests cover the carrier
 * data package order and unsubscribe pages, the chat entry points and their refusals, the
 * lifecycle calls to push and analytics, and the launch update check. Each test resets the
 * subscription flag and logs out of chat first, then walks the screens with next. order fills in
 * and submits the carrier order form. started waits for the activity that a background reply
 * starts, screen opens an activity with one extra, and userOf reads a page's private model by
 * reflection.
 */
package cn.rentefen.zhenchang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import cn.jpush.im.android.api.JMessageClient;
import cn.rentefen.zhenchang.activity.A20_ActorActivity;
import cn.rentefen.zhenchang.activity.A31_SigninActivity;
import cn.rentefen.zhenchang.activity.A36_AuthRealnameActivity;
import cn.rentefen.zhenchang.activity.A39_ViewProductActivity;
import cn.rentefen.zhenchang.activity.MainActivity;
import cn.rentefen.zhenchang.activity.liuliangbao.A58_Special_Content;
import cn.rentefen.zhenchang.activity.liuliangbao.A60_Exception_Content;
import cn.rentefen.zhenchang.activity.liuliangbao.A60_Question_Content;
import cn.rentefen.zhenchang.activity.liuliangbao.A60_Unsubscribe;
import cn.rentefen.zhenchang.activity.liuliangbao.ay_buy_home;
import cn.rentefen.zhenchang.activity.liuliangbao.ay_request_buy;
import cn.rentefen.zhenchang.activity.liuliangbao.ay_request_fail;
import cn.rentefen.zhenchang.activity.liuliangbao.ay_unsubmit;
import cn.rentefen.zhenchang.api.model.UserInfoModel;

import com.ailk.openplatform.entitys.OpenPlatformProvider;
import com.ailk.openplatform.utils.OauthUtil;
import com.baidu.android.pushservice.PushManager;
import com.baidu.kirin.StatUpdateAgent;
import com.umeng.analytics.MobclickAgent;

import io.jchat.android.chatting.ChatActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The carrier data package, chat entry points, push, analytics and the launch update check. */
public class OutsideServicesTest extends AppTest {

	/**
	 * This phone number receives the SMS code and is later checked as the token's phone.
	 */
	private static final String PHONE = "13800000001";

	@Before
	public void freshServices() {
		// The subscription state is held statically in OpenPlatformProvider, so it is reset before
		// each test.
		OpenPlatformProvider.setSubscribedForTest(false);
		JMessageClient.logout();
	}

	/** Not subscribed: the order by SMS code gets a token, is refused as unpaid, and the fail page offers to retry. */
	@Test
	public void dataPackageOrderIsRefusedWhileUnpaid() {
		// openMyTab switches the launched main screen to the My tab, where the stream row opens
		// the package home.
		MainActivity main = openMyTab(launch());
		main.findViewById(R.id.layout_stream).performClick();
		ay_buy_home home = next(main, ay_buy_home.class);
		home.findViewById(R.id.goto_special).performClick();
		next(home, A58_Special_Content.class);

		// The order obtains an access token for the phone, but confirming it while not subscribed
		// leads to the failure page.
		ay_request_fail fail = started(order(home), ay_request_fail.class);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		assertFalse(OauthUtil.getAccessToken(prefs).isEmpty());
		assertEquals(PHONE, OauthUtil.getTokenPhone(prefs));
		// The last recorded carrier request is the order confirmation, sent with updateType 1.
		Map<String, String> last = OpenPlatformProvider.requests.get(OpenPlatformProvider.requests.size() - 1);
		assertTrue(last.get("url").endsWith("/product/orderConfirm"));
		assertEquals("1", last.get("updateType"));
		assertFalse(OpenPlatformProvider.isSubscribed());

		// The failure page's submit returns to the package home so the order can be retried.
		fail.findViewById(R.id.button_submit).performClick();
		next(fail, ay_buy_home.class);
	}

	/** Set subscribed by the test: the order succeeds, the stream row then shows the subscription, which is ended. */
	@Test
	public void subscribedPackageIsShownAndUnsubscribed() {
		OpenPlatformProvider.setSubscribedForTest(true);
		MainActivity main = openMyTab(launch());
		main.findViewById(R.id.layout_stream).performClick();
		ay_buy_home home = next(main, ay_buy_home.class);
		ay_unsubmit ordered = started(order(home), ay_unsubmit.class);
		// The confirmation page prints the order date with dashes, while the page opened later
		// from the stream row prints it as yyyyMMdd, so both formats of today are checked.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
		assertTrue(texts(ordered.getWindow().getDecorView()).contains("您于" + today + "成功定制"));

		// Once subscribed, the stream row skips the home page and opens the subscription page
		// directly.
		main.findViewById(R.id.layout_stream).performClick();
		ay_unsubmit shown = started(main, ay_unsubmit.class);
		String day = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
		assertTrue(texts(shown.getWindow().getDecorView()).contains("您于" + day + "成功定制"));

		// Unsubscribing clears the subscribed flag, and the result page links to the question and
		// exception pages.
		shown.findViewById(R.id.btn_unpay).performClick();
		A60_Unsubscribe done = started(shown, A60_Unsubscribe.class);
		assertFalse(OpenPlatformProvider.isSubscribed());
		done.findViewById(R.id.btn_question).performClick();
		next(done, A60_Question_Content.class);
		done.findViewById(R.id.btn_exception).performClick();
		next(done, A60_Exception_Content.class);
	}

	/** Signed in and verified: musician page, product page and the bell row open chat with their target; sign-out ends those chats. */
	@Test
	public void chatOpensWithItsTarget() {
		signInAs("test");
		MainActivity main = launch();
		A20_ActorActivity actor = screen(main, A20_ActorActivity.class, "actor_id", "102");
		// The chat button needs both the JMessage login and the musician's details to be loaded.
		assertTrue(waitFor(() -> JMessageClient.getMyUserName() != null && texts(actor.getWindow().getDecorView()).contains("陈默")));
		actor.findViewById(R.id.button_chat).performClick();
		// The chat title names the musician's chat account; actor 102 gives zc102.
		assertEquals("与 zc102 聊天", texts(next(actor, ChatActivity.class).getWindow().getDecorView()).trim());

		A39_ViewProductActivity product = screen(main, A39_ViewProductActivity.class, "product_id", "2");
		// The product page chooses its button by the signed-in user's real-name level held in its
		// private model, so the test waits until that model holds a verified user.
		assertTrue(waitFor(() -> product.findViewById(R.id.button_submit) != null && texts(product.getWindow().getDecorView()).contains("售卖")
				&& userOf(product) != null && userOf(product).actor.is_AuthRealAbove()));
		ShadowLooper.idleMainLooper();
		product.findViewById(R.id.button_submit).performClick();
		assertEquals("与 zc105 聊天", texts(next(product, ChatActivity.class).getWindow().getDecorView()).trim());

		// The bell row opens the conversation list, headed by the signed-in chat account and
		// listing both chats just opened.
		openMyTab(main).findViewById(R.id.layout_bell).performClick();
		String list = texts(next(main, io.jchat.android.activity.MainActivity.class).getWindow().getDecorView());
		assertTrue(list, list.startsWith("会话（zc101）") && list.contains("zc102") && list.contains("zc105"));

		// Signed out, the next verified user sees none of those chats.
		main.findViewById(R.id.button_logout).performClick();
		AccountJobsTest.tapText(ShadowDialog.getLatestDialog(), "确定");
		signInAs("fan");
		MainActivity fan = openMyTab(launch());
		assertTrue(waitFor(() -> texts(fan.getWindow().getDecorView()).contains("小乐迷")));
		fan.findViewById(R.id.layout_bell).performClick();
		// The bell row starts the conversation list only after a background step, so the wait
		// comes before next.
		assertTrue(waitFor(() -> shadowOf(fan).peekNextStartedActivity() != null));
		String after = texts(next(fan, io.jchat.android.activity.MainActivity.class).getWindow().getDecorView());
		assertFalse(after, after.contains("zc102") || after.contains("zc105"));
	}

	/** Otherwise: signed out asks to sign in, an unverified user is sent to verification, nobody chats with himself. */
	@Test
	public void chatIsRefusedWithTheCodesMessages() {
		MainActivity main = launch();
		A20_ActorActivity signedOut = screen(main, A20_ActorActivity.class, "actor_id", "101");
		// Signed out, the chat button leads to the sign-in screen.
		signedOut.findViewById(R.id.button_chat).performClick();
		next(signedOut, A31_SigninActivity.class);

		// guest is signed in but not verified, so chat is refused with a toast and the
		// verification screen opens.
		signInAs("guest");
		A20_ActorActivity guest = screen(main, A20_ActorActivity.class, "actor_id", "101");
		assertTrue(waitFor(() -> texts(guest.getWindow().getDecorView()).contains("林夏")));
		guest.findViewById(R.id.button_chat).performClick();
		assertEquals("请先完成实名认证", ShadowToast.getTextOfLatestToast());
		next(guest, A36_AuthRealnameActivity.class);

		// test is the chat account behind actor 101, so chatting with that musician is refused
		// with a toast and no activity starts.
		signInAs("test");
		A20_ActorActivity own = screen(main, A20_ActorActivity.class, "actor_id", "101");
		assertTrue(waitFor(() -> JMessageClient.getMyUserName() != null && texts(own.getWindow().getDecorView()).contains("林夏")));
		own.findViewById(R.id.button_chat).performClick();
		assertEquals("您不可以和自己聊天", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(own).getNextStartedActivity());
	}

	/** Push and analytics are told of start and stop; the launch update check runs once when its flag is set. */
	@Test
	public void pushAnalyticsAndLaunchUpdateCheck() {
		// The recorded calls are static lists, cleared so that only this launch's calls are
		// compared.
		PushManager.calls.clear();
		MobclickAgent.calls.clear();
		int checks = StatUpdateAgent.checkCount;
		// setup runs create, start and resume: push is told of the start and started with its key,
		// and analytics is told of the resume.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(Arrays.asList("activityStarted MainActivity", "startWork 0 zhenchang-push"), PushManager.calls);
		assertEquals(Arrays.asList("onResume MainActivity zhenchang-umeng"), MobclickAgent.calls);
		// Pausing and stopping add the matching calls, and with bCheckUpdate unset no update check
		// runs.
		c.pause().stop();
		assertEquals("activityStoped MainActivity", PushManager.calls.get(2));
		assertEquals("onPause MainActivity", MobclickAgent.calls.get(1));
		assertEquals(checks, StatUpdateAgent.checkCount);

		SharedPreferences prefs = c.get().getSharedPreferences("userInfo", 0);
		// With the flag set, the next launch runs exactly one check and clears the flag.
		prefs.edit().putBoolean("bCheckUpdate", true).commit();
		launch();
		assertEquals(checks + 1, StatUpdateAgent.checkCount);
		assertFalse(prefs.getBoolean("bCheckUpdate", true));
	}

	// ---- helpers ----

	/** On ay_buy_home: order, ask for the SMS code, type the code the stand-in sent, order. */
	private static ay_request_buy order(ay_buy_home home) {
		home.findViewById(R.id.button_submit).performClick();
		ay_request_buy buy = next(home, ay_request_buy.class);
		((EditText) buy.findViewById(R.id.edit_phone)).setText(PHONE);
		buy.findViewById(R.id.button_getcode).performClick();
		// The login code is read from OpenPlatformProvider only after the success toast, once the
		// code has been issued for the phone.
		assertTrue(waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast())));
		((EditText) buy.findViewById(R.id.edit_code)).setText(OpenPlatformProvider.getLoginCode(PHONE));
		buy.findViewById(R.id.button_submit).performClick();
		return buy;
	}

	/** The activity the given one starts once its background reply has arrived. */
	private static <T extends Activity> T started(Activity from, Class<T> type) {
		// peekNextStartedActivity leaves the intent in place, so next can still take it.
		assertTrue(waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
		return next(from, type);
	}

	/** A screen opened by its caller with these extras. */
	private static <T extends Activity> T screen(Activity caller, Class<T> type, String key, String value) {
		// setup runs the whole create-to-resume lifecycle with the extra in the page's intent, and
		// idling then runs what the page posted.
		T a = Robolectric.buildActivity(type, new Intent(caller, type).putExtra(key, value)).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** The signed-in user as the product page's own model holds it, null before the page makes that model. */
	private static cn.rentefen.zhenchang.api.data.USER userOf(A39_ViewProductActivity page) {
		try {
			// The field is private, so it is read by reflection; a missing field fails the test as
			// an AssertionError.
			java.lang.reflect.Field f = A39_ViewProductActivity.class.getDeclaredField("userInfoModel");
			f.setAccessible(true);
			cn.rentefen.zhenchang.api.model.UserInfoModel model = (cn.rentefen.zhenchang.api.model.UserInfoModel) f.get(page);
			return model == null ? null : model.user;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
