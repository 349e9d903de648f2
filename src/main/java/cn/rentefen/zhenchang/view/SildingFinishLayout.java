/*
 * Moves this layout's content right while a horizontal drag goes on, then on release either calls
 * the listener or snaps the content back. setTouchView must be called to install the layout as
 * some view's touch listener. When that view is the layout itself, onInterceptTouchEvent also
 * takes rightward drags away from its children. Both paths share the down position and the sliding
 * flag.
 */
package cn.rentefen.zhenchang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * Layout that follows a rightward slide on its touch view and, when the slide passes a third of
 * its width, tells the listener to finish; a shorter slide springs back.
 */
public class SildingFinishLayout extends RelativeLayout implements View.OnTouchListener {

	public interface OnSildingFinishListener {
		void onSildingFinish();
	}

	private OnSildingFinishListener onSildingFinishListener;
	private View touchView;
	private int touchSlop;
	private int downX;
	private int downY;
	private boolean isSilding;

	public SildingFinishLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSildingFinishListener(OnSildingFinishListener onSildingFinishListener) {
		this.onSildingFinishListener = onSildingFinishListener;
	}

	public void setTouchView(View touchView) {
		this.touchView = touchView;
		touchView.setOnTouchListener(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A horizontal drag over a child is taken over when this layout is its own touch view.
		if (touchView == this) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) ev.getRawX();
				downY = (int) ev.getRawY();
				isSilding = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) ev.getRawX() - downX;
				// Intercepts once the drag has gone past the touch slop to the right and is more
				// horizontal than vertical. For example, with a slop of 16, dx 30 and dy 10
				// intercept.
				if (dx > touchSlop && Math.abs((int) ev.getRawY() - downY) < dx)
					return true;
				break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getRawX();
			downY = (int) event.getRawY();
			isSilding = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) event.getRawX() - downX;
			if (dx > touchSlop)
				isSilding = true;
			if (isSilding)
				scrollTo(-Math.max(dx, 0), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isSilding = false;
			// For example, with a width of 900, releasing after a 301 px shift calls the listener.
			// At 300 px, or with no listener set, the content scrolls back to 0.
			if (-getScrollX() > getWidth() / 3 && onSildingFinishListener != null) {
				onSildingFinishListener.onSildingFinish();
			} else {
				scrollTo(0, 0);
			}
			return true;
		}
		return false;
	}
}
