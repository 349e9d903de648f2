/*
 * Binds SYSMSG entries to message cells through a ViewHolder tag. The type label comes from
 * getTypeString and is wrapped in brackets; title, time and content are copied straight from the
 * message fields.
 */
package cn.rentefen.zhenchang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.api.data.SYSMSG;

import java.util.ArrayList;

/**
 * System message rows: type, title, time and content.
 */
public class A57_SystemMsgAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<SYSMSG> list;

	public A57_SystemMsgAdapter(Context context, ArrayList<SYSMSG> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.a57_system_msg_cell, null);
			holder.text_type = (TextView) convertView.findViewById(R.id.text_type);
			holder.text_title = (TextView) convertView.findViewById(R.id.text_title);
			holder.text_time = (TextView) convertView.findViewById(R.id.text_time);
			holder.text_content = (TextView) convertView.findViewById(R.id.text_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SYSMSG item = list.get(position);
		String type = item.getTypeString();
		// A type "X" shows "[X]", and an empty type leaves the label blank instead of showing
		// "[]". getTypeString must return non-null, since length() is called on it.
		holder.text_type.setText(type.length() > 0 ? "[" + type + "]" : "");
		holder.text_title.setText(item.msg_title);
		holder.text_time.setText(item.msg_addtime);
		holder.text_content.setText(item.msg_content);
		return convertView;
	}

	/**
	 * Holds a cell's four text views so lookups run once per inflated row.
	 */
	class ViewHolder {
		TextView text_type;
		TextView text_title;
		TextView text_time;
		TextView text_content;
	}
}
