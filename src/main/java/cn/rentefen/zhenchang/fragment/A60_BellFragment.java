/*
 * Shows a pull-to-refresh list of bell albums from BellAlbumModel, together with a header button
 * that reflects the music service's play state. Album data flows from the model's request, through
 * OnMessageResponse, into updateList, which rebinds the list and toggles the empty page.
 * Pull-to-refresh and load-more gestures call back into the model, and its response loops back
 * through the same path. A broadcast receiver, registered in onStart and removed in onStop, keeps
 * the play button in step with playback changes while the fragment is visible.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.rentefen.BeeFramework.fragment.BaseFragment;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.activity.A00_MusicPlayerActivity;
import cn.rentefen.zhenchang.adapter.A42_RingAlbumAdapter;
import cn.rentefen.zhenchang.api.model.BellAlbumModel;
import cn.rentefen.zhenchang.player.MusicService;
import com.androidquery.callback.AjaxStatus;
import cn.external.maxwin.view.XListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class A60_BellFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {

    private final static int MAIN_PAGE_COUNT = 2;
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    /**
     * Cache lifetime in milliseconds: 5*60*1000 = 300000, so onResume refetches only when the last
     * update is more than five minutes old.
     */
    int BUFFER_TIME = 5*60*1000;

    View null_pager;
    View layout_back;

    ImageView img_play_state;

    XListView list_album;
    A42_RingAlbumAdapter listAdapter;
    BellAlbumModel dataModel;
    Context mContext;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Resolved lazily from MusicService.getInstance by whichever of the receiver or
     * setPauseButtonImage runs first; it stays null until getInstance returns a service.
     */
    MusicService mService;
    private HashMap<Integer,SoftReference<View>> mainViewMaps = new HashMap<Integer,SoftReference<View>>();
    @Override
    public void onStart()
    {
        super.onStart();
        IntentFilter f = new IntentFilter();
        f.addAction("cn.rentefen.musicplayer.playstatechanged");
        f.addAction("cn.rentefen.musicplayer.metachanged");
        // Must stay paired with the unregisterReceiver in onStop; registering twice or skipping
        // the unregister would unbalance the receiver.
        mContext.registerReceiver(mStatusListener, new IntentFilter(f));
    }

    @Override
    public void onStop()
    {
        super.onStop();
        mContext.unregisterReceiver(mStatusListener);
    }
    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both actions lead to the same button refresh, which only happens once a service
            // instance exists.
            if(mService == null) {
                mService = MusicService.getInstance(mContext);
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


    public boolean isActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // mContext is set here and later cast to Activity in onClick, so it is only valid after
        // the view has been created.
        mContext = getActivity();
        final View mainView = inflater.inflate(R.layout.a42_bell_albums, null);

        initControls(mainView);

        return mainView;
    }

    private void initControls(final View mainView) {
        layout_back = mainView.findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);
        img_play_state = (ImageView) mainView.findViewById(R.id.img_play_state);
        img_play_state.setOnClickListener(this);
        null_pager = mainView.findViewById(R.id.null_pager);

        list_album = (XListView)mainView.findViewById(R.id.list_album);

        list_album.setPullLoadEnable(false);
        list_album.setPullRefreshEnable(true);
        // The adapter starts as null, so the list is empty until updateList attaches the album
        // adapter.
        list_album.setXListViewListener(this, 0);
        list_album.setAdapter(null);
        dataModel = new BellAlbumModel(mContext);
        dataModel.addResponseListener(this);


    }

    @Override
    public void onResume() {
        setPauseButtonImage();
        updateList();
        // Example: with lastUpdateTime at 1,000,000 and the clock at 1,200,000, the sum of
        // 1,300,000 is not smaller, so no request is sent and cached data is shown.
        if (dataModel.data.lastUpdateTime+BUFFER_TIME < System.currentTimeMillis()) {
            requestData();
        }
        super.onResume();
    }

    private void updateList() {
        // The adapter is built once around the model's album list; later calls only notify it, so
        // the model must update that same list object.
        if(listAdapter == null) {
            listAdapter = new A42_RingAlbumAdapter(mContext, dataModel.data.album_list, A42_RingAlbumAdapter.TYPE_ONE_ALBUM);
            list_album.setBackgroundColor(0xfff1f1f1);
            list_album.setPullLoadEnable(false);
            list_album.setPullRefreshEnable(true);
            list_album.setXListViewListener(this, 0);
            list_album.setAdapter(listAdapter);

        }
        // Ends any pull-to-refresh or load-more indicator, because this method runs after each
        // album response.
        list_album.stopRefresh();
        list_album.stopLoadMore();
        list_album.setRefreshTime();

        // A more flag of 0 means no further page, so the load-more footer is hidden; any other
        // value enables it.
        if(dataModel.data.paginated.more == 0) {
            list_album.setPullLoadEnable(false);
        }else {
            list_album.setPullLoadEnable(true);
        }

        // When the list is empty, the empty page is shown.
        if(dataModel.data.album_list.size() == 0)
        {
            listAdapter.notifyDataSetChanged();
            null_pager.setVisibility(View.VISIBLE);
        }
        else
        {
            listAdapter.notifyDataSetChanged();
            null_pager.setVisibility(View.GONE);
        }
    }

    void requestData()  {
        dataModel.getBellAlbum();
    }

    public void setPauseButtonImage() {
        if(mService == null) {
            mService = MusicService.getInstance(mContext);
        }
        if(mService != null) {
            // The animated icon is shown only when the track is prepared or fully cached and is
            // playing; every other case falls back to the static play icon.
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
        Intent intent;
        switch(v.getId()) {

            case R.id.layout_back:
                ((Activity) mContext).onBackPressed();
                break;
            case R.id.img_play_state:
                intent = new Intent(mContext, A00_MusicPlayerActivity.class);
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                break;
        }
    }

    @Override
    public void onRefresh(int id) {
        requestData();
    }

    @Override
    public void onLoadMore(int id) {
        // Pull-to-refresh reloads the first page, while load-more asks the model for the next
        // page; both responses return through OnMessageResponse.
        dataModel.getBellAlbumMore();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Only responses whose URL ends with the album list path trigger a rebind; other responses
        // from the model are ignored.
        if(url.endsWith("/album_list"))
        {
            updateList();
        }
    }
}
