/*
 * Exercises MUSIC_INFO's persistence without any screen. One record is saved and read back with
 * its nested thumb. Changing downloadState from 4 to 6 moves it from getAll() to succList(). It is
 * then looked up by id and removed by name.
 */
package cn.rentefen.zhenchang;

import static org.junit.Assert.*;

import cn.rentefen.zhenchang.api.data.MUSIC_INFO;
import cn.rentefen.zhenchang.protocol.PHOTO;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A download record saved, found, updated and deleted through MUSIC_INFO's own methods. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRecordTest {

	@Test
	public void savesFindsUpdatesAndDeletes() {
		MUSIC_INFO info = new MUSIC_INFO();
		info.music_id = "7";
		info.music_name = "夜曲";
		info.music_img = new PHOTO();
		info.music_img.thumb = "http://127.0.0.1/img/7.png";
		info.downloadState = 4;
		info.save();

		List<MUSIC_INFO> queued = MUSIC_INFO.getAll();
		assertEquals(1, queued.size());
		assertEquals("夜曲", queued.get(0).music_name);
		assertEquals("http://127.0.0.1/img/7.png", queued.get(0).music_img.thumb);
		assertTrue(MUSIC_INFO.succList().isEmpty());

		MUSIC_INFO loaded = MUSIC_INFO.getAll("7").get(0);
		loaded.downloadState = 6;
		// Re-saving the loaded copy updates the existing record and adds no second one, as
		// getAll("7") still returns a single row.
		loaded.save();
		assertTrue(MUSIC_INFO.getAll().isEmpty());
		assertEquals(1, MUSIC_INFO.succList().size());
		assertEquals(1, MUSIC_INFO.getAll("7").size());

		MUSIC_INFO.delete("夜曲");
		assertTrue(MUSIC_INFO.getAll("7").isEmpty());
	}
}
