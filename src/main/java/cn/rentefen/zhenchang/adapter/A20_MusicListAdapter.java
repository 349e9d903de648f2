/*
 * Shows a list of PlayModel tracks with song and singer names, and marks the row whose music_id
 * equals currID. setCurrID records the id, stores the first matching index in curPosition and asks
 * the list to redraw, and that redraw is how the playing marker moves. Clicking a row passes only
 * its index to MusicService.play; no playlist is set here.
 */
package cn.rentefen.zhenchang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.player.MusicService;
import cn.rentefen.zhenchang.player.PlayModel;

import java.util.ArrayList;

public class A20_MusicListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	public ArrayList<PlayModel> list;
	/**
	 * Index of the last row matched by setCurrID. It starts at 0 and keeps its old value when no
	 * row matches.
	 */
	public int curPosition = 0;

	private Context context;

	private String currID = "";

	public A20_MusicListAdapter(Context context, ArrayList<PlayModel> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.a20_player_music_item, null);

			holder.layout_frame = convertView.findViewById(R.id.layout_frame);
			holder.playing_view = convertView.findViewById(R.id.playing_view);
			holder.songname_textview = (TextView) convertView.findViewById(R.id.songname_textview);
			holder.singername_textview = (TextView) convertView.findViewById(R.id.singername_textview);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PlayModel model = list.get(position);

		holder.songname_textview.setText(model.music_info.music_name);
		if (model.music_info.actor_name == null || "null".equals(model.music_info.actor_name)) {
			holder.singername_textview.setText("");
		} else {
			holder.singername_textview.setText(model.music_info.actor_name);
		}

		if (currID.equals(model.music_info.music_id)) {
			holder.playing_view.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the marker's space, so a row has the same layout
			// whether it is marked or not.
			holder.playing_view.setVisibility(View.INVISIBLE);
		}

		holder.layout_frame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The position is captured per bind, so a recycled view plays the row it currently
				// shows.
				MusicService.getInstance(context).play(position);
			}
		});

		return convertView;
	}

	class ViewHolder {
		private TextView songname_textview;
		private TextView singername_textview;
		private View layout_frame;
		private View playing_view;
	}

	/**
	 * id must be non-null, because equals is called on it for every row. For example, with
	 * music_ids [a, b, c], setCurrID("b") sets curPosition to 1, and after the redraw only row 1
	 * shows the marker.
	 */
	public void setCurrID(String id) {
		currID = id;
		int position = 0;
		for (PlayModel model : list) {
			if (currID.equals(model.music_info.music_id)) {
				curPosition = position;
				break;
			}
			position++;
		}
		notifyDataSetChanged();
	}

}
