/*
 * Custom LinearLayout row of up to two channel tiles. It fills each tile's thumbnail and name from
 * a CHANNEL list and reports taps to the caller's Handler instead of starting an activity. A tap
 * sends a Message with what = 1 and the tapped CHANNEL as obj. parentHandler is read at tap time,
 * so the handler from the latest bindData receives the taps of both tiles.
 */
package cn.rentefen.zhenchang.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.api.data.CHANNEL;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class A05_TwoChannel extends LinearLayout {
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	Context mContext;
	private ViewGroup channel_0;
	private ViewGroup channel_1;

	ImageView img_0;
	ImageView img_1;
	TextView text_name_0;
	TextView text_name_1;
	Handler parentHandler;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public A05_TwoChannel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * The tiles share child ids, so each lookup is scoped to its group and done only while that
	 * group field is null.
	 */
	void init() {
		if (null == channel_0) {
			channel_0 = (ViewGroup) findViewById(R.id.channel_0);
			img_0 = (ImageView) channel_0.findViewById(R.id.img_bg);
			text_name_0 = (TextView) channel_0.findViewById(R.id.text_name);
		}

		if (null == channel_1) {
			channel_1 = (ViewGroup) findViewById(R.id.channel_1);
			img_1 = (ImageView) channel_1.findViewById(R.id.img_bg);
			text_name_1 = (TextView) channel_1.findViewById(R.id.text_name);
		}

	}

	public void bindData(List<CHANNEL> channel_list, Handler parentHandler) {
		init();

		this.parentHandler = parentHandler;

		shared = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = shared.edit();

		// With an empty list, the tiles keep their earlier content, and entries past the second
		// are ignored. With one entry, channel_1 becomes INVISIBLE but keeps its space; a later
		// two-entry bind makes it VISIBLE again.
		if (channel_list.size() > 0) {
			final CHANNEL channel = channel_list.get(0);
			if (null != channel && null != channel.channel_img
					&& null != channel.channel_img.thumb) {
				imageLoader.displayImage(channel.channel_img.thumb, img_0,
						ZhenchangApp.options);
			}
			text_name_0.setText(channel.channel_name);
			channel_0.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// No message is sent while no handler has been given.
					if (null != A05_TwoChannel.this.parentHandler) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = channel;
						A05_TwoChannel.this.parentHandler.sendMessage(msg);
					}
				}
			});

			if (channel_list.size() > 1) {
				channel_1.setVisibility(View.VISIBLE);
				final CHANNEL channel1 = channel_list.get(1);
				if (null != channel1 && null != channel1.channel_img
						&& null != channel1.channel_img.thumb) {
					imageLoader.displayImage(channel1.channel_img.thumb, img_1,
							ZhenchangApp.options);
				}
				text_name_1.setText(channel1.channel_name);
				channel_1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (null != A05_TwoChannel.this.parentHandler) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = channel1;
							A05_TwoChannel.this.parentHandler.sendMessage(msg);
						}
					}
				});
			} else {
				channel_1.setVisibility(View.INVISIBLE);
			}
		}
	}
}
