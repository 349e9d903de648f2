/*
 * Shows a pull-to-refresh list of ring albums from BellAlbumModel, with a header icon that mirrors
 * the shared MusicService player state. initControls creates the model and registers this activity
 * as its response listener. onResume redraws from cached data and requests fresh data when the
 * data is older than BUFFER_TIME. Pull gestures call back into onRefresh and onLoadMore, and each
 * reply whose URL ends in /album_list goes through updateList. Player broadcasts are received only
 * between onStart and onStop, and they refresh the icon.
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
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.adapter.A42_RingAlbumAdapter;
import cn.rentefen.zhenchang.api.model.BellAlbumModel;
import cn.rentefen.zhenchang.player.MusicService;
import com.androidquery.callback.AjaxStatus;
import cn.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class A42_RingAlbumsActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, BusinessResponse {
	View layout_back;
	//刷新间隔 5分钟 
	int BUFFER_TIME = 5*60*1000;
	
	ImageView img_play_state;
	
	BellAlbumModel dataModel;
	View null_pager;
	
	XListView list_album;
	A42_RingAlbumAdapter listAdapter;
	MusicService mService;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.a42_bell_albums);
		initControls();
		
		
    }
	
	//for music player
	@Override
    public void onStart() {
        super.onStart();
        IntentFilter f = new IntentFilter();
        f.addAction("cn.rentefen.musicplayer.playstatechanged");
        f.addAction("cn.rentefen.musicplayer.metachanged");
        // Registration here is paired with unregisterReceiver in onStop; Android throws if a
        // receiver is unregistered without being registered, so the two calls must stay in
        // matching lifecycle steps.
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
            
            // The service is looked up lazily and kept in mService; if getInstance still gives
            // null, the broadcast is ignored.
            if (mService == null)
            	 mService = MusicService.getInstance(A42_RingAlbumsActivity.this);    
            
            if(mService!=null)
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
     * The icon shows the static play image while the service is neither prepared nor cache-done,
     * the looping playing animation while it plays, and the static play image in every other case.
     */
    public void setPauseButtonImage() {
        if (mService == null)
       	 mService = MusicService.getInstance(A42_RingAlbumsActivity.this);
        if(mService!=null)
        {
	        if(!mService.isPrepared()&&!mService.isCacheDone())
	        	 img_play_state.setImageResource(R.drawable.main_top_play);
	        else
	        {
	        	if (mService.isPlaying())
	        	{
	        		img_play_state.setImageResource(R.anim.playing_animation);
	        		// Setting an animation resource leaves an AnimationDrawable in the view;
	        		// setOneShot(false) makes it repeat until the image is replaced.
	        		AnimationDrawable animationDrawable = (AnimationDrawable) img_play_state.getDrawable();
			        if (animationDrawable != null) {
			            animationDrawable.setOneShot(false);
			            animationDrawable.start();
			        	}
	        	}
	            else
	                img_play_state.setImageResource(R.drawable.main_top_play);
	        }
        }
    }
		
	@Override
	protected void onResume() {
		setPauseButtonImage();

		//check the list view
		updateList();
		
		//if data expired, auto refresh the content
    	if(dataModel.data.lastUpdateTime+BUFFER_TIME<System.currentTimeMillis())
    	{
    		requestData();
    	}
		
		super.onResume();
	}
	
	/**
	 * Called from onResume and on each /album_list reply. The adapter and list listeners are set
	 * up on the first call only; every call then ends any pull spinner, stamps the refresh time
	 * and redraws.
	 */
	private void updateList()
	{
		if(listAdapter==null)
		{
			listAdapter = new A42_RingAlbumAdapter(this, dataModel.data.album_list,0);
			list_album.setBackgroundColor(0xfff1f1f1);
			list_album.setPullLoadEnable(false);
			list_album.setPullRefreshEnable(true);
			list_album.setXListViewListener(this, 0);
			list_album.setAdapter(listAdapter);
			
		}
		list_album.stopRefresh();
		list_album.stopLoadMore();
		
		list_album.setRefreshTime();
		
		// A paginated.more of 0 turns pull-up loading off; any other value, e.g. 1, turns it on.
		if(dataModel.data.paginated.more==0)
			list_album.setPullLoadEnable(false);
		else
			list_album.setPullLoadEnable(true);
		
		listAdapter.notifyDataSetChanged();
		// The empty placeholder is visible only while album_list has no entries.
		if(dataModel.data.album_list.size()==0)
			null_pager.setVisibility(View.VISIBLE);
		else
		{
			null_pager.setVisibility(View.GONE);
		}
	}
	
	

	void requestData()
	{
		dataModel.getBellAlbum();
	}
	
	/**
	 * Creates dataModel, which onResume reads, so this must run from onCreate before the first
	 * resume. The list starts with no adapter until updateList supplies one.
	 */
	private void initControls() {
		null_pager = findViewById(R.id.null_pager);
		list_album = (XListView)findViewById(R.id.list_album);
        list_album.setPullLoadEnable(false);
		list_album.setPullRefreshEnable(true);
		list_album.setXListViewListener(this, 0);
		list_album.setAdapter(null);
		
		dataModel = new BellAlbumModel(this);
		dataModel.addResponseListener(this);
		
		layout_back = findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		
		img_play_state =(ImageView)findViewById(R.id.img_play_state);
		img_play_state.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.layout_back:
				finish();
				break;
			// Opens the full player screen with a slide-up transition.
			case R.id.img_play_state:
	        	intent = new Intent(this, A00_MusicPlayerActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	        	break;
			default:
				break;
		}
	
	}
	/**
	 * Both pull callbacks arrive with the id 0 that was passed to setXListViewListener.
	 */
	@Override
	public void onRefresh(int id) {
	
		requestData();
	}

	@Override
	public void onLoadMore(int id) {
		dataModel.getBellAlbumMore();
	}



	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Only replies whose URL ends in /album_list redraw the list; other URLs are ignored here.
		if(url.endsWith( "/album_list"))
		{
			updateList();
		}
	}

	
	
}
