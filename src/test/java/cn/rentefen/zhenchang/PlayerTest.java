/*
 * Drives MusicService through the calls the screens make and checks what it plays, which
 * broadcasts it sends and how the lyric view highlights rows. Tracks come from AlbumModel replies
 * for album 1 or 2. Time passes only through pass, which advances the main looper's clock, so
 * preparation, track completion and the sleep timer happen at chosen moments. Broadcasts are read
 * from the application's recorded intents, and playing returns the current track's id.
 */
package cn.rentefen.zhenchang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import cn.rentefen.zhenchang.activity.A00_LockScreenActivity;
import cn.rentefen.zhenchang.activity.A53_MoreTimeActivity;
import cn.rentefen.zhenchang.api.data.MUSIC;
import cn.rentefen.zhenchang.api.data.MUSIC_INFO;
import cn.rentefen.zhenchang.api.model.AlbumModel;
import cn.rentefen.zhenchang.api.model.RecentMusicListModel;
import cn.rentefen.zhenchang.player.PlayModel;
import cn.rentefen.zhenchang.player.lyric.LrcRow;
import cn.rentefen.zhenchang.player.lyric.LrcView;
import cn.rentefen.zhenchang.player.lyric.LyricHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * MusicService driven as the screens drive it, on album 1 (four tracks) from the server
 * replacement; the media player finishes a track after 8 s of the looper's time.
 */
public class PlayerTest extends AppTest {

	private ArrayList<MUSIC> album() {
		return album("1");
	}

	private ArrayList<MUSIC> album(String id) {
		AlbumModel m = new AlbumModel(RuntimeEnvironment.getApplication(), id);
		// getAlbumInfo answers in the background; waiting for a non-empty list makes sure the
		// reply has been parsed.
		m.getAlbumInfo();
		assertTrue(waitFor(() -> m.data.album_info.music_list.size() > 0));
		return m.data.album_info.music_list;
	}

	private String playing() {
		return service.getTrackToPlay().music_info.music_id;
	}

