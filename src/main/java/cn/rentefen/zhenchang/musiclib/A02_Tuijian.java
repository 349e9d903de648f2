/*
 * Builds the recommendation page as a list whose header holds a banner, a search box, an album
 * cell and a play-all control, all filled from a MainPageModel. The model reports back through
 * OnMessageResponse, which redraws the list and header for main-page replies. onDisplay first
 * redraws from the data already held and asks the server again only when that data is older than
 * BUFFER_TIME, while pull-to-refresh always requests. The context must be an Activity, and a
 * BaseActivity for play-all.
 */
package cn.rentefen.zhenchang.musiclib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.BeeFramework.view.MyListView;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.activity.A01_SearchActivity;
import cn.rentefen.zhenchang.adapter.A02_MusicAdapter;
import cn.rentefen.zhenchang.api.model.MainPageModel;
import cn.rentefen.zhenchang.component.A02_BannerCell;
import cn.rentefen.zhenchang.component.A02_TwoGedanCell;
import cn.rentefen.zhenchang.player.IMusicMainActivity;
import cn.rentefen.zhenchang.player.MusicService;
import com.androidquery.callback.AjaxStatus;
import cn.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class A02_Tuijian extends LinearLayout implements IMusicMainActivity.IPagerDisplay, XListView.IXListViewListener,
        BusinessResponse, View.OnClickListener {

    A02_MusicAdapter listAdapter;

    MainPageModel dataModel;

    private MyListView list_tuijian;
    Context m_context;

    // 在这个页面上的组件
    ViewGroup headerView;
    A02_BannerCell banner;
    TextView edit_search;
    A02_TwoGedanCell gedan;
    View text_play_all;

    /**
     * Cache lifetime in milliseconds: 1,200,000 ms is 20 minutes.
     */
    int BUFFER_TIME = 1200000;

    public A02_Tuijian(Context context) {
        super(context);

        m_context = context;

        View mainview = LayoutInflater.from(context).inflate(R.layout.a02_tuijian, this, true);

        headerView = (ViewGroup) LayoutInflater.from(m_context).inflate(R.layout.a02_tuijian_header, null);
        banner = (A02_BannerCell) headerView.findViewById(R.id.layout_banner);
        edit_search = (TextView) headerView.findViewById(R.id.edit_search);
        gedan = (A02_TwoGedanCell) headerView.findViewById(R.id.layout_gedan);
        text_play_all = headerView.findViewById(R.id.text_play_all);
        text_play_all.setOnClickListener(this);

        list_tuijian = (MyListView) mainview.findViewById(R.id.list_tuijian);
        // The header is attached before any adapter is set, so it scrolls as the first list item.
        list_tuijian.addHeaderView(headerView);
        list_tuijian.setPullLoadEnable(false);
        list_tuijian.setPullRefreshEnable(true);
        list_tuijian.setXListViewListener(this, 0);
        list_tuijian.setAdapter(null);

        // The handler resizes the banner 30 ms and again 300 ms after construction, rather than
        // during it.
        m_handler.sendEmptyMessageDelayed(1, 30);
        m_handler.sendEmptyMessageDelayed(1, 300);
        dataModel = new MainPageModel(m_context);
        dataModel.addResponseListener(this);
        // Runs the first display with whatever the new model holds, which also sends the first
        // request when its update stamp is more than 20 minutes old.
        onDisplay();

        edit_search.setOnClickListener(this);
    }

    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                // 按 600x260 的比例设置横幅大小
                ViewGroup.LayoutParams params1 = banner.getLayoutParams();
                params1.width = getDisplayMetricsWidth();
                params1.height = (int) (params1.width * 1.0 / 600 * 260);
                banner.setLayoutParams(params1);
                break;
            default:
            }
        }
    };

    void requestData() {
        dataModel.getMainPage();
    }

    @Override
    public void onHide() {
        CloseKeyBoard();
    }

    public void CloseKeyBoard() {
    }

    public int getDisplayMetricsWidth() {
        int displayWidth = ((Activity) m_context).getWindowManager().getDefaultDisplay().getWidth();
        int displayHeight = ((Activity) m_context).getWindowManager().getDefaultDisplay().getHeight();

        // Taking the shorter side yields the portrait width whatever the current orientation.
        return Math.min(displayWidth, displayHeight);
    }

    @Override
    public void onDisplay() {
        updateData();

        // Data is stale once its last update time plus 20 minutes is earlier than now; the reply
        // to the request arrives through OnMessageResponse.
        if (dataModel.data.lastUpdateTime + BUFFER_TIME < System.currentTimeMillis()) {
            requestData();
        }
    }

    private void updateData() {
        // The adapter is created once and shares dataModel.data, so later updates need only
        // notifyDataSetChanged.
        if (listAdapter == null) {
            listAdapter = new A02_MusicAdapter(m_context, dataModel.data);
            list_tuijian.setPullLoadEnable(false);
            list_tuijian.setPullRefreshEnable(true);
            list_tuijian.setXListViewListener(this, 0);
            list_tuijian.setAdapter(listAdapter);
        }
        // Ends any pull-refresh animation, since updateData is also how a refresh reply is shown.
        list_tuijian.stopRefresh();
        list_tuijian.stopLoadMore();
        if (dataModel.data.music_list.size() > 0) {
            list_tuijian.setRefreshTime();
        }
        listAdapter.notifyDataSetChanged();

        updateBanner();
        updateGedan();
    }

    private boolean updateBanner() {
        boolean nRet = true;
        // The banner is bound only with two or more entries; with none or one it keeps what it
        // showed before, and the method returns false.
        if (dataModel.data.banner_list != null && dataModel.data.banner_list.size() > 1) {
            banner.bindData(dataModel.data.banner_list);
        } else {
            nRet = false;
        }

        return nRet;
    }

    private boolean updateGedan() {
        boolean nRet = true;
        if (dataModel.data.album_list != null && dataModel.data.album_list.size() > 1) {
            list_tuijian.stopRefresh();
            list_tuijian.stopLoadMore();
            list_tuijian.setRefreshTime();

            gedan.bindData(dataModel.data.album_list);
        } else {
            nRet = false;
        }

        return nRet;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.edit_search:
            Intent intent = new Intent(m_context, A01_SearchActivity.class);
            intent.putExtra("keyword", "");
            m_context.startActivity(intent);
            break;
        case R.id.text_play_all:
            // Play-all does nothing on an empty list; otherwise it passes the control's vertical
            // window position to flyIcon, replaces the service's playlist and starts at index 0.
            if (dataModel.data.music_list.size() > 0) {
                int[] location = new int[2];
                v.getLocationInWindow(location);
                ((BaseActivity) m_context).flyIcon(location[1]);

                MusicService.getInstance(m_context).setPlayList(dataModel.data.music_list);
                MusicService.getInstance(m_context).play(0);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onRefresh(int id) {
        // Pull-to-refresh skips the 20-minute check and always asks the server.
        requestData();
    }

    @Override
    public void onLoadMore(int id) {
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Only replies for the main-page URL redraw this page; any other reply sent to this
        // listener is ignored.
        if (url.endsWith("/main_page")) {
            updateData();
        }
    }

}
