/*
 * Shows ring-tone albums from a BellAlbumModel in a pull-to-refresh list. The constructor wires
 * the list and the model, then calls onDisplay. onDisplay redraws from cached model data and
 * requests again once that data is older than BUFFER_TIME. Pull-down refresh goes to the model.
 * Responses whose URL ends with /album_list redraw the list through updateList.
 */
package cn.rentefen.zhenchang.musiclib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.adapter.A42_RingAlbumAdapter;
import cn.rentefen.zhenchang.api.model.BellAlbumModel;
import cn.rentefen.zhenchang.player.IMusicMainActivity;
import com.androidquery.callback.AjaxStatus;
import cn.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class A41_BellKu extends LinearLayout implements IMusicMainActivity.IPagerDisplay,XListView.IXListViewListener,View.OnClickListener, BusinessResponse {
	Context mContext;
	XListView list_album;
	A42_RingAlbumAdapter listAdapter;
	BellAlbumModel dataModel;
	/**
	 * 20*60*1000 = 1200000 ms. After an update at t, a display at t + 600000 reuses the cached
	 * albums, while one at t + 1300000 fetches again.
	 */
	int BUFFER_TIME = 20*60*1000;  //20分钟 刷新一次
	View null_pager;
	int curTab = 0;
	String catID = "0";
	String catName = "全部";
	
	public A41_BellKu(Context context) {
		super(context);
		
		mContext = context;
		
		View mainview = LayoutInflater.from(context).inflate(R.layout.a41_bellku, this, true);
		
		list_album = (XListView)mainview.findViewById(R.id.list_album);
		list_album.setPullLoadEnable(false);
		list_album.setPullRefreshEnable(true);
		list_album.setXListViewListener(this,0);
		// updateList attaches the real adapter, first through the onDisplay call at the end of
		// this constructor.
		list_album.setAdapter(null);
		
		null_pager = findViewById(R.id.null_pager);
		
		dataModel = new BellAlbumModel(mContext);
		// Registered before onDisplay can send the first request, so that reply reaches this view.
		dataModel.addResponseListener(this);
		
		onDisplay();
	}

	
	void requestData()
	{
		dataModel.getBellAlbum();
	}
	
	@Override
	public void onDisplay() {
		
		updateList();
		
		if((dataModel.data.lastUpdateTime+BUFFER_TIME) < System.currentTimeMillis())
		{
			requestData();
		}
	}
	
	private void updateList()
	{
		if(listAdapter == null)
		{
			// The adapter is built once around the model's album_list in single-album mode; later
			// calls only notify it.
			listAdapter = new A42_RingAlbumAdapter(mContext, dataModel.data.album_list, A42_RingAlbumAdapter.TYPE_ONE_ALBUM);
			list_album.setBackgroundColor(0xfff1f1f1);
			list_album.setPullLoadEnable(false);
			list_album.setPullRefreshEnable(true);
			list_album.setXListViewListener(this,0);
			list_album.setAdapter(listAdapter);
		}
		// Because server replies also land here, any refresh or load-more still shown on the list
		// is closed first.
		list_album.stopRefresh();
		list_album.stopLoadMore();
		list_album.setRefreshTime();
		// A non-zero more flag turns pull-up loading on, and zero turns it off.
		if(dataModel.data.paginated.more == 0)
			list_album.setPullLoadEnable(false);
		else
			list_album.setPullLoadEnable(true);
		
		// An empty album list shows the placeholder, and a non-empty one hides it.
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
	@Override
	public void onHide() {
		
	}

	@Override
	public void onRefresh(int id) {
		requestData();
	}

	/**
	 * The pull-up gesture reaches this method, which has no body, even when updateList has enabled
	 * the gesture.
	 */
	@Override
	public void onLoadMore(int id) {
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{

		}
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {

		// Only responses whose URL ends with /album_list redraw the list.
		if (url.endsWith("/album_list")) {
			updateList();
		}
	}
}
