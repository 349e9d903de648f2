/*
 * Feeds a list view from one shared list of models, grouping items into rows by a fixed row type.
 * In TYPE_ONE_ALBUM each row binds one ALBUM into an A42_RingAlbum cell. In TYPE_THREE_CATE each
 * row binds a slice of up to three items into an A04_ThreeCate cell, together with parentHandler.
 * getCount turns the item count into a row count, and getView maps each row back to its items.
 */
package cn.rentefen.zhenchang.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rentefen.BeeFramework.adapter.BeeBaseAdapter;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.api.data.ALBUM;
import cn.rentefen.zhenchang.component.A04_ThreeCate;
import cn.rentefen.zhenchang.component.A42_RingAlbum;
import cn.external.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public class A42_RingAlbumAdapter extends BeeBaseAdapter {

	/**
	 * Handed to every A04_ThreeCate row on bind; it stays null unless the owner assigns it before
	 * rows are drawn.
	 */
	public Handler parentHandler;

	public static final int TYPE_ONE_ALBUM = 0;
	public static final int TYPE_TWO_ALBUM = 1;
	public static final int TYPE_THREE_CATE = 2;
	private ArrayList<Model> listData;

	/**
	 * Only the three-argument constructor changes this; the two-argument one leaves
	 * TYPE_TWO_ALBUM.
	 */
	int type = TYPE_TWO_ALBUM;
	public A42_RingAlbumAdapter(Context context, ArrayList objects) {
		super(context, objects);
		listData = objects;
	}

	public A42_RingAlbumAdapter(Context context, ArrayList objects, int type) {
		super(context, objects);
		listData = objects;
		this.type = type;
	}
	
	public int getType() {
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Every position is its own view type, so a recycled convertView always comes from the
		// same position. This holds only while getCount stays below 1000.
		return 1000;
	}

	@Override
	protected BeeCellHolder createCellHolder(View cell) {
		return null;
	}

	@Override
	public int getCount() {
		// Rounds up so a partial last row still counts, and the 1.0 factor forces floating
		// division. Example: 7 items give 3 rows in TYPE_THREE_CATE and 7 in TYPE_ONE_ALBUM, while
		// 0 items give 0 rows.
		return type == A42_RingAlbumAdapter.TYPE_TWO_ALBUM ? (int) Math
				.ceil(listData.size() * 1.0 / 2.0)
				: type == A42_RingAlbumAdapter.TYPE_THREE_CATE ? (int) Math
						.ceil(listData.size() * 1.0 / 3.0) : (int) Math
						.ceil(listData.size() * 1.0 / 1.0);
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return type == A42_RingAlbumAdapter.TYPE_TWO_ALBUM ? position
				- (int) Math.ceil(listData.size() * 1.0 / 2.0) : type == A42_RingAlbumAdapter.TYPE_THREE_CATE ? position
				- (int) Math.ceil(listData.size() * 1.0 / 3.0) : position;
	}

	@Override
	public View createCellView() {
		return null;
	}

	@Override
	protected View bindData(int index, View cell, ViewGroup parent,
			BeeCellHolder holder) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (type == TYPE_ONE_ALBUM) {
			// The recycled view is reused only when it is already the right component class;
			// anything else is replaced by a fresh inflate, whose root is then cast to
			// A42_RingAlbum.
			if (convertView == null
					|| convertView.getClass() != A42_RingAlbum.class) {
				convertView = LayoutInflater.from(mContext)
						.inflate(R.layout.a42_ring_album_cell, null);
			}
			((A42_RingAlbum) convertView).bindData((ALBUM) listData.get(position));
		}
		if (TYPE_THREE_CATE == type) {
			if (convertView == null
					|| convertView.getClass() != A04_ThreeCate.class) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.a04_album_cate, null);
			}
			
			// 每行最多显示三个分类
			final int count = 3;
			// Items left for this row, capped at three. Example: with 7 items, row 2 gives 7 - 6 =
			// 1, so the slice is [6, 7), a view backed by listData.
			final int num = listData.size()-count*position < count ? listData.size()-count*position : count;
			List<Model> datas = listData.subList(count*position, count*position+num);
			
			((A04_ThreeCate) convertView).bindData(datas, parentHandler);
		}

		return convertView;
	}
}
