/*
 * Drives the app's screens under Robolectric through the collection, follow and marketplace flows,
 * and checks the results both on screen and in the local API server's JSON state. Each test starts
 * from a fresh server and a logged-out chat client. It then reaches each screen by tapping views
 * and taking the activity started next with next. List contents are found through row, which lays
 * out the window and scrolls the list so rows outside the first screenful are built as well.
 * tapRow and pick click rows or dialog items through row, and user and product read server state
 * directly.
 */
package cn.rentefen.zhenchang;

import static cn.rentefen.zhenchang.AccountJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;
import cn.jpush.im.android.api.JMessageClient;
import cn.rentefen.zhenchang.activity.A00_MusicPlayerActivity;
import cn.rentefen.zhenchang.activity.A11_Report2Activity;
import cn.rentefen.zhenchang.activity.A11_ReportActivity;
import cn.rentefen.zhenchang.activity.A20_ProductListActivity;
import cn.rentefen.zhenchang.activity.A30_MyProductListActivity;
import cn.rentefen.zhenchang.activity.A32_MyAlbumActivity;
import cn.rentefen.zhenchang.activity.A35_MyFollowActivity;
import cn.rentefen.zhenchang.activity.A39_RequestProductActivity;
import cn.rentefen.zhenchang.activity.A39_ViewProductActivity;
import cn.rentefen.zhenchang.activity.MainActivity;
import io.jchat.android.chatting.ChatActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** My music (collected songs, followed musicians) and the marketplace, from the "My" and musicians tabs. */
public class MyMusicAndMarketTest extends AppTest {

	@Before
	public void freshServer() {
		// Restarting the server on the same port drops writes left by earlier tests, so counts
		// such as the five seeded products and the user's collected songs start from the seed data
		// again.
		server.stop();
		server = ApiServer.start(ApiServer.PORT);
		// Logging out of JMessageClient drops any chat login left by an earlier test.
		JMessageClient.logout();
	}

