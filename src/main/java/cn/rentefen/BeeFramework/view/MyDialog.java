/*
 * Builds the confirm dialog's layout in code: a vertical column with a bold title, the message,
 * and a row of two equal-width text buttons, placed in a title-less Dialog. Callers attach click
 * listeners to the public positive and negative views and call show. dismiss closes the underlying
 * Dialog.
 */
package cn.rentefen.BeeFramework.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Confirm dialog: title, message, and the buttons negative ("取消") and positive ("确定"). The
 * buttons do nothing until the caller gives them listeners, which dismiss the dialog themselves.
 */
public class MyDialog {

	private Dialog mDialog;
	public TextView positive;
	public TextView negative;

	public MyDialog(Context context, String title, String message) {
		// 16 dp converted to pixels for the current density. It pads the sides and top of the
		// layout, the message, and each button.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics());

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// There is no bottom padding because the buttons carry their own vertical padding.
		layout.setPadding(pad, pad, pad, 0);

		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextSize(18);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		layout.addView(titleView);

		TextView messageView = new TextView(context);
		messageView.setText(message);
		messageView.setTextSize(16);
		messageView.setPadding(0, pad, 0, pad);
		layout.addView(messageView);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		negative = button(context, "取消", pad);
		positive = button(context, "确定", pad);
		// Zero width with weight 1 splits the row evenly between the two buttons.
		buttons.addView(negative, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(positive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);

		mDialog = new Dialog(context);
		// requestWindowFeature must come before setContentView; requesting a window feature after
		// content is set throws.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(layout);
	}

	private static TextView button(Context context, String text, int pad) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextSize(16);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, pad, 0, pad);
		view.setClickable(true);
		return view;
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
