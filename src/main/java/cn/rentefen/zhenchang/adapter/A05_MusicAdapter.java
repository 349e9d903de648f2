/*
 * Binds a list of MUSIC entries to rows that show a thumbnail, a title and an actor name, and
 * turns a completed tap on a row into playback. Rows are recycled through a ViewHolder kept in the
 * view's tag. Each bind refreshes the content and re-attaches the touch listener, so the listener
 * captures the row's current position. On release, the row's window y position is passed to the
 * host activity's flyIcon. The whole list then becomes the service's playlist and the tapped index
 * is played.
 */
package cn.rentefen.zhenchang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.api.data.MUSIC;
import cn.rentefen.zhenchang.player.MusicService;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class A05_MusicAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<MUSIC> list;
	private Context mContext;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public A05_MusicAdapter(Context context, ArrayList<MUSIC> list) {
		this.mContext = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	/**
	 * The position doubles as the id, so an id does not stay with an entry if the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.a05_diantai_music_cell, null);
			holder.img_song = (ImageView) convertView.findViewById(R.id.img_song);
			holder.text_title = (TextView) convertView.findViewById(R.id.text_title);
			holder.text_actor = (TextView) convertView.findViewById(R.id.text_actor);
			holder.layout_frame = convertView.findViewById(R.id.layout_frame);
			holder.playing_view = convertView.findViewById(R.id.playing_view);
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		imageLoader.displayImage(list.get(position).music_img.thumb, holder.img_song, ZhenchangApp.options);
		holder.text_title.setText(list.get(position).music_name);
		// The actor line is left blank both for a real null and for the literal text "null".
		if (list.get(position).actor_name == null || "null".equals(list.get(position).actor_name)) {
			holder.text_actor.setText("");
		}else{
			holder.text_actor.setText(list.get(position).actor_name);
		}
		
		holder.layout_frame.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true on ACTION_DOWN makes this listener receive the rest of the
				// gesture. Without it ACTION_UP would never arrive here and nothing would play.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setSelected(true);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					v.setSelected(false);

					return false;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// location[1] is the row's top y in window coordinates. The cast below
					// requires the adapter's context to be a BaseActivity.
					v.setSelected(false);

					int[] location = new int[2];
					v.getLocationInWindow(location);
					((BaseActivity) mContext).flyIcon(location[1]);

					MusicService.getInstance(mContext).setPlayList(list);
					MusicService.getInstance(mContext).play(position);

				}
				return false;
			}
		});
		
		// The playing marker is hidden on every row, whatever track is playing.
		holder.playing_view.setVisibility(View.GONE);
		
		return convertView;
	}

	class ViewHolder {
		ImageView img_song;
		TextView text_title;
		TextView text_actor;
		View layout_frame;
		View playing_view;
	}
}