	@Test
	public void collectedSongsPlayAndDeleteSelectedThenAll() throws Exception {
		MainActivity main = myTab();
		signIn(main, R.id.layout_collection, "test", "123456");
		main.findViewById(R.id.layout_collection).performClick();
		A32_MyAlbumActivity album = next(main, A32_MyAlbumActivity.class);
		ListView list = (ListView) album.findViewById(R.id.list_paihang);
		assertTrue(waitFor(() -> row(list, "地铁末班车") != null));
		assertNotNull(row(list, "山路弯弯"));

		// Play all starts the collection queue, which the service knows as album -2, beginning
		// with song 8.
		album.findViewById(R.id.layout_play_all).performClick();
		assertTrue(waitFor(() -> service.isPlaying("-2", "8")));
		// next also confirms that play all opens the player screen.
		next(album, A00_MusicPlayerActivity.class);
		tapRow(list, "地铁末班车");
		assertTrue(waitFor(() -> service.isPlaying("-2", "5")));

		// Entering manage mode stops playback.
		album.findViewById(R.id.layout_manage).performClick();
		assertFalse(service.isPlaying());
		// Each row's status area toggles that row's selection, and one selected row makes the
		// delete bar visible.
		row(list, "山路弯弯").findViewById(R.id.layout_status).performClick();
		assertEquals(View.VISIBLE, album.findViewById(R.id.layout_delete).getVisibility());
		// Deleting the selected song leaves one row, and the server's musics array then holds only
		// song 5.
		album.findViewById(R.id.title_delete).performClick();
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
		assertEquals("[\"5\"]", user(0).getJSONArray("musics").toString());

		album.findViewById(R.id.layout_manage).performClick();
		// Select all changes its own label, and the delete that follows empties both the list and
		// the server array.
		album.findViewById(R.id.select_all).performClick();
		assertEquals("取消全选", ((TextView) album.findViewById(R.id.select_all)).getText().toString());
		album.findViewById(R.id.title_delete).performClick();
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 0));
		assertEquals(0, user(0).getJSONArray("musics").length());
	}

	@Test
	public void followedMusicianUnfollowedAfterConfirm() throws Exception {
		MainActivity main = myTab();
		signIn(main, R.id.layout_follow, "test", "123456");
		main.findViewById(R.id.layout_follow).performClick();
		A35_MyFollowActivity follow = next(main, A35_MyFollowActivity.class);
		ListView list = (ListView) follow.findViewById(R.id.list_follow);
		assertTrue(waitFor(() -> row(list, "陈默") != null));

		// Tapping a followed musician asks for confirmation; the negative button is the one that
		// unfollows, after which the server's follows array empties and the row disappears.
		tapRow(list, "陈默");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定不再关注此人？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(waitFor(() -> user(0).optJSONArray("follows").length() == 0));
		assertTrue(waitFor(() -> row(list, "陈默") == null));
	}

	@Test
	public void productListSearchesByKeywordAndLoadsMore() throws Exception {
		// Adds products 6 to 13, all sell offers by actor 103 of one kind and type, so the seeded
		// products only appear after loading more.
		JSONArray products = server.state().getJSONArray("products");
		for (int i = 6; i <= 13; i++)
			products.put(new JSONObject().put("product_id", String.valueOf(i)).put("actor_id", "103").put("is_buy_sell", 1)
					.put("product_kind", "作词").put("product_price", "100").put("product_type", "古风")
					.put("product_summary", "古风词作").put("product_desc", "古风词作第" + i + "首").put("product_img", "/img/p1.png"));
		MainActivity main = launch();
		main.findViewById(R.id.layout_tab_2).performClick();
		// The products tab loads in the background, so waitFor polls the whole window's text until
		// the last added product shows.
		assertTrue(waitFor(() -> texts(main.getWindow().getDecorView()).contains("古风词作第13首")));
		main.findViewById(R.id.layout_product_more).performClick();
		A20_ProductListActivity market = next(main, A20_ProductListActivity.class);
		ListView list = (ListView) market.findViewById(R.id.list_product);
		assertTrue(waitFor(() -> row(list, "古风词作第13首") != null));
		assertNull(row(list, "主题是城市夜晚，要有力量感。"));

		// The footer's load-more text is tapped through tapRow, which clicks the text view
		// directly when it has its own listener.
		tapRow(list, "查看更多");
		assertTrue(waitFor(() -> row(list, "主题是城市夜晚，要有力量感。") != null));
		assertNotNull(row(list, "副歌抓耳，适合女声演唱，可按需修改。"));

		// A keyword search replaces the rows with the single matching product.
		type(market, R.id.edit_keyword, "编曲");
		market.findViewById(R.id.layout_search).performClick();
		assertTrue(waitFor(() -> row(list, "古风词作第13首") == null));
		assertNotNull(row(list, "一周内交付，含两次修改。"));
		// The list's adapter is wrapped for header and footer views, so the wrapped adapter's
		// count is the real number of product rows.
		assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void myRequestsListedAndTheOwnerCancelsOne() throws Exception {
		MainActivity main = myTab();
		signIn(main, R.id.layout_my_product_list, "test", "123456");
		main.findViewById(R.id.layout_my_product_list).performClick();
		A30_MyProductListActivity mine = next(main, A30_MyProductListActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.list_product);
		// The first tab shows one of this user's requests.
		assertTrue(waitFor(() -> row(list, "副歌抓耳，适合女声演唱，可按需修改。") != null));
		assertEquals(1, list.getAdapter().getCount());

		// text_mybuy switches to the other kind of request, which also has one row for this user.
		mine.findViewById(R.id.text_mybuy).performClick();
		// The old rows are cleared at once, before the new reply arrives.
		assertNull(row(list, "副歌抓耳，适合女声演唱，可按需修改。"));
		assertTrue(waitFor(() -> row(list, "三首歌的混音和母带。") != null));
		assertEquals(1, list.getAdapter().getCount());

		tapRow(list, "三首歌的混音和母带。");
		A39_ViewProductActivity view = next(mine, A39_ViewProductActivity.class);
		TextView submit = (TextView) view.findViewById(R.id.button_submit);
		// Seen by its owner, the product page's submit button turns into the cancel action once
		// loaded; confirming removes product 5 from the server and closes the page.
		assertTrue(waitFor(() -> "撤销发布".equals(submit.getText().toString())));
		submit.performClick();
		tapText(ShadowDialog.getLatestDialog(), "确定");
		assertTrue(waitFor(view::isFinishing));
		assertNull(product("5"));

		// Going back to the list screen makes it reload, and it then shows no rows.
		back(mine, view);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 0));
	}

	@Test
	public void othersConsultTheOwnerByChatOrReportTheRequest() throws Exception {
		MainActivity main = myTab();
		signIn(main, R.id.layout_follow, "fan", "123456");
		main.findViewById(R.id.layout_tab_2).performClick();
		// Idling the main looper lets the tab switch finish before the product list is read.
		ShadowLooper.idleMainLooper();
		ListView products = (ListView) main.findViewById(R.id.list_betting);
		assertTrue(waitFor(() -> row(products, "副歌抓耳，适合女声演唱，可按需修改。") != null));
		tapRow(products, "副歌抓耳，适合女声演唱，可按需修改。");
		A39_ViewProductActivity view = next(main, A39_ViewProductActivity.class);
		View root = view.getWindow().getDecorView();
		// Title, price and kind appear only after the page's detail reply.
		assertTrue(waitFor(() -> texts(root).contains("原创流行曲小样一首")));
		assertTrue(texts(root).contains("800"));
		assertTrue(texts(root).contains("作曲"));
		// The chat button needs the JMessage login that follows sign-in; it then opens chat with
		// the owner's chat account.
		assertTrue(waitFor(() -> JMessageClient.getMyUserName() != null));

		view.findViewById(R.id.button_submit).performClick();
		ChatActivity chat = next(view, ChatActivity.class);
		assertEquals("与 zc101 聊天", chat.text.getText().toString());

		// The page's right title action opens the report flow, first a reason screen and then a
		// text screen.
		view.findViewById(R.id.layout_right).performClick();
		A11_ReportActivity reason = next(view, A11_ReportActivity.class);
		reason.findViewById(R.id.text_fraud).performClick();
		A11_Report2Activity report = next(reason, A11_Report2Activity.class);
		type(report, R.id.edit_report, "价格虚高");
		report.findViewById(R.id.btn_report).performClick();
		assertTrue(waitFor(report::isFinishing));
		// The saved report records coll_type 2, target product 1 and the typed text.
		JSONObject r = server.state().getJSONArray("reports").getJSONObject(0);
		assertEquals("2", r.getString("coll_type"));
		assertEquals("1", r.getString("target_id"));
		assertEquals("价格虚高", r.getString("report_contents"));
	}

	@Test
	public void musicianPostsASellRequestOnlyWithAPrice() throws Exception {
		MainActivity main = myTab();
		signIn(main, R.id.layout_delivery, "test", "123456");
		main.findViewById(R.id.layout_delivery).performClick();
		// The delivery row offers buy or sell in a dialog, and choosing sell titles the form to
		// match.
		tapText(ShadowDialog.getLatestDialog(), "我要卖");
		A39_RequestProductActivity req = next(main, A39_RequestProductActivity.class);
		assertEquals("售卖", ((TextView) req.findViewById(R.id.title)).getText().toString());
		req.findViewById(R.id.text_kind).performClick();
		pick(ShadowDialog.getLatestDialog(), "编曲");
		req.findViewById(R.id.text_type).performClick();
		pick(ShadowDialog.getLatestDialog(), "电子");
		type(req, R.id.edit_desc, "十年编曲经验");
		type(req, R.id.edit_summary, "承接流行编曲");
		// The picture comes from the local-gallery branch of the image dialog.
		req.findViewById(R.id.img_reqeust).performClick();
		tapId(ShadowDialog.getLatestDialog(), R.id.layout_local);
		pickImage(req);

		// With no price the form is refused by a toast and nothing is posted, so the server still
		// has its five seeded products.
		req.findViewById(R.id.button_submit).performClick();
		assertEquals("输入价格", ShadowToast.getTextOfLatestToast());
		assertEquals(5, server.state().getJSONArray("products").length());

		// With a price the form posts product 6 with every field as typed and an image path under
		// /upload/.
		type(req, R.id.edit_price, "900");
		req.findViewById(R.id.button_submit).performClick();
		assertTrue(waitFor(req::isFinishing));
		JSONObject p = product("6");
		assertEquals(1, p.getInt("is_buy_sell"));
		assertEquals("编曲", p.getString("product_kind"));
		assertEquals("电子", p.getString("product_type"));
		assertEquals("900", p.getString("product_price"));
		assertEquals("十年编曲经验", p.getString("product_desc"));
		assertEquals("承接流行编曲", p.getString("product_summary"));
		assertTrue(p.getString("product_img").startsWith("/upload/"));
	}

	// ---- helpers ----

	static JSONObject user(int i) {
		// The opt lookups return null instead of throwing when the array or the index is missing.
		return server.state().optJSONArray("users").optJSONObject(i);
	}

	static JSONObject product(String id) throws Exception {
		// Linear scan by product_id; it returns null when no product has the id, which is how a
		// deleted product is checked.
		JSONArray a = server.state().getJSONArray("products");
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getString("product_id").equals(id)) return a.getJSONObject(i);
		return null;
	}

	/** Lays the list's window out on a 480x800 screen, scrolled to each row in turn, and returns the row that shows the text. */
	static View row(ListView list, String text) {
		for (int p = 0; p < list.getCount(); p++) {
			// setSelection scrolls position p into view, and measuring and laying out the root
			// makes the list build children for that position before they are read.
			list.setSelection(p);
			View root = list.getRootView();
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			// Children are indexed from the first visible position; with rows 3 to 9 on screen,
			// row 5 is child 2.
			View child = list.getChildAt(p - list.getFirstVisiblePosition());
			// texts gathers the row's shown text as one string, so a substring of it also counts
			// as a match.
			if (child != null && texts(child).contains(text)) return child;
		}
		return null;
	}

	/** Taps the list row that shows the text (or the tappable text in it, as the list's footer), as a finger does. */
	static void tapRow(ListView list, String text) {
		View child = row(list, text);
		assertNotNull("no row " + text, child);
		// find looks inside the row for the view that shows the text.
		View label = find(child, text);
		int p = list.getPositionForView(child);
		// A text view with its own click listener, such as a load-more footer, is clicked
		// directly; any other row goes through performItemClick, as a tap on the row would.
		if (label != null && label.hasOnClickListeners())
			label.performClick();
		else
			list.performItemClick(child, p, list.getItemIdAtPosition(p));
		// Idling runs whatever the click posted to the main looper before the caller checks the
		// result.
		ShadowLooper.idleMainLooper();
	}

	/** Picks the item that shows the text in a list dialog. */
	static void pick(Dialog d, String text) {
		// List dialogs hold their items in the view with id listView.
		ListView list = (ListView) d.findViewById(R.id.listView);
		tapRow(list, text);
	}
}
