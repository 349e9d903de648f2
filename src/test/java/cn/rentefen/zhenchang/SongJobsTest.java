/*
 * Drives the app's album, song, report and player screens through Robolectric: each test taps
 * views and dialogs, then checks both what the screens and the playback service show and what the
 * test server's state has recorded. The static helpers at the top read server records by id, send
 * touches to seek bars and dialogs, and advance either the main looper or the wall clock so that
 * asynchronous replies land before the assertions run. Each test follows one chain of started
 * activities and checks the intents passed between them. Server counters such as download_cnt are
 * read just before an action, and the test then waits for them to grow by exactly one, so no test
 * relies on the catalogue's starting numbers.
 */
package cn.rentefen.zhenchang;

import static cn.rentefen.zhenchang.BrowseJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.rentefen.zhenchang.activity.*;
import cn.rentefen.zhenchang.player.PlayerCenterPageView;
import cn.rentefen.zhenchang.player.PlayerLeftPageView;
import cn.rentefen.zhenchang.player.PlayerRightPageView;
import cn.rentefen.zhenchang.player.lyric.LrcView;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Playlist pages, song pages, reports and the player, reached from the home tab. */
public class SongJobsTest extends AppTest {

	/**
	 * Scans the server's musics array for the record whose music_id string equals id. It returns
	 * null when no record matches, so a caller that chains getInt on the result fails with a
	 * NullPointerException for an unknown id.
	 */
	static JSONObject music(String id) {
		JSONArray all = server.state().optJSONArray("musics");
		for (int i = 0; i < all.length(); i++)
			if (all.optJSONObject(i).optString("music_id").equals(id)) return all.optJSONObject(i);
		return null;
	}

