/*
 * Lists one actor's songs in a pull-to-refresh list backed by an AlbumMusicModel and can send them
 * all to the player. onDisplay fetches the music list only when the actor id differs from the one
 * last sent to the model. Otherwise, and on each /music_list reply, updateData binds the adapter
 * once and redraws. The play-all control hands the loaded list to MusicService and starts its
 * first track.
 */
package cn.rentefen.zhenchang.musiclib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.adapter.A03_MusicAdapter;
import cn.rentefen.zhenchang.api.model.AlbumMusicModel;
import cn.rentefen.zhenchang.player.IMusicMainActivity;
import cn.rentefen.zhenchang.player.MusicService;
import com.androidquery.callback.AjaxStatus;
import cn.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class A20_ActorSong extends LinearLayout implements IMusicMainActivity.ISearchPager, View.OnClickListener,
		XListView.IXListViewListener, BusinessResponse
{
	AlbumMusicModel actorModel;
	A03_MusicAdapter listAdapter;
	int BUFFER_TIME = 60 * 60 * 1000;
	public String actor_id = "";
	
	Context m_context;
	View text_play_all;
	XListView list_paihang;
	View null_paView;
	
	public A20_ActorSong(Context context, String actor_id) 
	{
		super(context);
		m_context = context;    
		
		View mainview = LayoutInflater.from(context).inflate(R.layout.a01_search_song, this, true);
		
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
		// The id is set on the model before the fetch, so a later onDisplay with the same actor
		// only redraws.
		actorModel.actor_id = actor_id;
		actorModel.getMusicList();
	}
	
	@Override
	public void onDisplay(String keyword) 
	{
		actor_id = keyword;
		// Switching to another actor triggers a request, while showing the same actor again only
		// redraws the songs already loaded.
		if (actor_id.equals(actorModel.actor_id) == false)
			requestData();
		else
			updateData();
	}

	private void updateData()
	{
		if (listAdapter == null)
		{
			// Built once over actorModel.music_list; later replies only notify it.
			listAdapter = new A03_MusicAdapter(m_context, actorModel.music_list);
			list_paihang.setPullLoadEnable(false);  
			list_paihang.setPullRefreshEnable(true);
			list_paihang.setXListViewListener(this, 0);
			list_paihang.setAdapter(listAdapter);
		}
		
		list_paihang.stopRefresh();
		list_paihang.stopLoadMore();
		list_paihang.setRefreshTime();
		// Load-more is offered only while paginated.more is non-zero, and onLoadMore then fetches
		// the next page.
		if (actorModel.paginated.more == 0)
			list_paihang.setPullLoadEnable(false);
		else
			list_paihang.setPullLoadEnable(true);
		// The adapter is notified in both branches; an empty song list also shows the null_pager
		// placeholder.
		if (actorModel.music_list.size() == 0)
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
				// Play all does nothing until songs are loaded. Otherwise the whole loaded list
				// becomes the playlist and playback starts at index 0, the first song.
				if (actorModel.music_list.size() > 0)
				{
					MusicService.getInstance(m_context).setPlayList(actorModel.music_list);
					MusicService.getInstance(m_context).play(0);
				}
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
		actorModel.getMusicListMore();
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException
	{
		// Only music-list replies redraw this view.
		if (url.endsWith("/music_list"))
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
