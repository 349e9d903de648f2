/*
 * Drives the app under Robolectric from the song page, album row menu and player menu. The test
 * hands DownloadService's started intents over by hand until a file in the cache directory and a
 * MUSIC_INFO row in state 6 exist. The local screen then lists, plays and deletes that download.
 * The settings tests reach A50_MoreActivity from the My tab and check the sleep timer, a stored
 * switch, cache clearing, the about screen and feedback. The downloads controller and startId
 * carry across runStartedServices calls within one test, so a single service instance receives
 * every start.
 */
package cn.rentefen.zhenchang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.rentefen.zhenchang.activity.A00_MusicPlayerActivity;
import cn.rentefen.zhenchang.activity.A08_ShareActivity;
import cn.rentefen.zhenchang.activity.A10_GedanActivity;
import cn.rentefen.zhenchang.activity.A11_CommentActivity;
import cn.rentefen.zhenchang.activity.A34_LocalActivity;
import cn.rentefen.zhenchang.activity.A50_MoreActivity;
import cn.rentefen.zhenchang.activity.A52_MoreFeedActivity;
import cn.rentefen.zhenchang.activity.A53_MoreTimeActivity;
import cn.rentefen.zhenchang.activity.A55_MoreSettingActivity;
import cn.rentefen.zhenchang.activity.A56_ArticleActivity;
import cn.rentefen.zhenchang.activity.A56_MoreAboutActivity;
import cn.rentefen.zhenchang.activity.MainActivity;
import cn.rentefen.zhenchang.api.data.MUSIC_INFO;
import cn.rentefen.zhenchang.api.model.LocalMusicModel;
import cn.rentefen.zhenchang.download.DownloadService;

import com.baidu.kirin.StatUpdateAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Downloads (song page, row and player menus → DownloadService → file and MUSIC_INFO row → "local" list →
 * play → delete) and the settings screens reached from the "My" tab.
 */
public class DownloadsAndSettingsTest extends AppTest {

	/**
	 * Built from the first DownloadService intent that is delivered and reused afterwards, so
	 * later intents reach the same instance through startCommand. JUnit makes a new test object
	 * per method, so each test begins with none.
	 */
	private ServiceController<DownloadService> downloads;
	/**
	 * Pre-incremented before each delivery, so the first start id is 1 and every later intent gets
	 * a new one.
	 */
	private int startId;

	/** A new process: LocalMusicModel's single instance belongs to the application of its time. */
	@Before
	public void newProcess() throws Exception {
		Field f = LocalMusicModel.class.getDeclaredField("instance");
		f.setAccessible(true);
		// The null receiver is accepted because the field is static; setting it to null makes the
		// next getInstance build a fresh model.
		f.set(null, null);
	}

	/** The song page's download: file and row, listed under "local", played from the file, deleted. */
	@Test
	public void songPageDownloadIsListedPlayedFromItsFileAndDeleted() {
		MainActivity main = launch();
		A11_CommentActivity page = songPage(main, "1");
		page.findViewById(R.id.layout_download).performClick();
		// The click only queues an intent, so runStartedServices runs inside the wait and delivers
		// whatever was started since the last try, until succList holds one row.
		assertTrue(waitFor(() -> { runStartedServices(); return MUSIC_INFO.succList().size() == 1; }));

		MUSIC_INFO row = MUSIC_INFO.getAll("1").get(0);
		assertEquals("晚风吹过", row.music_name);
		assertEquals(6, (int) row.downloadState);
		assertEquals("100%", row.percentage);
		File file = new File(row.localPath);
		assertTrue(file.length() > 0);
		// The download lands directly in getCacheDir(), the same directory the clear-cache test
		// empties.
		assertEquals(main.getCacheDir().getAbsolutePath(), file.getParent());

		openMyTab(main);
		main.findViewById(R.id.layout_local).performClick();
		A34_LocalActivity local = next(main, A34_LocalActivity.class);
		// Intents started while the local screen opened are delivered, then the main looper
		// advances 200 ms of virtual time so posted work runs before row 0 is read.
		runStartedServices();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		ListView list = local.findViewById(R.id.list_music);
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("晚风吹过"));

		// The item click receives a freshly inflated view for position 0, and the id argument 0 is
		// passed unchanged.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(waitFor(service::isPlaying));
		// isCacheDone being true at once, with localPath equal to the file's path, shows the
		// player was given the downloaded copy.
		assertTrue(service.isCacheDone());
		assertEquals(file.getAbsolutePath(), service.getTrackToPlay().music_info.localPath);

