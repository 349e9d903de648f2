/*
 * Wraps a short-duration Toast and remembers the most recently shown one in a static field, so
 * cancel can hide it from anywhere.
 */
package cn.rentefen.BeeFramework.view;

import android.content.Context;
import android.widget.Toast;

public class ToastView {

	/** The toast last shown, for cancel(). */
	private static Toast current;
	private Toast toast;

	public ToastView(Context context, String text) {
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		toast.setGravity(gravity, xOffset, yOffset);
	}

	public void show() {
		current = toast;
		toast.show();
	}

	public static void cancel() {
		if (current != null) {
			current.cancel();
			// Cleared so that a second cancel does nothing.
			current = null;
		}
	}
}
