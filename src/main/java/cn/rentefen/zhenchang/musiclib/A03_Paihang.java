/*
 * Shows a ranking list of songs, loaded through a MusicListModel with isHot set to 1, behind
 * pull-to-refresh and pull-up paging. Each time the page is displayed, whatever the model already
 * holds is drawn first. A new request is made only if that data is older than BUFFER_TIME. The
 * music-list reply reaches OnMessageResponse, which redraws the list. The play-all button queues
 * every loaded song in MusicService and starts from the first one.
 */
package cn.rentefen.zhenchang.musiclib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.adapter.A03_MusicAdapter;
import cn.rentefen.zhenchang.api.model.MusicListModel;
import cn.rentefen.zhenchang.player.IMusicMainActivity;
import cn.rentefen.zhenchang.player.MusicService;
import com.androidquery.callback.AjaxStatus;
import cn.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class A03_Paihang extends LinearLayout implements IMusicMainActivity.IPagerDisplay,
		View.OnClickListener, XListView.IXListViewListener, BusinessResponse {

	Context m_context;
	/**
	 * BUFFER_TIME is 1000 × 60 × 60 = 3,600,000 ms, or one hour.
	 */
	int BUFFER_TIME = 1000 * 60 * 60;

	View text_play_all;

	XListView list_paihang;
	View null_paView;

	A03_MusicAdapter listAdapter;
	MusicListModel dataModel;

	public A03_Paihang(Context context) {
		super(context);
		m_context = context;

		View mainview = LayoutInflater.from(context).inflate(
				R.layout.a03_paihang, this, true);
		text_play_all = mainview.findViewById(R.id.text_play_all);
		text_play_all.setOnClickListener(this);

		list_paihang = (XListView) mainview.findViewById(R.id.list_paihang);
		list_paihang.setPullLoadEnable(false);
		list_paihang.setPullRefreshEnable(true);
		list_paihang.setXListViewListener(this, 0);
		list_paihang.setAdapter(null);

		null_paView = findViewById(R.id.null_pager);

		dataModel = new MusicListModel(m_context);
		dataModel.addResponseListener(this);
		// isHot is set before the onDisplay call below, so the first request already carries it.
		dataModel.isHot = 1;

		// Calling onDisplay here loads the page as soon as the view is built.
		onDisplay();
	}

	void requestData() {
		dataModel.getMusicList();
	}

	@Override
	public void onDisplay() {
		// Cached data is drawn before the age check, so the list is never blank while a new
		// request runs.
		updateData();
		// For example, data last updated at 10,000,000 ms is fetched again once the clock passes
		// 13,600,000 ms.
		if (dataModel.data.lastUpdateTime + BUFFER_TIME < System
				.currentTimeMillis()) {
			requestData();
		}
	}

	private void updateData() {
		// The adapter is built once, around the list object the model holds at that moment, and is
		// reused afterwards.
		if (listAdapter == null) {
			listAdapter = new A03_MusicAdapter(m_context,
					dataModel.data.music_list);
			list_paihang.setPullLoadEnable(false);
			list_paihang.setPullRefreshEnable(true);
			list_paihang.setXListViewListener(this, 0);
			list_paihang.setAdapter(listAdapter);
		}

		list_paihang.stopRefresh();
		list_paihang.stopLoadMore();
		list_paihang.setRefreshTime();

		// A more value of 0 turns pull-up loading off; any other value turns it on.
		if (dataModel.data.paginated.more == 0) {
			list_paihang.setPullLoadEnable(false);
		} else {
			list_paihang.setPullLoadEnable(true);
		}

		// An empty list shows the null_pager view.
		if (dataModel.data.music_list.size() == 0) {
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
			// The size check means play(0) is only reached when there is a song at index 0.
			if (dataModel.data.music_list.size() > 0) {
				MusicService.getInstance(m_context).setPlayList(
						dataModel.data.music_list);
				MusicService.getInstance(m_context).play(0);
			}
			break;
		default:
			break;

		}

	}

	@Override
	public void onRefresh(int id) {
		// A manual pull always fetches again, regardless of BUFFER_TIME.
		requestData();
	}

	@Override
	public void onLoadMore(int id) {
		dataModel.getMusicListMore();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Only the music-list reply redraws the list; the data is read from dataModel, not from
		// the JSON.
		if (url.endsWith("/music_list")) {
			updateData();
		}
	}

}
