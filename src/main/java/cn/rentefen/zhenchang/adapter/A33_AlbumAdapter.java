/*
 * Groups a flat list of models into rows of one album, two albums, or three categories, chosen by
 * a type fixed at construction and defaulting to two albums. getCount rounds the item count up, so
 * a short final row still appears. getView inflates the layout matching the type and binds it to
 * that row's slice of items.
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
import cn.rentefen.zhenchang.component.A04_TwoAlbum;
import cn.rentefen.zhenchang.component.A33_OneAlbum;
import cn.external.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public class A33_AlbumAdapter extends BeeBaseAdapter {

	private ArrayList<Model> listData;
	/**
	 * Passed only to three-category rows; it is null unless the caller assigns it.
	 */
	public Handler parentHandler;
	public static final int TYPE_ONE_ALBUM = 0;
	public static final int TYPE_TWO_ALBUM = 1;
	public static final int TYPE_THREE_CATE = 2;
	int type = TYPE_TWO_ALBUM;

	public A33_AlbumAdapter(Context c, ArrayList dataList) {
		super(c, dataList);
		listData = dataList;
	}

	public A33_AlbumAdapter(Context c, ArrayList dataList,int type) {
		super(c, dataList);
		listData = dataList;
		this.type = type;
	}
	public int getType(){
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// getItemViewType returns the position, so each row is its own view type, and types must
		// stay below this count, which holds for up to 1000 rows.
		return 1000;
	}

	@Override
	public int getCount() {
		// Rounds up per row size, e.g. 5 items give 3 two-album rows, 2 three-category rows, or 5
		// one-album rows.
		return type == TYPE_TWO_ALBUM ? (int) Math.ceil(listData.size() * 1.0 / 2.0) : type == TYPE_THREE_CATE ? (int) Math.ceil(listData.size() * 1.0 / 3.0) : (int) Math.ceil(listData.size() * 1.0 / 1.0);
	}

	@Override
	public int getItemViewType(int position) {
		return (position);
	}

	@Override
	public long getItemId(int position) {
		// For grouped types the id is position minus row count, e.g. 5 items in two-album mode
		// give row 0 the id -3.
		return type == TYPE_TWO_ALBUM ? (position - (int) Math.ceil(listData.size() * 1.0 / 2.0)) : type == TYPE_THREE_CATE ? (position - (int) Math.ceil(listData.size() * 1.0 / 3.0)) : position;
	}

	@Override
	public View createCellView() {
		return null;
	}

	@Override
	protected BeeCellHolder createCellHolder(View cell) {
		return null;
	}

	@Override
	protected View bindData(int position, View cellView, ViewGroup parent,
			BeeCellHolder holder) {
		return null;
	}

	@Override
	public View getView(final int position, View cellView, ViewGroup parent) {
		if (TYPE_TWO_ALBUM == type) {
			// A recycled view from another layout fails the class check and is replaced; the
			// layout root must be this class for the cast below.
			if (null == cellView || cellView.getClass() != A04_TwoAlbum.class) {
				cellView = LayoutInflater.from(mContext).inflate(R.layout.a04_album_two, null);
			}

			// The last row takes what remains, e.g. 5 items at row 2 give offset 1 and subList(4,
			// 5).
			int offset = listData.size() - position * 2;
			if (offset >= 2) {
				offset = 2;
			}

			List<Model> itemList = listData.subList(position * 2, position * 2 + offset);

			((A04_TwoAlbum) cellView).bindData(itemList);
		}
		// One-album mode reads the item at the row position directly, so the list must hold ALBUM
		// objects.
		if (type == TYPE_ONE_ALBUM) {
			if (null == cellView || cellView.getClass() != A33_OneAlbum.class) {
				cellView = LayoutInflater.from(mContext).inflate(R.layout.a33_album_one_cell, null);
			}
			((A33_OneAlbum) cellView).bindData((ALBUM) listData.get(position));
		}
		if(TYPE_THREE_CATE == type){
			if (null == cellView || cellView.getClass() != A04_ThreeCate.class) {
				cellView = LayoutInflater.from(mContext).inflate(R.layout.a04_album_cate, null);
			}
			
			// Same clamping with three per row, e.g. 7 items at row 2 give offset 1 and subList(6,
			// 7).
			int offset = listData.size() - position * 3;
			if (offset >= 3) {
				offset = 3;
			}
			List<Model> itemList = listData.subList(position * 3, position * 3 + offset);
			((A04_ThreeCate) cellView).bindData(itemList,parentHandler);
			
		}
		
		return cellView;
	}

}
