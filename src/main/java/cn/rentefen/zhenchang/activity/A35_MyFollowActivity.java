/*
 * Lists the people the user follows and lets them unfollow one from a confirmation dialog. Loading
 * goes through CollectActorModel and unfollowing through CollectModel, and this activity listens
 * to both. A finished follow-list request redraws the list, while a finished unfollow request
 * fetches the list again, which in turn redraws it. A fetch is skipped when the cached data is
 * less than a minute old, unless the user pulls to refresh.
 */
package cn.rentefen.zhenchang.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.adapter.A35_MyFollowAdapter;
import cn.rentefen.zhenchang.api.model.CollectActorModel;
import cn.rentefen.zhenchang.api.model.CollectModel;
import cn.rentefen.zhenchang.player.MusicService;
import com.androidquery.callback.AjaxStatus;
import cn.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class A35_MyFollowActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,BusinessResponse{
	ImageView img_back;
	View layout_back;
	ImageView img_play_state;
	XListView list_follow;
	CollectModel collectModel ;
	CollectActorModel collectActorModel ;
	MusicService mService;
	/**
	 * Milliseconds that cached data counts as fresh (60 000, one minute).
	 */
	int BUFFER_TIME = 60 * 1000;
	private  SharedPreferences shared;
	private SharedPreferences.Editor editor;
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (mService == null)
			{
				mService = MusicService.getInstance(A35_MyFollowActivity.this);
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
	A35_MyFollowAdapter listAdapter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a35_my_follow);
		shared = A35_MyFollowActivity.this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = shared.edit();
		initControls();
	}
	public void onStart()
	{
		super.onStart();
		IntentFilter f = new IntentFilter();
		f.addAction("cn.rentefen.musicplayer.playstatechanged");
		f.addAction("cn.rentefen.musicplayer.metachanged");
		registerReceiver(mStatusListener, new IntentFilter(f));
	}
	public void onStop() {
		super.onStop();
		
		unregisterReceiver(mStatusListener);
	}
	/**
	 * Only ever sets the static play icon, when the service is not ready or is ready but not
	 * playing; while playback is active the icon is left as it is.
	 */
	public void setPauseButtonImage()
	{
        if(mService == null)
        {
        	mService = MusicService.getInstance(A35_MyFollowActivity.this);
        }
		if(mService!=null)
		{
			if(mService.isPrepared() || mService.isCacheDone())
			{
				if(!mService.isPlaying())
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
		// For example, with data loaded at time T, returning at T + 30 000 skips the request and
		// returning at T + 61 000 sends one.
		if( collectActorModel.data.lastUpdateTime + BUFFER_TIME < System.currentTimeMillis())
        {
        	requestData();
        }
       
        super.onResume();
       
    }
	/**
	 * The URL suffix selects the step: a list load redraws the rows, and an unfollow triggers a
	 * fresh list load.
	 */
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
    {
		if(url.endsWith("/collect_actor"))
		{
			updateData();
		}
		else if(url.endsWith("/collect_del"))
		{
			requestData();
		}
    }
	/**
	 * The adapter and click handling are created once over the model's actor_list; later calls
	 * only end the refresh animation and update paging.
	 */
	private void updateData() 
	{
	  	if(listAdapter == null)
	  	{
	  		listAdapter = new A35_MyFollowAdapter(this, collectActorModel.data.actor_list);
		 	list_follow.setPullLoadEnable(false);
		 	list_follow.setPullRefreshEnable(true); 
		 	list_follow.setXListViewListener(this, 0);
			list_follow.setAdapter(listAdapter);
			list_follow.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			  	@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// The list has a header row, so shift the position by one
					final int pos = position-1;
					// Rows whose actor_follow is 2 open no dialog. With the header, tapping
					// position 1 reads actor_list index 0.
					if(collectActorModel.data.actor_list.get(pos).actor_follow!=2)
					{
						new AlertDialog.Builder(A35_MyFollowActivity.this)
						   .setTitle(null)
						   .setMessage("确定不再关注此人？")
						   .setNegativeButton("确定",new DialogInterface.OnClickListener() {
							 public void onClick(DialogInterface dialog, int i) {
								 // The negative button performs the unfollow with type 3; its
								 // collect_del response then reloads the list.
								 collectModel.collectDel(collectActorModel.data.actor_list.get(pos).actor_id,3);
							 }
						   })
						   .setPositiveButton("取消",null).show();
					}
				}	
			});
		}
	  	list_follow.stopRefresh();
	  	list_follow.stopLoadMore();
	  	list_follow.setRefreshTime();
		// A more value of 0 turns pull-to-load-more off; any other value turns it on.
		if(collectActorModel.data.paginated.more == 0)
		{
		 	list_follow.setPullLoadEnable(false);
		 	 
		}
		else
		{
		  	list_follow.setPullLoadEnable(true);
		}
	  	// Notified on an empty list too, so the last removed row goes.
	  	listAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Both models get this activity as a listener before onDisplay, so the first response already
	 * reaches OnMessageResponse.
	 */
	private void initControls()
    {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_play_state = (ImageView) findViewById(R.id.img_play_state);
		findViewById(R.id.layout_back).setOnClickListener(this);
		findViewById(R.id.layout_play_state).setVisibility(View.GONE);
		((TextView)findViewById(R.id.title)).setText("我的关注");
		list_follow = (XListView) findViewById(R.id.list_follow);
     	list_follow.setPullLoadEnable(false);
     	list_follow.setPullRefreshEnable(true);
     	list_follow.setXListViewListener(this, 0);
     	list_follow.setAdapter(null);
     		
    	collectModel = new CollectModel(this);
    	collectModel.addResponseListener(this);
    	
    	collectActorModel = new CollectActorModel(this);
    	collectActorModel.addResponseListener(this);

    	onDisplay();
    }
	/**
	 * Shows whatever the model already holds at once, then fetches only when that data is over a
	 * minute old.
	 */
	private void onDisplay() {
	
        updateData();
        if( collectActorModel.data.lastUpdateTime + BUFFER_TIME < System.currentTimeMillis())
        {
        	requestData();
        }
          
	}
	private void requestData() {
		collectActorModel.getCollectActor();
		
	}


	public void onClick(View v) {
		 switch (v.getId())
        {
        
        case R.id.layout_back:
        	finish();
            break;
        }
	}
	protected void onPause() {
		CloseKeyBoard();
		super.onPause();
	}
	@Override
	public void onRefresh(int id) {
		requestData();
	}
	@Override
	public void onLoadMore(int id) {
		
	}

}
