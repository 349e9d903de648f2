/*
 * Shows the user's collected music in a pull-to-refresh list, backed by a CollectMusicModel built
 * with the collect type. The constructor inflates the layout, wires up the list and the model, and
 * then calls onDisplay. onDisplay redraws from the model's current data and asks the server again
 * once that data is older than BUFFER_TIME. Pull-down refresh and pull-up load-more go to the
 * model. The model's response callback redraws the list through updateData when the URL ends with
 * /collect_music.
 */
package cn.rentefen.zhenchang.musiclib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.adapter.A32_MusicAdapter;
import cn.rentefen.zhenchang.api.collectMusicRequest;
import cn.rentefen.zhenchang.api.model.CollectMusicModel;
import cn.rentefen.zhenchang.player.IMusicMainActivity;
import com.androidquery.callback.AjaxStatus;
import cn.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class A32_FavMusic extends LinearLayout implements IMusicMainActivity.IPagerDisplay,View.OnClickListener,XListView.IXListViewListener, BusinessResponse {

	Context m_context;
	XListView list_paihang;
	A32_MusicAdapter listAdapter;
	CollectMusicModel dataModel;
	/**
	 * Staleness window in milliseconds, 10*1000 = 10000, measured against
	 * System.currentTimeMillis() in onDisplay.
	 */
	int BUFFER_TIME = 10*1000;  //10秒 刷新一次
	View null_paView;
	
	View layout_random;
	View layout_down_all;
	
	public A32_FavMusic(Context context) {
		super(context);
		
		m_context = context;
		
		View mainview = LayoutInflater.from(context).inflate(R.layout.a32_fav_music, this, true);
		
		layout_random = mainview.findViewById(R.id.layout_random);
		layout_random.setOnClickListener(this);
		
		layout_down_all = mainview.findViewById(R.id.layout_down_all);
		layout_down_all.setOnClickListener(this);
		
		list_paihang = (XListView)mainview.findViewById(R.id.list_paihang);
		list_paihang.setPullLoadEnable(false);
		list_paihang.setPullRefreshEnable(true);
		list_paihang.setXListViewListener(this,0);
		// No adapter yet; updateData creates it on first use, which happens at once through the
		// onDisplay call at the end of this constructor.
		list_paihang.setAdapter(null);
		
		null_paView = findViewById(R.id.null_pager);
		
		dataModel = new CollectMusicModel(m_context,collectMusicRequest.TYPE_COLL);
		// The listener is registered before onDisplay sends the first request, so this view is
		// already listening when that response comes back.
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
		
		// Refetch only when stale: with lastUpdateTime = t, a call at t + 5000 skips the request
		// because t + 10000 is not less than t + 5000, while a call at t + 12000 sends it.
		if((dataModel.data.lastUpdateTime+BUFFER_TIME) < System.currentTimeMillis())
		{
			requestData();
		}
	}
	
	private void updateData()
	{
		if(listAdapter == null)
		{
			// The adapter is built once around the model's music_list; later calls only notify it
			// and never hand it a new list.
			listAdapter = new A32_MusicAdapter(m_context, dataModel.data.music_list);
			list_paihang.setPullLoadEnable(false);
			list_paihang.setPullRefreshEnable(true);
			list_paihang.setXListViewListener(this,0);
			list_paihang.setAdapter(listAdapter);
		}
		// updateData also runs as the response handler, so it ends any refresh or load-more the
		// list is still showing.
		list_paihang.stopRefresh();
		list_paihang.stopLoadMore();
		list_paihang.setRefreshTime();
		// Pull-up loading is allowed only while the model reports more pages: more == 0 turns it
		// off, any other value turns it on.
		if(dataModel.data.paginated.more == 0)
			list_paihang.setPullLoadEnable(false);
		else
			list_paihang.setPullLoadEnable(true);
		
		// An empty list shows the null_pager placeholder and a non-empty one hides it; the adapter
		// is notified in both cases.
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
		// Only responses whose URL ends with /collect_music redraw the list; other URLs are
		// ignored.
		if (url.endsWith("/collect_music")) {
			updateData();
		}
	}
}
