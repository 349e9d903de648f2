/*
 * Shows a list of plain strings, one TextView per row from item_searchkey, binding each row to the
 * string at its position; the inflated view and its TextView are cached in a ContentViewHolder tag
 * so recycled rows are only rebound.
 */
package cn.rentefen.zhenchang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rentefen.BeeFramework.adapter.BeeBaseAdapter;
import cn.rentefen.zhenchang.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchAdapter extends BeeBaseAdapter {

	private ArrayList<String> listData;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public SearchAdapter(Context c, ArrayList<String> data) {
		super(c, data);
		listData = data;
	}

	public int getCount() {
		return listData.size();
	}

	/**
	 * Every position counts as its own view type.
	 */
	public int getItemViewType(int position) {
		return position;
	}

	/**
	 * Cell hooks of the base class go unused by this getView and return null.
	 */
	@Override
	protected BeeCellHolder createCellHolder(View cellView) {
		return null;
	}

	@Override
	protected View bindData(int position, View cellView, ViewGroup parent,
			BeeCellHolder holder) {
		return null;
	}

	@Override
	public View createCellView() {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ContentViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_searchkey, null);
			holder = new ContentViewHolder();
			holder.keyword = (TextView) convertView.findViewById(R.id.text_keyword);
			convertView.setTag(holder);
		} else {
			holder = (ContentViewHolder) convertView.getTag();
		}
		
		holder.keyword.setText(listData.get(position));

		return convertView;
	}

	public class ContentViewHolder {
		public TextView keyword;
	}
}
