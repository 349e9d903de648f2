/*
 * Holds one timed lyric line. compareTo orders rows by start time only, so Collections.sort puts
 * them in playback order.
 */
package cn.rentefen.zhenchang.player.lyric;

/**
 * One lyric line: its start time in milliseconds and its text.
 */
public class LrcRow implements Comparable<LrcRow> {
	public long time;
	public String content;
	
	public LrcRow(long time, String content) {
		this.time = time;
		this.content = content;
	}

	@Override
	public int compareTo(LrcRow another) {
		return time < another.time ? -1 : (time == another.time ? 0 : 1);
	}
}