	static String toast() {
		// Returns only the newest toast's text, so an assertion made right after an action ignores
		// messages shown earlier in the test.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Home's ranking tile for the most played album, 夏日晚风. */
	static A10_GedanActivity summerAlbum(MainActivity a) {
		click(find(a, R.id.album_paihang1).findViewById(R.id.layout_frame));
		A10_GedanActivity album = next(a, A10_GedanActivity.class);
		// The album screen shows "(4首)" only once its song list has arrived, so callers can tap
		// rows as soon as this returns.
		assertTrue(waitFor(() -> shown(album).contains("(4首)")));
		return album;
	}

	/** A tap outside the dialog shown last. */
	static void tapOutside() {
		long t = SystemClock.uptimeMillis();
		// Both the down time and the event time are the current uptime, and (-5, -5) lies off the
		// dialog. The looper is then idled so that any work the touch posts to the main thread
		// runs before the caller goes on.
		ShadowDialog.getLatestDialog().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, -5, -5, 0));
		ShadowLooper.idleMainLooper();
	}

	/** The player's page of that type. */
	static <T extends View> T page(Activity player, Class<T> type) {
		ViewGroup pager = (ViewGroup) find(player, R.id.player_viewpager);
		// Only the pager's direct children are searched, and the first one of the type wins. A
		// missing page fails the test with a message naming the type, so callers never receive
		// null.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (type.isInstance(pager.getChildAt(i))) return type.cast(pager.getChildAt(i));
		throw new AssertionError("no " + type.getSimpleName());
	}

	static String playing(Activity player) {
		// Reads the title from the screen rather than from the service, so these checks also cover
		// the player's own display.
		return ((TextView) find(player, R.id.player_songname_textview)).getText().toString();
	}

	String modes() {
		// Joins the repeat and shuffle modes into one string, so repeat 1 with shuffle 0 gives
		// "10". The mode-cycle test compares these pairs.
		return service.getRepeatMode() + "" + service.getShuffleMode();
	}

	/** A finger drags the seek bar to the given share of its width. */
	static void drag(SeekBar bar, float share) {
		long t = SystemClock.uptimeMillis();
		// x counts from the left padding across the track only. For a bar 200 wide with 10 of
		// padding on each side, a share of 0.5 gives 10 + 0.5 * 180 = 100.
		float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		// Down and up fall at the same point with the same timestamps, centred vertically, and no
		// move events are sent between them.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Lets a second pass for replies that may come. */
	static void settle() {
		long t = System.currentTimeMillis() + 1000;
		// The condition depends only on the wall clock, so this always waits a full second. The
		// boolean waitFor returns is ignored because it carries no meaning here.
		waitFor(() -> System.currentTimeMillis() > t);
	}

	static void later(long ms) {
		// Advances the main looper's clock by ms and runs everything that falls due in that span.
		// The tests call it between choosing share in a menu and tapping a share target.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void playlistPlayAllShareRowAndRowMenu() throws Exception {
		signIn();
		MainActivity a = home();
		// Signed in first, so the row menu's download and add-to-album actions below act for user
		// 1.
		A10_GedanActivity album = summerAlbum(a);
		assertTrue(shown(album).contains("夏日晚风"));
		click(find(album, R.id.album_play_all));
		next(album, A00_MusicPlayerActivity.class);
		// Play all queues from the album's first song, 晚风吹过.
		assertEquals("晚风吹过", service.getTrackToPlay().music_info.music_name);

		click(find(album, R.id.layout_share));
		inDialog(R.id.layout_qq);
		// Sharing the whole album passes the album name, not a song name, as shareTitle.
		assertEquals("夏日晚风", next(album, A08_ShareActivity.class).getIntent().getStringExtra("shareTitle"));

		AbsListView list = (AbsListView) find(album, R.id.list_music);
		tapRow(list, 2);
		Intent song = next(album, A11_CommentActivity.class).getIntent();
		// The row passed as 2 opens music_id "2" with music_index 1, so this list's row number and
		// the song's queue index differ by one.
		assertEquals("2", song.getStringExtra("music_id"));
		assertEquals(1, song.getIntExtra("music_index", -1));

		// Read before the menu opens, so the wait below checks a rise of exactly one rather than a
		// fixed value.
		int downloads = music("3").getInt("download_cnt");
		click(row(list, 3).findViewById(R.id.layout_more));
		inDialog(R.id.next);
		// The menu's next and prev act on the service's current track, not on the row's song: from
		// 晚风吹过 they move to 海边的信 and then back.
		assertEquals("海边的信", service.getTrackToPlay().music_info.music_name);
		inDialog(R.id.prev);
		assertEquals("晚风吹过", service.getTrackToPlay().music_info.music_name);
		inDialog(R.id.layout_download);
		// The download toast and the counter both name the row's own song, 夏天的尾巴 (music 3), not
		// the track that is playing.
		assertEquals("夏天的尾巴：加入下载", toast());
		assertTrue(waitFor(() -> music("3").optInt("download_cnt") == downloads + 1));
		// The menu is opened again before each further action, so add-to-album and share each
		// start from a fresh menu on row 3.
		click(row(list, 3).findViewById(R.id.layout_more));
		inDialog(R.id.layout_addalbum);
		assertTrue(waitFor(() -> holds("1", "musics", "3")));
		click(row(list, 3).findViewById(R.id.layout_more));
		inDialog(R.id.layout_share);
		// The share choice needs this looper advance before its target, layout_wx, can be tapped.
		later(200);
		inDialog(R.id.layout_wx);
		assertEquals("夏天的尾巴", next(album, A08_ShareActivity.class).getIntent().getStringExtra("shareTitle"));

		server.stop(); // another playlist whose songs never arrive: play all keeps the queue
		// The copied intent keeps the first album screen's other extras and swaps only album_id,
		// building the second screen directly through Robolectric rather than by navigation.
		A10_GedanActivity unloaded = Robolectric.buildActivity(A10_GedanActivity.class, new Intent(album.getIntent()).putExtra("album_id", "2")).setup().get();
		click(find(unloaded, R.id.album_play_all));
		assertEquals("晚风吹过", service.getTrackToPlay().music_info.music_name);
	}

	/** The album's favourite and download-all buttons. */
	@Test
	public void playlistFavouriteAndDownloadAll() throws Exception {
		signIn();
		MainActivity a = home();
		click(find(a, R.id.linear_gedan2));
		A10_GedanActivity album = next(a, A10_GedanActivity.class);
		assertTrue(waitFor(() -> shown(album).contains("老槐树")));
		// The first tap selects img_shoucang, puts album 3 under user 1's albums and shows 收藏成功.
		// The second tap clears both the selection and the entry.
		click(find(album, R.id.layout_shoucang));
		assertTrue(waitFor(() -> find(album, R.id.img_shoucang).isSelected()));
		assertTrue(holds("1", "albums", "3"));
		assertEquals("收藏成功", toast());
		click(find(album, R.id.layout_shoucang));
		assertTrue(waitFor(() -> !find(album, R.id.img_shoucang).isSelected()));
		assertFalse(holds("1", "albums", "3"));

		int downloads = music("10").getInt("download_cnt");
		click(find(album, R.id.text_down_all));
		// Download-all asks for confirmation first, and 确定 is found by its text in the latest
		// dialog's decor view.
		click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
		// The toast counts the album's three songs, and song 10's download_cnt, read beforehand,
		// must rise by one.
		assertEquals("3首歌加入下载", toast());
		assertTrue(waitFor(() -> music("10").optInt("download_cnt") == downloads + 1));
	}

	@Test
	public void songPageCommentsLikeCollectFollowDownloadSharePlay() throws Exception {
		// No signIn here, so the first write tap below meets a signed-out state.
		MainActivity a = home();
		A10_GedanActivity album = summerAlbum(a);
		tapRow((AbsListView) find(album, R.id.list_music), 1);
		A11_CommentActivity song = next(album, A11_CommentActivity.class);
		// 单曲循环中 and a count of two comments show that the song page has loaded before anything is
		// tapped.
		assertTrue(waitFor(() -> shown(song).contains("单曲循环中") && shown(song).contains("评论(2)")));

		click(find(song, R.id.button_write));
		// Writing while signed out starts A31_SigninActivity, and signing in happens on that
		// activity.
		signIn(next(song, A31_SigninActivity.class));
		int toasts = ShadowToast.shownToastCount();
		click(find(song, R.id.button_write));
		settle();
		// A write tap with an empty comment box must show no toast at all. The count taken before
		// it is compared after a one-second settle, which gives a late reply time to appear.
		assertEquals(toasts, ShadowToast.shownToastCount());
		type(song, R.id.edit_comment, "副歌很好听");
		click(find(song, R.id.button_write));
		// The new text and a count of three confirm that the comment was sent and the page
		// reloaded.
		assertTrue(waitFor(() -> shown(song).contains("副歌很好听") && shown(song).contains("评论(3)")));

		int likes = music("1").getInt("favorite_cnt");
		click(find(song, R.id.layout_recommend));
		assertTrue(waitFor(() -> "点赞成功".equals(toast())));
		// Liking through layout_recommend raises music 1's favorite_cnt by one on the server. The
		// check runs only after the toast, so the count has already changed.
		assertEquals(likes + 1, music("1").getInt("favorite_cnt"));
		click(find(song, R.id.layout_collection));
		assertTrue(waitFor(() -> find(song, R.id.img_collection).isSelected()));
		assertTrue(holds("1", "musics", "1"));
		click(find(song, R.id.button_follow));
		// Following hides button_follow and adds actor 101 to user 1's follows.
		assertTrue(waitFor(() -> find(song, R.id.button_follow).getVisibility() == View.GONE));
		assertTrue(holds("1", "follows", "101"));

		click(find(song, R.id.layout_download));
		assertEquals("晚风吹过：加入下载", toast());
		click(find(song, R.id.layout_share));
		inDialog(R.id.layout_xinlang);
		assertEquals("晚风吹过", next(song, A08_ShareActivity.class).getIntent().getStringExtra("shareTitle"));
		click(find(song, R.id.img_background));
		next(song, A00_MusicPlayerActivity.class);
		assertEquals("晚风吹过", service.getTrackToPlay().music_info.music_name);
		// Tapping the background image opens the player on this song with the album's whole list
		// of four queued.
		assertEquals(4, service.getOnlinePlayList().size());
	}

	@Test
	public void reportReasonTextAndPhotoFromSongPage() throws Exception {
		signIn();
		MainActivity a = home();
		A10_GedanActivity album = summerAlbum(a);
		tapRow((AbsListView) find(album, R.id.list_music), 2);
		A11_CommentActivity song = next(album, A11_CommentActivity.class);
		// Row 2 opens a song with no comments, so the report starts from an unreported song.
		assertTrue(waitFor(() -> shown(song).contains("评论(0)")));
		click(find(song, R.id.layout_report));
		A11_ReportActivity reason = next(song, A11_ReportActivity.class);
		click(find(reason, R.id.text_fraud));
		A11_Report2Activity detail = next(reason, A11_Report2Activity.class);
		type(detail, R.id.edit_report, "歌词抄袭");
		click(find(detail, R.id.img_add_photo_report));
		inDialog(R.id.layout_local);
		ShadowActivity shadow = shadowOf(detail);
		// The first activity started for a result gets a content URI back, and the next one a
		// 32x32 bitmap under "data". Each is answered with RESULT_OK in the order the detail
		// screen starts them.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)));
		// The image area becomes visible only after the bitmap has been delivered.
		assertEquals(View.VISIBLE, find(detail, R.id.layout_img_report).getVisibility());
		click(find(detail, R.id.btn_report));
		assertTrue(waitFor(detail::isFinishing));
		JSONArray reports = server.state().getJSONArray("reports");
		JSONObject report = reports.getJSONObject(reports.length() - 1);
		// The newest report's fields are joined with spaces and compared at once: report_type 3,
		// coll_type 0, target_id 2, the typed text and one uploaded image.
		assertEquals("3 0 2 歌词抄袭 1", report.getString("report_type") + " " + report.getString("coll_type") + " "
				+ report.getString("target_id") + " " + report.getString("report_contents") + " " + report.getJSONArray("images").length());

		returnTo(reason, detail);
		// Once detail returns to it, the reason screen finishes as well.
		assertTrue(reason.isFinishing());
		returnTo(song, reason);
		settle();
		click(find(song, R.id.layout_report));
		// After the settle lets the reload arrive, a second report tap on the song page shows the
		// reported_music string.
		assertEquals(song.getString(R.string.reported_music), toast());
	}

	@Test
	public void playerControlsPagesCollectDownloadAddAndShare() throws Exception {
		// No signIn, so the favourite button later opens the sign-in screen first.
		MainActivity a = home();
		// The play button on the first playlist tile starts playback, and layout_play_state then
		// opens the player.
		click(find(a, R.id.linear_gedan1).findViewById(R.id.img_play));
		click(find(a, R.id.layout_play_state));
		A00_MusicPlayerActivity p = next(a, A00_MusicPlayerActivity.class);
		assertTrue(waitFor(service::isPlaying));
		assertEquals("午夜代码", playing(p));
		click(find(p, R.id.player_play_pause_btn));
		// Pause and resume are checked straight after the tap, without waiting, so the service
		// must change state synchronously.
		assertFalse(service.isPlaying());
		click(find(p, R.id.player_play_pause_btn));
		assertTrue(service.isPlaying());
		click(find(p, R.id.player_next_btn));
		assertEquals("电波", playing(p));
		click(find(p, R.id.player_pre_btn));
		assertEquals("午夜代码", playing(p));
		// Playback must have resumed before the seek bar is dragged.
		assertTrue(waitFor(service::isPlaying));
		drag((SeekBar) find(p, R.id.player_seekbar), 0.5f);
		assertTrue(service.position() >= 3500);

		String start = modes(), seen = "";
		for (int i = 0; i < 3; i++) {
			click(find(p, R.id.player_mode_btn));
			seen += modes() + " ";
		}
		assertEquals(start, modes());
		// Three taps must return to the starting pair, passing through 00, 10 and 11. seen
		// collects each pair followed by a space, for example "10 11 00 ".
		assertTrue(seen.contains("00") && seen.contains("10") && seen.contains("11"));

		AbsListView queue = (AbsListView) page(p, PlayerLeftPageView.class).findViewById(R.id.lrc_pager_list);
		// Row 2's frame in the queue page plays 像素星空 immediately.
		click(row(queue, 2).findViewById(R.id.layout_frame));
		assertEquals("像素星空", playing(p));
		LrcView lyric = (LrcView) page(p, PlayerRightPageView.class).findViewById(R.id.player_page_right_lyricView);
		// Lyrics load asynchronously. The null and size checks run before get(1), so a list that
		// is missing or short keeps the wait going instead of throwing.
		assertTrue(waitFor(() -> lyric.getLrc() != null && lyric.getLrc().size() > 2 && lyric.getLrc().get(1).content.equals("一格一格的星星")));

		View fav = page(p, PlayerCenterPageView.class).findViewById(R.id.player_fav_btn);
		click(fav);
		A31_SigninActivity signin = next(p, A31_SigninActivity.class);
		signIn(signin);
		// After signing in, the test returns to the player, and a second tap on the same fav view
		// selects it and stores song 13 for user 1.
		returnTo(p, signin);
		click(fav);
		assertTrue(waitFor(() -> fav.isSelected()));
		assertTrue(holds("1", "musics", "13"));

		// Moving back to 电波 (music 12) before reading its download_cnt makes the coloring button's
		// download count for that song.
		click(find(p, R.id.player_pre_btn));
		int downloads = music("12").getInt("download_cnt");
		click(find(p, R.id.player_coloring_btn));
		assertEquals("电波：加入下载", toast());
		assertTrue(waitFor(() -> music("12").optInt("download_cnt") == downloads + 1));
		click(find(p, R.id.player_goto_list_btn));
		inDialog(R.id.layout_addalbum);
		assertTrue(waitFor(() -> holds("1", "musics", "12")));
		click(find(p, R.id.player_goto_list_btn));
		inDialog(R.id.layout_share);
		// The share choice in the list menu also needs a looper advance before its target can be
		// tapped.
		later(100);
		inDialog(R.id.layout_qqs);
		assertEquals("电波", next(p, A08_ShareActivity.class).getIntent().getStringExtra("shareTitle"));
	}

	/** A row menu or share dialog closed by a tap outside must not act on its old row. */
	@Test
	public void dialogClosedOutsideActsOnTheNextRow() {
		MainActivity a = home();
		click(find(a, R.id.linear_gedan3));
		A10_GedanActivity album = next(a, A10_GedanActivity.class);
		assertTrue(waitFor(() -> shown(album).contains("天台")));
		AbsListView list = (AbsListView) find(album, R.id.list_music);
		click(row(list, 1).findViewById(R.id.layout_more));
		// The menu opened on row 1 is closed by an outside tap, so the download taken from row 3's
		// menu must name row 3's song, 天台.
		tapOutside();
		click(row(list, 3).findViewById(R.id.layout_more));
		inDialog(R.id.layout_download);
		assertEquals("天台：加入下载", toast());

		click(row(list, 1).findViewById(R.id.layout_more));
		inDialog(R.id.layout_share);
		later(200);
		// The same holds when the share dialog, rather than the row menu, is closed from outside:
		// the later share must carry row 3's title.
		tapOutside();
		click(row(list, 3).findViewById(R.id.layout_more));
		inDialog(R.id.layout_share);
		later(200);
		inDialog(R.id.layout_weixin);
		assertEquals("天台", next(album, A08_ShareActivity.class).getIntent().getStringExtra("shareTitle"));

		click(find(album, R.id.album_play_all));
		A00_MusicPlayerActivity p = next(album, A00_MusicPlayerActivity.class);
		click(find(p, R.id.player_goto_list_btn));
		// The list menu for the first track shows its download entry.
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.layout_download).getVisibility());
		tapOutside();
		click(find(p, R.id.player_next_btn));
		click(find(p, R.id.player_goto_list_btn));
		// After that menu is closed from outside and the player moves to the next track, the new
		// menu hides download, so it reflects the current track and not the old one.
		assertEquals(View.INVISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.layout_download).getVisibility());
	}
}
