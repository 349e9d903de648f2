/*
 * ViewPager whose swiping can be switched off: while the flag is false it neither intercepts nor
 * handles touches, so child views still get events but the pager never scrolls by drag.
 */
package cn.rentefen.zhenchang.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewpager extends ViewPager
{

    /**
     * Starts false in both constructors, since a boolean field defaults to false, so paging stays
     * off until setPagingEnabled(true) is called.
     */
    private boolean enabled;

    public NoScrollViewpager(Context context, AttributeSet attributrs)
    {
        super(context, attributrs);
        enabled = false;
    }

    public NoScrollViewpager(Context context)
    {
        super(context);
    }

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

    public void setPagingEnabled(boolean pagingEnabled)
    {
        enabled = pagingEnabled;
    }
}
