/*
 * Custom LinearLayout cell showing an actor's picture, follower count and verification badge; when
 * allowed, tapping it opens A20_ActorActivity for that actor. init finds the views once on the
 * first bindData. bindData then sets the picture and the badge on every call, so a reused cell
 * never keeps the previous actor's picture or badge.
 */
package cn.rentefen.zhenchang.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.activity.A20_ActorActivity;
import cn.rentefen.zhenchang.api.data.ACTOR;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ActorCell extends LinearLayout {
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	Context mContext;
	ImageView img_bg;
	TextView follow_count;
	ImageView img_auth_state;
	TextView name;
	private ViewGroup layout_frame;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public ActorCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	void init() {
		if (null == layout_frame) {
			layout_frame = (ViewGroup) findViewById(R.id.layout_frame);
			img_bg = (ImageView) findViewById(R.id.img_bg);
			img_auth_state = (ImageView) findViewById(R.id.img_auth_state);
			follow_count = (TextView) findViewById(R.id.follow_count);
		}
	}

	/**
	 * Returns the shorter side of the default display; mContext must be an Activity.
	 */
	public int getDisplayMetricsWidth() {
		int width = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getWidth();
		int height = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getHeight();
		return Math.min(width, height);
	}

	public void bindData(final ACTOR actor, Boolean isClickable) {
		init();

		if (null != actor && null != actor.actor_img
				&& null != actor.actor_img.thumb) {
			imageLoader.displayImage(actor.actor_img.thumb, img_bg,
					ZhenchangApp.options);
		} else {
			// No thumb: the picture is cleared (and a pending load cancelled).
			imageLoader.displayImage(null, img_bg, ZhenchangApp.options);
		}
		// The follower count follows a fixed label.
		follow_count.setText("关注 " + actor.actor_followed_count);

		// There are three badge states: hidden when is_AuthRealAbove is false; otherwise
		// actor_auth_state_2 when is_AuthActorAbove is true, and actor_auth_state_1 when it is
		// not. VISIBLE is set again because an earlier bind may have hidden the badge.
		if (!actor.is_AuthRealAbove()) {
			img_auth_state.setVisibility(View.GONE);
		} else {
			if (actor.is_AuthActorAbove()) {
				img_auth_state.setImageResource(R.drawable.actor_auth_state_2);
			} else {
				img_auth_state.setImageResource(R.drawable.actor_auth_state_1);
			}
			img_auth_state.setVisibility(View.VISIBLE);
		}
		// isClickable is unboxed here. When it is false, no listener is attached, so a listener
		// set by an earlier bind on this same cell stays in place.
		if (isClickable) {

			layout_frame.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, A20_ActorActivity.class);
					it.putExtra("actor_id", actor.actor_id);
					((Activity) mContext).startActivity(it);
				}
			});
		}

	}
}
