/*
 * RelativeLayout that can ignore touch: while disabled it returns false from both touch hooks, so
 * it neither takes events from its children nor consumes touches on itself.
 */
package cn.rentefen.zhenchang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Touch handling starts off in both constructors, and setTouchEnabled switches it on.
 */
public class NoTouchableRelativeLayout extends RelativeLayout
{

    private boolean enabled;

    public NoTouchableRelativeLayout(Context context, AttributeSet attributrs)
    {
        super(context, attributrs);
        enabled = false;
    }

    public NoTouchableRelativeLayout(Context context)
    {
        super(context);
    }

    /**
     * Returning false here lets events pass on to the child views, so children keep working while
     * the layout itself is disabled.
     */
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if (enabled)
        {
            return super.onInterceptTouchEvent(event);
        } else
        {
            return false;
        }
    }

    /**
     * Returning false means a touch the layout does not handle goes back up to its parent.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        if (enabled)
        {
            return super.onTouchEvent(event);
        } else
        {
            return false;
        }
    }

    public void setTouchEnabled(boolean touchEnabled)
    {
        enabled = touchEnabled;
    }
}
