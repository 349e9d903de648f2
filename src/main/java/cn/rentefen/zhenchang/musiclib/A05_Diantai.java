/*
 * Shows a column of radio channels beside the songs of the selected channel. channelModel supplies
 * the channels and infoModel supplies the songs; infoModel is rebuilt whenever the channel
 * changes. Each is fetched again only when its data is older than BUFFER_TIME. Once the channels
 * are known the first one is selected, and a tapped channel comes back through m_hanlder into
 * procClickTab, which swaps the song model and adapter and redraws both lists.
 */
package cn.rentefen.zhenchang.musiclib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.adapter.A05_DiantaiCateAdapter;
import cn.rentefen.zhenchang.adapter.A05_MusicAdapter;
import cn.rentefen.zhenchang.api.model.ChannelInfoModel;
import cn.rentefen.zhenchang.api.model.ChannelListModel;
import cn.rentefen.zhenchang.player.IMusicMainActivity;
import com.androidquery.callback.AjaxStatus;
import cn.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class A05_Diantai extends LinearLayout implements IMusicMainActivity.IPagerDisplay, XListView.IXListViewListener,
		BusinessResponse
{
	ChannelListModel channelModel;
	ChannelInfoModel infoModel;
	A05_DiantaiCateAdapter cateAdapter;
	A05_MusicAdapter listAdapter;
	/**
	 * 20 * 60 * 1000 = 1,200,000 ms, so channel and song data are reused for twenty minutes.
	 */
	int BUFFER_TIME = 20 * 60 * 1000;
	
	Context m_context;
	ListView list_category;
	XListView list_diantai;
	View null_paView;
	String channelID = "0";
	/**
	 * Index into channel_list of the selected channel, or -1 when the requested index was out of
	 * range.
	 */
	int selCatePos = 0;
	
	public A05_Diantai(Context context) 
	{
		super(context);
		m_context = context;    
		
		View mainview = LayoutInflater.from(context).inflate(R.layout.a05_diantai, this, true);
		
		list_category = (ListView)mainview.findViewById(R.id.list_category);
		
		list_diantai = (XListView)mainview.findViewById(R.id.list_diantai);
		list_diantai.setPullLoadEnable(false);  
		list_diantai.setPullRefreshEnable(true);
		list_diantai.setXListViewListener(this,0);
		list_diantai.setAdapter(null);
		
		null_paView = findViewById(R.id.null_pager);
		
		channelModel = new ChannelListModel(m_context);
		channelModel.addResponseListener(this);
		
		onDisplay();
	}

	void requestData(int id)
	{
		if (id == 0)
			channelModel.getChannelList();
		else
		{
			if (infoModel != null)
				infoModel.getChannelInfo();
		}
	}
	
	@Override
	public void onDisplay() 
	{
		// When the channel list is stale only the request is sent, and its /channel_list reply
		// selects the first channel. Otherwise channel 0 is selected from the cached list at once.
		if (channelModel.data.lastUpdateTime + BUFFER_TIME < System.currentTimeMillis())
			requestData(0);
		else
		{
			procClickTab(0);
			updateCate();
		}
	}

	void updateCate()
	{	
		// The channel adapter is created once and given m_hanlder for taps; later calls pass
		// selCatePos to it and redraw.
		if (cateAdapter == null)
		{
			cateAdapter = new A05_DiantaiCateAdapter(m_context, channelModel.data.channel_list);
			cateAdapter.parentHandler = m_hanlder;
			list_category.setAdapter(cateAdapter);
		}
		else
		{
			cateAdapter.selPos = selCatePos;
			cateAdapter.notifyDataSetChanged();
		}	
	}
	
	Handler m_hanlder = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				int position = msg.arg1;
				procClickTab(position);
			}
		}
	};
	
	void procClickTab(int position)
	{
		selCatePos = position;
		// An index past the end clears the selection instead; on an empty channel list this
		// includes index 0.
		if (selCatePos < channelModel.data.channel_list.size())
		{
			updateCate();
			channelID = channelModel.data.channel_list.get(selCatePos).channel_id;
			// A new ChannelInfoModel and song adapter are made only when the channel changes, so
			// selecting the same channel again keeps its loaded songs.
			if (infoModel == null || channelID.equals(infoModel.channelID) == false)
			{
				if (infoModel != null)
				{
					infoModel.removeResponseListener(this);
					infoModel = null;
				}
				infoModel = new ChannelInfoModel(m_context, channelID);
				infoModel.addResponseListener(this);
				
				listAdapter = new A05_MusicAdapter(m_context, infoModel.data.music_list);
				list_diantai.setPullLoadEnable(false);  
				list_diantai.setPullRefreshEnable(true);
				list_diantai.setXListViewListener(this, 0);
				list_diantai.setAdapter(listAdapter);
			}
			updateList();
			// infoModel is set by this point, either kept or newly built. Its songs are fetched
			// only when they are more than twenty minutes old.
			if (infoModel.data.lastUpdateTime + BUFFER_TIME < System.currentTimeMillis())
				requestData(1);
		}
		else
		{
			selCatePos = -1;
			channelID = "";
		}
	}
	
	private void updateList()
	{
		// There is nothing to draw until a channel has been selected.
		if (infoModel != null)
		{
			list_diantai.stopRefresh();
			list_diantai.stopLoadMore();
			list_diantai.setRefreshTime();
			if (infoModel.data.paginated.more == 0)
				list_diantai.setPullLoadEnable(false);
			else
				list_diantai.setPullLoadEnable(true);
			if (infoModel.data.music_list.size() == 0)
			{
				listAdapter.notifyDataSetChanged();
				null_paView.setVisibility(VISIBLE);
			}
			else
			{
				listAdapter.notifyDataSetChanged();
				null_paView.setVisibility(GONE);
			}
		}
	}
	
	@Override   
	public void onHide()
	{
	}

	@Override
	public void onRefresh(int id)
	{
		// Pull-to-refresh reloads only the current channel's songs, never the channel list.
		requestData(1);
	}

	@Override
	public void onLoadMore(int id)
	{
		if (infoModel != null)
			infoModel.getChannelInfoMore();
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException
	{
		if (url.endsWith("/channel_list"))
		{
			// A new channel list always resets the selection to the first channel. updateCate then
			// builds or redraws the channel column, which procClickTab skips when the list is
			// empty.
			procClickTab(0);
			updateCate();
		}
		else if (url.endsWith("/channel_info"))
		{
			updateList();
		}
	}
}