	private static List<String> broadcasts() {
		List<String> l = new ArrayList<>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) l.add(i.getAction());
		return l;
	}

	/** Lets the main looper's clock run, as a device's time passes. */
	private static void pass(long ms) {
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	@Test
	public void playsQueueFromIndexStepsAndBroadcasts() {
		ArrayList<MUSIC> list = album();
		// playAll starts the queue at index 2; the metadata change is broadcast at once, while the
		// prepared and play-state changes follow only after the looper runs.
		assertTrue(service.playAll("1", list, 2));
		assertEquals(list.get(2).music_id, playing());
		assertTrue(broadcasts().contains("cn.rentefen.musicplayer.metachanged"));
		pass(100);
		assertTrue(service.isPrepared() && service.isPlaying("1", list.get(2).music_id));
		assertTrue(broadcasts().containsAll(List.of("cn.rentefen.musicplayer.preparedchanged", "cn.rentefen.musicplayer.playstatechanged")));
		// A track that starts playing is put at the front of the recent list.
		assertEquals(list.get(2).music_id, RecentMusicListModel.getInstance().data.music_list.get(0).music_id);

		// From index 2, prev(false) moves to index 3 and two prev(true) calls go back to index 1,
		// so the flag picks the direction: false forward, true back.
		service.prev(false);
		assertEquals(list.get(3).music_id, playing());
		service.prev(true);
		service.prev(true);
		assertEquals(list.get(1).music_id, playing());

		service.pause();
		assertFalse(service.isPlaying());
		service.setShuffleMode(1);
		service.setRepeatMode(0);
		assertTrue(broadcasts().containsAll(List.of("cn.rentefen.musicplayer.shufflemodechanged", "com.repeatmodechanged")));
	}

	/** "test" has collected song 5; queued as a row list plays it, the player shows it collected. */
	@Test
	public void queuedSongKeepsItsCollectedMark() {
		signInAs("test");
		ArrayList<MUSIC> list = album("2");
		assertEquals("5", list.get(0).music_id);
		// The rows are queued directly with setPlayList and play(0), and the collected mark still
		// comes through as COLLECT_YES.
		service.setPlayList(list);
		service.play(0);
		assertEquals(MUSIC_INFO.COLLECT_YES, service.getTrackToPlay().music_info.collected);
	}

	@Test
	public void downloadedTrackPlaysFromItsFile() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "m1.mp3");
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		MUSIC_INFO info = new MUSIC_INFO();
		info.music_id = "1";
		info.music_name = "晚风吹过";
		// An empty music_sound together with a localPath makes the service play the file, and the
		// cache broadcast then reports 100 percent.
		info.music_sound = "";
		info.localPath = file.getPath();
		service.playLocalAll("-1", new ArrayList<>(List.of(info)), 0);
		pass(100);
		assertTrue(service.isPlaying("-1") && service.isCacheDone());
		Intent cache = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (i.getAction().equals("cn.rentefen.musicplayer.cachechanged")) cache = i;
		assertEquals(100, cache.getIntExtra("cachepercent", 0));
	}

	@Test
	public void completionPicksNextByMode() {
		ArrayList<MUSIC> list = album();
		service.playAll("1", list, 3);
		pass(100);

		// With repeat mode 0, completing the track at index 3 replays that same track.
		service.setRepeatMode(0);
		pass(8000);
		assertEquals(list.get(3).music_id, playing());
		assertTrue(service.isPlaying());

		// With repeat mode 1 and no shuffle, completion moves on and wraps from the last track to
		// the first; the extra 100 ms in 8100 covers one more 8 s track.
		service.setRepeatMode(1);
		service.setShuffleMode(0);
		pass(8000);
		assertEquals("list wraps", list.get(0).music_id, playing());
		pass(8100);
		assertEquals(list.get(1).music_id, playing());

		// With shuffle, each completion picks a different track of the album and playback
		// continues.
		service.setShuffleMode(1);
		Set<String> ids = new HashSet<>();
		for (MUSIC m : list) ids.add(m.music_id);
		for (int i = 0; i < 6; i++) {
			String before = playing();
			pass(8100);
			assertTrue(ids.contains(playing()));
			assertNotEquals(before, playing());
			assertTrue(service.isPlaying());
		}
	}

	/**
	 * Ten minutes chosen on the timer screen; the service checks the wall clock each second, so the
	 * choice is dated back as time passing would. Reopening the screen keeps the countdown going.
	 */
	@Test
	public void sleepTimerStopsPlayback() {
		ActivityController<A53_MoreTimeActivity> timer = Robolectric.buildActivity(A53_MoreTimeActivity.class).setup();
		timer.get().findViewById(R.id.layout_10).performClick();
		service.playAll("1", album(), 0);
		pass(5000);
		assertTrue(service.isPlaying());
		// Dating the close time back ten minutes makes the timer due at once; resume restarts the
		// countdown, and the next one-second check stops playback and resets the stored time to 0.
		AppUtils.setCloseTimeV(timer.get(), System.currentTimeMillis() - 10 * 60000);
		timer.pause().resume();
		pass(1000);
		assertFalse(service.isPlaying());
		assertEquals(0, AppUtils.getCloseTime(timer.get()));
	}

	/** The rows the view draws in its highlight colour. */
	private static List<String> highlighted(LrcView view) {
		// Lays the view out at 480x800 and draws it onto a canvas that records only text drawn
		// with opaque white paint, the highlight colour.
		view.layout(0, 0, 480, 800);
		List<String> lit = new ArrayList<>();
		view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (paint.getColor() == 0xFFFFFFFF) lit.add(text);
			}
		});
		return lit;
	}

	@Test
	public void lockScreenOnScreenOffWhilePlayingFollowsLyric() {
		service.playAll("1", album(), 1);
		pass(100);
		String lyric = "[00:04.00]邮票是一枚贝壳";
		// The lyric arrives with the track details, so the test waits until it contains the row at
		// 4 s.
		assertTrue(waitFor(() -> String.valueOf(service.getTrackToPlay().music_info.music_lyric).contains(lyric)));
		// Screen off while playing starts the lock screen activity.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		pass(100);
		Intent lock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(A00_LockScreenActivity.class.getName(), lock.getComponent().getClassName());
		A00_LockScreenActivity a = Robolectric.buildActivity(A00_LockScreenActivity.class, lock).setup().get();
		// At 4.5 s into the track, the row stamped 4.00 is the one highlighted.
		pass(4500);
		assertTrue(texts(a.getWindow().getDecorView()).contains("海边的信"));
		assertEquals(List.of("邮票是一枚贝壳"), highlighted((LrcView) a.findViewById(R.id.player_page_right_lyricView)));

		// Once paused, screen off starts nothing.
		service.pause();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		pass(100);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void lyricRowsByTimeAndHighlightedRow() {
		PlayModel track = new PlayModel();
		track.music_info = new MUSIC_INFO();
		track.music_info.music_lyric = "[00:04.50][00:09.5]副歌\n[00:02.00]第二行\n说明\n[00:00.00]标题";
		// resolve gives one row per timestamp, sorted by time: 00:09.5 reads as 9500 ms, and a
		// line with no timestamp is dropped.
		List<LrcRow> rows = new LyricHelper().resolve(track);
		List<String> got = new ArrayList<>();
		for (LrcRow r : rows) got.add(r.time + " " + r.content);
		assertEquals(List.of("0 标题", "2000 第二行", "4500 副歌", "9500 副歌"), got);

		LrcView view = new LrcView(RuntimeEnvironment.getApplication());
		view.setLrc(rows);
		// The highlighted row is the last one not later than the time: at 4000 ms that is the 2000
		// row, not the 4500 one, and at 9600 it is the 9500 row.
		view.seekLrcToTime(4000);
		assertEquals(List.of("第二行"), highlighted(view));
		view.seekLrcToTime(9600);
		assertEquals(List.of("副歌"), highlighted(view));
	}
}
