/*
 * Shows one tab of a search screen: a pull-to-refresh list of albums that match the current
 * keyword. The list is filled from a SearchModel that this view creates and listens to. The host
 * calls onDisplay with a keyword. If the model has not searched that keyword yet, a request goes
 * out; otherwise the cached album list is redrawn. Requests are asynchronous, so the list only
 * changes when OnMessageResponse sees the album-list reply, and that reply also ends any pull
 * gesture in progress.
 */
package cn.rentefen.zhenchang.musiclib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.adapter.AlbumAdapter;
import cn.rentefen.zhenchang.api.model.SearchModel;
import cn.rentefen.zhenchang.player.IMusicMainActivity;
import com.androidquery.callback.AjaxStatus;
import cn.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class A01_SearchAlbum extends LinearLayout implements
		IMusicMainActivity.ISearchPager, View.OnClickListener, XListView.IXListViewListener, BusinessResponse {

	Context m_context;
	int BUFFER_TIME = 1000 * 60 * 60;

	View text_play_all;

	XListView list_paihang;
	View null_paView;

	AlbumAdapter listAdapter;
	SearchModel searchModel;

	String keyword = "";

	public A01_SearchAlbum(Context context) {
		super(context);
		m_context = context;

		View mainview = LayoutInflater.from(context).inflate(
				R.layout.a01_search_album, this, true);
		text_play_all = mainview.findViewById(R.id.text_play_all);
		text_play_all.setOnClickListener(this);

		list_paihang = (XListView) mainview.findViewById(R.id.list_paihang);
		list_paihang.setPullLoadEnable(false);
		list_paihang.setPullRefreshEnable(true);
		list_paihang.setXListViewListener(this, 0);
		// The list stays empty until the first reply builds an adapter.
		list_paihang.setAdapter(null);

		null_paView = findViewById(R.id.null_pager);

		searchModel = new SearchModel(m_context);
		searchModel.addResponseListener(this);

	}

	void requestData() {
		// Storing the keyword in the model before searching is what lets onDisplay skip a second
		// request for the same keyword.
		searchModel.keyword = keyword;
		searchModel.searchAlbum();
	}

	@Override
	public void onDisplay(String keyword) {
		// keyword must not be null, because equals is called on it.
		this.keyword = keyword;
		if (!keyword.equals(searchModel.keyword)) {
			requestData();
		} else {
			updateData();
		}
	}

	private void updateData() {
		// The adapter is built on the first redraw, around the list object the model holds at that
		// moment, and is reused afterwards.
		if (listAdapter == null) {
			listAdapter = new AlbumAdapter(m_context, searchModel.album_list);
			list_paihang.setPullLoadEnable(false);
			list_paihang.setPullRefreshEnable(true);
			list_paihang.setXListViewListener(this, 0);
			list_paihang.setAdapter(listAdapter);
		}

		// Both indicators are stopped, because one reply handler serves both refresh and
		// load-more.
		list_paihang.stopRefresh();
		list_paihang.stopLoadMore();
		list_paihang.setRefreshTime();

		// A more value of 0 turns pull-up loading off; any other value turns it on.
		if (searchModel.paginated.more == 0) {
			list_paihang.setPullLoadEnable(false);
		} else {
			list_paihang.setPullLoadEnable(true);
		}

		// An empty result shows the null_pager view in place of the list.
		if (searchModel.album_list.size() == 0) {
			listAdapter.notifyDataSetChanged();
			null_paView.setVisibility(View.VISIBLE);
		} else {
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
		default:
			break;

		}

	}

	@Override
	public void onRefresh(int id) {
		requestData();
	}

	@Override
	public void onLoadMore(int id) {
		searchModel.searchAlbumMore();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Only the album-list reply redraws the list; the JSON and status are not read, because
		// the data is taken from searchModel.
		if (url.endsWith("/album_list")) {
			updateData();
		}
	}

	@Override
	public String getKeyword() {
		return keyword;
	}

}
