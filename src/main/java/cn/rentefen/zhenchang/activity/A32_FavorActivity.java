/*
 * Shows favourites on two swipeable pages, music and albums, under a two-tab header, with a
 * play-state icon that opens the player. MainViewPagerAdapter builds the page views lazily and
 * keeps them in mainViewMaps through SoftReferences keyed by position. Tab taps, swipes and
 * returned results all reach the pages through IPagerDisplay's onDisplay and onHide. A receiver
 * registered between onStart and onStop follows the player's broadcasts to refresh the icon, and
 * on a track change also refreshes page 0.
 */
package cn.rentefen.zhenchang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.musiclib.A32_FavMusic;
import cn.rentefen.zhenchang.musiclib.A33_FavAlbum;
import cn.rentefen.zhenchang.player.IMusicMainActivity;
import cn.rentefen.zhenchang.player.MusicService;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class A32_FavorActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    View layout_back;
    ImageView img_play_state;

    /**
     * Fetched lazily from MusicService.getInstance and checked before each use, since it stays
     * null until an instance is returned.
     */
    MusicService mService;

    View layout_tab_bg;
    TextView text_0, text_1;
    ViewPager main_viewpager;

    private static final int MAIN_PAGE_COUNT = 2;

    /**
     * Live only between onStart and onStop, so broadcasts sent while hidden are missed; onResume
     * redraws the icon to catch up.
     */
    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (mService == null)
                mService = MusicService.getInstance(A32_FavorActivity.this);
            if (mService != null) {
                // A track change also asks page 0 to redisplay itself, besides updating the icon.
                if (action.equals("cn.rentefen.musicplayer.metachanged")) {
                    setPauseButtonImage();
                    updateSubView(0);
                }
                if (action.equals("cn.rentefen.musicplayer.playstatechanged")) {
                    setPauseButtonImage();
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a32_my_fav);
        initControls();
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter f = new IntentFilter();

        f.addAction("cn.rentefen.musicplayer.playstatechanged");
        f.addAction("cn.rentefen.musicplayer.metachanged");
        // Registers a copy of f with the same two actions; the matching unregister is in onStop.
        registerReceiver(mStatusListener, new IntentFilter(f));
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(mStatusListener);
    }

    private void updateSubView(int index) {
        // Each check covers a page not yet built or a view already cleared by the garbage
        // collector; in those cases nothing is called.
        if (mainViewMaps != null && mainViewMaps.size() > 0 && mainViewMaps.get(index) != null && mainViewMaps.get(index).get() != null) {
            ((IMusicMainActivity.IPagerDisplay) mainViewMaps.get(index).get()).onDisplay();
        }
    }

    public void setPauseButtonImage() {
        if (mService == null)
            mService = MusicService.getInstance(this);
        if (mService != null) {
            // The animated icon shows only when the service is prepared or cached and is playing;
            // every other state gets the static play image.
            if (mService.isPrepared() || mService.isCacheDone()) {
                if (mService.isPlaying()) {
                    img_play_state.setImageResource(R.anim.playing_animation);

                    AnimationDrawable animationDrawable =
                            (AnimationDrawable) img_play_state.getDrawable();
                    if (animationDrawable != null) {
                        animationDrawable.setOneShot(false);
                        animationDrawable.start();
                    }
                } else {
                    img_play_state.setImageResource(R.drawable.main_top_play);
                }
            } else {
                img_play_state.setImageResource(R.drawable.main_top_play);
            }
        }
    }

    @Override
    protected void onResume() {
        setPauseButtonImage();
        super.onResume();
    }

    private void initControls() {
        layout_back = findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);

        img_play_state = (ImageView) findViewById(R.id.img_play_state);
        img_play_state.setOnClickListener(this);

        layout_tab_bg = findViewById(R.id.layout_tab_bg);

        text_0 = (TextView) findViewById(R.id.text_0);
        text_0.setOnClickListener(this);
        text_1 = (TextView) findViewById(R.id.text_1);
        text_1.setOnClickListener(this);

        main_viewpager = (ViewPager) findViewById(R.id.main_viewpager);
        main_viewpager.setAdapter(new MainViewPagerAdapter());
        // With only two pages, a limit of 2 keeps both attached, so neither is destroyed when
        // switching.
        main_viewpager.setOffscreenPageLimit(MAIN_PAGE_COUNT);
        main_viewpager.setOnPageChangeListener(this);

        // At this point the adapter may not have built any views, so this mainly sets the pager
        // position and the tab look.
        setMainTabSelected(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.text_0:
                setMainTabSelected(0);
                break;
            case R.id.text_1:
                setMainTabSelected(1);
                break;

            case R.id.img_play_state: {
                Intent intent = new Intent(A32_FavorActivity.this, A00_MusicPlayerActivity.class);
                // Request 11; the player's "isUpdated" reply refreshes page 0 in onActivityResult.
                startActivityForResult(intent, 11);

                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                break;
            }

            case R.id.layout_back:
                finish();
                break;
        }
    }

    private void setMainTabSelected(int tabIndex) {
        // Shows the chosen page and hides the other one, then moves the pager and restyles the
        // tabs.
        for (int i = 0; i < MAIN_PAGE_COUNT; i++) {
            if (i == tabIndex) {
                if (mainViewMaps != null && mainViewMaps.size() > 0 && mainViewMaps.get(i) != null && mainViewMaps.get(i).get() != null) {
                    ((IMusicMainActivity.IPagerDisplay) mainViewMaps.get(i).get()).onDisplay();
                }
            } else {
                if (mainViewMaps != null && mainViewMaps.size() > 0 && mainViewMaps.get(i) != null && mainViewMaps.get(i).get() != null) {
                    ((IMusicMainActivity.IPagerDisplay) mainViewMaps.get(i).get()).onHide();
                }
            }
        }
        switch (tabIndex) {
            case 0:
                // If the item actually changes, the pager calls onPageSelected, which runs this
                // method again with the same index and repeats the same display calls.
                main_viewpager.setCurrentItem(0, true);
                setTabState(text_0);
                break;

            case 1:
                main_viewpager.setCurrentItem(1, true);
                setTabState(text_1);
                break;

        }
    }

    void updateTab(int tabIndex) {
        // Unlike updateSubView, this also checks that the map holds more entries than tabIndex.
        if (mainViewMaps != null && mainViewMaps.size() > tabIndex && mainViewMaps.get(tabIndex) != null && mainViewMaps.get(tabIndex).get() != null) {
            ((IMusicMainActivity.IPagerDisplay) mainViewMaps.get(tabIndex).get()).onDisplay();
        }
    }

    private void setTabState(View selTab) {
        // Comparing ids leaves exactly one tab selected; the left background goes with text_0, and
        // the right one with anything else.
        text_0.setSelected(text_0.getId() == selTab.getId());
        text_1.setSelected(text_1.getId() == selTab.getId());
        if (text_0.getId() == selTab.getId())
            layout_tab_bg.setBackgroundResource(R.drawable.my_music_tab_left);
        else
            layout_tab_bg.setBackgroundResource(R.drawable.my_music_tab_right);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab header in step when the user swipes instead of tapping.
        setMainTabSelected(position);
    }

    /**
     * Maps each page position, 0 or 1, to a SoftReference to its view, so views can be reused
     * across instantiate and destroy.
     */
    private HashMap<Integer, SoftReference<View>> mainViewMaps = new HashMap<Integer, SoftReference<View>>();

    class MainViewPagerAdapter extends PagerAdapter {
        public String musickey = "MusicLib";

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; its map entry stays, so instantiateItem can reuse it if it
            // has not been collected.
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public int getCount() {
            return MAIN_PAGE_COUNT;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            switch (position) {
                case 0:
                    // Rebuilds the page when there is no entry yet or the reference has been
                    // cleared.
                    if (mainViewMaps.get(0) == null || mainViewMaps.get(0).get() == null) {
                        mainViewMaps.put(0, new SoftReference<View>(new A32_FavMusic(A32_FavorActivity.this)));
                    }
                    break;

                case 1:
                    if (mainViewMaps.get(1) == null || mainViewMaps.get(1).get() == null) {
                        mainViewMaps.put(1, new SoftReference<View>(new A33_FavAlbum(A32_FavorActivity.this)));
                    }
                    break;

            }

            // getCount caps position at 1, so the switch above has always put an entry here.
            View localView = mainViewMaps.get(position).get();
            if (localView != null)
                container.addView(localView);
            return localView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is the match.
            return view == object;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code and the "isUpdated" extra are checked; resultCode is not. Code 10
        // refreshes page 1 and code 11 refreshes page 0.
        switch (requestCode) {
            case 10: {
                if (data != null) {
                    boolean isUpdated = data.getBooleanExtra("isUpdated", false);
                    if (isUpdated) {
                        updateTab(1);
                    }
                }

                break;
            }
            case 11: {
                if (data != null) {
                    boolean isUpdated = data.getBooleanExtra("isUpdated", false);
                    if (isUpdated) {
                        updateTab(0);
                    }
                }
                break;
            }
        }
    }
}
