/*
 * Shows a pull-to-refresh list of albums and a play-state button in the title bar. onCreateView
 * builds the views and an AlbumListModel, then onDisplay draws what the model already holds and
 * fetches only when that data is stale. Model replies come back through OnMessageResponse, which
 * redraws via updateData; pull-to-refresh and load-more call the model directly. The play-state
 * icon follows the shared MusicService on each resume and on player broadcasts received between
 * onStart and onStop.
 */
package cn.rentefen.zhenchang.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentefen.BeeFramework.fragment.BaseFragment;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.activity.A00_MusicPlayerActivity;
import cn.rentefen.zhenchang.adapter.AlbumAdapter;
import cn.rentefen.zhenchang.api.model.AlbumListModel;
import cn.rentefen.zhenchang.player.MusicService;
import com.androidquery.callback.AjaxStatus;
import cn.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener, BusinessResponse {

	XListView list_album;
	
	Context mContext;
		
	AlbumListModel listModel;
	
	ImageView img_back;
	ImageView img_play_state;
	
	MusicService mService;
	
    private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	
    int BUFFER_TIME = 30 * 60 * 1000;
    
    AlbumAdapter mainAdapter = null;

    public boolean isActive = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {        
        mContext = getActivity();
        View mainView = inflater.inflate(R.layout.fragment_album, null);
        
        img_play_state = (ImageView)mainView.findViewById(R.id.img_play_state);
		mainView.findViewById(R.id.layout_back).setVisibility(View.INVISIBLE);
		mainView.findViewById(R.id.layout_play_state).setOnClickListener(this);
		
		TextView title = (TextView)mainView.findViewById(R.id.title);
		title.setText("转界");
        
        list_album = (XListView)mainView.findViewById(R.id.list_zhuanjie);
        list_album.setPullLoadEnable(false);
        list_album.setPullRefreshEnable(true);
        list_album.setXListViewListener(this, 0);

        // The model is created with "0" and is_bell set to 1, and this fragment is registered so
        // that OnMessageResponse receives its replies.
        listModel = new AlbumListModel(mContext, "0");
		listModel.addResponseListener(this);
		listModel.is_bell = 1;
		
        // Runs only after the list view and model exist, since updateData reads both.
        onDisplay();
        
        return mainView;
    }
    
    /**
     * Fetches the service lazily; if no instance is available yet, the broadcast is dropped and
     * the icon is left unchanged.
     */
    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ( mService == null ){
				mService = MusicService.getInstance(mContext);
			}
			if ( mService != null ){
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
	public void onStart()
	{
		super.onStart();
		
		IntentFilter f = new IntentFilter();
		f.addAction("cn.rentefen.musicplayer.playstatechanged");
		f.addAction("cn.rentefen.musicplayer.metachanged");
		// Balanced by the unregister in onStop; unregisterReceiver throws if the receiver was
		// never registered.
		mContext.registerReceiver(mStatusListener, new IntentFilter(f));
	}
	
	public void onStop() 
	{
		super.onStop();

		mContext.unregisterReceiver(mStatusListener);		
	}
     
    /**
     * BUFFER_TIME is 30 × 60 × 1000 = 1,800,000 ms. With data stored ten minutes ago, last +
     * 1,800,000 is still ahead of now, so nothing is sent; after thirty-one minutes a request goes
     * out.
     */
    private void onDisplay()
    {
    	updateData();
    	
    	if( listModel.data.lastUpdateTime + BUFFER_TIME < System.currentTimeMillis() ){
    		requestData();
    	}
    }
    
    @Override
	public void onResume(){
    	// Broadcasts sent while the fragment was stopped were not received, so the icon is
    	// recomputed here.
    	setPauseButtonImage();
    	
		super.onResume();
	}
    
    @Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {		
		// Only replies whose URL ends in "/album_list" redraw the list.
		if ( url.endsWith("/album_list") ) {
			updateData();
		} 
	}
	
    /**
     * Creates the adapter once over the model's album_list, so later calls only notify it. Each
     * call also closes any running refresh or load-more header.
     */
    private void updateData()
    {
    	if ( mainAdapter == null ){
    		mainAdapter = new AlbumAdapter(mContext, listModel.data.album_list);
    		list_album.setPullLoadEnable(false);
    		list_album.setPullRefreshEnable(true);
            list_album.setXListViewListener(this, 0);
            list_album.setAdapter( mainAdapter );
    	}
    	if ( list_album.getAdapter() != mainAdapter ){
    		list_album.setAdapter( mainAdapter );
		}
    	
    	list_album.stopRefresh();
    	list_album.stopLoadMore();
    	
    	list_album.setRefreshTime();
    	// Pull-to-load stays enabled only while the server's paginated.more flag is non-zero.
    	if ( listModel.data.paginated.more == 0 ){
    		list_album.setPullLoadEnable(false);
    	}    	
    	else{
    		list_album.setPullLoadEnable(true);
    	}
    	
    	// An empty album list sends no change notification.
    	if ( listModel.data.album_list.size() != 0 ) 
    	{
    		mainAdapter.notifyDataSetChanged();
    	}
    }
    
    void requestData(){
    	listModel.getAlbumList();
    }

	/**
	 * Animates only when the service is prepared or has finished caching and is also playing;
	 * every other state shows the static play icon.
	 */
	public void setPauseButtonImage(){
		if ( mService == null ){
			mService = MusicService.getInstance(mContext);
		}
		
		if ( mService != null ){
			if ( mService.isPrepared() || mService.isCacheDone() ){
		    	if ( mService.isPlaying() ){
		    		img_play_state.setImageResource(R.anim.playing_animation);
					
		            // The animation resource leaves an AnimationDrawable in the view, which must
		            // be set to loop and started by hand.
		            AnimationDrawable animationDrawable = (AnimationDrawable) img_play_state.getDrawable();
		            if ( animationDrawable != null ){
			            animationDrawable.setOneShot(false);
			            animationDrawable.start(); 
		            }
		            
		    	}
		    	else{
					img_play_state.setImageResource(R.drawable.main_top_play);
		    	}
		    	
			}
			else{
				img_play_state.setImageResource(R.drawable.main_top_play);
			}
		}
	}

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);        
    }
    
    public void onClick(View v) {
    	
        switch (v.getId()) 
        {
        case R.id.layout_play_state:
        	{
        		Intent intent = new Intent(mContext, A00_MusicPlayerActivity.class);
        		startActivity(intent);
        		((Activity)mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        	}
        	break;
        
        default:
            break;
        }
    }

	@Override
	public void onRefresh(int id) {
		// A pull always refetches, bypassing the thirty-minute check in onDisplay.
		requestData();
	}

	@Override
	public void onLoadMore(int id) {
		listModel.getAlbumListMore();
	}
 
}
