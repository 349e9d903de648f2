/*
 * Hosts a search screen whose pager pages (`A01_SearchActor` views) each show results for the
 * current keyword, plus a play-state icon that follows the music service. A search runs by storing
 * `keyword` and calling `procSearch`, which reselects tab 0; `setMainTabSelected` then calls
 * `onDisplay(keyword)` on the visible page and `onHide` on the others. Pages are built lazily by
 * the adapter and cached in `mainViewMaps` through soft references, so every lookup must check for
 * a missing entry or a cleared reference. A receiver registered between `onStart` and `onStop`
 * refreshes the icon and page 0 when the player broadcasts metadata or play-state changes.
 */
package cn.rentefen.zhenchang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.api.data.ACTOR;
import cn.rentefen.zhenchang.api.model.SearchModel;
import cn.rentefen.zhenchang.musiclib.A01_SearchActor;
import cn.rentefen.zhenchang.player.IMusicMainActivity;
import cn.rentefen.zhenchang.player.MusicService;
import com.androidquery.callback.AjaxStatus;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class A30_SearchActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
        BusinessResponse {
    ViewPager main_viewpager;
    /**
     * Number of pages the adapter reports and the bound of the show/hide loop in
     * `setMainTabSelected`; with 1, only page 0 is ever created, so only page 0 is notified.
     */
    private static final int MAIN_PAGE_COUNT = 1;
    EditText edit_keyword;
    View layout_search;
    View layout_back;
    ImageView img_play_state;

    TextView text_0;
    TextView text_1;

    /**
     * Text handed to each page through `onDisplay`; it is overwritten from the edit box, the
     * handler message or the launching intent before each search.
     */
    String keyword = "";
    SearchModel searchModel;

    /**
     * Fetched lazily from `MusicService.getInstance` by whichever path needs it first; it stays
     * null, and the icon is left unchanged, while the service returns null.
     */
    MusicService mService;

    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (mService == null) {
                mService = MusicService.getInstance(A30_SearchActivity.this);
            }
            // Metadata changes refresh both the icon and page 0, while play-state changes only
            // touch the icon.
            if (mService != null) {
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

    // Runs a search for the keyword carried in a message with what == 1.
    Handler m_hanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String key = (String) msg.obj;
                edit_keyword.setText(key);
                CloseKeyBoard();
                keyword = key;
                procSearch();
            }
            // The text box and `keyword` are both set before `procSearch`, so the page displays
            // the same text the user sees.
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a30_search);
        // Null when the launching intent has no "keyword" extra.
        keyword = getIntent().getStringExtra("keyword");
        searchModel = new SearchModel(this);
        // Registered before `initControls` so the model exists before any page can trigger a
        // search.
        searchModel.addResponseListener(this);

        initControls();
    }

    @Override
    public void onStart() {
        super.onStart();

        IntentFilter f = new IntentFilter();
        f.addAction("cn.rentefen.musicplayer.playstatechanged");
        f.addAction("cn.rentefen.musicplayer.metachanged");
        // Registered here and unregistered in `onStop`, so broadcasts reach the activity only
        // while it is visible; the two calls must stay paired, because unregistering a receiver
        // that was never registered throws `IllegalArgumentException`.
        registerReceiver(mStatusListener, new IntentFilter(f));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the model's state each time the screen leaves the foreground, before the receiver
        // is dropped.
        searchModel.fileSave();
        unregisterReceiver(mStatusListener);
    }

    private void updateSubView(int index) {
        // Returns quietly until the adapter has created at least one page.
        if (mainViewMaps == null || mainViewMaps.size() <= 0) return;
        if (mainViewMaps.get(index) != null && mainViewMaps.get(index).get() != null) {
            ((IMusicMainActivity.ISearchPager) mainViewMaps.get(index).get()).onDisplay(keyword);
        }
    }

    /**
     * The animated icon is chosen only when the service is prepared or cached and is currently
     * playing; every other state shows the static play image. `setOneShot(false)` makes the frame
     * animation loop until the image resource is replaced.
     */
    public void setPauseButtonImage() {
        if (mService == null) {
            mService = MusicService.getInstance(this);
        }
        if (mService != null) {
            if (mService.isPrepared() || mService.isCacheDone()) {
                if (mService.isPlaying()) {
                    img_play_state.setImageResource(R.anim.playing_animation);
                    AnimationDrawable animationDrawable = (AnimationDrawable) img_play_state.getDrawable();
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

    protected void onResume() {
        // Refreshes the icon on return from the player screen or another app, since broadcasts
        // sent while the activity was stopped were not received.
        setPauseButtonImage();
        super.onResume();
    }

    private void initControls() {
        layout_back = findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);
        img_play_state = (ImageView) findViewById(R.id.img_play_state);
        img_play_state.setOnClickListener(this);


        layout_search = findViewById(R.id.layout_search);
        layout_search.setOnClickListener(this);

        text_0 = (TextView) findViewById(R.id.text_0);
        text_0.setOnClickListener(this);
        text_1 = (TextView) findViewById(R.id.text_1);
        text_1.setOnClickListener(this);

        edit_keyword = (EditText) findViewById(R.id.edit_keyword);
        edit_keyword.setText(keyword);

        main_viewpager = (ViewPager) findViewById(R.id.main_viewpager);
        main_viewpager.setAdapter(new MainViewPagerAdapter());
        // A limit of 1 keeps one page on each side of the current one alive instead of destroying
        // it.
        main_viewpager.setOffscreenPageLimit(MAIN_PAGE_COUNT);
        main_viewpager.setOnPageChangeListener(this);
        edit_keyword.setHint("请输入音乐人");
        edit_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A search runs only when a `KeyEvent` accompanies the action; returning false
                // leaves the event to the default handling as well.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == KeyEvent.KEYCODE_SEARCH) {
                    if (event != null) {
                        keyword = v.getText().toString();
                        procSearch();
                    }
                }
                return false;
            }
        });
        // Applies the selected styling to `text_0` at startup; page notifications are skipped if
        // the pager has not created any view yet.
        setMainTabSelected(0);
    }

    protected void procSearch() {
        // No request is made here; reselecting tab 0 pushes the current `keyword` into page 0
        // through `onDisplay`.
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
            case R.id.text_2:
                setMainTabSelected(2);
                break;
            case R.id.text_3:
                setMainTabSelected(3);
                break;
            case R.id.img_play_state:
                /**启动音乐播发界面*/
                Intent intent = new Intent(this, A00_MusicPlayerActivity.class);
                // Request code 11 is matched in `onActivityResult`, which refreshes page 0 when
                // the player reports a change.
                startActivityForResult(intent, 11);
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                break;
            case R.id.layout_search:
                keyword = edit_keyword.getText().toString();
                procSearch();
                break;
            case R.id.layout_back:
                finish();
                break;
        }
    }

    private void setMainTabSelected(int tab) {
        for (int i = 0; i < MAIN_PAGE_COUNT; i++) {
            // An empty map means no page exists yet, so each iteration is skipped rather than
            // dereferencing a missing entry.
            if (mainViewMaps == null || mainViewMaps.size() <= 0) continue;
            if (i == tab) {
                if (mainViewMaps.get(i) != null && mainViewMaps.get(i).get() != null) {
                    ((IMusicMainActivity.ISearchPager) mainViewMaps.get(i).get()).onDisplay(keyword);
                }
            } else {
                if (mainViewMaps.get(i) != null && mainViewMaps.get(i).get() != null) {
                    ((IMusicMainActivity.ISearchPager) mainViewMaps.get(i).get()).onHide();
                }
            }
        }
        // Only tabs 0 and 1 move the pager and restyle the labels; any other index still runs the
        // show/hide loop above and then does nothing more.
        switch (tab) {
            case 0: {
                main_viewpager.setCurrentItem(0, true);
                setTabState(text_0);
            }
            break;
            case 1: {
                main_viewpager.setCurrentItem(1, true);
                setTabState(text_1);
            }
            break;
        }
    }

    void updateTab(int tabIndex) {
        // Guards the index against the map size. For example, with one cached page, `updateTab(1)`
        // returns at once.
        if (mainViewMaps == null || mainViewMaps.size() <= tabIndex) return;
        if (mainViewMaps.get(tabIndex) != null && mainViewMaps.get(tabIndex).get() != null) {
            ((IMusicMainActivity.ISearchPager) mainViewMaps.get(tabIndex).get()).onDisplay(keyword);
        }
    }

    private void setTabState(View selTab) {
        // Both labels are restyled on every call, so exactly the tab whose id matches `selTab`
        // ends up selected and red, and the other tab returns to the default tab colour.
        text_0.setSelected(text_0.getId() == selTab.getId());
        text_1.setSelected(text_1.getId() == selTab.getId());
        if (text_0.getId() == selTab.getId()) {
            text_0.setTextColor(getResources().getColor(R.color.main_red));
        } else {
            text_0.setTextColor(getResources().getColor(R.color.text_main_tab));
        }
        if (text_1.getId() == selTab.getId()) {
            text_1.setTextColor(getResources().getColor(R.color.main_red));
        } else {
            text_1.setTextColor(getResources().getColor(R.color.text_main_tab));
        }
    }

    /**
     * Soft references let the system reclaim page views under memory pressure; `instantiateItem`
     * rebuilds a page whose reference was cleared.
     */
    private HashMap<Integer, SoftReference<View>> mainViewMaps = new HashMap<Integer, SoftReference<View>>();


    class MainViewPagerAdapter extends PagerAdapter {
        public String musickey = "MusicLib";

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                // Only detaches the view; the map entry is kept so the same view can be reattached
                // if its reference survives.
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
                case 0: {
                    // A new page is created only when there is no entry or the soft reference was
                    // cleared; otherwise the cached view is reused.
                    if (mainViewMaps.get(0) == null || mainViewMaps.get(0).get() == null) {
                        mainViewMaps.put(0, new SoftReference<View>(new A01_SearchActor(A30_SearchActivity.this, String.valueOf(ACTOR.KIND_GOLD))));
                    }
                }
                break;
                case 1: {
                    if (mainViewMaps.get(1) == null || mainViewMaps.get(1).get() == null) {
                        mainViewMaps.put(1, new SoftReference<View>(new A01_SearchActor(A30_SearchActivity.this, String.valueOf(ACTOR.KIND_POWER))));
                    }
                }
                break;
            }
            // Re-reads the reference after the put; it is null only for a position not covered
            // above or for a reference already cleared, in which case nothing is added and null is
            // returned.
            View localView = mainViewMaps.get(position).get();
            if (null != localView) {
                container.addView(localView);
                // A new or reattached page immediately shows results for the current keyword.
                updateTab(position);
            }
            return localView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view object itself, matching the value returned from
            // `instantiateItem`.
            return view == object;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Swiping to a page runs the same show/hide and tab styling as tapping its label.
        setMainTabSelected(position);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 10: {
                if (data != null) {
                    boolean isUpdated = data.getBooleanExtra("isUpdated", false);
                    if (isUpdated) {
                        // Request 10 refreshes tab 1, which `updateTab` ignores while only one
                        // page is cached.
                        updateTab(1);
                    }
                }
            }
            break;
            case 11: {
                if (data != null) {
                    boolean isUpdated = data.getBooleanExtra("isUpdated", false);
                    if (isUpdated) {
                        updateTab(0);
                    }
                }
            }
            break;

        }
    }

    @Override
    protected void onPause() {
        CloseKeyBoard();
        super.onPause();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {

        if (url.endsWith("/top_searchkey")) {
            updateList();
        }
    }

    private void updateList() {

    }
}
