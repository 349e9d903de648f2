package cn.rentefen.zhenchang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cn.rentefen.zhenchang.activity.A11_CommentActivity;
import cn.rentefen.zhenchang.activity.A34_LocalActivity;
import cn.rentefen.zhenchang.activity.MainActivity;
import cn.rentefen.zhenchang.api.data.MUSIC_INFO;
import cn.rentefen.zhenchang.api.model.LocalMusicModel;
import cn.rentefen.zhenchang.download.DownloadService;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** Downloads: song page → DownloadService → file and MUSIC_INFO row → "local" list → play → delete. */
public class DownloadJobsTest extends AppTest {

	private ServiceController<DownloadService> downloads;
	private int startId;

	/** A new process: LocalMusicModel's single instance belongs to the application of its time. */
	@Before
	public void newProcess() throws Exception {
		Field f = LocalMusicModel.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void songPageDownloadIsListedPlayedFromItsFileAndDeleted() {
		MainActivity main = launch();
		A11_CommentActivity page = songPage(main, "1");
		page.findViewById(R.id.layout_download).performClick();
		assertTrue(waitFor(() -> { runStartedServices(); return MUSIC_INFO.succList().size() == 1; }));

		MUSIC_INFO row = MUSIC_INFO.getAll("1").get(0);
		assertEquals("晚风吹过", row.music_name);
		assertEquals(6, (int) row.downloadState);
		assertEquals("100%", row.percentage);
		File file = new File(row.localPath);
		assertTrue(file.length() > 0);
		assertEquals(main.getCacheDir().getAbsolutePath(), file.getParent());

		main.findViewById(R.id.layout_tab_3).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.layout_local).performClick();
		A34_LocalActivity local = next(main, A34_LocalActivity.class);
		runStartedServices();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		ListView list = local.findViewById(R.id.list_music);
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("晚风吹过"));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(waitFor(service::isPlaying));
		assertTrue(service.isCacheDone());
		assertEquals(file.getAbsolutePath(), service.getTrackToPlay().music_info.localPath);

		local.findViewById(R.id.layout_manage).performClick();
		local.findViewById(R.id.select_all).performClick();
		local.findViewById(R.id.title_delete).performClick();
		runStartedServices();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(file.exists());
		assertTrue(MUSIC_INFO.getAll("1").isEmpty());
		assertEquals(0, list.getAdapter().getCount());
	}

	/** jobs.md S8: a kept record of the song under a former name is not saved over again while the file comes in. */
	@Test
	public void noSecondRecordWhileTheSongDownloads() {
		MUSIC_INFO kept = new MUSIC_INFO();
		kept.music_id = "1";
		kept.music_name = "晚风";
		kept.downloadState = 3;
		kept.save();

		MainActivity main = launch();
		songPage(main, "1").findViewById(R.id.layout_download).performClick();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 400; i++) {
			runStartedServices();
			if (looper.isIdle()) {
				sleep(10);
				continue;
			}
			looper.runOneTask();
			List<MUSIC_INFO> rows = MUSIC_INFO.getAll("1");
			if (rows.stream().anyMatch(r -> r.downloadState == 6)) return;
			assertEquals(1, rows.size());
		}
		fail("the download did not finish");
	}

	// ---- helpers ----

	/** The song page as a song row opens it. */
	private static A11_CommentActivity songPage(MainActivity main, String musicId) {
		Intent i = new Intent(main, A11_CommentActivity.class).putExtra("music_id", musicId);
		A11_CommentActivity page = Robolectric.buildActivity(A11_CommentActivity.class, i).setup().get();
		assertTrue(waitFor(() -> texts(page.getWindow().getDecorView()).contains("晚风吹过")));
		return page;
	}

	/** Delivers the intents the app started to DownloadService, one service instance as Android keeps it. */
	private void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (i.getComponent() == null || !DownloadService.class.getName().equals(i.getComponent().getClassName())) continue;
			if (downloads == null) downloads = Robolectric.buildService(DownloadService.class, i).create();
			downloads.withIntent(i).startCommand(0, ++startId);
		}
	}

	private static void sleep(long ms) {
		try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
	}
}
