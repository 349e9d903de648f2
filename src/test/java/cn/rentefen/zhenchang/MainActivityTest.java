/*
 * Launches MainActivity against the test server and checks its start, its four tabs and leaving it
 * with back. The startup check reads the started service, the bound connection, the recorded push
 * and analytics calls, and the update-check counter. Each tab check clicks a tab button, idles the
 * main looper and reads text from the tab's views. The banner test uses virtual looper time for
 * the banner's 10-second tick and counts Timer- threads to see the old banner's timer end.
 */
package cn.rentefen.zhenchang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.rentefen.BeeFramework.service.NetworkStateService;
import cn.rentefen.zhenchang.activity.MainActivity;
import cn.rentefen.zhenchang.api.model.CommonModel;
import cn.rentefen.zhenchang.api.model.UserInfoModel;
import cn.rentefen.zhenchang.player.MusicService;
import com.baidu.android.pushservice.PushManager;
import com.baidu.kirin.StatUpdateAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The app as it starts, its four tabs opened by their buttons, and leaving it with back. */
public class MainActivityTest extends AppTest {

	@Test
	public void startRunsServicesPushAnalyticsUpdateCheckAndFetchesCommonAndUser() {
		Application app = RuntimeEnvironment.getApplication();
		signInAs("fan");
		DataCleanManager.cleanApplicationData(app); // what is cached next comes from this start
		// bCheckUpdate set to true allows the update check at start; afterwards it must be false,
		// with exactly one check counted.
		app.getSharedPreferences("userInfo", 0).edit().putBoolean("bCheckUpdate", true).commit();
		// The static call logs and the counter are reset so only this launch's calls are compared.
		PushManager.calls.clear();
		MobclickAgent.calls.clear();
		StatUpdateAgent.checkCount = 0;

		launch();

		Intent net = shadowOf(app).getNextStartedService();
		assertEquals(app.getPackageName(), net.getPackage());
		assertEquals(NetworkStateService.class.getName(), app.getPackageManager().resolveService(net, 0).serviceInfo.name);
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		// New model instances read what this start cached, which is why the cache was emptied
		// before launch.
		assertTrue(waitFor(() -> new UserInfoModel(app).user.nickname.equals("小乐迷")
				&& new CommonModel(app).data.search_keywords.contains("民谣")));
		assertEquals(Arrays.asList("activityStarted MainActivity", "startWork 0 zhenchang-push"), PushManager.calls);
		assertEquals(Arrays.asList("onResume MainActivity zhenchang-umeng"), MobclickAgent.calls);
		assertEquals(1, StatUpdateAgent.checkCount);
		assertFalse(app.getSharedPreferences("userInfo", 0).getBoolean("bCheckUpdate", true));
	}

	@Test
	public void homeTabShowsBannerAndThreePlaylistSections() {
		MainActivity a = launch();
		click(a, R.id.layout_tab_1);
		click(a, R.id.layout_tab_0);
		assertTrue(waitFor(() -> texts(a, R.id.layout_paihang_gedan).contains("夏日晚风")));
		assertTrue(texts(a, R.id.layout_new_gedan).contains("霓虹之夜"));
		assertTrue(texts(a, R.id.layout_tuijian_gedan).contains("写给夏天傍晚的四首歌。"));
		assertEquals(5, ((ViewPager) a.findViewById(R.id.banner_viewpager)).getAdapter().getCount());
	}

	@Test
	public void bannerAdvancesPastTheFourthAndWrapsAfterTheLast() {
		MainActivity a = launch();
		ViewPager pager = banner(a, null);
		// Set without animation to index 3; 10 s of looper time is one banner tick, moving it to
		// 4.
		pager.setCurrentItem(3, false); // swiped to the fourth of five
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(4, pager.getCurrentItem());

		// Timer- thread count before the home tab is rebuilt; it must fall back to this value or
		// below once the old banner is gone.
		long timers = timers();
		click(a, R.id.layout_tab_1);
		click(a, R.id.layout_tab_0); // a new banner, back on the page last shown
		ViewPager again = banner(a, pager);
		assertTrue(waitFor(() -> timers() <= timers)); // the old banner's timer ended with its view
		assertEquals(4, again.getCurrentItem());
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		// Another 10 s from the last page, index 4, wraps around to 0.
		assertEquals(0, again.getCurrentItem());
	}

