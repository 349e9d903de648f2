/*
 * Shows a pull-to-refresh list of actors of one kind, read from the "kind" extra with
 * ACTOR.KIND_POWER as the default, backed by an ActorListModel. onCreate wires the views and
 * model, then onDisplay draws whatever the model already holds and asks for new data only when
 * that data is older than BUFFER_TIME. Replies whose URL ends in "/actor_list" come back through
 * OnMessageResponse and redraw the list via updateData. Between onStart and onStop a broadcast
 * receiver listens for player state and track changes and updates the play-state icon from the
 * MusicService instance.
 */
package cn.rentefen.zhenchang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.adapter.A20_ActorAdapter;
import cn.rentefen.zhenchang.api.data.ACTOR;
import cn.rentefen.zhenchang.api.model.ActorListModel;
import cn.rentefen.zhenchang.player.MusicService;
import com.androidquery.callback.AjaxStatus;
import cn.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class A20_ActorListActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener,
		BusinessResponse{
	
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	
	ActorListModel actorModel;
	MusicService mService;
	/**
	 * Age limit in milliseconds for cached data: if lastUpdateTime is 1,000,000, onDisplay
	 * requests only once the clock passes 1,060,000.
	 */
	int BUFFER_TIME = 60000;
	A20_ActorAdapter mainAdapter = null;
	int kind;
	ImageView img_back;
	XListView list_actor;
	ImageView img_play_state;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a20_actor_list);
		// The kind chooses the title text and is passed to the model as a string.
		kind = getIntent().getIntExtra("kind", ACTOR.KIND_POWER);
		initControl();
		onDisplay();
	}
	private void initControl() {
		img_play_state = (ImageView) findViewById(R.id.img_play_state);
		
		findViewById(R.id.layout_back).setOnClickListener(this);
		// The play-state area is hidden, and no click listener is set on it in this class.
		findViewById(R.id.layout_play_state).setVisibility(View.GONE);
		if (kind == ACTOR.KIND_POWER) {
			((TextView) findViewById(R.id.title)).setText("实力唱将");
		} else {
			((TextView) findViewById(R.id.title)).setText("金牌制作人");
		}
		list_actor = (XListView) findViewById(R.id.list_actor);
		list_actor.setPullLoadEnable(false);
		list_actor.setPullRefreshEnable(true);
		list_actor.setXListViewListener(this,0);
		// Registering this activity as a response listener is what routes replies into
		// OnMessageResponse.
		actorModel = new ActorListModel(this, String.valueOf(kind));
		actorModel.addResponseListener(this);
	}
	
	public void onStart() {
		super.onStart();
		IntentFilter f = new IntentFilter();
		f.addAction("cn.rentefen.musicplayer.playstatechanged");
		f.addAction("cn.rentefen.musicplayer.metachanged");
		// Each registration here is undone in onStop; Android throws if a receiver is unregistered
		// without being registered, so the two calls must stay paired.
		registerReceiver(mStatusListener, new IntentFilter(f)); 
	}
	public void onStop() {
		super.onStop();  
		unregisterReceiver(mStatusListener);
	}
	private void onDisplay() {
		updateData();
		// Cached data younger than BUFFER_TIME is shown without a network call.
		if (actorModel.data.lastUpdateTime + BUFFER_TIME < System.currentTimeMillis()) {
			requestData();
		}
	}
	public void onResume() {
		setPauseButtonImage();
		super.onResume();
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Only actor-list replies trigger a redraw.
		if (url.endsWith("/actor_list")) {
			updateData();
		}
	}
	private void updateData() {
		// The adapter gets actorModel.data.actor_list once, and later calls only notify it, so new
		// data appears only if that same list object is filled in.
		if (mainAdapter == null) {
			mainAdapter = new A20_ActorAdapter(this, actorModel.data.actor_list);
			list_actor.setPullLoadEnable(false);
			list_actor.setPullRefreshEnable(true);
			list_actor.setXListViewListener(this, 0);
			list_actor.setAdapter(mainAdapter);
		}
		// Puts the adapter back if another adapter has replaced it on the list.
		if (list_actor.getAdapter() != mainAdapter) {
			list_actor.setAdapter(mainAdapter);
		}
		// Ends any running refresh or load-more animation once data arrives.
		list_actor.stopRefresh();
		list_actor.stopLoadMore();
		list_actor.setRefreshTime();
		// A more value of 0 turns load-more off; any other value turns it on.
		if (actorModel.data.paginated.more == 0) 
			list_actor.setPullLoadEnable(false);
		else
			list_actor.setPullLoadEnable(true);
		mainAdapter.notifyDataSetChanged();
	}
	
	void requestData() {
		actorModel.getActorList();
	}
	
	public void setPauseButtonImage() {
		// The service is looked up lazily and may still be null, so every use is guarded.
		if(mService == null) mService = MusicService.getInstance(A20_ActorListActivity.this);
		if (mService != null) {
			// Shows the play image when nothing is prepared or cached, or when playback is
			// stopped; in every other case the image is left as it is.
			if (!mService.isPrepared() && !mService.isCacheDone())
				img_play_state.setImageResource(R.drawable.main_top_play);
			else {
				if (!mService.isPlaying()) 
					img_play_state.setImageResource(R.drawable.main_top_play);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layout_play_state:
			Intent intent = new Intent(this, A00_MusicPlayerActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		default:
			break;
		}
	}
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (mService == null) {
				mService = MusicService.getInstance(A20_ActorListActivity.this);
			}
			if(mService != null) {
				// Both player actions lead to the same icon refresh.
				if (action.equals("cn.rentefen.musicplayer.metachanged")) {
					setPauseButtonImage();
				}
				if (action.equals("cn.rentefen.musicplayer.playstatechanged")) {
					setPauseButtonImage();
				}
			}
		}
	};
	@Override
	public void onRefresh(int id) {
		// A pull-down refresh reloads the first page; the list id is not used.
		requestData();
	}
	@Override
	public void onLoadMore(int id) {
		// Asks the model for the next page; the reply comes back through OnMessageResponse.
		actorModel.getActorListMore();
	}
}
