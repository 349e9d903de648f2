/*
 * Lists MUSIC entries as rows with a thumbnail and a title, and plays a single track when its
 * row's play area is clicked. The click builds a one-item playlist from that row's entry and plays
 * index 0, so the rest of the list is not queued. The MusicService instance is fetched on the
 * first click and kept in mService for later clicks from any row.
 */
package cn.rentefen.zhenchang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.api.data.MUSIC;
import cn.rentefen.zhenchang.player.MusicService;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class  A20_ActorMusicAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;

	private ArrayList<MUSIC> play_list = null;

	/**
	 * Stays null until the first click in any row, then is shared by all rows of this adapter.
	 */
	MusicService mService = null;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	
	public A20_ActorMusicAdapter(Context context , ArrayList<MUSIC> play_list) {
		this.mContext = context;
		this.play_list = play_list;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return play_list.size();
	}

	@Override
	public Object getItem(int position) {
		return play_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {

		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.item_actor_music_cell, null);
			holder.layout_playing = convertView.findViewById(R.id.layout_playing);
			holder.img_music = (ImageView) convertView.findViewById(R.id.img_music);
			holder.text_title = (TextView) convertView.findViewById(R.id.text_title);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Captured as final so the click listener plays this row's entry. The listener is replaced
		// on every bind, so a recycled view never keeps an older row's track.
		final MUSIC music = play_list.get(position);
		imageLoader.displayImage(music.music_img.thumb, holder.img_music, ZhenchangApp.options);
		holder.text_title.setText(music.music_name);
		
		holder.layout_playing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mService == null) {
					mService = MusicService.getInstance(mContext);
				}
				if(music != null){
					// A fresh list on each click means the playlist holds exactly this track,
					// which is why index 0 is played.
					ArrayList<MUSIC> music_list = new ArrayList<MUSIC>();
					music_list.add(music);
					mService.setPlayList(music_list);
					mService.play(0);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView img_music;
		TextView text_title;
		View layout_playing;
	}
}
