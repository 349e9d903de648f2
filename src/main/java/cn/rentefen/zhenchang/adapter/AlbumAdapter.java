/*
 * Shows one row per ALBUM: an AlbumCell header plus up to three preview slots, each with a track
 * name and artist name taken from the album's music_list. Tapping a row starts A10_GedanActivity
 * for that album's album_id with request code 10, so the result goes to the hosting Activity's
 * onActivityResult. The context must therefore be an Activity.
 */
package cn.rentefen.zhenchang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.activity.A10_GedanActivity;
import cn.rentefen.zhenchang.api.data.ALBUM;
import cn.rentefen.zhenchang.component.AlbumCell;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AlbumAdapter extends BaseAdapter {

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private LayoutInflater inflater;

	private Context context;

	/**
	 * Public and read on each call, so a replaced or edited list shows after notifyDataSetChanged.
	 */
	public List<ALBUM> list;

	public AlbumAdapter(Context context, List<ALBUM> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.a20_album_list_item, null);
			holder.album = (AlbumCell) convertView
					.findViewById(R.id.layout_album);
			holder.layout_album[0] = convertView
					.findViewById(R.id.layout_album1);
			holder.layout_album[1] = convertView
					.findViewById(R.id.layout_album2);
			holder.layout_album[2] = convertView
					.findViewById(R.id.layout_album3);
			holder.album_name[0] = (TextView) convertView
					.findViewById(R.id.album_name1);
			holder.album_name[1] = (TextView) convertView
					.findViewById(R.id.album_name2);
			holder.album_name[2] = (TextView) convertView
					.findViewById(R.id.album_name3);
			holder.actor_name[0] = (TextView) convertView
					.findViewById(R.id.actor_name1);
			holder.actor_name[1] = (TextView) convertView
					.findViewById(R.id.actor_name2);
			holder.actor_name[2] = (TextView) convertView
					.findViewById(R.id.actor_name3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ALBUM album = list.get(position);
		holder.album.bindData(album, true, false);

		// All slots are hidden first because a recycled row still shows the slots of the album it
		// held before; INVISIBLE keeps each slot's space, so every row keeps the same height.
		for (int i = 0; i < 3; i++) {
			holder.layout_album[i].setVisibility(View.INVISIBLE);
		}
		// Fills at most three slots. Example: 5 tracks fill all three, while 1 track fills only
		// the first and leaves two hidden; music_list must not be null.
		for (int i = 0; i < album.music_list.size() && i != 3; i++) {
			holder.layout_album[i].setVisibility(View.VISIBLE);
			holder.album_name[i].setText(album.music_list.get(i).music_name);
			holder.actor_name[i].setText(album.music_list.get(i).actor_name);
		}

		// Replaced on every bind so the click opens the album now shown, captured through the
		// final local.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, A10_GedanActivity.class);
				it.putExtra("album_id", album.album_id);
				((Activity)context).startActivityForResult(it, 10);
			}
		});

		return convertView;
	}

	class ViewHolder {
		AlbumCell album;
		/**
		 * Sized to the three slots that getView finds by id.
		 */
		View[] layout_album = new View[3];
		TextView[] album_name = new TextView[3];
		TextView[] actor_name = new TextView[3];
	}
}
