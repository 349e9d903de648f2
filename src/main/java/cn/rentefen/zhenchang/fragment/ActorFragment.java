/*
 * Builds an actor page with three parts: a grid of search keywords from CommonModel, power and
 * gold actor cells, and a product list from MusicPageModel. When the view is created, cached page
 * data is bound at once, and a new request is sent if that data is older than one minute.
 * Responses for the music page arrive through OnMessageResponse and rebind every section. Header
 * taps open the search, actor list, product list or player screens. A product detail screen
 * started for result can ask for the page to be reloaded. A broadcast receiver, active between
 * onStart and onStop, keeps the play-state icon current.
 */
package cn.rentefen.zhenchang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import cn.rentefen.BeeFramework.Utils.Utils;
import cn.rentefen.BeeFramework.fragment.BaseFragment;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.activity.A00_MusicPlayerActivity;
import cn.rentefen.zhenchang.activity.A20_ActorListActivity;
import cn.rentefen.zhenchang.activity.A20_ProductListActivity;
import cn.rentefen.zhenchang.activity.A30_SearchActivity;
import cn.rentefen.zhenchang.activity.A39_ViewProductActivity;
import cn.rentefen.zhenchang.activity.MainActivity;
import cn.rentefen.zhenchang.adapter.BettingAdapter;
import cn.rentefen.zhenchang.adapter.SearchAdapter;
import cn.rentefen.zhenchang.api.data.ACTOR;
import cn.rentefen.zhenchang.api.model.CommonModel;
import cn.rentefen.zhenchang.api.model.MusicPageModel;
import cn.rentefen.zhenchang.component.A03_FourActorCell;
import cn.rentefen.zhenchang.player.MusicService;
import cn.rentefen.zhenchang.view.SlidingPanel;
import com.androidquery.callback.AjaxStatus;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class ActorFragment extends BaseFragment implements View.OnClickListener {
    SearchAdapter adapter_search;
    BettingAdapter adapter_betting;
    /**
     * Cache lifetime of 60*1000 = 60000 ms, checked in onDisplay against musicModel's
     * lastUpdateTime.
     */
    int BUFFER_TIME = 60*1000;
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;

    A03_FourActorCell powerActor;
    A03_FourActorCell goldActor;
    GridView searchView;
    ImageView img_play_state;
    View layout_search;
    ScrollView scrollView;
    View layout_power_more;
    View layout_gold_more;
    View layout_product_more;
    ListView list_betting;
    protected CommonModel commonModel;
    protected MusicPageModel musicModel;
    protected MainActivity mActivity;
    MusicService mService;
    private Animation animShow;
    private Animation animHide;
    private SlidingPanel popup;
    private View popupBackground;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host must be a MainActivity; any other activity throws ClassCastException here.
        mActivity = (MainActivity) getActivity();
        final View mainView = inflater.inflate(R.layout.fragment_actor, null);

        initControls(mainView);

        // Runs after initControls because updateData writes into the views and models that
        // initControls creates.
        onDisplay();

        return mainView;
    }

    private void initControls(final View mainView) {
        layout_search = mainView.findViewById(R.id.layout_search);
        layout_search.setOnClickListener(this);
        img_play_state = (ImageView) mainView.findViewById(R.id.img_play_state);
        mainView.findViewById(R.id.layout_play_state).setOnClickListener(this);
        scrollView = (ScrollView) mainView.findViewById(R.id.scrollView);
        searchView = (GridView) mainView.findViewById(R.id.searchView);
        powerActor = (A03_FourActorCell)mainView.findViewById(R.id.layout_power_actor);
        goldActor = (A03_FourActorCell)mainView.findViewById(R.id.layout_gold_actor);
        layout_power_more = mainView.findViewById(R.id.layout_power_more);
        layout_power_more.setOnClickListener(this);
        layout_gold_more = mainView.findViewById(R.id.layout_gold_more);
        layout_gold_more.setOnClickListener(this);
        layout_product_more = mainView.findViewById(R.id.layout_product_more);
        layout_product_more.setOnClickListener(this);
        list_betting = (ListView)mainView.findViewById(R.id.list_betting);

        musicModel = new MusicPageModel(mActivity);
        musicModel.addResponseListener(this);

        commonModel = new CommonModel(mActivity);
        commonModel.addResponseListener(this);

        // The keyword grid gets an adapter and click handler only when keywords are already
        // present in the model; otherwise it stays empty.
        if(commonModel.data.search_keywords.size() > 0) {
            adapter_search = new SearchAdapter(mActivity, commonModel.data.search_keywords);
            searchView.setAdapter(adapter_search);
            // The grid's height is fixed to fit all rows, assuming three columns, so it does not
            // scroll on its own.
            setGridViewHeightBasedOnChildren(searchView, 3);
            searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onSearch(position);
                }
            });
        }
    }

    protected void onSearch() {
        Intent it = new Intent(mActivity, A30_SearchActivity.class);
        // An empty keyword opens the search screen with no query filled in.
        it.putExtra("keyword", "");
        startActivity(it);
    }

    private void initPopup(View view)
    {
        popup = (SlidingPanel) view.findViewById(R.id.popup_window);
        // The panel starts hidden; tapping the dimmed background closes it through
        // showPopup(false).
        popup.setVisibility(View.GONE);
        animShow = AnimationUtils.loadAnimation(mActivity, R.anim.popup_show);
        animHide = AnimationUtils.loadAnimation(mActivity, R.anim.popup_hide);
        popupBackground = view.findViewById(R.id.popupbackground);
        popupBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(false);
            }
        });
    }

    protected void showPopup(boolean bShow)
    {
        if(bShow)
        {
            // The animation starts before the visibility change, so the show and hide effects play
            // while the panel is toggled.
            popup.startAnimation(animShow);
            popup.setVisibility(View.VISIBLE);
            popupBackground.setVisibility(View.VISIBLE);
        }
        else
        {
            popup.startAnimation(animHide);
            popup.setVisibility(View.GONE);
            popupBackground.setVisibility(View.GONE);
        }
    }

    protected void onSearch(int position) {
        // The position indexes the same keyword list the grid adapter was built from; the music
        // page is then reloaded for that keyword, and the result comes back through
        // OnMessageResponse.
        String searchKey = commonModel.data.search_keywords.get(position);
        musicModel.getMusicPage(searchKey);
    }

    protected void setGridViewHeightBasedOnChildren(GridView listView, int numCols) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // The grid's current width is wrapped with UNSPECIFIED mode, so rows are measured without
        // a width limit.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        int nLen = listAdapter.getCount();
        // 按列数计算行数
        int rest = nLen%numCols;
        // Rounds the item count up to whole rows. Example: 7 items in 3 columns gives 7/3 = 2 with
        // a remainder of 1, so 3 rows.
        nLen /= numCols;
        if(rest > 0) {
            nLen++;
        }
        for (int i = 0; i < nLen; i++) {
            // The first item of each row index stands for that row's height, and each call reuses
            // the previous view as the convert view.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int space = (int)Utils.convertDpToPixel(mActivity, 5);
        // A 5dp gap is added between rows but not after the last one. Example: three rows of 40px
        // with 10px spacing give 120 + 10*2 = 140.
        params.height = totalHeight + space*(nLen-1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter f = new IntentFilter();
        f.addAction("cn.rentefen.musicplayer.playstatechanged");
        f.addAction("cn.rentefen.musicplayer.metachanged");
        // Needs a matching unregister in onStop; the receiver only refreshes the icon after a
        // service instance has been found.
        mActivity.registerReceiver(mStatusListener, new IntentFilter(f));
    }

    @Override
    public void onStop() {
        super.onStop();
        mActivity.unregisterReceiver(mStatusListener);
    }

    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(mService == null) {
                mService = MusicService.getInstance(mActivity);
            }
            if(mService != null) {
                if (action.equals("cn.rentefen.musicplayer.metachanged")) {
                    setPauseButtonImage();
                }
                if (action.equals("cn.rentefen.musicplayer.playstatechanged")) {
                    setPauseButtonImage();
                }
            }
        }
    };

    private void onDisplay() {
        updateData();
        // Cached data is bound first, so the page shows at once. It is refetched only when
        // lastUpdateTime plus 60000 is still earlier than now.
        if (musicModel.data.lastUpdateTime + BUFFER_TIME < System.currentTimeMillis()) {
            requestData();
        }
    }

    @Override
    public void onResume() {
        // Only the play icon is refreshed on resume; page data is refreshed on view creation, on a
        // music page response, or after a product edit.
        setPauseButtonImage();
        super.onResume();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        if(url.endsWith("/music_page"))
        {
            updateData();
        }
    }

    private void updateData()
    {
        // A lastUpdateTime of zero or less is treated as no data yet, and every section is left as
        // it is.
        if(musicModel.data.lastUpdateTime > 0) {
            powerActor.bindData(musicModel.data.power_list);
            goldActor.bindData(musicModel.data.gold_list);

            // A new adapter is built on every update, so the item listener below reads positions
            // from the current product_list.
            adapter_betting = new BettingAdapter(mActivity, musicModel.data.product_list);
            list_betting.setAdapter(adapter_betting);
            Utils.setListViewHeightBasedOnChildren(list_betting);
            // Scrolls back to the top after rebinding, since the list's height may change.
            scrollView.scrollTo(0,0);
            list_betting.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent it = new Intent(mActivity, A39_ViewProductActivity.class);
                    it.putExtra("product_id", musicModel.data.product_list.get(position).product_id);
                    // Request code 3 is matched in onActivityResult to decide whether to reload.
                    startActivityForResult(it, 3);
                }
            });
        }

    }

    void requestData()  {
        // An empty keyword requests the unfiltered music page, unlike the keyword path in
        // onSearch(position).
        musicModel.getMusicPage("");
    }

    public void setPauseButtonImage() {
        if(mService == null) {
            mService = MusicService.getInstance(mActivity);
        }
        if(mService != null) {
            // The animated icon is shown only when the track is prepared or cached and also
            // playing; otherwise the static play icon is shown.
            if(mService.isPrepared() || mService.isCacheDone()) {
                if(mService.isPlaying()) {
                    img_play_state.setImageResource(R.anim.playing_animation);
                    AnimationDrawable animationDrawable = (AnimationDrawable)img_play_state.getDrawable();
                    if (animationDrawable != null) {
                        // 循环播放动画
                        animationDrawable.setOneShot(false);
                        animationDrawable.start();
                    }
                } else {
                    img_play_state.setImageResource(R.drawable.main_top_play);
                }
            }else {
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
        switch(v.getId()) {
            case R.id.layout_search:
                onSearch();
                break;

            case R.id.layout_power_more:
                // The actor kind is passed as an extra so that one list activity can serve both
                // the power and gold lists.
                onMoreDetail(ACTOR.KIND_POWER);
                break;

            case R.id.layout_gold_more:
                onMoreDetail(ACTOR.KIND_GOLD);
                break;

            case R.id.layout_product_more:
                onMoreProduct();
                break;

            case R.id.layout_play_state:
                Intent intent = new Intent(mActivity, A00_MusicPlayerActivity.class);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                break;
        }
    }

    private void onMoreDetail(int kind) {
        Intent it = new Intent(mActivity, A20_ActorListActivity.class);
        it.putExtra("kind", kind);
        startActivity(it);
    }

    private void onMoreProduct() {
        Intent it = new Intent(mActivity, A20_ProductListActivity.class);
        startActivity(it);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                case 3:
                    // A missing isModified extra counts as false, so the page is reloaded only
                    // when the detail screen sets it explicitly; a null result intent is skipped.
                    boolean isModified = data.getExtras().getBoolean("isModified", false);
                    if (isModified) requestData();
                    break;
                default:
                    break;
            }
        }
    }
}
