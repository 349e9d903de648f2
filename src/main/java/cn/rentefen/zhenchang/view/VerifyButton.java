/*
 * Button that runs a verification-code countdown. startCountDown greys and disables it and starts
 * a timer whose ticks show the seconds left. onFinish restores the red background, the label, the
 * stored enabled state and the width. While a countdown runs, setEnabled calls are ignored, and
 * setForceEnabled records the state to restore afterwards.
 */
package cn.rentefen.zhenchang.view;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

import cn.rentefen.BeeFramework.Utils.Utils;
import cn.rentefen.zhenchang.R;

public class VerifyButton extends Button
{
    Activity activity;
    Context mContext;
    private int mDurationTime;
    private boolean isCountDowning;
    private boolean isEnabled;
    private boolean enableResize;
    private static final short DELAY_TIME = 60;
    /**
     * Runs for 61 s with 1 s ticks while the label counts down from DELAY_TIME, one step per tick.
     */
    CountDownTimer mCountDownTimer = new CountDownTimer(61000L, 1000L) {
        public void onFinish()
        {
            isCountDowning = false;
            self.setBackgroundResource(R.drawable.layout_red_radius);
            self.setText(mContext.getString(R.string.verify_code_btn_title));
            setEnabled(isEnabled);
            if (enableResize)
            {
                resizeWidth(80);
            }
        }

        public void onTick(long time)
        {
            // Only the first tick widens the button, because isCountDowning is set right after it.
            if (!isCountDowning && enableResize)
            {
                resizeWidth(140);
            }
            isCountDowning = true;
            // The value is shown and then decremented, so the first tick after startCountDown
            // shows 60 and the next one 59.
            int remaining = mDurationTime;
            mDurationTime = remaining - 1;
            String label = String.valueOf(remaining);
            label = (new StringBuilder()).append(label).append(mContext.getString(R.string.verify_second_unit)).toString();
            self.setText(label);
        }
    };
    /**
     * Assigned in the constructor, and the timer only starts through startCountDown, so the
     * callbacks always see it set.
     */
    VerifyButton self;

    public VerifyButton(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        isCountDowning = false;
        self = this;
        mContext = context;
        isEnabled = true;
        enableResize = true;
    }

    /**
     * Needs layout params to be assigned already, because it edits getLayoutParams in place; the
     * dp value goes through Utils.convertDpToPixel and is truncated to int.
     */
    protected void resizeWidth(int width)
    {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        float size = Utils.convertDpToPixel(mContext, width);
        layoutParams.width = (int)size;
        setLayoutParams(layoutParams);
    }

    public void setEnabled(boolean flag)
    {
        if (!isCountDowning)
        {
            super.setEnabled(flag);
        }
    }

    public void setForceEnabled(boolean flag)
    {
        isEnabled = flag;
        setEnabled(flag);
    }

    public void startCountDown()
    {
        mDurationTime = DELAY_TIME;
        // This disable takes effect because isCountDowning only turns true in the first tick.
        self.setEnabled(false);
        self.setWidth(self.getWidth());
        self.setBackgroundResource(R.drawable.layout_round_grey);
        mCountDownTimer.start();
    }

    public void stopCountDown()
    {
        // cancel does not call onFinish, so it is called here to restore text, background, width
        // and the enabled state.
        mCountDownTimer.cancel();
        mCountDownTimer.onFinish();
    }

    public boolean isCountDowning()
    {
        return isCountDowning;
    }

    public void setEnableResize(boolean flag)
    {
        enableResize = flag;
    }
}
