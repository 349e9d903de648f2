/*
 * Shows the user's collected albums in a pull-to-refresh list backed by a CollectAlbumModel. The
 * constructor wires the list and the model, then calls onDisplay. onDisplay redraws from the
 * model's cached album_list and requests fresh data once it is older than BUFFER_TIME. Pull-down
 * refresh calls getCollectAlbum and pull-up calls getCollectAlbumMore. Responses whose URL ends
 * with /collect_album redraw the list through updateList.
 */
package cn.rentefen.zhenchang.musiclib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.adapter.A33_AlbumAdapter;
import cn.rentefen.zhenchang.api.model.CollectAlbumModel;
import cn.rentefen.zhenchang.player.IMusicMainActivity;
import com.androidquery.callback.AjaxStatus;
import cn.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class A33_FavAlbum extends LinearLayout implements IMusicMainActivity.IPagerDisplay,XListView.IXListViewListener,View.OnClickListener,BusinessResponse {

	Context m_context;
	XListView list_album;
	A33_AlbumAdapter listAdapter;
	CollectAlbumModel listModel;
	/**
	 * Milliseconds, 10*1000 = 10000, checked against System.currentTimeMillis() in onDisplay.
	 */
	int BUFFER_TIME = 10*1000;  //10秒 刷新一次
	View null_paView;
	
	int curTab = 0;
	String catID = "0";
	String catName = "全部";
	View layout_select;
	ImageView img_arrow;
	TextView text_cate;
	TextView text_select;
	
	public A33_FavAlbum(Context context) {
		super(context);
		
		m_context = context;
		
		View mainview = LayoutInflater.from(context).inflate(R.layout.a32_my_fav_album, this, true);
		
		list_album = (XListView)mainview.findViewById(R.id.list_album);
		list_album.setPullLoadEnable(false);
		list_album.setPullRefreshEnable(true);
		list_album.setXListViewListener(this,0);
		// updateList attaches the real adapter, starting with the onDisplay call at the end of
		// this constructor.
		list_album.setAdapter(null);
		
		null_paView = findViewById(R.id.null_pager);
		
		listModel = new CollectAlbumModel(m_context);
		// Registered before the first request that onDisplay may send, so its reply is delivered
		// here.
		listModel.addResponseListener(this);
		
		onDisplay();
	}

	
	void requestData()
	{
		listModel.getCollectAlbum();
	}
	
	@Override
	public void onDisplay() {
		
		updateList();
		
		// For an update at t, a display at t + 9000 keeps the cached albums, since t + 10000 is
		// not below t + 9000; at t + 15000 a request is sent.
		if((listModel.data.lastUpdateTime+BUFFER_TIME) < System.currentTimeMillis())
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
			listAdapter = new A33_AlbumAdapter(m_context, listModel.data.album_list, A33_AlbumAdapter.TYPE_ONE_ALBUM);
			// ARGB colour: opaque light grey behind the list.
			list_album.setBackgroundColor(0xfff1f1f1);
			list_album.setPullLoadEnable(false);
			list_album.setPullRefreshEnable(true);
			list_album.setXListViewListener(this,0);
			list_album.setAdapter(listAdapter);
		}
		// As the response handler also lands here, any refresh or load-more still running on the
		// list is closed first.
		list_album.stopRefresh();
		list_album.stopLoadMore();
		list_album.setRefreshTime();
		// Load-more stays available only while the model's more flag is non-zero.
		if(listModel.data.paginated.more == 0)
			list_album.setPullLoadEnable(false);
		else
			list_album.setPullLoadEnable(true);
		
		// An empty album list shows the placeholder, and a non-empty one hides it.
		if(listModel.data.album_list.size() == 0)
		{
			listAdapter.notifyDataSetChanged();
			null_paView.setVisibility(View.VISIBLE);
		}
		else
		{
			listAdapter.notifyDataSetChanged();
			null_paView.setVisibility(View.GONE);
		}
	}
	@Override
	public void onHide() {
		
	}

	@Override
	public void onRefresh(int id) {
		requestData();
	}

	@Override
	public void onLoadMore(int id) {
		listModel.getCollectAlbumMore();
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

		// Only the /collect_album URL suffix triggers a redraw.
		if (url.endsWith("/collect_album")) {
			updateList();
		}
	}
}
