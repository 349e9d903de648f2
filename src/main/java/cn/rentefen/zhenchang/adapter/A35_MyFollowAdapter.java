/*
 * Lists followed actors, showing each actor's name and avatar and a follow-status icon chosen from
 * actor_follow. Rows are recycled, and their child views are cached in a ViewHolder kept in the
 * view's tag.
 */
package cn.rentefen.zhenchang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.api.data.ACTOR;
import cn.rentefen.zhenchang.view.CircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class A35_MyFollowAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Public and held by reference, so changes from outside are shown after the list view is
	 * refreshed.
	 */
	public List<ACTOR> list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public A35_MyFollowAdapter(Context context, List<ACTOR> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are inflated and looked up only for a new row; a recycled row reuses its stored
		// holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.a35_my_follow_cell, null);
			holder.img_user = (CircleImageView) convertView.findViewById(R.id.img_user);
			holder.img_follow_status = (ImageView) convertView.findViewById(R.id.img_follow_status);
			holder.text_nickname = (TextView) convertView.findViewById(R.id.text_nickname);
			holder.text_content = (TextView) convertView.findViewById(R.id.text_content);
			holder.layout_follow_status = convertView.findViewById(R.id.layout_follow_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ACTOR item = list.get(position);
		holder.text_nickname.setText(item.actor_name);
		// Values 1, 2 and 3 each pick one of three icons. Any other value leaves the icon a
		// recycled row showed before, or the layout's default on a new row.
		switch(item.actor_follow){
		case 1:
			holder.img_follow_status.setImageResource(R.drawable.img_follow_check);
			break;
		case 2:
			holder.img_follow_status.setImageResource(R.drawable.img_follow_checked);
			break;
		case 3:
			holder.img_follow_status.setImageResource(R.drawable.img_follow_both);
			break;
		}
		// The avatar loads from the actor's thumbnail URL with the app's shared display options.
		imageLoader.displayImage(list.get(position).actor_img.thumb, holder.img_user, ZhenchangApp.options);
		return convertView;
	}

	class ViewHolder {
		CircleImageView img_user;
		ImageView img_follow_status;
		TextView text_nickname;
		TextView text_content;
		View layout_follow_status;
	}
	
}