	@Test
	public void albumTabListsAlbumsAndLoadsMore() throws Exception {
		JSONArray albums = server.state().getJSONArray("albums");
		// Nine copies of the album at index 4, with new ids and names, give the list more than one
		// page: 10 rows at first and 12 after loading more.
		for (int i = 1; i <= 9; i++)
			albums.put(new JSONObject(albums.getJSONObject(4).toString()).put("album_id", "9" + i).put("album_name", "铃声" + i));
		MainActivity a = launch();
		click(a, R.id.layout_tab_1);
		assertTrue(waitFor(() -> rows(a) == 10));
		assertTrue(texts(a.findViewById(R.id.list_zhuanjie)).contains("清晨铃声"));
		assertEquals("转界", ((TextView) a.findViewById(R.id.title)).getText().toString());

		ListView list = (ListView) a.findViewById(R.id.list_zhuanjie);
		// The last position is the footer, and its first child is the load-more control: visible
		// at first, gone once the second page is in.
		View more = ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		assertTrue(waitFor(() -> rows(a) == 12));
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void musiciansTabShowsSingersProducersAndProducts() {
		MainActivity a = launch();
		click(a, R.id.layout_tab_2);
		assertTrue(waitFor(() -> texts(a, R.id.layout_power_actor).contains("林夏")));
		assertTrue(texts(a, R.id.layout_gold_actor).contains("老周"));
		assertFalse(texts(a, R.id.layout_gold_actor).contains("林夏"));
		assertTrue(texts(a, R.id.list_betting).contains("¥ 800"));
		assertEquals(0, a.findViewById(R.id.scrollView).getScrollY()); // the page opens at its top
	}

	@Test
	public void myTabSignedOutThenSignedInShowsTheUser() {
		MainActivity a = launch();
		click(a, R.id.layout_tab_3);
		assertTrue(waitFor(() -> texts(a, R.id.text_nickname).equals("~还没登录~\n")));
		assertEquals(View.GONE, a.findViewById(R.id.layout_logout).getVisibility());

		// The user signs in after the tab was built; switching away and back makes the tab show
		// the new user.
		signInAs("test");
		click(a, R.id.layout_tab_0);
		click(a, R.id.layout_tab_3);
		assertTrue(waitFor(() -> texts(a, R.id.text_nickname).equals("测试用户\n")));
		assertEquals("喜欢写歌，也喜欢听歌。\n", texts(a, R.id.text_overview));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_logout).getVisibility());
	}

	@Test
	public void backOnceShowsTheHintTwiceLeavesTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity a = launch();
		back(a);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the hint's time is over
		back(a);
		// The hint expired, so this back only shows it again; a third back within the hint period
		// finishes the activity.
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());
		// Finishing stops MusicService, found by its class name as action, then the network state
		// service by its action, and unbinds one connection.
		assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getAction());
		assertEquals("com.BeeFramework.NetworkStateService", shadowOf(app).getNextStoppedService().getAction());
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	private static void click(MainActivity a, int id) {
		a.findViewById(id).performClick();
		// Idling after the click lets posted work run before the caller reads any view.
		ShadowLooper.idleMainLooper();
	}

	private static void back(MainActivity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	private static String texts(MainActivity a, int id) {
		View v = a.findViewById(id);
		// A missing view yields empty text rather than an exception, so waits can keep polling
		// before the tab exists.
		return v == null ? "" : texts(v);
	}

	/** The home banner once its five pages are bound (a new one when old is given). */
	private static ViewPager banner(MainActivity a, ViewPager old) {
		assertTrue(waitFor(() -> {
			ViewPager p = (ViewPager) a.findViewById(R.id.banner_viewpager);
			// p != old makes the wait pass only for a new banner view once the tab has been
			// rebuilt.
			return p != null && p != old && p.getAdapter() != null && p.getAdapter().getCount() == 5;
		}));
		// the banner timer's first tick, due in 10 s
		assertTrue(waitFor(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() >= SystemClock.uptimeMillis() + 9000));
		// The pager is looked up again because the lambda cannot hand its view out.
		return (ViewPager) a.findViewById(R.id.banner_viewpager);
	}

	/** Timer threads running (the banner's auto-advance). */
	private static long timers() {
		// Counts live threads whose names start with Timer-, the default name java.util.Timer
		// gives its threads.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	private static int rows(MainActivity a) {
		ListView l = (ListView) a.findViewById(R.id.list_zhuanjie);
		// Only data rows are counted, with headers and footers such as load more subtracted; the
		// result is -1 while the list does not exist yet.
		return l == null ? -1 : l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}
}
