// Stands in for the android-viewbadger library (no registry serves it): a small count badge over a view.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The target is moved into a FrameLayout that takes its place in its parent, and the badge is laid
 * over it in that frame. Hidden until show().
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private int badgePosition = POSITION_TOP_RIGHT;

	public BadgeView(Context context, View target) {
		super(context);
		float r = dp(8);
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(new float[] { r, r, r, r, r, r, r, r }, null, null));
		// A fully opaque red, where the library's default badge colour is a partly transparent
		// red.
		background.getPaint().setColor(Color.RED);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		int pad = (int) dp(5);
		setPadding(pad, 0, pad, 0);
		setVisibility(View.GONE);
		if (target != null && target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout container = new FrameLayout(context);
			container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(this);
			parent.addView(container, index, lp);
			applyPosition();
		}
	}

	/** One of the POSITION_ constants. */
	public void setBadgePosition(int layoutPosition) {
		badgePosition = layoutPosition;
		applyPosition();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private void applyPosition() {
		if (!(getParent() instanceof FrameLayout)) {
			return;
		}
		int gravity;
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case POSITION_BOTTOM_LEFT:
			gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case POSITION_BOTTOM_RIGHT:
			gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case POSITION_CENTER:
			gravity = Gravity.CENTER;
			break;
		default:
			gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
		// No margins are set, so the badge touches the frame's edges, where the library keeps a
		// default margin of a few dip from the corner.
		setLayoutParams(lp);
	}

	private float dp(int dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
