/*
 * Draws a two-state switch itself. onMeasure asks for 52 by 30 dp unless the parent fixes the
 * size. onDraw paints a pill-shaped track whose colour follows the checked state and a white thumb
 * at the matching end, while toggling and the checked state come from CompoundButton.
 */
package cn.rentefen.zhenchang.view.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch: a rounded track with a round thumb; a tap toggles it.
 */
public class SwitchButton extends CompoundButton {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setBackgroundDrawable(null);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Redraws on every change so the thumb and track colour follow at once.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = resolveSize((int) (52 * density), widthMeasureSpec);
		int height = resolveSize((int) (30 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		float radius = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(isChecked() ? 0xffe95049 : 0xffcccccc);
		canvas.drawRoundRect(rect, radius, radius, paint);
		float inset = 2 * getResources().getDisplayMetrics().density;
		// The thumb centre sits one radius in from the chosen end. For example, a 104 by 60 view
		// at density 2 puts it at x 74 when checked and 30 when not, with a thumb radius of 30 - 4
		// = 26.
		float cx = isChecked() ? w - radius : radius;
		paint.setColor(0xffffffff);
		canvas.drawCircle(cx, radius, radius - inset, paint);
	}
}
