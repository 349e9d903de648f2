/*
 * Turns a track's lyric text into time-sorted rows. resolve reparses only when the text differs
 * from the last text seen. parse reads the run of time tags at the start of each line and adds one
 * row per tag, all sharing the text that follows.
 */
package cn.rentefen.zhenchang.player.lyric;

import cn.rentefen.zhenchang.player.PlayModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses music_lyric lines of the form "[mm:ss.xx]text" (several time tags per line allowed) into
 * rows sorted by time. The last lyric text and its rows are kept, because the pages ask again on
 * every refresh tick.
 */
public class LyricHelper {
	/**
	 * Matches minutes, then seconds, then an optional fraction of 1 to 3 digits introduced by a
	 * dot or a colon.
	 */
	private static final Pattern TIME = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");
	
	private String mLyric;
	private List<LrcRow> mRows;
	
	/**
	 * Returns null when the track has no lyric or no timed line.
	 */
	public List<LrcRow> resolve(PlayModel model) {
		if(model == null || model.music_info == null || model.music_info.music_lyric == null || model.music_info.music_lyric.length() == 0)
			return null;
		if(!model.music_info.music_lyric.equals(mLyric)) {
			mLyric = model.music_info.music_lyric;
			mRows = parse(mLyric);
		}
		return mRows;
	}
	
	private static List<LrcRow> parse(String lyric) {
		List<LrcRow> rows = new ArrayList<LrcRow>();
		for(String line : lyric.split("\r\n|\n|\r")) {
			line = line.trim();
			Matcher m = TIME.matcher(line);
			List<Long> times = new ArrayList<Long>();
			int end = 0;
			// Tags count only while they follow each other from the line start, so a tag appearing
			// after text stays part of that text; a line with no leading tag adds no rows.
			while(m.find(end) && m.start() == end) {
				long ms = (Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 1000;
				String frac = m.group(3);
				if(frac != null) {
					// The fraction digits scale to milliseconds, so "5", "50" and "500" all give
					// 500. For example, [01:02.50] gives (60 + 2) * 1000 + 50 * 10 = 62500.
					ms += Long.parseLong(frac) * (frac.length() == 1 ? 100 : (frac.length() == 2 ? 10 : 1));
				}
				times.add(ms);
				end = m.end();
			}
			String text = line.substring(end).trim();
			for(Long time : times) {
				rows.add(new LrcRow(time, text));
			}
		}
		if(rows.isEmpty())
			return null;
		Collections.sort(rows);
		return rows;
	}
}
