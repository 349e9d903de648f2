/*
 * Binds COMMENT entries to comment cells. The four child views are cached in a ViewHolder stored
 * as the row's tag, so reused rows skip the view lookups. Avatars load asynchronously through the
 * shared ImageLoader using the app's head-image options.
 */
package cn.rentefen.zhenchang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.api.data.COMMENT;
import cn.rentefen.zhenchang.view.CircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Comment rows: avatar, nickname, time and text.
 */
public class A11_CommentAdapter extends BaseAdapter {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;
	private ArrayList<COMMENT> list;

	public A11_CommentAdapter(Context context, ArrayList<COMMENT> list) {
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
		// A new row gets its holder set as the tag, and a recycled row reads the holder back. The
		// cast therefore assumes convertView was produced by this adapter.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.a11_comment_cell, null);
			holder.img_user = (CircleImageView) convertView.findViewById(R.id.img_user);
			holder.text_nickname = (TextView) convertView.findViewById(R.id.text_nickname);
			holder.text_time = (TextView) convertView.findViewById(R.id.text_time);
			holder.text_content = (TextView) convertView.findViewById(R.id.text_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		COMMENT item = list.get(position);
		holder.text_nickname.setText(item.nickname);
		holder.text_time.setText(item.addtime);
		holder.text_content.setText(item.content);
		// When user_img is null the image view is not touched, so a recycled row can keep the
		// avatar of the comment it showed earlier.
		if (item.user_img != null)
			imageLoader.displayImage(item.user_img.thumb, holder.img_user, ZhenchangApp.options_head);
		return convertView;
	}

	/**
	 * Holds a cell's views so findViewById runs only once per inflated row.
	 */
	class ViewHolder {
		CircleImageView img_user;
		TextView text_nickname;
		TextView text_time;
		TextView text_content;
	}
}
