/*
 * Packs a flat list of Model items into list rows of one, two or three items, chosen by type, and
 * binds each row to its own row view class (A04_OneAlbum, A04_TwoAlbum or A04_ThreeCate). getView
 * is overridden in full, so the BeeBaseAdapter hooks createCellHolder, bindData and createCellView
 * all return null. parentHandler is passed only to three-item category rows, so it should be set
 * before those rows are bound.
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
import cn.rentefen.zhenchang.component.A04_OneAlbum;
import cn.rentefen.zhenchang.component.A04_ThreeCate;
import cn.rentefen.zhenchang.component.A04_TwoAlbum;
import cn.external.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public class A04_AlbumAdapter extends BeeBaseAdapter
{
	/**
	 * This is the same list given to the superclass, held by reference, so row counts follow later
	 * changes to it.
	 */
	private ArrayList<Model> listData;
public 	Handler parentHandler;


	public static final int TYPE_ONE_ALBUM = 0;
	public static final int TYPE_TWO_ALBUM = 1;
	public static final int TYPE_THREE_CATE = 2;

	/**
	 * The two-argument constructor keeps this default of two items per row.
	 */
	int type = TYPE_TWO_ALBUM;

	@Override
	public int getViewTypeCount()
	{
		// ListView recycles a view only into a row of the same type. Because getItemViewType
		// returns the position, each row reuses only its own earlier view, and 1000 types cover
		// positions 0 to 999.
		return 1000;
	}

	public A04_AlbumAdapter(Context c, ArrayList dataList)
	{
		super(c, dataList);
		listData=dataList;
	}

	public A04_AlbumAdapter(Context c, ArrayList dataList, int type)
	{
		super(c, dataList);
		listData=dataList;
		this.type = type;
	}


    public int getType()
    {
    	return type;
    }

	@Override
	protected BeeCellHolder createCellHolder(View cellView)
	{
		return null;
	}

	@Override
	public int getCount()
	{
		// Rounds up so that a partial last row still counts: with 5 items and two per row,
		// ceil(2.5) = 3 rows.
		if(type==TYPE_TWO_ALBUM)
			return (int) Math.ceil(listData.size() * 1.0 / 2);
		else if(type==TYPE_THREE_CATE)
			return (int) Math.ceil(listData.size() * 1.0 / 3);
		else
			return (int) Math.ceil(listData.size() * 1.0 / 1);
	}

	@Override
	public int getItemViewType(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		// Returns the position minus the row count: with 5 items and two per row, rows 0, 1 and 2
		// get ids -3, -2 and -1.
		if(type==TYPE_TWO_ALBUM)
		return position - (int) Math.ceil(listData.size() * 1.0 / 2);
		else if(type==TYPE_THREE_CATE)
			return position - (int) Math.ceil(listData.size() * 1.0 / 3);
		else
			return position-0;
	}

	@Override
	protected View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder h)
	{
		return null;
	}

	@Override
	public View createCellView()
	{
		return null;
	}

	@Override
	public View getView(int position, View cellView, ViewGroup parent)
	{

		if (type==TYPE_TWO_ALBUM){

			// A recycled view of the right class is bound again, as the list may have changed.
			if (cellView == null || cellView.getClass() != A04_TwoAlbum.class)
			{
				cellView = LayoutInflater.from(mContext).inflate(R.layout.a04_album_two, null);
			}

			// Caps the last row at what is left: with 5 items, row 2 has 5 - 4 = 1 item and binds
			// subList(4, 5).
			int size = listData.size() - position * 2;
			size = (size >= 2)?2:size;


			List<Model> itemList = listData.subList(position * 2, position * 2 + size);


			((A04_TwoAlbum) cellView).bindData(itemList);

		}

		if (type==TYPE_ONE_ALBUM){

			// One album per row, so the row position indexes the list directly and the item is
			// cast to ALBUM.
			if (cellView == null|| cellView.getClass() != A04_OneAlbum.class)
			{
				cellView= LayoutInflater.from(mContext).inflate(R.layout.a04_album_one_cell, null);
			}

			((A04_OneAlbum) cellView).bindData((ALBUM) listData.get(position));
		}



		if(type==TYPE_THREE_CATE){
			if(cellView==null||cellView.getClass()!=A04_ThreeCate.class){
				cellView=LayoutInflater.from(mContext).inflate(R.layout.a04_album_cate,null);
			}

			// With 7 items, row 2 has 7 - 6 = 1 left and binds subList(6, 7).
			int size=listData.size()-position*3;
			size=(size>=3)?3:size;
			List<Model> itemList=listData.subList(position*3,position*3+size);
			((A04_ThreeCate)cellView).bindData(itemList,parentHandler);

		}

		return cellView;
	}
}
