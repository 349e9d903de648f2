/*
 * Adapts a list of ALBUM_MAIN categories to list rows. Each row shows the category name above a
 * vertical stack of A04_TwoAlbum lines, and each line is bound to at most two albums. The album
 * lines are rebuilt on every bind.
 */
package cn.rentefen.zhenchang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.api.data.ALBUM_MAIN;
import cn.rentefen.zhenchang.component.A04_TwoAlbum;
import cn.external.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per category: its name, then its albums two per line.
 */
public class A04_AlbumMainAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ALBUM_MAIN> list;

	public A04_AlbumMainAdapter(Context context, ArrayList<ALBUM_MAIN> list) {
		mContext = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.a04_album_main_cell, null);
		}
		ALBUM_MAIN item = list.get(position);
		((TextView) convertView.findViewById(R.id.text_cat_name)).setText(item.cat_name);
		LinearLayout layout_albums = (LinearLayout) convertView.findViewById(R.id.layout_albums);
		// A reused row still holds the album lines of the category it showed before, so they are
		// cleared before rebuilding.
		layout_albums.removeAllViews();
		// Copied into a List<Model> so subList slices of it can be handed to bindData.
		List<Model> albums = new ArrayList<Model>(item.album_list);
		// Steps by two. With 5 albums, i takes 0, 2 and 4, giving slices [0,2), [2,4) and [4,5),
		// so the last line gets a single album. An empty album_list adds no lines.
		for (int i = 0; i < albums.size(); i += 2) {
			// Inflated against layout_albums without attaching, so layout params come from that
			// parent while addView does the attaching.
			A04_TwoAlbum row = (A04_TwoAlbum) inflater.inflate(R.layout.a04_album_two, layout_albums, false);
			row.bindData(albums.subList(i, Math.min(i + 2, albums.size())));
			layout_albums.addView(row);
		}
		return convertView;
	}
}
