/*
 * Formats a count of seconds as clock-style duration text. Negative input is clamped to zero, and
 * the hour field is dropped below one hour.
 */
package cn.rentefen.BeeFramework.Utils;

import android.content.Context;

import java.util.Locale;

public class TimeUtil {

	/**
	 * Duration text for a count of seconds: "3:05", or "1:02:05" from an hour up.
	 */
	public static String makeTimeString(Context context, long secs) {
		if (secs < 0) {
			secs = 0;
		}
		// Example: 3725 seconds gives hours 1, then (3725 % 3600) / 60 = 2 minutes, then 5
		// seconds, so the result is "1:02:05".
		long hours = secs / 3600;
		long mins = (secs % 3600) / 60;
		long s = secs % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, mins, s);
		}
		return String.format(Locale.US, "%d:%02d", mins, s);
	}
}
