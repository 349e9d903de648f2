/*
 * Shows the user's own music in a pull-to-refresh list, fed by a CollectMusicModel created with
 * the TYPE_MY request type. Construction inflates the layout, hooks the list and model to this
 * view, and calls onDisplay. onDisplay redraws from cached model data and fetches again only when
 * that data is older than BUFFER_TIME. Refresh and load-more gestures call the model. Its
 * responses reach OnMessageResponse, which redraws through updateData.
 */
package cn.rentefen.zhenchang.musiclib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.adapter.A32_MyAlbumAdapter;
import cn.rentefen.zhenchang.api.collectMusicRequest;
import cn.rentefen.zhenchang.api.model.CollectMusicModel;
import cn.rentefen.zhenchang.player.IMusicMainActivity;
import com.androidquery.callback.AjaxStatus;
import cn.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class A32_MyAlbum extends LinearLayout implements IMusicMainActivity.IPagerDisplay,View.OnClickListener,XListView.IXListViewListener, BusinessResponse {

	Context m_context;
	XListView list_paihang;
	A32_MyAlbumAdapter listAdapter;
	CollectMusicModel dataModel;
	/**
	 * Window in milliseconds, 10*1000 = 10000, compared against System.currentTimeMillis() in
	 * onDisplay.
	 */
	int BUFFER_TIME = 10*1000;  //10秒 刷新一次
	View null_paView;
	
	View layout_random;
	View layout_down_all;
	
	public A32_MyAlbum(Context context) {
		super(context);
		
		m_context = context;
		
		View mainview = LayoutInflater.from(context).inflate(R.layout.a32_my_album_music, this, true);
		
		layout_random = mainview.findViewById(R.id.layout_random);
		layout_random.setOnClickListener(this);
		
		layout_down_all = mainview.findViewById(R.id.layout_down_all);
		layout_down_all.setOnClickListener(this);
		
		list_paihang = (XListView)mainview.findViewById(R.id.list_paihang);
		list_paihang.setPullLoadEnable(false);
		list_paihang.setPullRefreshEnable(true);
		list_paihang.setXListViewListener(this,0);
		// The real adapter is attached later by updateData, first reached through the onDisplay
		// call that ends this constructor.
		list_paihang.setAdapter(null);
		
		null_paView = findViewById(R.id.null_pager);
		
		dataModel = new CollectMusicModel(m_context,collectMusicRequest.TYPE_MY);
		// Registering before onDisplay's first request means the reply to that request reaches
		// this view.
		dataModel.addResponseListener(this);
		
		onDisplay();
	}

	
	void requestData()
	{
		dataModel.getCollectMusic();
	}
	
	@Override
	public void onDisplay() {
		
		updateData();
		
		// With lastUpdateTime = t, showing the page at t + 4000 reuses the cached list because t +
		// 10000 is not below t + 4000; at t + 11000 the condition holds and a request goes out.
		if((dataModel.data.lastUpdateTime+BUFFER_TIME) < System.currentTimeMillis())
		{
			requestData();
		}
	}
	
	private void updateData()
	{
		if(listAdapter == null)
		{
			// Created once from the model's music_list; every later call only notifies it and
			// passes it no new list.
			listAdapter = new A32_MyAlbumAdapter(m_context, dataModel.data.music_list);
			list_paihang.setPullLoadEnable(false);
			list_paihang.setPullRefreshEnable(true);
			list_paihang.setXListViewListener(this,0);
			list_paihang.setAdapter(listAdapter);
		}
		// Because this also handles server replies, it closes any running refresh or load-more on
		// the list first.
		list_paihang.stopRefresh();
		list_paihang.stopLoadMore();
		list_paihang.setRefreshTime();
		// A zero more flag disables pull-up loading; any non-zero value enables it.
		if(dataModel.data.paginated.more == 0)
			list_paihang.setPullLoadEnable(false);
		else
			list_paihang.setPullLoadEnable(true);
		
		// The placeholder is shown for an empty list and hidden otherwise, after the adapter has
		// been notified.
		if(dataModel.data.music_list.size() == 0)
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_random:
			break;
			
		case R.id.layout_down_all:		
			
			break;
		}
	}

	@Override
	public void onRefresh(int id) {
		requestData();
	}

	@Override
	public void onLoadMore(int id) {
		dataModel.getCollectMusicMore();
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// This page reacts to the same /collect_music URL suffix as the favourites page; other
		// URLs leave the list untouched.
		if (url.endsWith("/collect_music")) {
			updateData();
		}
	}
}
