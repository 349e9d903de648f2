/*
 * Shows one tab of a search screen: a pull-to-refresh list of songs that match the current
 * keyword, searched with search_type 0. It reuses the song-search layout. onDisplay requests data
 * for a keyword the model has not searched yet, and otherwise redraws the cached results. The
 * music-list reply reaches OnMessageResponse, which rebuilds the list. Tapping a row opens the
 * comment screen for that song. The play-all button hands the whole result list to MusicService
 * and starts it from the first song.
 */
package cn.rentefen.zhenchang.musiclib;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.activity.A11_CommentActivity;
import cn.rentefen.zhenchang.adapter.MusicAdapter;
import cn.rentefen.zhenchang.api.model.SearchModel;
import cn.rentefen.zhenchang.player.IMusicMainActivity;
import cn.rentefen.zhenchang.player.MusicService;
import com.androidquery.callback.AjaxStatus;
import cn.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class A01_SearchSongTitle extends LinearLayout implements
		IMusicMainActivity.ISearchPager, View.OnClickListener, XListView.IXListViewListener, BusinessResponse {

	Context m_context;
	int BUFFER_TIME = 1000 * 60 * 60;

	View text_play_all;

	XListView list_paihang;
	View null_paView;

	MusicAdapter listAdapter;
	SearchModel searchModel;

	String keyword = "";
	/**
	 * The same search_type goes with both first-page and next-page requests, so that added pages
	 * match the first one.
	 */
	int search_type = 0;

	public A01_SearchSongTitle(Context context) {
		super(context);
		m_context = context;

		View mainview = LayoutInflater.from(context).inflate(
				R.layout.a01_search_song, this, true);
		text_play_all = mainview.findViewById(R.id.text_play_all);
		text_play_all.setOnClickListener(this);

		list_paihang = (XListView) mainview.findViewById(R.id.list_paihang);
		list_paihang.setPullLoadEnable(false);
		list_paihang.setPullRefreshEnable(true);
		list_paihang.setXListViewListener(this, 0);
		list_paihang.setAdapter(null);

		null_paView = findViewById(R.id.null_pager);

		searchModel = new SearchModel(m_context);
		searchModel.addResponseListener(this);

	}

	void requestData() {
		// Storing the keyword in the model before searching is what lets onDisplay skip a second
		// request for the same keyword.
		searchModel.keyword = keyword;
		searchModel.searchMusicList(search_type);
	}

	@Override
	public void onDisplay(String keyword) {
		this.keyword = keyword;
		// keyword must not be null, because equals is called on it.
		if (!keyword.equals(searchModel.keyword)) {
			requestData();
		} else {
			updateData();
		}
	}

	private void updateData() {
		// The adapter and row-click handler are set up once, on the first redraw, around the list
		// object the model holds at that moment.
		if (listAdapter == null) {
			listAdapter = new MusicAdapter(m_context, searchModel.music_list, null, "-9");
			list_paihang.setPullLoadEnable(false);
			list_paihang.setPullRefreshEnable(true);
			list_paihang.setXListViewListener(this, 0);
			list_paihang.setAdapter(listAdapter);
			list_paihang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(m_context, A11_CommentActivity.class);
					// List positions run one ahead of music_list, so position 1 maps to index 0.
					intent.putExtra("music_id", searchModel.music_list.get(position - 1).music_id);
					m_context.startActivity(intent);
				}
			});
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
		if (searchModel.music_list.size() == 0) {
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
		case R.id.text_play_all:
			// The size check means play(0) is only reached when there is a first song to play.
			if (searchModel.music_list.size() > 0) {
				// The play list must be set before play(0), so that index 0 refers to the first
				// result.
				MusicService.getInstance(m_context).setPlayList(
						searchModel.music_list);
				MusicService.getInstance(m_context).play(0);
			}
			break;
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
		searchModel.searchMusicListMore(search_type);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Only the music-list reply redraws the list; the JSON and status are not read, because
		// the data is taken from searchModel.
		if (url.endsWith("/music_list")) {
			updateData();
		}
	}

	@Override
	public String getKeyword() {
		return keyword;
	}

}
