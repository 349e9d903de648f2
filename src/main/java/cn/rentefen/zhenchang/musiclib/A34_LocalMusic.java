/*
 * Lists the local music held by the application object, refreshing by polling rather than by
 * server responses. onDisplay schedules a runnable 100 ms later. Each run reads
 * myApp.getLocalItems(), builds or notifies the adapter, and toggles the empty placeholder. It
 * then reposts itself every 1500 ms until onHide removes it. The play-all button hands the current
 * list to MusicService and starts at the first track.
 */
package cn.rentefen.zhenchang.musiclib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.adapter.A34_LocalMusicAdapter;
import cn.rentefen.zhenchang.api.data.MUSIC_INFO;
import cn.rentefen.zhenchang.player.IMusicMainActivity;
import cn.rentefen.zhenchang.player.MusicService;
import cn.external.maxwin.view.XListView;

import java.util.ArrayList;

public class A34_LocalMusic extends LinearLayout  implements IMusicMainActivity.IPagerDisplay,View.OnClickListener,XListView.IXListViewListener {
	Context mContext;
	private Handler handler = new Handler();
	View layout_play_all;
	XListView list_music;
	A34_LocalMusicAdapter listAdapter;
	private ArrayList<MUSIC_INFO> musics;
	View null_pager;
	ZhenchangApp myApp;
	
	public A34_LocalMusic(Context context) {
		super(context);
		mContext = context;
		View mainview = LayoutInflater.from(context).inflate(R.layout.a34_my_local_music, this, true);
		
		layout_play_all = mainview.findViewById(R.id.layout_play_all);
		layout_play_all.setOnClickListener(this);
		
		list_music = (XListView)mainview.findViewById(R.id.list_music);
		list_music.setPullLoadEnable(false);
		list_music.setPullRefreshEnable(true);
		list_music.setXListViewListener(this,0);
		list_music.setAdapter(null);
		
		null_pager = findViewById(R.id.null_pager);
		// The casts require the context to be an Activity whose Application is a ZhenchangApp, or
		// a ClassCastException is thrown here.
		myApp = (ZhenchangApp) ((Activity) mContext).getApplication();
		
		initView();
		onDisplay();
	}
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The field is replaced on every tick, and play-all uses whatever list the latest tick
			// read.
			musics = myApp.getLocalItems();
			if(musics!=null){
				// The adapter keeps the list it was built with; later ticks only notify it and
				// never pass it the newly read list.
				if(listAdapter!=null){
					listAdapter.notifyDataSetChanged();
				}else{
					listAdapter = new A34_LocalMusicAdapter(mContext, musics);
					list_music.setPullLoadEnable(false);
					// Once the adapter exists, pull-to-refresh is turned off, although the
					// constructor had turned it on.
					list_music.setPullRefreshEnable(false);
					list_music.setAdapter(listAdapter);
				}
				
				if(musics.size() > 0){
					null_pager.setVisibility(View.GONE);
				}else{
					null_pager.setVisibility(View.VISIBLE);
				}
			}
			// The runnable reposts itself even when getLocalItems returns null, so polling
			// continues until onHide.
			handler.postDelayed(this, 1500);//每1.5秒刷新一次列表
		}
	};
	
	@Override
	public void onDisplay() {
		updateData();
	}
	
	private void updateData()
	{
		handler.postDelayed(runnable, 100);
	}
	
	public void initView() {
		if(myApp.getDownloadItems()!=null){
			myApp.getDownloadItems().size();
		}
	}
	
	@Override
	public void onHide() {
		// removeCallbacks drops every pending post of this runnable, which ends the polling loop.
		handler.removeCallbacks(runnable);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_play_all:
			// Only a non-null, non-empty list is sent to the player, and playback starts at index
			// 0.
			if(musics!=null && musics.size()>0){
				MusicService.getInstance(mContext).setLocalList(musics);
				MusicService.getInstance(mContext).play(0);
			}
			break;
		}
	}

	@Override
	public void onRefresh(int id) {
		// A pull-down refresh posts another run of the polling runnable 100 ms later.
		updateData();
	}

	@Override
	public void onLoadMore(int id) {
	}
}
