/*
 * Custom LinearLayout row showing one album's cover, title and actor name, which opens
 * A10_GedanActivity for that album when tapped. Views are found once in init on the first
 * bindData. The cover keeps the size its layout gives it and is not resized in code.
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
import cn.rentefen.zhenchang.activity.A10_GedanActivity;
import cn.rentefen.zhenchang.api.data.ALBUM;

import com.nostra13.universalimageloader.core.ImageLoader;

public class A33_OneAlbum extends LinearLayout {
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	Context mContext;
	ImageView img_bg;
	TextView text_name;
	TextView text_subname;
	private ViewGroup layout_frame;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public A33_OneAlbum(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Skipped once layout_frame is set, so repeated binds reuse the same views.
	 */
	void init() {
		if (null == layout_frame) {
			layout_frame = (ViewGroup) findViewById(R.id.layout_frame);

			img_bg = (ImageView) findViewById(R.id.img_bg);
			text_name = (TextView) findViewById(R.id.text_name);
			text_subname = (TextView) findViewById(R.id.text_subname);
		}
	}

	/**
	 * The click starts the activity with request code 10 through an Activity cast, so mContext
	 * must be an Activity, and the host's onActivityResult sees code 10.
	 */
	public void bindData(final ALBUM album) {
		init();

		if (null != album && null != album.album_img
				&& null != album.album_img.thumb) {
			imageLoader.displayImage(album.album_img.thumb, img_bg,
					ZhenchangApp.options);
		}
		text_name.setText(album.album_name);
		text_subname.setText(album.actor_name);

		layout_frame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, A10_GedanActivity.class);
				it.putExtra("album_id", album.album_id);
				((Activity) mContext).startActivityForResult(it, 10);
			}
		});

	}
}
