/*
 * Abstract list adapter holding a context and an untyped data list. getItem indexes that list
 * directly. Subclasses supply the cell view, its holder, the data binding and the remaining
 * BaseAdapter methods.
 */
package cn.rentefen.BeeFramework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BeeBaseAdapter extends BaseAdapter {

	protected Context mContext;
	protected ArrayList<?> dataList;

	public BeeBaseAdapter(Context c, ArrayList<?> dataList) {
		mContext = c;
		this.dataList = dataList;
	}

	public class BeeCellHolder {
	}

	protected abstract BeeCellHolder createCellHolder(View cellView);

	protected abstract View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder holder);

	public abstract View createCellView();

	public Object getItem(int position) {
		return dataList.get(position);
	}
}
