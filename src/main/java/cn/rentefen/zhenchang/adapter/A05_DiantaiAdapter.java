/*
 * Shows CHANNEL entries two per row in A05_TwoChannel views, slicing the list by row position and
 * passing parentHandler to each row. The getView override does all the work, so the BeeBaseAdapter
 * hooks return null.
 */
package cn.rentefen.zhenchang.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rentefen.BeeFramework.adapter.BeeBaseAdapter;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.api.data.CHANNEL;
import cn.rentefen.zhenchang.component.A05_TwoChannel;

import java.util.ArrayList;
import java.util.List;

public class A05_DiantaiAdapter extends BeeBaseAdapter
{
	private ArrayList<CHANNEL> listData;

	public 	Handler parentHandler;

	@Override
	public int getViewTypeCount()
	{
		// Paired with getItemViewType returning the position, this gives every row its own view
		// type, so a row reuses only its own earlier view.
		return 1000;
	}

	public A05_DiantaiAdapter(Context c, ArrayList dataList)
	{
		super(c, dataList);
		listData=dataList;
	}

	@Override
	protected BeeCellHolder createCellHolder(View cellView)
	{
		return null;
	}

	@Override
	public int getCount()
	{
		// With 3 channels, ceil(1.5) = 2 rows.
		return (int) Math.ceil(listData.size() * 1.0 / 2);
	}

	@Override
	public int getItemViewType(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the position minus the row count: with 3 channels, rows 0 and 1 get -2 and -1.
		return position - (int) Math.ceil(listData.size() * 1.0 / 2);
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
		// A recycled row is bound again, as the channel list may have changed.
		if (cellView == null || cellView.getClass() != A05_TwoChannel.class)
		{
			cellView = LayoutInflater.from(mContext).inflate(R.layout.a05_channel_two, null);
		}

		// The last row takes whatever is left: with 3 channels, row 1 has 3 - 2 = 1 channel and
		// binds subList(2, 3).
		int size = listData.size() - position * 2;
		size = (size >= 2)?2:size;
		List<CHANNEL> itemList = listData.subList(position * 2, position * 2 + size);
		((A05_TwoChannel) cellView).bindData(itemList, parentHandler);

		return cellView;
	}

}
