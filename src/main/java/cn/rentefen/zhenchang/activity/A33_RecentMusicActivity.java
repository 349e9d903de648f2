/*
 * Shows the recently played songs held in the shared RecentMusicListModel, with a confirm dialog
 * that clears them. Pull-to-refresh only redraws from that in-memory list and fetches nothing. A
 * receiver, live from onStart to onStop, updates the play-state icon on player broadcasts and also
 * redraws the list when track metadata changes. Tapping the icon opens the player screen.
 */
package cn.rentefen.zhenchang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.view.MyDialog;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.adapter.A33_RecentMusicAdapter;
import cn.rentefen.zhenchang.api.model.RecentMusicListModel;
import cn.rentefen.zhenchang.player.MusicService;
import cn.external.maxwin.view.XListView;

public class A33_RecentMusicActivity extends BaseActivity  implements View.OnClickListener, XListView.IXListViewListener{

	View layout_back;
	View layout_clear_all;
	ImageView img_play_state;
	XListView list_music;
	View null_pager;
	A33_RecentMusicAdapter listAdapter;

	private MyDialog mClearDialog ;

	RecentMusicListModel dataModel;
	MusicService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a33_recent_musics);
		initControls();
		// Assigned after initControls, which does not read it; updateList first runs in onResume,
		// after onCreate.
		dataModel = RecentMusicListModel.getInstance();
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter f = new IntentFilter();
		f.addAction("cn.rentefen.musicplayer.playstatechanged");
		f.addAction("cn.rentefen.musicplayer.metachanged");
		registerReceiver(mStatusListener, new IntentFilter(f));
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterReceiver(mStatusListener);
	}

	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (mService == null)
				mService = MusicService.getInstance(A33_RecentMusicActivity.this);
			if (mService == null) return;

			if(action.equals("cn.rentefen.musicplayer.metachanged"))
			{
				setPauseButtonImage();
				// Only a metadata change redraws the list; a play-state change updates the icon
				// alone.
				updateList();
			}
			if(action.equals("cn.rentefen.musicplayer.playstatechanged"))
			{
				setPauseButtonImage();
			}
		}
	};

	public void setPauseButtonImage() {

		if(mService == null)
		{
			mService = MusicService.getInstance(A33_RecentMusicActivity.this);
		}
		if(mService != null)
		{
			if (mService.isPrepared() || mService.isCacheDone())
			{
				if (mService.isPlaying())
				{

					img_play_state.setImageResource(R.anim.playing_animation);
					AnimationDrawable ad = (AnimationDrawable) img_play_state.getDrawable();
					if (ad != null)
					{
						ad.setOneShot(false);
						ad.start();
					}
				}
				else
				{
					img_play_state.setImageResource(R.drawable.main_top_play);
				}    		
			}
			else
				img_play_state.setImageResource(R.drawable.main_top_play);
		}
	}

	protected void onResume() 
	{
		setPauseButtonImage();
		// The list is redrawn on every resume, so songs played elsewhere appear on return.
		updateList();
		super.onResume();
	}

	private void updateList()
	{
		if(listAdapter == null)
		{
			// Built on the first call only; the list settings repeat those made in initControls.
			listAdapter = new A33_RecentMusicAdapter(A33_RecentMusicActivity.this,dataModel.data.music_list);
			list_music.setBackgroundColor(0xfff1f1f1);
			list_music.setPullLoadEnable(false);
			list_music.setPullRefreshEnable(true);
			list_music.setXListViewListener(this,0);
			list_music.setAdapter(listAdapter);
		}
		// Called on every update so that a pull-to-refresh started through onRefresh stops once
		// the list redraws.
		list_music.stopRefresh();
		list_music.stopLoadMore();
		list_music.setRefreshTime();

		listAdapter.notifyDataSetChanged();
		// An empty list shows the placeholder view instead.
		if(dataModel.data.music_list.size() == 0)
		{
			null_pager.setVisibility(View.VISIBLE);
		}
		else
		{
			null_pager.setVisibility(View.GONE);
		}
	}

	private void initControls()
	{
		layout_back = findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);

		layout_clear_all = findViewById(R.id.layout_clear_all);
		layout_clear_all.setOnClickListener(this);

		img_play_state = (ImageView)findViewById(R.id.img_play_state);
		img_play_state.setOnClickListener(this);

		null_pager = findViewById(R.id.null_pager);

		list_music = (XListView)findViewById(R.id.list_music);
		list_music.setPullLoadEnable(false);
		list_music.setPullRefreshEnable(true);
		list_music.setXListViewListener(this,0);
		// No adapter is set until the first updateList in onResume.
		list_music.setAdapter(null);

	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.img_play_state:
			Intent intent = new Intent(A33_RecentMusicActivity.this, A00_MusicPlayerActivity.class);  		
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		case R.id.layout_back:
			finish();
			break;
		case R.id.layout_clear_all:
			clickClearAll();
			break;
		}
	}

	private void clickClearAll()
	{
		// The dialog is shown only when there is something to clear.
		if (dataModel.data.music_list.size() != 0) 
		{
			getBaseContext().getResources();
			String title = "温馨提问";
			String message = "您确定要清理吗？";
			mClearDialog = new MyDialog(A33_RecentMusicActivity.this, title, message);
			mClearDialog.show();

			mClearDialog.positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mClearDialog.dismiss();
					// The model is cleared first, so the redraw finds an empty list and shows the
					// placeholder.
					dataModel.removeAll();
					updateList();
				}
			});
			mClearDialog.negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mClearDialog.dismiss();
				}
			});
		}	
	}
	@Override
	public void onRefresh(int id) {
		// A refresh only redraws from the in-memory model.
		updateList();
	}

	@Override
	public void onLoadMore(int id) {
	}
}
