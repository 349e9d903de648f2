/*
 * Custom LinearLayout row of up to two album tiles; each shows a cover and a title and opens
 * A10_GedanActivity with the album's id when tapped. Two bindData overloads do the same work: one
 * takes a List<Model> and casts each entry to ALBUM, the other takes an ArrayList<ALBUM>. The
 * argument's static type picks which overload runs. init finds each tile's views once and sizes
 * both covers to 4:3 boxes half the usable screen width.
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

import cn.rentefen.BeeFramework.Utils.Utils;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.activity.A10_GedanActivity;
import cn.rentefen.zhenchang.api.data.ALBUM;
import cn.external.activeandroid.Model;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class A04_TwoAlbum extends LinearLayout {
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	Context mContext;
	private ViewGroup album_0;
	private ViewGroup album_1;

	ImageView img_0;
	ImageView img_1;
	TextView text_name_0;
	TextView text_name_1;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public A04_TwoAlbum(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Both tiles use the ids img_bg and text_name, so each lookup is scoped to album_0 or album_1.
	 * Each tile is found and sized only while its own field is null.
	 */
	void init() {
		if (null == album_0) {
			album_0 = (ViewGroup) findViewById(R.id.album_0);
			img_0 = (ImageView) album_0.findViewById(R.id.img_bg);
			text_name_0 = (TextView) album_0.findViewById(R.id.text_name);

			ViewGroup.LayoutParams params1 = img_0.getLayoutParams();
			float diff = Utils.convertDpToPixel(mContext, 46);
			// Here 46 dp is taken off the shorter side before halving. Example: with a 1080 px
			// side and 138 px for 46 dp, (1080 - 138) / 2 = 471 px wide, and 471 / 400 * 300 =
			// 353.25, truncated to 353 px high.
			params1.width = (int) (this.getDisplayMetricsWidth() - diff) / 2;
			params1.height = (int) ((params1.width * 1.0) / 400.0 * 300.0);
			img_0.setLayoutParams(params1);

		}

		if (null == album_1) {
			album_1 = (ViewGroup) findViewById(R.id.album_1);
			img_1 = (ImageView) album_1.findViewById(R.id.img_bg);
			text_name_1 = (TextView) album_1.findViewById(R.id.text_name);

			ViewGroup.LayoutParams params1 = img_1.getLayoutParams();
			float diff = Utils.convertDpToPixel(mContext, 46);
			params1.width = (int) (this.getDisplayMetricsWidth() - diff) / 2;
			params1.height = (int) ((params1.width * 1.0) / 400.0 * 300.0);
			img_1.setLayoutParams(params1);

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

	/**
	 * Only the first two entries are read, and each must be an ALBUM or the cast throws. An empty
	 * list changes nothing. A one-entry list makes album_1 INVISIBLE, so album_0 keeps its width.
	 */
	public void bindData(List<Model> album_list) {
		init();

		shared = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = shared.edit();

		if (album_list.size() > 0) {
			final ALBUM album = (ALBUM) album_list.get(0);
			if (null != album && null != album.album_img
					&& null != album.album_img.thumb) {
				imageLoader.displayImage(album.album_img.thumb, img_0,
						ZhenchangApp.options);
			}
			text_name_0.setText(album.album_name);
			album_0.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, A10_GedanActivity.class);
					it.putExtra("album_id", album.album_id);
					// Uses plain startActivity, unlike the single-album rows, so no result comes
					// back to the host.
					mContext.startActivity(it);
				}
			});

			if (album_list.size() > 1) {
				album_1.setVisibility(View.VISIBLE);
				final ALBUM album1 = (ALBUM) album_list.get(1);
				if (null != album1 && null != album1.album_img
						&& null != album1.album_img.thumb) {
					imageLoader.displayImage(album1.album_img.thumb, img_1,
							ZhenchangApp.options);
				}
				text_name_1.setText(album1.album_name);
				album_1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext,
								A10_GedanActivity.class);
						it.putExtra("album_id", album1.album_id);
						mContext.startActivity(it);
					}
				});
			} else {
				album_1.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Same steps as the List<Model> overload, without the cast.
	 */
	public void bindData(ArrayList<ALBUM> album_list) {
		init();

		shared = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = shared.edit();

		if (album_list.size() > 0) {
			final ALBUM album = album_list.get(0);
			if (null != album && null != album.album_img
					&& null != album.album_img.thumb) {
				imageLoader.displayImage(album.album_img.thumb, img_0,
						ZhenchangApp.options);
			}
			text_name_0.setText(album.album_name);
			album_0.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, A10_GedanActivity.class);
					it.putExtra("album_id", album.album_id);
					mContext.startActivity(it);
				}
			});

			// album_1 is made VISIBLE again because an earlier one-entry bind may have hidden it.
			if (album_list.size() > 1) {
				album_1.setVisibility(View.VISIBLE);
				final ALBUM album1 = album_list.get(1);
				if (null != album1 && null != album1.album_img
						&& null != album1.album_img.thumb) {
					imageLoader.displayImage(album1.album_img.thumb, img_1,
							ZhenchangApp.options);
				}
				text_name_1.setText(album1.album_name);
				album_1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext,
								A10_GedanActivity.class);
						it.putExtra("album_id", album1.album_id);
						mContext.startActivity(it);
					}
				});
			} else {
				album_1.setVisibility(View.INVISIBLE);
			}
		}
	}
}
