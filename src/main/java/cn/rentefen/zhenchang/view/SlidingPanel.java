/*
 * LinearLayout subclass that adds nothing beyond the constructor used when inflating from XML.
 */
package cn.rentefen.zhenchang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Panel that slides in and out; the host starts the animations.
 */
public class SlidingPanel extends LinearLayout {

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