		// Manage mode must be on before select_all and title_delete respond.
		local.findViewById(R.id.layout_manage).performClick();
		local.findViewById(R.id.select_all).performClick();
		local.findViewById(R.id.title_delete).performClick();
		// Started intents are delivered and the looper advanced again after the delete, so posted
		// work has run before the file, the row and the list count are checked.
		runStartedServices();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(file.exists());
		assertTrue(MUSIC_INFO.getAll("1").isEmpty());
		assertEquals(0, list.getAdapter().getCount());
	}

	/** A kept record of the song under a former name is not saved over again while the file comes in. */
	@Test
	public void noSecondRecordWhileTheSongDownloads() {
		// A row with the same music_id, an older name and state 3 exists before the app starts.
		// The loop below checks that getAll("1") never holds more than this one row until some row
		// reaches state 6.
		MUSIC_INFO kept = new MUSIC_INFO();
		kept.music_id = "1";
		kept.music_name = "晚风";
		kept.downloadState = 3;
		kept.save();

		MainActivity main = launch();
		songPage(main, "1").findViewById(R.id.layout_download).performClick();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The loop is bounded by ten seconds of real time and delivers started intents on each
		// pass. When the looper has nothing due, it sleeps 10 ms and moves the clock 50 ms past
		// uptime so delayed tasks can fall due.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			runStartedServices();
			if (looper.isIdle()) {
				sleep(10);
				SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 50);
				continue;
			}
			// Exactly one task runs per pass, so the row count is checked after every step of the
			// download and not only at the end.
			looper.runOneTask();
			List<MUSIC_INFO> rows = MUSIC_INFO.getAll("1");
			// The test returns as soon as a state-6 row exists, before counting; until then
			// exactly one row must be present.
			if (rows.stream().anyMatch(r -> r.downloadState == 6)) return;
			assertEquals(1, rows.size());
		}
		fail("the download did not finish");
	}

	/** The album row menu and the player menu queue the song they belong to. */
	@Test
	public void rowMenuAndPlayerMenuQueueTheirSong() throws Exception {
		MainActivity main = launch();
		// Album 1 is opened directly with an album_id extra, without going through the album tab.
		Intent i = new Intent(main, A10_GedanActivity.class).putExtra("album_id", "1");
		A10_GedanActivity album = Robolectric.buildActivity(A10_GedanActivity.class, i).setup().get();
		ListView list = album.findViewById(R.id.list_music);
		// More than three entries must be present before row 1 is read; this count comes from the
		// outer adapter, which may include headers and footers.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3));
		// getView on the wrapped adapter skips headers, so index 1 is the album's second song,
		// which must be 海边的信 with music_id 2.
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(1, null, list);
		assertTrue(texts(row).contains("海边的信"));
		row.findViewById(R.id.layout_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_download).performClick();
		// queued() waits for the next started intent with servicetype 99 and returns its song id,
		// here the row's song.
		assertEquals("2", queued());

		album.findViewById(R.id.album_play_all).performClick();
		A00_MusicPlayerActivity player = next(album, A00_MusicPlayerActivity.class);
		player.findViewById(R.id.player_goto_list_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_download).performClick();
		// The player dialog's download entry queues song 1.
		assertEquals("1", queued());

		// A copy of the first intent with album_id 2 opens a second album. After play all and
		// next, the current track has is_down 0, and the dialog's download entry must then not be
		// visible.
		A10_GedanActivity second = Robolectric.buildActivity(A10_GedanActivity.class, new Intent(i).putExtra("album_id", "2")).setup().get();
		ListView songs = second.findViewById(R.id.list_music);
		assertTrue(waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() > 3));
		second.findViewById(R.id.album_play_all).performClick();
		next(second, A00_MusicPlayerActivity.class).findViewById(R.id.player_goto_list_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.next).performClick();
		assertEquals(0, service.getTrackToPlay().music_info.is_down);
		assertNotEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.layout_download).getVisibility());
	}

	/** Sleep timer: the choice is stored, shown again without restarting its countdown, and pauses the player. */
	@Test
	public void sleepTimerKeepsItsStartAndPausesThePlayerWhenItRunsOut() throws Exception {
		MainActivity main = launch();
		playAlbum(main);
		A50_MoreActivity more = settings(main);
		more.findViewById(R.id.layout_time).performClick();
		// Choosing layout_10 stores 10 as the close time and a stamp of the moment of choice, read
		// back with getCloseTimeV.
		next(more, A53_MoreTimeActivity.class).findViewById(R.id.layout_10).performClick();
		assertEquals(10, AppUtils.getCloseTime(main));
		long chosen = AppUtils.getCloseTimeV(main);
		// The 5 ms pause means any restart of the countdown on reopening would write a different
		// stamp, which the equality check below would catch.
		Thread.sleep(5);

		more.findViewById(R.id.layout_time).performClick();
		A53_MoreTimeActivity again = next(more, A53_MoreTimeActivity.class);
		// Child 1 of each option row is its mark: visible on the stored 10-minute option and
		// invisible on layout_0.
		assertEquals(View.VISIBLE, ((ViewGroup) again.findViewById(R.id.layout_10)).getChildAt(1).getVisibility());
		assertEquals(View.INVISIBLE, ((ViewGroup) again.findViewById(R.id.layout_0)).getChildAt(1).getVisibility());
		assertEquals(chosen, AppUtils.getCloseTimeV(main));

		// Backdating the stamp by 10 * 60000 ms, which is 600000 ms, makes the ten minutes already
		// over. One idle second of the main looper is then enough for the player to pause and the
		// stored choice to reset to 0.
		AppUtils.setCloseTimeV(main, chosen - 10 * 60000); // chosen ten minutes ago
		assertTrue(service.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(service.isPlaying());
		assertEquals(0, AppUtils.getCloseTime(main));
	}

	/** The switch is stored; clearing the cache drops queued downloads, the player's queue and the cached files. */
	@Test
	public void settingSwitchAndClearCache() throws Exception {
		// A row for song 2 in state 3 is saved before launch, so the clear-cache step has a
		// pending download record to remove.
		MUSIC_INFO queued = new MUSIC_INFO();
		queued.music_id = "2";
		queued.music_name = "海边的信";
		queued.downloadState = 3;
		queued.save();
		MainActivity main = launch();
		playAlbum(main);
		openMyTab(main);
		main.findViewById(R.id.layout_local).performClick();
		// The local screen is built from the intent MainActivity started, through an
		// ActivityController so the test can pause, stop and destroy it.
		ActivityController<A34_LocalActivity> local = Robolectric.buildActivity(A34_LocalActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		local.get().findViewById(R.id.layout_manage).performClick();
		local.get().findViewById(R.id.layout_play_all).performClick();
		// The screen is destroyed before its started intents are delivered.
		local.pause().stop().destroy();
		runStartedServices();
		// After delivery the application holds one download item; clearing must empty this list
		// again.
		assertEquals(1, ((ZhenchangApp) main.getApplication()).getDownloadItems().size());
		// 200 ms of looper time after destroy must not put an adapter on the destroyed screen's
		// list, showing nothing keeps updating it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertNull("no polling after the screen is gone", ((ListView) local.get().findViewById(R.id.list_music)).getAdapter());
		// A file the test creates itself checks that clearing removes everything in the cache
		// directory.
		File cached = new File(main.getCacheDir(), "cached.dat");
		assertTrue(cached.createNewFile());

		A50_MoreActivity more = settings(main);
		more.findViewById(R.id.layout_qualityChange).performClick();
		A55_MoreSettingActivity setting = next(more, A55_MoreSettingActivity.class);
		setting.findViewById(R.id.sb_bianxia).performClick();
		assertTrue(AppUtils.getBianxia(main));

		// layout_buffer starts the clearing. 10 ms of looper time and one round of service
		// delivery let it finish before the record, the download items, the player's track and
		// playback, and the extra file are checked.
		setting.findViewById(R.id.layout_buffer).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		runStartedServices();
		assertTrue(MUSIC_INFO.getAll("2").isEmpty());
		assertTrue(((ZhenchangApp) main.getApplication()).getDownloadItems().isEmpty());
		assertNull(service.getTrackToPlay());
		assertFalse(service.isPlaying());
		assertFalse(cached.exists());
	}

	/** About: version, update check (up to date), share the app, the agreement, and the feedback row. */
	@Test
	public void aboutScreen() throws Exception {
		signInAs("test");
		MainActivity main = launch();
		A50_MoreActivity more = settings(main);
		more.findViewById(R.id.layout_about).performClick();
		A56_MoreAboutActivity about = next(more, A56_MoreAboutActivity.class);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.text_version)).getText().toString());

		// checkCount is a static counter, so its value before the click is kept and only the check
		// this click adds is counted.
		int checks = StatUpdateAgent.checkCount;
		about.findViewById(R.id.layout_version).performClick();
		// Idling the looper runs the posted result, so the dialog exists before its message is
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals(checks + 1, StatUpdateAgent.checkCount);
		assertEquals("您已经是最新版本", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_message)).getText().toString());

		about.findViewById(R.id.layout_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_weixin).performClick();
		// share is also the assertion message, so a failing check prints the text that was found.
		String share = texts(next(about, A08_ShareActivity.class).getWindow().getDecorView());
		assertTrue(share, share.contains("分享到微信") && share.contains("一起来听好音乐"));

		about.findViewById(R.id.layout_xieyi).performClick();
		A56_ArticleActivity article = next(about, A56_ArticleActivity.class);
		ShadowWebView web = shadowOf((WebView) article.findViewById(R.id.web_content));
		// The agreement arrives through loadDataWithBaseURL, which ShadowWebView records; the test
		// waits for that call before reading its data.
		assertTrue(waitFor(() -> web.getLastLoadDataWithBaseURL() != null));
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("服务协议"));

		about.findViewById(R.id.layout_feed).performClick();
		next(about, A52_MoreFeedActivity.class);
	}

	/** Feedback: a short text is refused; a longer one goes to the feedback service and the screen closes. */
	@Test
	public void feedbackIsSentAndTheScreenCloses() {
		signInAs("test");
		MainActivity main = launch();
		A50_MoreActivity more = settings(main);
		more.findViewById(R.id.layout_fankui).performClick();
		A52_MoreFeedActivity feed = next(more, A52_MoreFeedActivity.class);
		EditText text = feed.findViewById(R.id.edit_content);
		// Conversation.received is static and outlives a single test, so the earlier size is kept
		// and only this test's sends are counted.
		int sent = Conversation.received.size();

		text.setText("太短了");
		// With the short text the send button only shows a toast, and the received list stays at
		// its earlier size.
		feed.findViewById(R.id.layout_right).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("您的意见太短~", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, Conversation.received.size());

		text.setText("希望能加上歌词下载功能");
		feed.findViewById(R.id.layout_right).performClick();
		ShadowLooper.idleMainLooper();
		// The new entry is read at index sent, the first position after the earlier entries.
		assertEquals("希望能加上歌词下载功能", Conversation.received.get(sent).content);
		assertTrue(feed.isFinishing());
		// A new FeedbackAgent reads back userName test from the contact, showing the signed-in
		// user's name was stored with the feedback.
		assertEquals("test", new FeedbackAgent(feed).getUserInfo().getContact().get("userName"));
	}

	// ---- helpers ----

	/** The settings screen from the "My" tab. */
	private static A50_MoreActivity settings(MainActivity main) {
		openMyTab(main);
		main.findViewById(R.id.layout_setting).performClick();
		return next(main, A50_MoreActivity.class);
	}

	/** Album 1 played with its "play all" button. */
	private A10_GedanActivity playAlbum(MainActivity main) {
		Intent i = new Intent(main, A10_GedanActivity.class).putExtra("album_id", "1");
		A10_GedanActivity album = Robolectric.buildActivity(A10_GedanActivity.class, i).setup().get();
		ListView list = album.findViewById(R.id.list_music);
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3));
		album.findViewById(R.id.album_play_all).performClick();
		// Returns only once the service reports playing, so callers can rely on an active player.
		assertTrue(waitFor(service::isPlaying));
		return album;
	}

	/** The song of the next download handed to DownloadService. */
	private static String queued() throws Exception {
		// A one-element array lets the lambda keep the intent it finds, since a captured local
		// must be effectively final.
		Intent[] got = new Intent[1];
		assertTrue(waitFor(() -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			// Each poll takes one intent off the queue; intents with another servicetype are
			// dropped, and the first with 99 is kept.
			if (i != null && i.getIntExtra("servicetype", -1) == 99) got[0] = i;
			return got[0] != null;
		}));
		// downloadurl holds JSON text rather than a URL, and its music_id names the queued song.
		return new JSONObject(got[0].getStringExtra("downloadurl")).getString("music_id");
	}

	/** The song page as a song row opens it. */
	private static A11_CommentActivity songPage(MainActivity main, String musicId) {
		Intent i = new Intent(main, A11_CommentActivity.class).putExtra("music_id", musicId);
		A11_CommentActivity page = Robolectric.buildActivity(A11_CommentActivity.class, i).setup().get();
		// The wait always looks for 晚风吹过 whatever musicId is given, so this helper fits only song
		// 1.
		assertTrue(waitFor(() -> texts(page.getWindow().getDecorView()).contains("晚风吹过")));
		return page;
	}

	/** Delivers the intents the app started to DownloadService, one service instance as Android keeps it. */
	private void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent i;
		// Every started intent is taken off the queue; those without a component or meant for
		// another service are discarded.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (i.getComponent() == null || !DownloadService.class.getName().equals(i.getComponent().getClassName())) continue;
			// The controller is created and its onCreate run only once. Each intent then gets its
			// own startCommand call with flags 0 and a new start id.
			if (downloads == null) downloads = Robolectric.buildService(DownloadService.class, i).create();
			downloads.withIntent(i).startCommand(0, ++startId);
		}
	}

	private static void sleep(long ms) {
		// Interruption is rethrown unchecked so callers need no throws clause.
		try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
	}
}
