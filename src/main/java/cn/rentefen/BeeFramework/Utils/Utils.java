/*
 * Static helpers for screen metrics, manifest meta-data and version lookup, display formatting of
 * strings and counts, a two-pass box blur, and sizing list and grid views to their full content
 * height. fastblur copies the bitmap, runs blurPass along rows into a scratch array, runs it again
 * along columns back into the pixel array, and writes the pixels back. The two height setters
 * measure every adapter item at a fixed cell width from rowWidthSpec and write the total into the
 * view's existing layout params, so the view needs an adapter and layout params.
 */
package cn.rentefen.BeeFramework.Utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Locale;

public class Utils {

	public static float convertDpToPixel(Context context, float dp) {
		// Multiplies by the density factor: at density 2.0, 8 dp gives 16 px.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static int getDisplayMetricsWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Manifest application meta-data value, or null when absent.
	 */
	public static String getAppKey(Context context, String metaName) {
		try {
			// Only NameNotFoundException is caught; it is logged and the method falls through to
			// null. Non-string meta-data values, such as integers, are returned through toString.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				Object value = info.metaData.get(metaName);
				if (value != null) {
					return value.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getAppVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// An empty string is returned both when versionName is unset and when the package
			// lookup fails.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * "" for null and for the text "null" (what a JSON null reads as).
	 */
	public static String getEmptyString(String str) {
		if (str == null || str.equals("null")) {
			return "";
		}
		return str;
	}

	/**
	 * Play counts from ten thousand up read as "1.2万".
	 */
	public static String getLargeNumber(String count) {
		if (count == null) {
			return "0";
		}
		try {
			// Whitespace is trimmed before parsing; text that is not a whole number is returned
			// unchanged by the catch below.
			long n = Long.parseLong(count.trim());
			if (n >= 10000) {
				// Example: 123456 / 10000.0 = 12.3456, which prints with one decimal as "12.3万".
				// Locale.US keeps the decimal separator a dot.
				return String.format(Locale.US, "%.1f万", n / 10000.0);
			}
			return String.valueOf(n);
		} catch (NumberFormatException e) {
			return count;
		}
	}

	/**
	 * Box blur of a copy of src, one horizontal and one vertical pass.
	 */
	public static Bitmap fastblur(Context context, Bitmap src, int radius) {
		// The source bitmap is left untouched. The mutable ARGB_8888 copy is what gets blurred and
		// returned, even when radius is below 1.
		Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		// The first pass runs along rows (neighbours 1 apart, rows w apart) into tmp. The second
		// treats columns as lines (neighbours w apart, columns 1 apart) and writes back into pix.
		blurPass(pix, tmp, w, h, radius, 1, w);
		blurPass(tmp, pix, h, w, radius, w, 1);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Averages each pixel with its neighbours within radius along lines of length len; step is
	 * the index distance between neighbours, lineStep between lines.
	 */
	private static void blurPass(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < len; i++) {
				// The window is clipped at the line ends, so edge pixels average fewer neighbours:
				// with radius 2, pixel 0 averages indices 0 to 2, so n = 3.
				int from = Math.max(0, i - radius);
				int to = Math.min(len - 1, i + radius);
				int a = 0, r = 0, g = 0, b = 0;
				for (int k = from; k <= to; k++) {
					int c = in[base + k * step];
					// The unsigned shift keeps alpha in 0..255 despite the sign bit. Each channel
					// is summed separately, then divided by n with integer truncation.
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
				}
				int n = to - from + 1;
				out[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}

	/**
	 * Sets the list's height to the sum of its rows and dividers, so that it can sit in a
	 * ScrollView.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// The list is treated as one column with no spacing, so each row is measured at the full
		// inner width.
		int widthSpec = rowWidthSpec(listView, 1, 0);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, so n rows add n - 1 divider heights; an empty adapter
		// leaves just the padding.
		params.height = totalHeight + listView.getPaddingTop() + listView.getPaddingBottom()
				+ listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * Same for a grid of numColumns columns: the tallest cell of each row counts.
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView, int numColumns) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null || numColumns < 1) {
			return;
		}
		int widthSpec = rowWidthSpec(gridView, numColumns, gridView.getHorizontalSpacing());
		int count = adapter.getCount();
		// Ceiling division: 7 items in 3 columns make (7 + 2) / 3 = 3 rows, and the last row holds
		// one item.
		int rows = (count + numColumns - 1) / numColumns;
		int totalHeight = 0;
		for (int row = 0; row < rows; row++) {
			int rowHeight = 0;
			for (int i = row * numColumns; i < Math.min(count, (row + 1) * numColumns); i++) {
				View item = adapter.getView(i, null, gridView);
				item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
			}
			totalHeight += rowHeight;
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight + gridView.getPaddingTop() + gridView.getPaddingBottom()
				+ gridView.getVerticalSpacing() * Math.max(0, rows - 1);
		gridView.setLayoutParams(params);
	}

	/**
	 * Width of one cell: the view's width (the screen's before layout) less padding and spacing.
	 */
	private static int rowWidthSpec(View view, int columns, int spacing) {
		// Before the first layout pass, getWidth returns 0, so the screen width is used instead.
		int width = view.getWidth() > 0 ? view.getWidth() : getDisplayMetricsWidth(view.getContext());
		width = width - view.getPaddingLeft() - view.getPaddingRight() - spacing * (columns - 1);
		// Example: width 1080, padding 20 on each side, 3 columns and spacing 10 give (1080 - 40 -
		// 20) / 3 = 340 px per cell. A negative result is clamped to 0.
		return View.MeasureSpec.makeMeasureSpec(Math.max(0, width / columns), View.MeasureSpec.EXACTLY);
	}
}
