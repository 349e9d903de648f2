/*
 * Shows one of three lists in a single pull-to-refresh XListView: the album home page, the albums
 * of one category, or the list of categories to pick from. Two fields choose the content: curTab
 * (0 for albums, 1 for categories) and catID, where "0" means the home page. onDisplay picks the
 * model and its update method, and it asks the server again only when that model's data is older
 * than BUFFER_TIME. OnMessageResponse routes each reply by URL to an update method, and a category
 * tapped in the list comes back through m_hanlder.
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
import cn.rentefen.zhenchang.adapter.A04_AlbumAdapter;
import cn.rentefen.zhenchang.adapter.A04_AlbumMainAdapter;
import cn.rentefen.zhenchang.api.data.ALBUM_CATE;
import cn.rentefen.zhenchang.api.model.AlbumCateModel;
import cn.rentefen.zhenchang.api.model.AlbumListModel;
import cn.rentefen.zhenchang.api.model.AlbumMainModel;
import cn.rentefen.zhenchang.player.IMusicMainActivity;
import com.androidquery.callback.AjaxStatus;
import cn.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class A04_Yinyueku extends LinearLayout implements IMusicMainActivity.IPagerDisplay,
		XListView.IXListViewListener, View.OnClickListener, BusinessResponse
{
	AlbumMainModel mainModel;
	AlbumListModel listModel;
	AlbumCateModel cateModel;
	A04_AlbumMainAdapter mainAdapter;
	A04_AlbumAdapter listAdapter;
	/**
	 * Cache lifetime in milliseconds: 60 * 60 * 1000 = 3,600,000, one hour. Data last updated at
	 * time T is reused by onDisplay until T plus one hour and is requested again after that.
	 */
	int BUFFER_TIME = 60 * 60 * 1000;
	
	Context m_context;
	View layout_select;
	TextView text_cate;
	TextView text_select;
	ImageView img_arrow;
	View layout_to_main;
	XListView list_album;
	View null_paView;
	/**
	 * 0 shows the album lists and 1 shows the category list; procSelectCate toggles it.
	 */
	int curTab = 0;
	/**
	 * "0" selects the home page held by mainModel, and any other id selects that category's albums
	 * in listModel. catName is the label put into text_cate.
	 */
	String catID = "0";
	String catName = "全部";
	
	public A04_Yinyueku(Context context) 
	{
		super(context);
		m_context = context;    
		
		View mainview = LayoutInflater.from(context).inflate(R.layout.a04_yinyueku, this, true);
		
		layout_select = mainview.findViewById(R.id.layout_select);
		layout_select.setOnClickListener(this);
		text_cate = (TextView)mainview.findViewById(R.id.text_cate);
		
		text_select = (TextView)mainview.findViewById(R.id.text_select);
		img_arrow = (ImageView)mainview.findViewById(R.id.img_arrow);
		
		layout_to_main = mainview.findViewById(R.id.layout_to_main);
		layout_to_main.setOnClickListener(this);
		
		list_album = (XListView)mainview.findViewById(R.id.list_album);
		list_album.setPullLoadEnable(false);  
		list_album.setPullRefreshEnable(true);
		list_album.setXListViewListener(this,0);
		list_album.setAdapter(null);
		
		null_paView = findViewById(R.id.null_pager);
		
		mainModel = new AlbumMainModel(m_context);
		mainModel.addResponseListener(this);
		listModel = new AlbumListModel(m_context, catID);
		listModel.addResponseListener(this);
		cateModel = new AlbumCateModel(m_context);
		cateModel.addResponseListener(this);
		
		// Draws whatever the models already hold and sends the first requests, so the listeners
		// above must be registered before this call.
		onDisplay();
	}

	/**
	 * 0 fetches the home page, 1 fetches the album list for listModel's category, and any other id
	 * fetches the category list.
	 */
	void requestData(int id)
	{
		if (id == 0)
			mainModel.getAlbumMain();
		else if (id == 1)
			listModel.getAlbumList();
		else
			cateModel.getAlbumCate();
	}
	
	@Override
	public void onDisplay() 
	{
		text_cate.setText(catName);
		if (curTab == 0)
		{
			if ("0".equals(catID))
			{
				updateMain();
				// The cached data is drawn first in every case. Data refreshed 30 minutes ago is
				// kept, while data refreshed 61 minutes ago is requested again.
				if (mainModel.data.lastUpdateTime + BUFFER_TIME < System.currentTimeMillis())
					requestData(0);
			}
			else
			{
				// listModel is bound to one category when it is built, so a new selection needs a
				// new model. The old model is dropped as a listener target before the new one is
				// registered, which lets updateList's catID check pass.
				if (listModel.catID.equals(catID) == false)
				{
					listModel.removeResponseListener(this);
					listModel = null;
					listModel = new AlbumListModel(m_context, catID);
					listModel.addResponseListener(this);			
				}
				updateList();
				if (listModel.data.lastUpdateTime + BUFFER_TIME < System.currentTimeMillis())
					requestData(1);
			}
		}
		else
		{
			updateCates();
			if (cateModel.data.lastUpdateTime + BUFFER_TIME < System.currentTimeMillis())
				requestData(2);
		}
	}

	private void updateMain()
	{
		// Redraws only while the home page is selected, so an /album_main reply that arrives while
		// another view is showing changes nothing.
		if (curTab == 0 && "0".equals(catID))
		{	
			// Built once over mainModel.data.album_mains; later redraws only notify it.
			if (mainAdapter == null)
			{
				mainAdapter = new A04_AlbumMainAdapter(m_context, mainModel.data.album_mains);
				list_album.setBackgroundColor(0xffffffff);
				list_album.setPullLoadEnable(false);  
				list_album.setPullRefreshEnable(true);
				list_album.setXListViewListener(this, 0);
			}
			// The adapter is set again only when the list holds a different one, such as
			// listAdapter after a category was shown.
			if (list_album.getAdapter() != mainAdapter)   
				list_album.setAdapter(mainAdapter);
			
			list_album.stopRefresh();
			list_album.stopLoadMore();
			list_album.setRefreshTime();
			// Both branches notify the adapter; they differ only in whether the empty placeholder
			// null_paView is shown.
			if (mainModel.data.album_mains.size() == 0)
			{
				mainAdapter.notifyDataSetChanged();
				null_paView.setVisibility(VISIBLE);
			}
			else
			{
				mainAdapter.notifyDataSetChanged();
				null_paView.setVisibility(GONE);
			}
			// The guard above makes catID "0" here, so this always hides the back-to-home bar.
			showToMain(!"0".equals(catID));
		}
	}
			
	/**
	 * Applies category picks posted by the adapters given this handler. A what of 1 carries the
	 * chosen ALBUM_CATE in obj, and a null obj is ignored. On the category tab, procSelectCate
	 * flips back to the album tab and then calls onDisplay.
	 */
	Handler m_hanlder = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				ALBUM_CATE cate = (ALBUM_CATE)msg.obj;
				if (cate != null)
				{
					catID = cate.cat_id;
					catName = cate.cat_name;
					
					if (curTab == 0)
						onDisplay();
					else
					{
						procSelectCate();
					}
				}
			}
		}
	};
	
	/**
	 * Shares listAdapter with updateCates. TYPE_TWO_ALBUM is the "all" layout,
	 * TYPE_ONE_ALBUM a single category and TYPE_THREE_CATE the category list, so a type mismatch
	 * forces a new adapter.
	 */
	private void updateList()
	{
		// Redraws only on the album tab, and only if listModel was built for the selected catID;
		// otherwise an /album_list reply leaves the screen alone.
		if (curTab == 0 && listModel.catID.equals(catID))
		{	
			boolean bNeedInit = false;
			if (listAdapter == null)
				bNeedInit = true;
			else
			{
				// After the category tab, listAdapter holds a TYPE_THREE_CATE adapter. Picking
				// category "5" then sets bNeedInit and builds a TYPE_ONE_ALBUM adapter.
				if ("0".equals(catID) && listAdapter.getType() != A04_AlbumAdapter.TYPE_TWO_ALBUM)
					bNeedInit = true;
				if ("0".equals(catID) == false && listAdapter.getType() != A04_AlbumAdapter.TYPE_ONE_ALBUM)
					bNeedInit = true;
			}
			
			if (bNeedInit)
			{
				if ("0".equals(catID))
				{
					listAdapter = new A04_AlbumAdapter(m_context, listModel.data.album_list, A04_AlbumAdapter.TYPE_TWO_ALBUM);
					list_album.setBackgroundColor(0xffffffff);
				}
				else
				{
					listAdapter = new A04_AlbumAdapter(m_context, listModel.data.album_list, A04_AlbumAdapter.TYPE_ONE_ALBUM);
					list_album.setBackgroundColor(0xfff1f1f1);
				}
				
				list_album.setPullLoadEnable(false);  
				list_album.setPullRefreshEnable(true);
				list_album.setXListViewListener(this, 0);
				list_album.setAdapter(listAdapter);
				
				// Gives the new adapter m_hanlder so that a category picked from it is applied
				// here.
				listAdapter.parentHandler = m_hanlder;
			}
			if (list_album.getAdapter() != listAdapter)
				list_album.setAdapter(listAdapter);
			list_album.stopRefresh();
			list_album.stopLoadMore();
			list_album.setRefreshTime();
			// Pull-to-load-more is offered only while paginated.more is non-zero; onLoadMore then
			// fetches the next page into listModel.
			if (listModel.data.paginated.more == 0)
				list_album.setPullLoadEnable(false);
			else
				list_album.setPullLoadEnable(true);
			if (listModel.data.album_list.size() == 0)
			{
				listAdapter.notifyDataSetChanged();
				null_paView.setVisibility(VISIBLE);
			}
			else
			{
				listAdapter.notifyDataSetChanged();
				null_paView.setVisibility(GONE);
			}
			showToMain(!"0".equals(catID));
		}
	}
	
	private void updateCates()
	{
		if (curTab == 1)
		{	
			// Builds the category adapter over cateModel.data.album_cates and wires m_hanlder,
			// through which a tapped category returns.
			if (listAdapter == null || listAdapter.getType() != A04_AlbumAdapter.TYPE_THREE_CATE)
			{
				listAdapter = new A04_AlbumAdapter(m_context, cateModel.data.album_cates, A04_AlbumAdapter.TYPE_THREE_CATE);
				list_album.setBackgroundColor(0xffffffff);
				list_album.setPullLoadEnable(false);  
				list_album.setPullRefreshEnable(true);
				list_album.setXListViewListener(this, 0);
			
				listAdapter.parentHandler = m_hanlder;
			}
			
			if (list_album.getAdapter() != listAdapter)
				list_album.setAdapter(listAdapter);
			list_album.stopRefresh();
			list_album.stopLoadMore();
			list_album.setRefreshTime();
			// Load-more is always off for the category list, whatever an album view left set.
			list_album.setPullLoadEnable(false);
			if (cateModel.data.album_cates.size() == 0)
			{
				listAdapter.notifyDataSetChanged();
				null_paView.setVisibility(VISIBLE);
			}
			else
			{
				listAdapter.notifyDataSetChanged();
				null_paView.setVisibility(GONE);
			}
			// Shows the back-to-home bar while a category other than "0" is selected, even on the
			// category tab.
			showToMain(!"0".equals(catID));
		}
	}
	
	void showToMain(boolean bFlag)
	{
		if (bFlag)
		{
			layout_to_main.setVisibility(VISIBLE);
		}
		else
			layout_to_main.setVisibility(GONE);
	}
	
	@Override   
	public void onHide()
	{
	}

	@Override
	public void onRefresh(int id)
	{
		// Pull-to-refresh refetches the content on screen without checking BUFFER_TIME.
		if (curTab == 0)
		{
			if ("0".equals(catID))
				requestData(0);
			else
				requestData(1);
		}
		else
			requestData(2);
	}

	@Override
	public void onLoadMore(int id)
	{
		// On the album tab the next page always comes from listModel; on the category tab nothing
		// happens.
		if (curTab == 0)
			listModel.getAlbumListMore();
	}
	   
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Resets to the home page. From the category tab, procSelectCate first sets curTab
			// back to 0, and both paths end in onDisplay.
			case R.id.layout_to_main:
			{
				catID = "0";
				catName = "全部";
				if (curTab == 0)
					onDisplay();
				else
					procSelectCate();
			}
			break;
			case R.id.layout_select:
			{
				procSelectCate();
			}
			break;
			default:
			break;
		}
	}

	/**
	 * Switches between the two tabs and recolours the selector text and arrow to mark the category
	 * tab, then redraws through onDisplay.
	 */
	private void procSelectCate() 
	{
		if (curTab == 0)
		{
			curTab = 1;
			text_select.setTextColor(0xffe95049);
			img_arrow.setImageResource(R.drawable.sel_cate_bottom);
		}
		else
		{
			curTab = 0;
			text_select.setTextColor(0xff7a7a7a);
			img_arrow.setImageResource(R.drawable.sel_cate);
		}
		onDisplay();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException
	{
		// Replies are routed by URL suffix. Each update method re-checks curTab and catID, so a
		// reply for a view that is not on screen is dropped.
		if (url.endsWith("/album_main"))
		{
			updateMain();
		}
		else if (url.endsWith("/album_category"))
		{
			updateCates();
		}
		else if (url.endsWith("/album_list"))
		{
			updateList();
		}
	}
}
