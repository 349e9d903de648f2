/*
 * Binds ACTOR entries to actor cells through a ViewHolder tag and loads avatars with ImageLoader.
 * The auth badge is chosen from the actor's verification level. Tapping a row's frame starts
 * A20_ActorActivity with the actor_id extra, started from the context the adapter was built with.
 */
package cn.rentefen.zhenchang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.activity.A20_ActorActivity;
import cn.rentefen.zhenchang.api.data.ACTOR;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Actor list rows: avatar, name, auth badge and follower count; a tap opens the actor page.
 */
public class A20_ActorAdapter extends BaseAdapter {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<ACTOR> list;

	public A20_ActorAdapter(Context context, ArrayList<ACTOR> list) {
		mContext = context;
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.a20_actor_cell, null);
			holder.img_actor = (ImageView) convertView.findViewById(R.id.img_actor);
			holder.img_auth_state = (ImageView) convertView.findViewById(R.id.img_auth_state);
			holder.text_actor = (TextView) convertView.findViewById(R.id.text_actor);
			holder.follow_count = (TextView) convertView.findViewById(R.id.follow_count);
			holder.layout_frame = convertView.findViewById(R.id.layout_frame);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ACTOR actor = list.get(position);
		// With no actor_img the image view is left unchanged, so a recycled row may still show the
		// previous actor's picture.
		if (actor.actor_img != null)
			imageLoader.displayImage(actor.actor_img.thumb, holder.img_actor, ZhenchangApp.options);
		holder.text_actor.setText(actor.actor_name);
		// The follower count follows a fixed label; 12 followers show "关注 12".
		holder.follow_count.setText("关注 " + actor.actor_followed_count);
		// An actor below real-name level gets no badge. Real-name level without actor level shows
		// actor_auth_state_1, and actor level shows actor_auth_state_2. Visibility is set in both
		// branches because a recycled row may arrive with the badge hidden or shown.
		if (!actor.is_AuthRealAbove()) {
			holder.img_auth_state.setVisibility(View.GONE);
		} else {
			holder.img_auth_state.setImageResource(actor.is_AuthActorAbove()
					? R.drawable.actor_auth_state_2 : R.drawable.actor_auth_state_1);
			holder.img_auth_state.setVisibility(View.VISIBLE);
		}
		// A fresh listener is set on every bind and captures the final actor, so a recycled row
		// opens the actor it now shows, not the one it showed before.
		holder.layout_frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, A20_ActorActivity.class);
				intent.putExtra("actor_id", actor.actor_id);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView img_actor;
		ImageView img_auth_state;
		TextView text_actor;
		TextView follow_count;
		View layout_frame;
	}
}
