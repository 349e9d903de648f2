/*
 * Shows string choices in a grid and tracks their selection in the parallel selectlist, one
 * Integer per position, 1 for selected. syncSelect pads selectlist with 0 in the constructor and
 * on every getCount, so choices appended to the backing list start unselected. Flags are matched
 * to choices only by position. Callers read selectlist to find the chosen positions.
 */
package cn.rentefen.zhenchang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rentefen.zhenchang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of choices for musician verification. A tap toggles the choice; selectlist holds 1 for a
 * selected position and 0 otherwise.
 */
public class A37_ActorAuthAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> list;
	public List<Integer> selectlist = new ArrayList<Integer>();

	public A37_ActorAuthAdapter(Context context, ArrayList<String> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		syncSelect();
	}

	/**
	 * Keeps one flag per choice when the list grows.
	 */
	private void syncSelect() {
		// Only ever appends. With 3 flags and 5 choices, two zeros are added; with at least as
		// many flags as choices, nothing changes.
		while (selectlist.size() < list.size())
			selectlist.add(0);
	}

	public int getCount() {
		syncSelect();
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.a37_actor_auth_item, null);
			holder.text_keyword = (TextView) convertView.findViewById(R.id.text_keyword);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text_keyword.setText(list.get(position));
		// The look is set from the flag on every bind, so a recycled view shows the state of its
		// new position.
		showSelected(holder.text_keyword, selectlist.get(position).intValue() == 1);
		holder.text_keyword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the stored flag, 1 to 0 or 0 to 1. The tapped view is then redrawn
				// directly rather than through notifyDataSetChanged.
				boolean selected = selectlist.get(position).intValue() != 1;
				selectlist.set(position, selected ? 1 : 0);
				showSelected((TextView) v, selected);
			}
		});
		return convertView;
	}

	/**
	 * Sets both the view's selected state and explicit background and text colours for each state.
	 */
	void showSelected(TextView view, boolean selected) {
		view.setSelected(selected);
		view.setBackgroundColor(selected ? 0xffe95049 : 0xffeeeeee);
		view.setTextColor(selected ? 0xffffffff : 0xff7a7a7a);
	}

	class ViewHolder {
		TextView text_keyword;
	}
}
