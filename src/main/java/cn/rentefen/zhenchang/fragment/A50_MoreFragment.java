/*
 * Backs a menu screen whose rows open other activities, shows a countdown for the timed player
 * close and keeps a play-state icon in step with MusicService. Views and preferences are bound in
 * onCreateView, so onStart, onResume and the broadcast receiver, which all touch the icon, rely on
 * that having run first. A Timer thread ticks once a second but only posts a message, and the
 * handler on the main thread redraws the countdown. The receiver is registered in onStart and
 * removed in onStop, while the timer lives from onCreateView to onDestroyView.
 */
package cn.rentefen.zhenchang.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentefen.BeeFramework.fragment.BaseFragment;
import cn.rentefen.BeeFramework.view.ToastView;
import cn.rentefen.zhenchang.AppUtils;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.activity.A00_MusicPlayerActivity;
import cn.rentefen.zhenchang.activity.A31_SigninActivity;
import cn.rentefen.zhenchang.activity.A51_MoreHuodongActivity;
import cn.rentefen.zhenchang.activity.A52_MoreFeedActivity;
import cn.rentefen.zhenchang.activity.A53_MoreTimeActivity;
import cn.rentefen.zhenchang.activity.A55_MoreSettingActivity;
import cn.rentefen.zhenchang.activity.A56_MoreAboutActivity;
import cn.rentefen.zhenchang.player.MusicService;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class A50_MoreFragment extends BaseFragment implements View.OnClickListener {

    Context mContext;
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private static final int MAIN_PAGE_COUNT = 4;

    private HashMap<Integer, SoftReference<View>> mainViewMaps = new HashMap<Integer, SoftReference<View>>();

    View layout_huodong;
    View layout_star;
    View layout_time;
    View layout_setting;
    View layout_fankui;
    View layout_about;
    TextView test_waittime;
    ImageView img_play_state;

    Timer timer;
    /**
     * Created with the fragment on the main thread, so handleMessage runs there and dispTime may
     * touch the TextView; code 5 is the only message the timer sends.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 5) {
                dispTime();
            }
        }
    };

    MusicService mService;

    @Override
    public void onStart() {
        super.onStart();

        // Both the play-state and the track-metadata broadcasts lead to the same icon refresh;
        // registering here and unregistering in onStop keeps the pair balanced for each visible
        // period.
        IntentFilter f = new IntentFilter();
        f.addAction("cn.rentefen.musicplayer.playstatechanged");
        f.addAction("cn.rentefen.musicplayer.metachanged");
        mContext.registerReceiver(mStatusListener, new IntentFilter(f));
    }

    @Override
    public void onStop() {
        super.onStop();
        mContext.unregisterReceiver(mStatusListener);
    }

    /**
     * Fetches the MusicService lazily because it may not exist yet when the fragment starts; if
     * getInstance still returns null, the broadcast is ignored.
     */
    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (mService == null) {
            	mService = MusicService.getInstance(mContext);
            }
            if (mService != null) {
                if (action.equals("cn.rentefen.musicplayer.metachanged")) {
                    setPauseButtonImage();
                }

                if (action.equals("cn.rentefen.musicplayer.playstatechanged")) {
                    setPauseButtonImage();
                }
            }
        }
    };
    public boolean isActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // mContext is first set here, so every method that uses it, including checkLogin's
        // preference read and dispTime's null check, depends on the view having been created.
        mContext = getActivity();

        shared = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor = shared.edit();

        View mainView = inflater.inflate(R.layout.a50_more_fragment, null);

        layout_huodong = mainView.findViewById(R.id.layout_huodong);
        layout_fankui = mainView.findViewById(R.id.layout_fankui);
        layout_time = mainView.findViewById(R.id.layout_time);
        layout_star = mainView.findViewById(R.id.layout_star);
        layout_setting = mainView.findViewById(R.id.layout_setting);
        layout_about = mainView.findViewById(R.id.layout_about);
        test_waittime = (TextView) mainView.findViewById(R.id.test_waittime);

        layout_huodong.setOnClickListener(this);
        layout_fankui.setOnClickListener(this);
        layout_time.setOnClickListener(this);
        layout_star.setOnClickListener(this);
        layout_setting.setOnClickListener(this);
        layout_about.setOnClickListener(this);

        img_play_state = (ImageView) mainView.findViewById(R.id.img_play_state);
        img_play_state.setOnClickListener(this);

        // Draws the countdown at once so the text is right before the first timer-driven redraw.
        dispTime();

        // The Timer runs on a background thread, so each tick only posts message 5 to the handler;
        // the tick fires immediately and then every 1000 ms, and the added one-second delay shifts
        // each redraw a second later without changing the rhythm.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = 5;
                handler.sendMessageDelayed(msg, 1000);
            }
        }, new Date(), 1000);

        return mainView;
    }

    @Override
    public void onDestroyView() {
        // onCreateView starts a new timer with each new view.
        timer.cancel();
        super.onDestroyView();
    }

    protected void dispTime() {
        if (mContext != null) {
            int nMinute = AppUtils.getCloseTime(mContext);
            if (nMinute > 0) {
                // 如果有设定，判断是否时间已过
                long nStartTime = AppUtils.getCloseTimeV(mContext);
                // Remaining seconds are the set minutes minus the time elapsed since the start
                // stamp; for example, 30 minutes started 10 minutes ago gives 1800 + (-600000 /
                // 1000) = 1200, shown as 00:20:00.
                long second = nMinute * 60 + (nStartTime - System.currentTimeMillis()) / 1000;
                // When the time has run out, or no close time is set, execution falls through to
                // the default label below.
                if (second > 0) {
                    test_waittime.setText(String.format("%02d:%02d:%02d", second / 3600, second % 3600 / 60,
                            second % 60));
                    return;
                }
            }
        }

        test_waittime.setText("定时关闭");
    }

    @Override
    public void onResume() {
        // The icon is refreshed on every resume because the player may have changed state while
        // another activity was in front.
        setPauseButtonImage();
        super.onResume();
    }

    public void setPauseButtonImage() {
        if (mService == null) {
        	mService = MusicService.getInstance(mContext);
        }
        
        if (mService != null) {
            // Neither prepared nor cached means nothing is ready to play, so the static play icon
            // is shown; the same icon is used when a track is ready but not playing.
            if (!mService.isPrepared() && !mService.isCacheDone()) {
                img_play_state.setImageResource(R.drawable.main_top_play);
            } else if (mService.isPlaying()) {
                img_play_state.setImageResource(R.anim.playing_animation);

                // The looping flag is set and the animation is started explicitly, because an
                // AnimationDrawable set as an image does not run by itself.
                AnimationDrawable animationDrawable = (AnimationDrawable) img_play_state.getDrawable();
                if (animationDrawable != null) {
                    animationDrawable.setOneShot(false);
                    animationDrawable.start();
                }
            } else {
                img_play_state.setImageResource(R.drawable.main_top_play);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_huodong:
            clickHuodong();
            break;
        case R.id.layout_star:
            clickStar();
            break;
        case R.id.layout_time:
            clickGuanbi();
            break;
        case R.id.layout_fankui:
            clickFeedback();
            break;
        case R.id.layout_setting:
            clickSetting();
            break;
        case R.id.layout_about:
            clickAbout();
            break;
        case R.id.img_play_state:
            // The play-state icon opens the full player and swaps the default transition for a
            // slide-up pair; the cast needs mContext to be an Activity.
            Intent intent = new Intent(mContext, A00_MusicPlayerActivity.class);
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            break;
        }
    }

    private void clickStar() {
        // This row opens no screen; it only shows a toast in the middle of the screen.
        ToastView toast = new ToastView(mContext, "此功能还没定义");
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void clickHuodong() {
        Intent intent = new Intent(mContext, A51_MoreHuodongActivity.class);
        startActivity(intent);
    }

    private void clickAbout() {
        Intent intent = new Intent(mContext, A56_MoreAboutActivity.class);
        startActivity(intent);
    }

    private void clickSetting() {
        Intent intent = new Intent(mContext, A55_MoreSettingActivity.class);
        startActivity(intent);
    }

    private void clickFeedback() {
        // Feedback needs a signed-in user; when there is none, checkLogin opens sign-in instead
        // and returns false.
        if (checkLogin()) {
            Intent intent = new Intent(mContext, A52_MoreFeedActivity.class);
            startActivity(intent);
        }
    }

    private void clickGuanbi() {
        Intent intent = new Intent(mContext, A53_MoreTimeActivity.class);
        startActivity(intent);
    }

    private boolean checkLogin() {
        // A missing uid reads as the empty default and counts as signed out; the caller then gets
        // false and does not open its own screen.
        String uid = shared.getString("uid", "");
        boolean nRet = true;
        if (uid.equals("")) {
            Intent intent = new Intent(mContext, A31_SigninActivity.class);
            mContext.startActivity(intent);
            nRet = false;
        }
        return nRet;
    }

}
