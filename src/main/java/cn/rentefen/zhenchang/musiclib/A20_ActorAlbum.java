/*
 * Lists one actor's albums in a pull-to-refresh list fed by an AlbumMusicModel. onDisplay takes
 * the actor id as its keyword and fetches only when that id differs from the one last sent to the
 * model. The /album_list reply, or showing the same id again, goes to updateData, which binds the
 * adapter once and redraws.
 */
package cn.rentefen.zhenchang.musiclib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.adapter.AlbumAdapter;
import cn.rentefen.zhenchang.api.model.AlbumMusicModel;
import cn.rentefen.zhenchang.player.IMusicMainActivity;
import com.androidquery.callback.AjaxStatus;
import cn.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class A20_ActorAlbum extends LinearLayout implements IMusicMainActivity.ISearchPager, View.OnClickListener,
		XListView.IXListViewListener, BusinessResponse
{
	AlbumMusicModel actorModel;
	AlbumAdapter listAdapter;
	int BUFFER_TIME = 60 * 60 * 1000;
	public String actor_id = "";
	
	Context m_context;
	View text_play_all;
	XListView list_paihang;
	View null_paView;
	
	public A20_ActorAlbum(Context context, String actor_id) 
	{
		super(context);
		m_context = context;    
		
		View mainview = LayoutInflater.from(context).inflate(R.layout.a01_search_album, this, true);
		
		text_play_all = mainview.findViewById(R.id.text_play_all);
		text_play_all.setOnClickListener(this);
  
		list_paihang = (XListView)mainview.findViewById(R.id.list_paihang);
		list_paihang.setPullLoadEnable(false);  
		list_paihang.setPullRefreshEnable(true);
		list_paihang.setXListViewListener(this,0);
		list_paihang.setAdapter(null);
		
		null_paView = findViewById(R.id.null_pager);
		
		actorModel = new AlbumMusicModel(m_context);
		actorModel.addResponseListener(this);
		
		this.actor_id = actor_id;
		onDisplay(actor_id);
	}

	void requestData()
	{
		// The id is stored on the model before the fetch, so onDisplay can tell that this actor
		// was already requested.
		actorModel.actor_id = actor_id;
		actorModel.getAlbum();
	}
	
	@Override
	public void onDisplay(String keyword) 
	{
		actor_id = keyword;
		// Switching to another actor triggers a request, while showing the same actor again only
		// redraws what is already loaded.
		if (actor_id.equals(actorModel.actor_id) == false)
			requestData();
		else
			updateData();
	}

	private void updateData()
	{
		// Built once over actorModel.album_list; later replies only notify it.
		if (listAdapter == null)
		{
			listAdapter = new AlbumAdapter(m_context, actorModel.album_list);
			list_paihang.setPullLoadEnable(false);  
			list_paihang.setPullRefreshEnable(true);
			list_paihang.setXListViewListener(this, 0);
			list_paihang.setAdapter(listAdapter);
		}
		
		list_paihang.stopRefresh();
		list_paihang.stopLoadMore();
		list_paihang.setRefreshTime();
		// Load-more is offered only while paginated.more is non-zero; onLoadMore then asks the
		// model for the next page.
		if (actorModel.paginated.more == 0)
			list_paihang.setPullLoadEnable(false);
		else
			list_paihang.setPullLoadEnable(true);
		// The adapter is notified in both branches; an empty album list also shows the null_pager
		// placeholder.
		if (actorModel.album_list.size() == 0)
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
	
	@Override   
	public void onHide()
	{
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.text_play_all:
			{
			
			}
			break;
			default:
			break;
		}
	}

	@Override
	public void onRefresh(int id)
	{
		requestData();
	}

	@Override
	public void onLoadMore(int id)
	{
		actorModel.getAlbumMore();
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException
	{
		// Only album-list replies redraw this view.
		if (url.endsWith("/album_list"))
		{
			updateData();
		}
	}

	@Override
	public String getKeyword()
	{
		// Returns the actor id most recently given to the constructor or to onDisplay.
		return actor_id;
	}
}
