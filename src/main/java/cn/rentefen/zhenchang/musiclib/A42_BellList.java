/*
 * Lists bells from a BellListModel in an XListView and plays a preview of one when it is tapped.
 * onDisplay redraws from cached data and requests fresh data only once BUFFER_TIME has passed;
 * pull refresh and load-more call the model directly. A row tap arrives on mHandler as message 1.
 * clickItem then either stops playback for the selected row or makes a MusicInfoModel for the
 * tapped bell and plays it, at once or when the music_info reply reaches OnMessageResponse.
 * playRing and playStop use the MusicService from getInstance, and hiding the page stops playback.
 */
package cn.rentefen.zhenchang.musiclib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.adapter.A43_RingMusicAdapter;
import cn.rentefen.zhenchang.api.data.MUSIC;
import cn.rentefen.zhenchang.api.model.BellListModel;
import cn.rentefen.zhenchang.api.model.MusicInfoModel;
import cn.rentefen.zhenchang.player.IMusicMainActivity;
import cn.rentefen.zhenchang.player.MusicService;
import com.androidquery.callback.AjaxStatus;
import cn.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class A42_BellList extends LinearLayout implements IMusicMainActivity.IPagerDisplay, XListView.IXListViewListener, View.OnClickListener, BusinessResponse {
	
	Context mContext;
	A43_RingMusicAdapter	listAdapter;
	MusicInfoModel	infoModel;
	/**
	 * Fetched on the first playRing or playStop call and then reused.
	 */
	MusicService mService;

	/**
	 * 1,200,000 ms, which is 20 minutes of cache reuse before onDisplay requests again.
	 */
	int BUFFER_TIME = 1000 * 60 * 20;
	int	 curTab = 0;
	
    XListView list_album;
    View null_pager;

    String catID = "0";
    String catName = "全部";
	
 	BellListModel dataModel;
 	
	public A42_BellList(Context context) {
		super(context);
		mContext = context;
		View mainview = LayoutInflater.from(context).inflate(R.layout.a42_belllist, this, true);
        list_album = (XListView) mainview.findViewById(R.id.list_album);
        list_album.setPullLoadEnable(false);
        list_album.setPullRefreshEnable(true);
        list_album.setXListViewListener(this,0);
        list_album.setAdapter(null);
        null_pager = findViewById(R.id.null_pager);
        
        dataModel = new BellListModel(mContext);
	    dataModel.addResponseListener(this);
	    
		// Message 1 carries the clicked list position in arg1
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch ( msg.what )
				{
				case 1:
				{
					int position = msg.arg1;
					// Removes any other queued message 1, so taps queued together lead to a single
					// clickItem call.
					mHandler.removeMessages(1);
					clickItem( position );
				}
				break;
				}
			}
		};
	    onDisplay();
	}
	Handler   mHandler;
	
	void requestData( ) {
		dataModel.getBellList();
    }
	@Override
	public void onDisplay() {
		updateList();
		if ( dataModel.data.lastUpdateTime +  BUFFER_TIME < System.currentTimeMillis() )
			requestData();
	}
	
    private void updateList()
    {
    	boolean bNeedInit = false;
    	// The adapter is built once; later calls only update paging, the empty view and
    	// notifyDataSetChanged.
    	if ( listAdapter == null ) {
    		bNeedInit = true;
    	}
    	if ( bNeedInit ) {
    		listAdapter = new A43_RingMusicAdapter(mContext, dataModel.data.music_list);
    		list_album.setBackgroundColor(0xfff1f1f1);
            list_album.setPullLoadEnable(false);
            list_album.setPullRefreshEnable(true);
            list_album.setXListViewListener(this,0);
            list_album.setAdapter(listAdapter);
            listAdapter.parentHandler = mHandler;
    	}
	    list_album.stopRefresh();
	    list_album.stopLoadMore();
	    list_album.setRefreshTime();
	    // A more value of 0 turns pull-to-load off; any other value lets onLoadMore fetch the next
	    // page.
	    if ( dataModel.data.paginated.more == 0 )
	        list_album.setPullLoadEnable(false);
	    else
	        list_album.setPullLoadEnable(true);
	    if ( dataModel.data.music_list.size() == 0 ) {
	    	listAdapter.notifyDataSetChanged();
	    	null_pager.setVisibility(View.VISIBLE);
	    } else {
	        listAdapter.notifyDataSetChanged();
	    	null_pager.setVisibility(View.GONE);
	    }
    }
	
	@Override
	public void onHide() {
		playStop();
	}

	 @Override
	 public void onRefresh( int id) {
		 requestData();
	 }
	 @Override
	 public void onLoadMore( int id) {
			dataModel.getBellListMore();
	 }

	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if ( url.endsWith("/music_list") ) {
			updateList();
		} else if ( url.endsWith("/music_info") ) {
			playRing();
		}
	}
	protected void clickItem(int position) {
		// A position at or past the list size is ignored.
		if ( position < dataModel.data.music_list.size() ) {
			MUSIC music = dataModel.data.music_list.get(position);
			// The previous info model loses its listener, so a slow music_info reply from an
			// earlier tap cannot start playback.
			if ( infoModel != null ) {
				infoModel.removeResponseListener(this);
				infoModel = null;
			}
			infoModel = new MusicInfoModel(mContext, "", music.music_id );
			infoModel.addResponseListener(this);
			// Example: with seletIndex at 2, tapping row 2 stops playback and clears the
			// selection, while tapping row 3 plays row 3 and marks it selected.
			if ( listAdapter.seletIndex == position ) {
				playStop();
			} else {
				// A sound value longer than 4 characters counts as usable and plays at once;
				// otherwise the info is fetched and OnMessageResponse plays it when it arrives.
				if ( infoModel.data.music_sound != null && infoModel.data.music_sound.length() > 4 )
					playRing();
				else {
					infoModel.getMusicInfo();
				}
				listAdapter.seletIndex = position;
				listAdapter.notifyDataSetChanged();
			}
		}
	}
	 void playStop() {
		 if ( mService == null )
			 mService = MusicService.getInstance(mContext);
		 mService.ringStop();
		 if ( infoModel != null )
			 infoModel.removeResponseListener(this);
		 // -1 marks no row as selected, so the next tap on any row starts playback.
		 listAdapter.seletIndex = -1;
		 listAdapter.notifyDataSetChanged();
	 }
	 void playRing() {
		 if ( mService == null )
			 mService = MusicService.getInstance(mContext);
		 // Reads infoModel.data, so this runs only after clickItem has set infoModel for the
		 // chosen bell.
		 mService.ringSet( infoModel.data );
		 Toast.makeText(mContext, "开始播放: "+infoModel.data.music_name, Toast.LENGTH_SHORT).show();
	 }
}
