/*
 * Drives browsing flows that start from MainActivity's tabs. It checks what the screens show
 * through the collected texts of their view trees, and what the server replacement holds
 * afterwards. The click, touch, pull and tap helpers always idle the main looper afterwards, so
 * posted work runs before the next check. Tests that need more rows than the seed data clone
 * server rows with copies and cut the table back with truncate in a finally block. The refresh
 * test likewise puts back the album name it changed. Started screens are taken with next, in the
 * order they were started.
 */
package cn.rentefen.zhenchang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.rentefen.zhenchang.activity.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Browsing from the tabs: home, albums, musicians, a musician's page and song search. */
public class BrowseJobsTest extends AppTest {

	static View find(Activity a, int id) {
		return a.getWindow().getDecorView().findViewById(id);
	}

	static String shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	static void click(View v) {
		// performClick returns false when the view has no click listener, so a view without a
		// handler fails the test here.
		assertTrue("not clickable: " + v, v.performClick());
		ShadowLooper.idleMainLooper();
	}

	/** A finger down and up on the view (for rows that listen to touches). */
	static void touch(View v) {
		// Down and up at (5,5) inside the view with the same timestamp, for rows that react to
		// touch events rather than to clicks.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Drags the list down by 400 px and lets go. */
	static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The single move from y 10 to y 410 makes the 400 px drag.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 410, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 410, 0));
		ShadowLooper.idleMainLooper();
	}

	/** The view of the list's row at position (headers counted). */
	static View row(AbsListView l, int position) {
		ShadowLooper.idleMainLooper();
		// getChildAt counts only the children on screen, so the adapter position is shifted by the
		// first visible position. The result is null when that row is off screen.
		return l.getChildAt(position - l.getFirstVisiblePosition());
	}

	static void tapRow(AbsListView l, int position) {
		// The position is passed as the id as well; the call returns true only if an item click
		// listener handled it.
		assertTrue(l.performItemClick(row(l, position), position, position));
		ShadowLooper.idleMainLooper();
	}

	/** Signs in on the app's sign-in screen, as the user test. */
	static void signIn(A31_SigninActivity s) {
		// Credentials of the server's user 1, whose follows the tests check after this sign-in.
		type(s, R.id.edit_name, "test");
		type(s, R.id.edit_password, "123456");
		click(find(s, R.id.button_signin));
		assertTrue(waitFor(s::isFinishing));
	}

	static void signIn() {
		signIn(Robolectric.buildActivity(A31_SigninActivity.class).setup().get());
	}

	/** Hands the result the child finished with back to its caller. */
	static void returnTo(Activity caller, Activity child) {
		// The child's result code and intent are fed to the caller's result callback.
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** The server replacement's user uid holds id in its set (follows, musics, albums). */
	static boolean holds(String uid, String set, String id) {
		// Finds the user by id and searches the serialized array for the quoted id, so only string
		// ids match. Returns false when no user has that uid.
		JSONArray users = server.state().optJSONArray("users");
		for (int i = 0; i < users.length(); i++)
			if (users.optJSONObject(i).optString("id").equals(uid))
				return users.optJSONObject(i).optJSONArray(set).toString().contains("\"" + id + "\"");
		return false;
	}

	/** Adds n copies of the table's row at index (ids from 900, names numbered); returns the old length. */
	static int copies(String table, int index, String idKey, String nameKey, int n) throws Exception {
		JSONArray rows = server.state().getJSONArray(table);
		int old = rows.length();
		for (int i = 0; i < n; i++)
			rows.put(new JSONObject(rows.getJSONObject(index).toString()).put(idKey, String.valueOf(900 + i)).put(nameKey, "副本" + i));
		return old;
	}

	static void truncate(String table, int length) throws Exception {
		JSONArray rows = server.state().getJSONArray(table);
		while (rows.length() > length) rows.remove(rows.length() - 1);
	}

	static View withText(View v, String text) {
		// Depth-first search that returns the first TextView whose whole text equals the given
		// text, or null when none does.
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	/** Taps the list's "more" footer. */
	static void more(AbsListView list) {
		// Builds the view of the adapter's last item, the more footer, and clicks its text, so the
		// footer does not have to be on screen.
		click(withText(list.getAdapter().getView(list.getCount() - 1, null, list), "查看更多"));
	}

	/** Taps the view of that id in the dialog shown last. */
	static void inDialog(int id) {
		// Uses the latest dialog, so the call must come right after the click that opened it.
		click(ShadowDialog.getLatestDialog().findViewById(id));
	}

	static MainActivity home() {
		MainActivity a = launch();
		// The home page counts as loaded once this album name shows, which happens only after the
		// server's reply arrives.
		assertTrue(waitFor(() -> shown(a).contains("夏日晚风")));
		return a;
	}

	@Test
	public void homeBannerPlaylistsPlayAndRefresh() throws Exception {
		MainActivity a = home();
		assertTrue(shown(a).contains("霓虹之夜"));
		// The first child of the banner pager is taken as the first banner.
		click(((ViewGroup) find(a, R.id.banner_viewpager)).getChildAt(0));
		BannerWebActivity web = next(a, BannerWebActivity.class);
		assertTrue(shadowOf((android.webkit.WebView) find(web, R.id.web_content)).getLastLoadedUrl().endsWith("/article/2.html"));

		View newest = find(a, R.id.linear_gedan1);
		click(newest);
		A10_GedanActivity album = next(a, A10_GedanActivity.class);
		assertTrue(waitFor(() -> shown(album).contains("午夜代码")));
		assertTrue(shown(album).contains("霓虹之夜"));

		// The play icon inside the newest-album block queues that album's first song on the shared
		// MusicService without opening the album.
		click(newest.findViewById(R.id.img_play));
		assertEquals("午夜代码", service.getTrackToPlay().music_info.music_name);
		tapRow((AbsListView) find(a, R.id.list_tuijian), 0);
		assertEquals("1", next(a, A10_GedanActivity.class).getIntent().getStringExtra("album_id"));

		// Album row 3 is renamed twice. Each pull must show the new name and remove the loading
		// text, which shows the list really reloads. The finally block restores the name.
		JSONObject albumRow = server.state().getJSONArray("albums").getJSONObject(3);
		try {
			for (String name : new String[] { "霓虹之夜·新版", "霓虹之夜·再版" }) {
				albumRow.put("album_name", name);
				pull(find(a, R.id.list_shangyin));
				assertTrue(waitFor(() -> shown(a).contains(name) && !shown(a).contains("正在加载...")));
			}
		} finally {
			albumRow.put("album_name", "霓虹之夜");
		}
	}

	@Test
	public void albumsTabListMoreAndOpen() throws Exception {
		// Nine clones of album row 4 give the tab more albums than fit on its first page.
		int old = copies("albums", 4, "album_id", "album_name", 9);
		try {
			MainActivity a = home();
			click(find(a, R.id.layout_tab_1));
			AbsListView list = (AbsListView) find(a, R.id.list_zhuanjie);
			// Each count includes two extra items besides the albums, the last of them being the
			// more footer: 10 albums on the first page, then 12 after more.
			assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10 + 2));
			assertTrue(shown(a).contains("清晨铃声"));
			more(list);
			assertTrue(waitFor(() -> list.getAdapter().getCount() == 12 + 2));
			// Position 2 counts the extra items at the top.
			click(row(list, 2));
			A10_GedanActivity album = next(a, A10_GedanActivity.class);
			assertTrue(waitFor(() -> shown(album).contains("来电了")));
		} finally {
			truncate("albums", old);
		}
	}

	@Test
	public void musiciansTabMoreSearchKeywordsAndProducts() throws Exception {
		// Nine clones of actor row 1 make the musician list longer than one page.
		int old = copies("actors", 1, "actor_id", "actor_name", 9);
		try {
			MainActivity a = home();
			click(find(a, R.id.layout_tab_2));
			assertTrue(waitFor(() -> shown(a).contains("林夏") && shown(a).contains("老周") && shown(a).contains("三首歌的混音和母带。")));

			click(find(a, R.id.layout_power_more));
			A20_ActorListActivity singers = next(a, A20_ActorListActivity.class);
			AbsListView list = (AbsListView) find(singers, R.id.list_actor);
			assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10 + 2));
			more(list);
			assertTrue(waitFor(() -> list.getAdapter().getCount() > 10 + 2));

			click(find(a, R.id.layout_search));
			A30_SearchActivity search = next(a, A30_SearchActivity.class);
			AbsListView found = (AbsListView) find(search, R.id.list_paihang);
			assertTrue(waitFor(() -> found.getAdapter().getCount() > 3));
			type(search, R.id.edit_keyword, "阿宁");
			click(find(search, R.id.layout_search));
			// One match plus the two extra items.
			assertTrue(waitFor(() -> shown(search).contains("阿宁") && found.getAdapter().getCount() == 1 + 2));
			// These rows listen to touches, so they are tapped with touch rather than
			// performItemClick; position 1 is the first result.
			touch(row(found, 1));
			assertEquals("106", next(search, A20_ActorActivity.class).getIntent().getStringExtra("actor_id"));
			type(search, R.id.edit_keyword, "无此人");
			click(find(search, R.id.layout_search));
			// With no match only the two extra items remain, and the earlier result must be gone.
			assertTrue(waitFor(() -> found.getCount() == 2 && !shown(search).contains("阿宁")));

			tapRow((AbsListView) find(a, R.id.list_betting), 0);
			A39_ViewProductActivity product = next(a, A39_ViewProductActivity.class);
			assertTrue(waitFor(() -> shown(product).contains("求混音师")));

			click(find(a, R.id.layout_product_more));
			A20_ProductListActivity products = next(a, A20_ProductListActivity.class);
			assertTrue(waitFor(() -> shown(products).contains("为短片配乐录制一首民谣。")));

			AbsListView keywords = (AbsListView) find(a, R.id.searchView);
			// Tapping the third keyword reloads the musician tab, which must drop the musician
			// shown before and show the ones that match.
			tapRow(keywords, 2);
			assertTrue(waitFor(() -> !shown(a).contains("林夏")));
			assertTrue(shown(a).contains("山野") && shown(a).contains("阿宁"));
		} finally {
			truncate("actors", old);
		}
	}

	@Test
	public void musicianPageFollowReportBioShareChat() throws Exception {
		MainActivity a = home();
		click(find(a, R.id.layout_tab_2));
		assertTrue(waitFor(() -> shown(a).contains("山野")));
		// The frame inside actor_frame3 opens that musician's page.
		click(find(a, R.id.actor_frame3).findViewById(R.id.layout_frame));
		A20_ActorActivity page = next(a, A20_ActorActivity.class);
		assertTrue(waitFor(() -> shown(page).contains("老槐树")));
		assertTrue(shown(page).contains("山野") && shown(page).contains("(3)"));

		click(find(page, R.id.layout_more));
		assertTrue(shown(next(page, A20_ActorInfoActivity.class)).contains("背着吉他走过很多山村的民谣歌手。"));
		click(find(page, R.id.layout_play_state));
		inDialog(R.id.layout_weixin);
		assertEquals("山野", next(page, A08_ShareActivity.class).getIntent().getStringExtra("shareTitle"));

		// Following while signed out opens sign-in. After signing in and handing the result back,
		// the second tap follows, and the server then records actor 103 in user 1's follows.
		click(find(page, R.id.text_follow));
		A31_SigninActivity signin = next(page, A31_SigninActivity.class);
		signIn(signin);
		returnTo(page, signin);
		click(find(page, R.id.text_follow));
		assertTrue(waitFor(() -> shown(page).contains("已关注")));
		assertTrue(holds("1", "follows", "103"));

		click(find(page, R.id.text_report));
		assertEquals("1", next(page, A11_ReportActivity.class).getIntent().getStringExtra("coll_type"));
		click(find(page, R.id.button_chat));
		// The chat screen shows a peer name made from the actor id with a zc prefix.
		assertTrue(shown(next(page, io.jchat.android.chatting.ChatActivity.class)).contains("zc103"));
	}

	@Test
	public void songSearchPlayAllAndOpen() {
		MainActivity a = home();
		// On the home screen, the view with id layout_back opens the song search.
		click(find(a, R.id.layout_back));
		A01_SearchActivity search = next(a, A01_SearchActivity.class);
		AbsListView list = (AbsListView) find(search, R.id.list_paihang);
		// Before any keyword is entered, the list shows 10 songs plus the two extra items.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 10 + 2));
		type(search, R.id.edit_keyword, "晚风");
		click(find(search, R.id.layout_search));
		assertTrue(waitFor(() -> shown(search).contains("晚风吹过") && list.getAdapter().getCount() == 1 + 2));
		// With a single result, play all makes that song the service's track to play.
		click(find(search, R.id.text_play_all));
		assertEquals("晚风吹过", service.getTrackToPlay().music_info.music_name);
		tapRow(list, 1);
		// Row 1 opens the comment screen for that song's music_id.
		assertEquals("1", next(search, A11_CommentActivity.class).getIntent().getStringExtra("music_id"));
		type(search, R.id.edit_keyword, "无此歌");
		click(find(search, R.id.layout_search));
		assertTrue(waitFor(() -> list.getCount() == 2 && !shown(search).contains("晚风吹过")));
	}
}
