/*
 * Shows one XListView that switches between two modes kept in curTab: 0 lists the albums of the
 * current category from a BellAlbumListModel, and 1 lists categories from an AlbumCateModel.
 * procSelectCate flips the mode and calls onDisplay. onDisplay swaps in a new album model when
 * catID has changed, redraws from cached data, and sends a request only when that data is older
 * than BUFFER_TIME. Replies from both models arrive in OnMessageResponse, which redraws by URL
 * suffix. Message 1 on m_hanlder, the handler given to every adapter built here, stores a category
 * and brings the page back to the album mode.
 */
package cn.rentefen.zhenchang.musiclib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.adapter.A42_RingAlbumAdapter;
import cn.rentefen.zhenchang.api.data.ALBUM_CATE;
import cn.rentefen.zhenchang.api.model.AlbumCateModel;
import cn.rentefen.zhenchang.api.model.BellAlbumListModel;
import cn.rentefen.zhenchang.player.IMusicMainActivity;
import com.androidquery.callback.AjaxStatus;
import cn.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class A42_BellCate extends LinearLayout implements IMusicMainActivity.IPagerDisplay, XListView.IXListViewListener, View.OnClickListener, BusinessResponse {
	
	Context m_context;
	
	A42_RingAlbumAdapter	listAdapter;

	/**
	 * 1000 * 60 * 20 = 1,200,000 ms, or 20 minutes. Cached data younger than this is redrawn
	 * without a new request.
	 */
	int BUFFER_TIME = 1000 * 60 * 20;
	/**
	 * 0 means album mode and 1 means category mode. It starts at 0, but the constructor's
	 * procSelectCate flips it to 1, so the page first shows the category list.
	 */
	int	 curTab = 0;
	
	View 	layout_select;
    TextView text_cate;
    TextView text_select;
    ImageView img_arrow;
    XListView list_album;
    View null_paView;

    /**
     * The starting category, handed to the first album model; a category message replaces both
     * values.
     */
    String catID = "0";
    String catName = "全部";
	
 	BellAlbumListModel listModel;
 	AlbumCateModel 		cateModel;
	
	public A42_BellCate(Context context) {
		super(context);
		m_context = context;
		View mainview = LayoutInflater.from(context).inflate(R.layout.a04_yinyueku, this, true);
		
		layout_select = mainview.findViewById(R.id.layout_select);
		layout_select.setOnClickListener(this);
		text_cate = (TextView) mainview.findViewById(R.id.text_cate);
		text_select = (TextView) mainview.findViewById(R.id.text_select);
		img_arrow = (ImageView) mainview.findViewById(R.id.img_arrow);

        list_album = (XListView) mainview.findViewById(R.id.list_album);
        list_album.setPullLoadEnable(false);
        list_album.setPullRefreshEnable(true);
        list_album.setXListViewListener(this,0);
        list_album.setAdapter(null);
        // Looked up on this view and shown only while the current mode's list is empty.
        null_paView = findViewById(R.id.null_pager);
        
        // Both models report to this page through OnMessageResponse. The album model is bound to
        // one catID and is replaced in onDisplay when catID changes.
        listModel = new BellAlbumListModel(m_context, catID);
	    listModel.addResponseListener(this);
	    cateModel = new AlbumCateModel(m_context);
	    cateModel.addResponseListener(this);
	    
	    // Flips curTab from 0 to 1 and runs onDisplay, which paints the category list and requests
	    // it when stale.
	    procSelectCate();
	}
	
	// Message 1 carries the category picked in the category list
	Handler m_hanlder = new Handler() {
		public void handleMessage(Message msg) {
			switch ( msg.what )
			{
			case 1:
			{
				ALBUM_CATE Cate =  (ALBUM_CATE) msg.obj;
				// A message with a null obj is ignored, leaving both the category and the mode
				// unchanged. From category mode, procSelectCate switches to albums; in album mode
				// onDisplay only refreshes.
				if ( Cate != null ) {
					catID = Cate.cat_id;
					catName = Cate.cat_name;
					if ( curTab == 0 )
						onDisplay();
					else
						procSelectCate();
				}
			}
			break;
			}
		}
	};
	
	/**
	 * tab 0 fetches the album list for listModel's category; any other value fetches the
	 * categories.
	 */
	void requestData( int tab ) {
		if ( tab == 0 )
			listModel.getAlbumList();
		else
			cateModel.getAlbumCate();
    }
	@Override
	public void onDisplay() {
		text_cate.setText(catName);
		if ( curTab == 0 ) {
			// A model serves one category, so a new catID gets a new model. The old one loses its
			// listener first, so its late replies no longer call back into this page.
			if ( !listModel.catID.equals(catID) ) {
				listModel.removeResponseListener(this);
				listModel = null;
				listModel = new BellAlbumListModel(m_context, catID);
			    listModel.addResponseListener(this);
			}
			// Cached data is drawn at once. Example: with data last updated at time t, a call at t
			// + 10 minutes only redraws, while a call after t + 1,200,000 ms also sends a request.
			updateList();
			if ( listModel.data.lastUpdateTime +  BUFFER_TIME < System.currentTimeMillis() )
				requestData(0);
		} else {
			updateCates();
			if ( cateModel.data.lastUpdateTime +  BUFFER_TIME < System.currentTimeMillis() )
				requestData(1);
		}
	}
    
    private void updateList()
    {
    	// Returns without drawing in category mode, so an album reply that arrives after a mode
    	// switch cannot overwrite the category list.
    	if ( curTab == 0 ) {
	    	boolean bNeedInit = false;
	    	// Both modes share one adapter field, so a new adapter is built whenever the existing
	    	// one's type doesn't match this mode; otherwise the existing one is only notified.
	    	if ( listAdapter == null )
	    		bNeedInit = true;
	    	else {
	    		if (  listAdapter.getType() != A42_RingAlbumAdapter.TYPE_ONE_ALBUM )
	    			bNeedInit = true;
	    	}
	    	if ( bNeedInit ) {
	    		// One album per row here; updateCates builds the category adapter.
	    		listAdapter = new A42_RingAlbumAdapter(m_context, listModel.data.album_list, A42_RingAlbumAdapter.TYPE_ONE_ALBUM);
	    		list_album.setBackgroundColor(0xfff1f1f1);
	            list_album.setPullLoadEnable(false);
	            list_album.setPullRefreshEnable(true);
	            list_album.setXListViewListener(this,0);
	            list_album.setAdapter(listAdapter);
	            listAdapter.parentHandler = m_hanlder;
	    	}
    	    // Ends any running pull-refresh or load-more animation once the reply has been
    	    // applied.
    	    list_album.stopRefresh();
    		list_album.stopLoadMore();
            list_album.setRefreshTime();
            // A more value of 0 means no further page, so pull-to-load is turned off. Any other
            // value enables it, and onLoadMore then asks for the next page.
            if ( listModel.data.paginated.more == 0 )
                list_album.setPullLoadEnable(false);
            else
                list_album.setPullLoadEnable(true);
            // An empty list also shows null_paView.
            if ( listModel.data.album_list.size() == 0 ) {
            	listAdapter.notifyDataSetChanged();
            	null_paView.setVisibility(View.VISIBLE);
            } else {
	            listAdapter.notifyDataSetChanged();
            	null_paView.setVisibility(View.GONE);
            }
    	}
    }
	
    private void updateCates()
    {
    	// Same guard as in updateList: category replies draw nothing while the album mode is
    	// showing.
    	if ( curTab == 1 ) {
	    	boolean bNeedInit = false;
	    	if ( listAdapter == null )
	    		bNeedInit = true;
	    	else if (  listAdapter.getType() != A42_RingAlbumAdapter.TYPE_THREE_CATE )
	    		bNeedInit = true;
	    	if ( bNeedInit ) {
	    		listAdapter = new A42_RingAlbumAdapter(m_context, cateModel.data.album_cates, A42_RingAlbumAdapter.TYPE_THREE_CATE );
	    		list_album.setBackgroundColor(0xffffffff);
	            list_album.setPullLoadEnable(false);
	            list_album.setPullRefreshEnable(true);
	            list_album.setXListViewListener(this,0);
	            list_album.setAdapter(listAdapter);
	            listAdapter.parentHandler = m_hanlder;
	    	}
	        list_album.stopRefresh();
			list_album.stopLoadMore();
			list_album.setRefreshTime();
			// The category list is never paged, so pull-to-load stays off in this mode.
			list_album.setPullLoadEnable(false);
			if ( cateModel.data.album_cates.size() == 0 ) {
				listAdapter.notifyDataSetChanged();
				null_paView.setVisibility(View.VISIBLE);
			} else {
				listAdapter.notifyDataSetChanged();
				null_paView.setVisibility(View.GONE);
			}
    	}
    }
	
	@Override
	public void onHide() {
		
	}

	 @Override
	 public void onRefresh( int id) {
		 // A pull refresh requests the current mode's data at once, without the BUFFER_TIME check
		 // that onDisplay applies.
		 if ( curTab == 0 )
			 requestData(0);
		 else
			 requestData(1);
	 }
	 @Override
	 public void onLoadMore( int id) {
		 // Only the album list pages; in category mode a load-more does nothing.
		 if ( curTab == 0 )
			 listModel.getAlbumListMore();
	 }

	@Override
	public void onClick(View v) {
		switch ( v.getId()  ) {
			case R.id.layout_select : {
				procSelectCate();
			}
			break;
		}
	}
	
	/**
	 * Each call flips between the two modes. The label color and arrow image show which mode is
	 * active, and onDisplay then draws it.
	 */
	private void procSelectCate() {
		if ( curTab == 0 ) {
			curTab = 1;
			text_select.setTextColor(0xffe95049);
			img_arrow.setImageResource( R.drawable.sel_cate_bottom );
		} else {
			curTab = 0;
			text_select.setTextColor(0xff7a7a7a);
			img_arrow.setImageResource( R.drawable.sel_cate );
		}
		onDisplay();
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Replies are matched by URL suffix, and any other URL is ignored.
		if ( url.endsWith("/album_category") ) {
			updateCates();
		} else if ( url.endsWith("/album_list") ) {
			updateList();
		}
	}
}
