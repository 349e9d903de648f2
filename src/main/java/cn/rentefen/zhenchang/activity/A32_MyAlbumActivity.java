/*
 * Shows the user's collected songs in a list, plays one or all of them through the shared
 * MusicService under the list key "-2", and offers an edit mode for checking songs and deleting
 * them. CollectMusicModel loads the list and CollectModel deletes from it. Both report to
 * OnMessageResponse: a finished load refreshes the screen and a finished delete starts a reload. A
 * receiver, live from onStart to onStop, reacts to player broadcasts. While the edit menu is open
 * (bShowMenu), playOne and playAll do nothing.
 */
package cn.rentefen.zhenchang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.adapter.MusicAdapter;
import cn.rentefen.zhenchang.api.collectMusicRequest;
import cn.rentefen.zhenchang.api.data.MUSIC;
import cn.rentefen.zhenchang.api.model.CollectModel;
import cn.rentefen.zhenchang.api.model.CollectMusicModel;
import cn.rentefen.zhenchang.player.MusicService;
import cn.rentefen.zhenchang.protocol.HolderClickListener;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class A32_MyAlbumActivity extends BaseActivity  implements View.OnClickListener,BusinessResponse{

	View layout_back;
	ImageView img_play_state;
	View layout_play_all;
	ImageView img_album_play_all;
	ListView list_paihang;
	View layout_manage;
	View layout_menu;
	View layout_delete;
	TextView select_all;
	MusicService mService;

	CollectMusicModel dataModel;
	CollectModel delModel;

	MusicAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a32_my_album);
		initControls();
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter f = new IntentFilter();
		f.addAction("cn.rentefen.musicplayer.playstatechanged");
		f.addAction("cn.rentefen.musicplayer.metachanged");
		// Registered in onStart and removed in onStop, so broadcasts arrive only while the screen
		// is visible; the two calls must stay paired, since unregisterReceiver throws for a
		// receiver that is not registered.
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
				mService = MusicService.getInstance(A32_MyAlbumActivity.this);
			// With no service available, the broadcast is ignored entirely, including the row
			// refresh below.
			if (mService == null) return;

			if(action.equals("cn.rentefen.musicplayer.metachanged"))
			{
				setPauseButtonImage();
			}
			if(action.equals("cn.rentefen.musicplayer.playstatechanged"))
			{
				setPauseButtonImage();
			}
			// Redraws the rows for either action, after the icon has been updated.
			listAdapter.notifyDataSetChanged();
		}
	};

	public void setPauseButtonImage() {

		if(mService == null)
		{
			mService = MusicService.getInstance(A32_MyAlbumActivity.this);
		}
		if(mService != null)
		{
			// The animated icon appears only when the track is prepared or cached and is playing;
			// every other state falls back to the static play image.
			if (mService.isPrepared() || mService.isCacheDone())
			{
				if (mService.isPlaying())
				{

					img_play_state.setImageResource(R.anim.playing_animation);
					// The cast assumes playing_animation inflates to an animation-list;
					// setOneShot(false) makes it loop instead of stopping after one pass.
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
		// The icon is refreshed before super.onResume, so a state change made on another screen
		// shows on return.
		setPauseButtonImage();
		super.onResume();
	}

	private void initControls()
	{
		layout_back = findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);

		img_play_state = (ImageView)findViewById(R.id.img_play_state);
		// The play-state icon is hidden on this screen, so the icon updates from the receiver and
		// onResume have no visible effect here.
		img_play_state.setVisibility(View.GONE);
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("收藏的歌曲");

		img_album_play_all = (ImageView)findViewById(R.id.img_album_play_all);
		layout_play_all = findViewById(R.id.layout_play_all);
		layout_play_all.setOnClickListener(this);
		layout_manage = findViewById(R.id.layout_manage);
		layout_manage.setOnClickListener(this);
		layout_menu = findViewById(R.id.layout_menu);
		layout_menu.setVisibility(View.GONE);
		layout_delete = findViewById(R.id.layout_delete);
		findViewById(R.id.title_delete).setOnClickListener(this);		
		select_all = (TextView)findViewById(R.id.select_all);
		select_all.setOnClickListener(this);
		findViewById(R.id.close_menu).setOnClickListener(this);

		list_paihang = (ListView)findViewById(R.id.list_paihang);

		dataModel = new CollectMusicModel(this,collectMusicRequest.TYPE_MY);
		// Both models get their listeners before onDisplay runs, so the first load response
		// reaches OnMessageResponse.
		dataModel.addResponseListener(this);

		delModel = new CollectModel(A32_MyAlbumActivity.this);
		delModel.addResponseListener(this);
		if(mService == null)
		{
			mService = MusicService.getInstance(A32_MyAlbumActivity.this);
		}
		onDisplay();
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.layout_play_all:
			playAll();
			break;
		case R.id.layout_manage:
			onManage();
			break;
		case R.id.select_all:
			selectAll();
			break;
		case R.id.close_menu:
			showMenu(false);
			break;
		case R.id.title_delete:
			actionDelete();	
			break;
		case R.id.layout_back:
			finish();
			break;
		}
	}

	private void onManage()
	{
		// 如果歌曲在播放中，先停掉
		if(mService != null && mService.isPlaying("-2"))
		{
			mService.stop();
			img_album_play_all.setImageResource(R.drawable.album_play_all_button);
		}

		if(dataModel.data.music_list.size()>0)
		{
			showMenu(true);
		}
	}

	/**
	 * Mirrors the visibility of layout_menu and is set only at the end of showMenu.
	 */
	Boolean bShowMenu = false;
	void requestData()
	{
		dataModel.getCollectMusic();
	}

	public void onDisplay()
	{
		updateData();

		// Cached data is shown first, then a fetch runs only if it is stale; with lastUpdateTime
		// 100000 a fetch at 105000 is skipped (110000 is not below 105000), but one at 111000 is
		// sent.
		if(dataModel.data.lastUpdateTime + BUFFER_TIME < System.currentTimeMillis())
		{
			requestData();
		}
	}
	/**
	 * Staleness window in milliseconds (10 seconds).
	 */
	int BUFFER_TIME = 10*1000;
	private void updateData()
	{
		if(listAdapter == null)
		{
			// The adapter and its click listeners are created once; later calls only close the
			// edit menu.
			listAdapter = new MusicAdapter(A32_MyAlbumActivity.this,dataModel.data.music_list,null,"-2");
			listAdapter.mbCollection = true;
			list_paihang.setAdapter(listAdapter);

			list_paihang.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(android.widget.AdapterView<?> parent, View view,
						int position, long id) {
					playOne(position);
				}
			});		

			listAdapter.SetOnSetHolderClickListener(new HolderClickListener() {			
				@Override
				public void onHolderClick(int position) {
					// Shows the delete bar as soon as one checked song is found, and hides it when
					// none are checked.
					for(int i = 0; i < dataModel.data.music_list.size(); i++)
					{
						if(dataModel.data.music_list.get(i).is_checked)
						{
							popupDeleteMenu(true);
							return;
						}
					}
					popupDeleteMenu(false);
				}
			});
		}
		showMenu(false);
	}

	private void popupDeleteMenu(boolean bShow)
	{
		if(bShow)
		{
			layout_delete.setVisibility(View.VISIBLE);
		}
		else
		{
			layout_delete.setVisibility(View.GONE);
		}
		// The select-all label reflects the adapter's current state whether the bar is shown or
		// hidden.
		if(listAdapter.isSelectAll())
		{
			select_all.setText("取消全选");
		}
		else
		{
			select_all.setText("全选");
		}
	}

	private void actionDelete()
	{
		String targetIdArr = "";
		for(int i = 0; i < dataModel.data.music_list.size(); i++)
		{
			MUSIC music = dataModel.data.music_list.get(i);
			if(music.is_checked)
			{
				// Joins checked ids with commas, for example ids 5 and 9 give "5,9".
				if(!targetIdArr.equals(""))targetIdArr += ",";
				targetIdArr += music.music_id;
			}
		}
		// The response arrives in OnMessageResponse under "/collect_del", which reloads the list.
		delModel.collectDel(targetIdArr,2);
	}

	private void selectAll()
	{
		if(listAdapter != null)
		{
			// Acts as a toggle: if every song is already checked, all checks are cleared;
			// otherwise all are checked.
			Boolean bSelectAll = !listAdapter.isSelectAll();
			listAdapter.initChecked(bSelectAll);
			listAdapter.notifyDataSetChanged();
			popupDeleteMenu(bSelectAll);
		}
	}

	private void gotoMusicPlayerActivity()
	{
		Intent intent = new Intent(A32_MyAlbumActivity.this, A00_MusicPlayerActivity.class);  		
		startActivity(intent);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}	

	private void playAll()
	{
		if(!bShowMenu)
		{
			// Starts from the first song only when this list is not already playing, and opens the
			// player either way.
			if(mService != null && !mService.isPlaying("-2"))
				playOne(0);
			gotoMusicPlayerActivity();
		}
	}

	private void playOne(int position)
	{
		if(!bShowMenu)
		{
			if(mService != null && dataModel.data.music_list.size()>0)
			{
				// The whole list is handed to the service with the start index; the returned flag
				// is not used.
				mService.playAll("-2",dataModel.data.music_list,position).booleanValue();
			}
		}
	}
	private void showMenu(boolean flag)
	{
		if(flag)
		{
			layout_menu.setVisibility(View.VISIBLE);
		}
		else
		{
			layout_menu.setVisibility(View.GONE);
		}
		if (listAdapter != null) 
		{
			// Entering edit mode clears all checks; both entering and leaving hide the delete bar.
			listAdapter.mbEdit = flag;
			if(flag)
			{
				listAdapter.initChecked(false);
			}
			listAdapter.notifyDataSetChanged();
		}
		popupDeleteMenu(false);
		bShowMenu = flag;
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Responses are told apart by URL suffix.
		if( url.endsWith("/collect_music") )
		{
			// The adapter already exists here, so this redraws nothing itself and only closes the
			// edit menu.
			updateData();
		}
		else if(url.endsWith("/collect_del"))
		{
			requestData();
		}

	}
}
