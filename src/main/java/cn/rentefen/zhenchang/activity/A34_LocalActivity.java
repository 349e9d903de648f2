/*
 * Shows the local song list and lets the user play one song or all of them, or tick songs and send
 * delete requests to a background service. A handler-driven runnable reloads the list from the
 * application every 1.5 seconds and builds the adapter on its first non-null load. Opening the
 * manage menu stops that polling and puts the adapter into edit mode, and closing it restarts
 * polling. A broadcast receiver registered between onStart and onStop redraws the play-state icon
 * when the music service reports a new track or a play-state change.
 */
package cn.rentefen.zhenchang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.adapter.MusicAdapter;
import cn.rentefen.zhenchang.api.data.MUSIC_INFO;
import cn.rentefen.zhenchang.player.MusicService;
import cn.rentefen.zhenchang.protocol.HolderClickListener;

import java.util.ArrayList;

import org.json.JSONException;

public class A34_LocalActivity extends BaseActivity implements View.OnClickListener{
	ListView list_music;
	ZhenchangApp myApp;
	View layout_back;
	ImageView img_play_state;
	View layout_play_all;
	ImageView img_album_play_all;
	View layout_manage;
	View layout_menu;
	View layout_delete;
	TextView select_all;
	/**
	 * While true the manage menu is open and playAll and playOne do nothing; only showMenu changes
	 * it.
	 */
	Boolean bShowMenu = false;
	MusicService mService;
	MusicAdapter listAdapter ;
	/**
	 * Fetches the service lazily, so a broadcast that arrives before one exists can still update
	 * the icon; both actions lead to the same redraw.
	 */
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (mService == null)
            {
                mService = MusicService.getInstance(A34_LocalActivity.this);
            }
            if (mService != null)
            {
                if (action.equals("cn.rentefen.musicplayer.metachanged")) {
                	setPauseButtonImage();
                    
                }
                if (action.equals("cn.rentefen.musicplayer.playstatechanged")) {
                	setPauseButtonImage();
                  
                }
            }
		}
	};
	/**
	 * Replaced on every poll and read by the click handlers, so it stays null until the first poll
	 * that finds items.
	 */
	private ArrayList<MUSIC_INFO> musics;
	private Handler handler = new Handler();	
	// Polls the local item list and refreshes the adapter every 1.5 seconds
	private Runnable runnable = new Runnable() {	
		@Override
		public void run() {
			 musics = myApp.getLocalItems();
	          if(musics != null)
	          {
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				else
				{
					// The same "-1" string is what isPlaying and playLocalAll receive elsewhere in
					// this class.
					listAdapter = new MusicAdapter(A34_LocalActivity.this, null, musics, "-1");
					 list_music.setAdapter(listAdapter);		 
					 list_music.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					      @Override
					      public void onItemClick(AdapterView<?> parent, View view, int position,
					          long id) {
					      	playOne(position);
					      }

					    });
					 // Runs on a row's checkbox tap: the delete bar is shown as soon as any item
					 // is ticked and hidden when none is.
					 listAdapter.SetOnSetHolderClickListener(new HolderClickListener(){
							@Override
							public void onHolderClick(int position) {
								for(int i=0;i<musics.size();i++)
								{
									if(musics.get(i).is_checked)
									{
										popupDeleteMenu(true);
										return;
									}
								}
								popupDeleteMenu(false);
							} 
						 });
				}
			}
			// This reschedules even when the list is null, so polling continues until
			// updateData(false) or onDestroy removes it.
			handler.postDelayed(this, 1500);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a34_my_local);
		initControls();
	}

	public void onStart()
	{
		super.onStart();
		IntentFilter f = new IntentFilter();
        f.addAction("cn.rentefen.musicplayer.playstatechanged");
        f.addAction("cn.rentefen.musicplayer.metachanged");
        // The filter is copied into a new IntentFilter; the receiver must be unregistered in
        // onStop to balance this call.
        registerReceiver(mStatusListener, new IntentFilter(f));
	}
	public void onStop() {
		super.onStop();
		
		unregisterReceiver(mStatusListener);
	}
	@Override
	protected void onDestroy() {
		// Polling ends with the screen.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	/**
	 * Shows the looping playing animation only when the service is prepared or cached and is
	 * playing; every other case shows the static play icon, and a null service leaves the icon
	 * untouched.
	 */
	public void setPauseButtonImage()
	{
		if(mService!=null)
		{
			if(mService.isPrepared() || mService.isCacheDone())
			{
				if(mService.isPlaying())
				{
					img_play_state.setImageResource(R.anim.playing_animation);
					// The animation resource is loaded first so that getDrawable returns it as an
					// AnimationDrawable that can be started.
					AnimationDrawable animationDrawable = (AnimationDrawable)img_play_state.getDrawable();
	
					// Loop the playing animation
					if (animationDrawable != null)
					{
						animationDrawable.setOneShot(false);
						animationDrawable.start();
					}
				}
				else
				{
					img_play_state.setImageResource(R.drawable.main_top_play);
				}
			}	
			else
			{
				img_play_state.setImageResource(R.drawable.main_top_play);
			}
		  }	
	}
	@Override
	protected void onResume() {		
		setPauseButtonImage();
        super.onResume();
       
    }
	public void onDisplay() {
		updateData(true);
	}
	/**
	 * True schedules the first poll after 100 ms, after which the runnable keeps itself going;
	 * false removes any pending poll.
	 */
	private void updateData(Boolean bVal) 
	{
		 if(bVal)
		  {
			 handler.postDelayed(runnable, 100);		
		  }
		  else
		  {
			  handler.removeCallbacks(runnable);		 
		  }	
	}
	private void initControls()
	{
		layout_back =  findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		img_play_state = (ImageView) findViewById(R.id.img_play_state);
		img_play_state.setVisibility(View.GONE);
		((TextView)findViewById(R.id.title)).setText("本地歌曲");
		img_album_play_all = (ImageView) findViewById(R.id.img_album_play_all);
		layout_play_all = findViewById(R.id.layout_play_all);
		layout_play_all.setOnClickListener(this);
		layout_manage = findViewById(R.id.layout_manage);
		layout_manage.setOnClickListener(this);
		layout_menu = findViewById(R.id.layout_menu);
		layout_menu.setVisibility(View.GONE);
		layout_delete = findViewById(R.id.layout_delete);
		findViewById(R.id.title_delete).setOnClickListener(this);
		select_all = (TextView) findViewById(R.id.select_all);
		select_all.setOnClickListener(this);
		findViewById(R.id.close_menu).setOnClickListener(this);
		
		list_music = (ListView) findViewById(R.id.list_music);
		myApp = (ZhenchangApp) this.getApplication();
		initView();
		
        // Fetched before onDisplay; clicks skip playback while no service instance can be had.
        if(mService == null)
        {
        	mService = MusicService.getInstance(A34_LocalActivity.this);
        }
        onDisplay();
	}
	/**
	 * Starts the service with type 10 when the download list is null or empty.
	 */
	public void initView()
    {
		if(myApp.getDownloadItems() == null || myApp.getDownloadItems().size() == 0)
		{
    	 	Intent i = getServerIntent();
        	i.putExtra("servicetype", 10);
    		startService(i);
		}
    }
	public void onClick(View v) {
		 switch (v.getId())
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
	/**
	 * Entering edit mode first stops playback of this list and resets the play-all icon; the menu
	 * opens only when at least one song is loaded.
	 */
	private void onManage()
	{
		// This reads musics, which stays null until the polling runnable has loaded a list.
		if(mService != null && mService.isPlaying("-1"))
		{
			mService.stop();
			img_album_play_all.setImageResource(R.drawable.album_play_all_button);
		}
		if(musics != null && musics.size() > 0)
		{
			showMenu(true);
		}
	}
	/**
	 * Assumes listAdapter is already built; the select-all label follows the adapter's current
	 * all-selected state.
	 */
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
		if(listAdapter.isSelectAll())
		{
			select_all.setText("取消全选");
		}
		else
		{
			select_all.setText("全选");
		}
	}
	/**
	 * Sends one type-14 service request per ticked song, each carrying that song's JSON; a JSON
	 * failure skips only that song.
	 */
	private void actionDelete()
	{
		for(int i=0;i<musics.size();i++)
		{
			if(musics.get(i).is_checked)
			{
				Intent intent = getServerIntent();
				intent.putExtra("servicetype", 14);
				 try {
					 intent.putExtra("rmDownload", musics.get(i).toJson().toString());
					startService(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Closing the menu restarts polling, which lets the list refresh after the removals.
		showMenu(false);
	}
	private void selectAll()
	{
		
		if(listAdapter != null)
		{
			// Flips the current state, so two taps tick all rows and then clear them again.
			Boolean bSelectAll = !listAdapter.isSelectAll();
			listAdapter.initChecked(bSelectAll);
			listAdapter.notifyDataSetChanged();
			popupDeleteMenu(bSelectAll);
		}
	}
	private void gotoMusicPlayerActivity()
	{
		Intent intent = new Intent(this, A00_MusicPlayerActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}
	/**
	 * Starts from the first song only when this list is not already playing, then opens the player
	 * in both cases.
	 */
	private void playAll()
	{
		if(!bShowMenu)
		{
			if(mService != null && mService.isPlaying("-1") == false)
			{
				playOne(0);
			}
			gotoMusicPlayerActivity();
		}
	}
	private void playOne(int position)
	{
		if(!bShowMenu)
		{
			// An empty or not yet loaded list is ignored, so index 0 is never used on no items.
			if(mService != null && musics != null && musics.size() > 0)
			{
				mService.playLocalAll("-1", musics,position);	
			}
		}
	}
	/**
	 * Opening the menu pauses polling, clears every tick and switches rows to edit mode; closing
	 * it resumes polling after 100 ms. Both paths hide the delete bar.
	 */
	private void showMenu(boolean flag)
	{
		if(flag)
		{
			updateData(false);
			layout_menu.setVisibility(View.VISIBLE);
		}
		else
		{
			updateData(true);
			layout_menu.setVisibility(View.GONE);
		}
		if(listAdapter != null)
		{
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
	
}
