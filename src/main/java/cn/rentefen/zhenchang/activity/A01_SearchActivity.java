/*
 * Shows a search screen: a keyword box, four tab labels, a swipeable pager of result pages and a
 * play-state button that follows the music service. A keyword comes from the launching intent, the
 * edit box, the search button or a tapped suggestion row, and each route ends in
 * setMainTabSelected, which hands it to the selected page through ISearchPager.onDisplay. Page
 * views are built lazily by the pager adapter and cached in mainViewMaps under soft references, so
 * they are rebuilt if the collector clears them. Player broadcasts are heard only between onStart
 * and onStop, so onResume also refreshes the play button. The static searchModel is shared with
 * the nested suggestion adapter, which builds its rows from the model's recent and top key lists.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.api.model.SearchModel;
import cn.rentefen.zhenchang.musiclib.A01_SearchActor;
import cn.rentefen.zhenchang.musiclib.A01_SearchAlbum;
import cn.rentefen.zhenchang.musiclib.A01_SearchSong;
import cn.rentefen.zhenchang.musiclib.A01_SearchSongTitle;
import cn.rentefen.zhenchang.player.IMusicMainActivity;
import cn.rentefen.zhenchang.player.MusicService;
import cn.rentefen.zhenchang.view.PinnedSectionListView;
import com.androidquery.callback.AjaxStatus;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class A01_SearchActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, BusinessResponse {

    /**
     * Static so the static nested SimpleAdapter can read its key lists; it is set in onCreate, so
     * a SimpleAdapter must not be constructed before this activity has been created.
     */
    static SearchModel searchModel;

    /**
     * The keyword handed to every page on display; the intent extra in onCreate replaces this
     * empty default, and may set it to null when the extra is absent.
     */
    String keyword = "";

    View layout_back;
    ImageView img_play_state;
    View layout_search;

    TextView text_0;
    TextView text_1;
    TextView text_2;
    TextView text_3;

    EditText edit_keyword;

    ViewPager main_viewpager;

    /**
     * Looked up lazily from MusicService.getInstance; it stays null until a lookup returns an
     * instance, and each user checks for null before use.
     */
    MusicService mService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a01_search);

        keyword = getIntent().getStringExtra("keyword");

        searchModel = new SearchModel(this);
        searchModel.addResponseListener(this);

        initControls();
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter f = new IntentFilter();
        f.addAction("cn.rentefen.musicplayer.playstatechanged");
        f.addAction("cn.rentefen.musicplayer.metachanged");
        // Registered here and unregistered in onStop, so the receiver only runs while the activity
        // is visible.
        registerReceiver(mStatusListener, new IntentFilter(f));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saves the search model's state each time the screen stops.
        searchModel.fileSave();
        unregisterReceiver(mStatusListener);

    }

    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (mService == null) {
                mService = MusicService.getInstance(A01_SearchActivity.this);
            }
            if (mService != null) {
                // A meta change can mean a new track, so page 0 is also told to redisplay the
                // current keyword; a play-state change only needs the button image.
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

    /**
     * Key is the pager position; values are soft references so unused page views can be reclaimed
     * under memory pressure, and instantiateItem rebuilds any entry whose referent has been
     * cleared.
     */
    private HashMap<Integer, SoftReference<View>> mainViewMaps = new HashMap<>();

    Handler m_hanlder = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message what 1 carries a keyword string in obj, as sent by a tapped suggestion row;
            // the box is filled, the keyboard hidden and the search re-run with that keyword.
            if (msg.what == 1) {
                String key = (String) msg.obj;
                edit_keyword.setText(key);
                CloseKeyBoard();
                keyword = key;
                procSearch();
            }

            super.handleMessage(msg);
        }
    };

    /**
     * The pager reports only this many pages, and the onDisplay/onHide loop in setMainTabSelected
     * covers only these positions.
     */
    private static final int MAIN_PAGE_COUNT = 1;

    class MainViewPagerAdapter extends PagerAdapter {
        public String musickey = "MusicLib";

        @Override
        public int getCount() {
            return MAIN_PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions 0 to 3 map to the four page classes; a view is built only when no entry
            // exists or its soft reference has been cleared, otherwise the cached view is reused.
            switch (position) {
                case 0:
                    if ((mainViewMaps.get(0) == null) || (mainViewMaps.get(0).get() == null))
                        mainViewMaps.put(0, new SoftReference<View>((new A01_SearchSongTitle(A01_SearchActivity.this))));
                    break;
                case 1:
                    if ((mainViewMaps.get(1) == null) || (mainViewMaps.get(1).get() == null))
                        mainViewMaps.put(1, new SoftReference<View>((new A01_SearchSong(A01_SearchActivity.this))));
                    break;
                case 2:
                    if ((mainViewMaps.get(2) == null) || (mainViewMaps.get(2).get() == null))
                        mainViewMaps.put(2, new SoftReference<View>((new A01_SearchActor(A01_SearchActivity.this, ""))));
                    break;
                case 3:
                    if ((mainViewMaps.get(3) == null) || (mainViewMaps.get(3).get() == null))
                        mainViewMaps.put(3, new SoftReference<View>((new A01_SearchAlbum(A01_SearchActivity.this))));
                    break;
            }
            View localView = mainViewMaps.get(position).get();
            if (null != localView) {
                container.addView(localView);
                // Pushes the current keyword to the freshly attached page so it shows results
                // without waiting for a tab change.
                updateTab(position);
            }

            return localView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the soft reference stays in mainViewMaps, so the same view
            // is reattached later if it has not been collected.
            if (object instanceof View)
                container.removeView((View) object);
        }

    }

    /**
     * Does nothing unless a live cached view exists for viewId; the cast needs every page view to
     * implement ISearchPager.
     */
    private void updateSubView(int viewId) {
        if ((mainViewMaps != null)
                && (mainViewMaps.size() > 0)
                && (mainViewMaps.get(viewId) != null)
                && (mainViewMaps.get(viewId).get() != null)) {
            IMusicMainActivity.ISearchPager sub = (IMusicMainActivity.ISearchPager) mainViewMaps.get(viewId).get();
            sub.onDisplay(keyword);
        }
    }

    /**
     * The animated image is shown only when the service is prepared or cached and also playing;
     * every other state shows the static play icon. If no service instance can be found the image
     * is left as it was.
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
                        // Makes the frame animation loop continuously instead of stopping after
                        // one pass.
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
        // Broadcasts sent while the activity was stopped were missed, so the button is brought up
        // to date here.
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

        text_2 = (TextView) findViewById(R.id.text_2);
        text_2.setOnClickListener(this);

        text_3 = (TextView) findViewById(R.id.text_3);
        text_3.setOnClickListener(this);

        edit_keyword = (EditText) findViewById(R.id.edit_keyword);
        edit_keyword.setText(keyword);

        main_viewpager = (ViewPager) findViewById(R.id.main_viewpager);
        main_viewpager.setAdapter(new MainViewPagerAdapter());
        // Keeps one page on each side of the current one attached, so neighbouring views stay
        // instantiated while swiping.
        main_viewpager.setOffscreenPageLimit(1);
        main_viewpager.setOnPageChangeListener(this);


        edit_keyword.setHint("请输入歌手、歌名");
        edit_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs a search only when an event object accompanies the action; returning false
                // lets the default editor handling continue.
                if ((actionId == EditorInfo.IME_NULL || actionId == KeyEvent.KEYCODE_SEARCH) && null != event) {
                    keyword = v.getText().toString();
                    procSearch();
                }
                return false;
            }
        });


        // If page 0 has not been instantiated yet, the cache check skips onDisplay and
        // instantiateItem later pushes the keyword through updateTab.
        setMainTabSelected(0);
    }

    /**
     * Searching is done by re-selecting tab 0, which passes the current keyword to page 0 through
     * onDisplay.
     */
    protected void procSearch() {
        setMainTabSelected(0);
    }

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
            case R.id.img_play_state: {
                Intent intent = new Intent(A01_SearchActivity.this, A00_MusicPlayerActivity.class);
                // Request code 11 is matched in onActivityResult, which refreshes page 0 when the
                // player reports an update.
                startActivityForResult(intent, 11);
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            }
            break;

            case R.id.layout_search:
                // The box text is read at click time, so edits that were not submitted through the
                // keyboard are still searched.
                keyword = edit_keyword.getText().toString();
                procSearch();
                break;
            case R.id.layout_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The selected page gets onDisplay with the keyword and every other cached page gets onHide;
     * then the pager is moved and the tab label highlighted. For example, index 0 with a page
     * count of 1 calls onDisplay on page 0 and makes no onHide calls.
     */
    private void setMainTabSelected(int index) {
        for (int i = 0; i < MAIN_PAGE_COUNT; i++) {
            if (i == index) {
                if ((mainViewMaps != null)
                        && (mainViewMaps.size() > 0)
                        && (mainViewMaps.get(i) != null)
                        && (mainViewMaps.get(i).get() != null)) {
                    IMusicMainActivity.ISearchPager sub = (IMusicMainActivity.ISearchPager) mainViewMaps.get(i).get();
                    sub.onDisplay(keyword);
                }
            } else {

                if ((mainViewMaps != null)
                        && (mainViewMaps.size() > 0)
                        && (mainViewMaps.get(i) != null)
                        && (mainViewMaps.get(i).get() != null)) {
                    IMusicMainActivity.ISearchPager sub = (IMusicMainActivity.ISearchPager) mainViewMaps.get(i).get();
                    sub.onHide();
                }
            }
        }
        // An index outside 0 to 3 changes no tab or pager position, though the loop above may
        // still have hidden pages.
        switch (index) {
            case 0:
                main_viewpager.setCurrentItem(0, true);
                setTabState(text_0);
                break;
            case 1:
                main_viewpager.setCurrentItem(1, true);
                setTabState(text_1);
                break;
            case 2:
                main_viewpager.setCurrentItem(2, true);
                setTabState(text_2);
                break;
            case 3:
                main_viewpager.setCurrentItem(3, true);
                setTabState(text_3);
                break;
            default:
                break;
        }
    }

    /**
     * The size guard treats the map as dense from 0: with only page 0 cached, size is 1, so viewId
     * 1 fails 1 > 1 and nothing is called.
     */
    void updateTab(int viewId) {
        if ((mainViewMaps != null)
                && (mainViewMaps.size() > viewId)
                && (mainViewMaps.get(viewId) != null)
                && (mainViewMaps.get(viewId).get() != null)) {
            IMusicMainActivity.ISearchPager sub = (IMusicMainActivity.ISearchPager) mainViewMaps.get(viewId).get();
            sub.onDisplay(keyword);
        }
    }

    /**
     * Tabs are matched by view id: exactly the passed tab gets the selected state and the main_red
     * colour, and the others get the text_main_tab colour.
     */
    private void setTabState(View v) {
        text_0.setSelected(text_0.getId() == v.getId());
        text_1.setSelected(text_1.getId() == v.getId());
        text_2.setSelected(text_2.getId() == v.getId());
        text_3.setSelected(text_3.getId() == v.getId());


        if (text_0.getId() == v.getId()) {
            text_0.setTextColor(this.getResources().getColor(R.color.main_red));
        } else {
            text_0.setTextColor(this.getResources().getColor(R.color.text_main_tab));
        }
        if (text_1.getId() == v.getId()) {
            text_1.setTextColor(this.getResources().getColor(R.color.main_red));
        } else {
            text_1.setTextColor(this.getResources().getColor(R.color.text_main_tab));
        }
        if (text_2.getId() == v.getId()) {
            text_2.setTextColor(this.getResources().getColor(R.color.main_red));
        } else {
            text_2.setTextColor(this.getResources().getColor(R.color.text_main_tab));
        }
        if (text_3.getId() == v.getId()) {
            text_3.setTextColor(this.getResources().getColor(R.color.main_red));
        } else {
            text_3.setTextColor(this.getResources().getColor(R.color.text_main_tab));
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Keeps tab highlighting and onDisplay/onHide in step when the user swipes between pages.
        setMainTabSelected(arg0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isUpdated = false;
        switch (requestCode) {
            case 10:
                if (data != null) {
                    // The result intent may omit the flag; the default false then leaves the pages
                    // untouched.
                    isUpdated = data.getBooleanExtra("isUpdated", false);
                    if (isUpdated) {
                        updateTab(1);
                    }
                }
                break;
            case 11:
                if (data != null) {
                    isUpdated = data.getBooleanExtra("isUpdated", false);
                    if (isUpdated) {
                        updateTab(0);
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard whenever the screen loses focus.
        CloseKeyBoard();
        super.onPause();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Only the top search key response is acted on; other URLs returned by the model are
        // ignored here.
        if (url.endsWith("/top_searchkey")) {
            updateList();
        }
    }

    private void updateList() {

    }

    /**
     * Backs a list with pinned section headers: rows are either SECTION headers or ITEM keywords,
     * and tapping an ITEM sends its text to parentHandler.
     */
    static class SimpleAdapter extends ArrayAdapter<Item> implements PinnedSectionListView.PinnedSectionListAdapter {

        private static final int[] COLORS = {
                R.color.list_back, R.color.list_back, R.color.list_back, R.color.list_back
        };

        private LayoutInflater inflater;

        public Handler parentHandler;

        public SimpleAdapter(Context context, int textViewResourceId, int textViewResourceFormat) {
            super(context, textViewResourceId, textViewResourceFormat);
            // Builds the rows as soon as the adapter exists, which reads the static searchModel;
            // the from and to arguments do not affect the rows built.
            generateDataset('A', 'Z', false);
            inflater = LayoutInflater.from(context);
        }

        /**
         * Appends rows in one flat sequence: the recent header, the recent keys, the top header,
         * then the top keys. listPosition counts across all rows and sectionPosition is 0 then 1.
         * For example, 2 recent and 3 top keys give the rows header at 0, items at 1 and 2, header
         * at 3 with section 1, and items at 4 to 6, seven rows in all.
         */
        public void generateDataset(char from, char to, boolean clear) {
            // With clear false, as in the constructor, rows are appended after any already
            // present.
            if (clear)
                clear();

            final int sectionsNumber = 2;
            prepareSections(sectionsNumber);

            int sectionPosition = 0, listPosition = 0;
            int itemsNumber = 0;
            //最近搜索-------------------
            Item section = new Item(Item.SECTION, "最近搜索");
            section.sectionPosition = sectionPosition;
            section.listPosition = listPosition++;
            onSectionAdded(section, sectionPosition);
            add(section);

            itemsNumber = searchModel.data.local_keys.size();
            for (int j = 0; j < itemsNumber; j++) {
                Item item = new Item(Item.ITEM, searchModel.data.local_keys.get(j));
                item.sectionPosition = sectionPosition;
                item.listPosition = listPosition++;
                add(item);
            }

            sectionPosition++;

            //热门搜索-------------------------
            Item topSection = new Item(Item.SECTION, "热门搜索");
            topSection.sectionPosition = sectionPosition;
            topSection.listPosition = listPosition++;
            onSectionAdded(topSection, sectionPosition);
            add(topSection);

            itemsNumber = searchModel.data.top_keys.size();
            for (int j = 0; j < itemsNumber; j++) {
                Item item = new Item(Item.ITEM, searchModel.data.top_keys.get(j));
                item.sectionPosition = sectionPosition;
                item.listPosition = listPosition++;
                add(item);
            }

            sectionPosition++;

        }

        /**
         * Empty hook that a subclass can override to set up section storage before rows are added.
         */
        protected void prepareSections(int sectionsNumber) {
        }

        /**
         * Empty hook called once per header, before that header is added to the list.
         */
        protected void onSectionAdded(Item section, int sectionPosition) {
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            final Item item = getItem(position);
            boolean recycled = true;

            if (convertView != null)
                holder = (ViewHolder) convertView.getTag();

            // A recycled view is reused only when its holder was made for the same row type, since
            // header and item rows inflate different layouts.
            if (holder == null || holder.type != item.type)
                recycled = false;

            if (!recycled) {
                holder = new ViewHolder();
                if (item.type == Item.SECTION) {
                    convertView = inflater.inflate(R.layout.a01_search_key_cat, null);
                } else {
                    convertView = inflater.inflate(R.layout.a01_search_key_item, null);
                }

                holder.type = item.type;
                holder.layout_frame = convertView.findViewById(R.id.layout_frame);
                holder.text_word = (TextView) convertView.findViewById(R.id.text_word);

                convertView.setTag(holder);
            }

            holder.text_word.setText(item.text);
            final String stxt = item.text;

            // Only keyword rows get a click listener; the listener is replaced on each bind, so a
            // recycled row always sends its current text.
            if (item.type != Item.SECTION) {
                holder.layout_frame.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Without a parent handler a tap does nothing; what 1 matches the case
                        // handled by the activity's m_hanlder.
                        if (parentHandler != null) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = stxt;
                            parentHandler.sendMessage(msg);
                        }
                    }
                });
            }

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Two types matching ITEM 0 and SECTION 1; the list widget expects getItemViewType to
            // stay below this count.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).type;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Only header rows stay pinned at the top while the list scrolls.
            return viewType == Item.SECTION;
        }

        private class ViewHolder {
            private int type;
            private View layout_frame;
            private TextView text_word;
        }

    }

    /**
     * One list row: type is ITEM or SECTION, and the two positions record its section index and
     * its index in the flat list.
     */
    static class Item {
        public static final int ITEM = 0;
        public static final int SECTION = 1;

        public final int type;
        public final String text;

        public int sectionPosition;
        public int listPosition;

        public Item(int type, String text) {
            this.type = type;
            this.text = text;
        }

        @Override
        public String toString() {
            // ArrayAdapter uses toString for default rendering and filtering, so rows match on
            // their keyword text.
            return text;
        }
    }

}
