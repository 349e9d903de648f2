/*
 * Custom LinearLayout strip of up to three category tiles. bindData fills each tile's thumbnail
 * and name from the first three entries of a Model list and forwards taps to a Handler supplied by
 * the caller. Each tile is a child group with its own img_bg and text_name, found once in init. A
 * tap sends a Message with what = 1 and the tapped ALBUM_CATE as obj. The handler is read from the
 * field at tap time, so the most recent bindData decides where every tile's taps go.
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
import cn.rentefen.zhenchang.api.data.ALBUM_CATE;
import cn.external.activeandroid.Model;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class A04_ThreeCate extends LinearLayout {
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	Context mContext;
	private ViewGroup cate_0;
	private ViewGroup cate_1;
	private ViewGroup cate_2;

	ImageView img_0;
	ImageView img_1;
	ImageView img_2;
	TextView text_name_0;
	TextView text_name_1;
	TextView text_name_2;
	/**
	 * Replaced on each bindData; while it is null, taps do nothing.
	 */
	Handler parentHandler;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public A04_ThreeCate(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Each slot is looked up only while its group field is null, so repeated binds reuse the views
	 * already found. Lookups are scoped to each group because all three tiles share the same child
	 * ids.
	 */
	void init() {
		if (null == cate_0) {
			cate_0 = (ViewGroup) findViewById(R.id.cate_0);
			img_0 = (ImageView) cate_0.findViewById(R.id.img_bg);
			text_name_0 = (TextView) cate_0.findViewById(R.id.text_name);
		}

		if (null == cate_1) {
			cate_1 = (ViewGroup) findViewById(R.id.cate_1);
			img_1 = (ImageView) cate_1.findViewById(R.id.img_bg);
			text_name_1 = (TextView) cate_1.findViewById(R.id.text_name);
		}

		if (null == cate_2) {
			cate_2 = (ViewGroup) findViewById(R.id.cate_2);
			img_2 = (ImageView) cate_2.findViewById(R.id.img_bg);
			text_name_2 = (TextView) cate_2.findViewById(R.id.text_name);
		}
	}

	public void bindData(final List<Model> cate_list, Handler parentHandler) {
		init();

		this.parentHandler = parentHandler;

		shared = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = shared.edit();

		// An empty list leaves every tile as the previous bind left it. The first three entries
		// must be ALBUM_CATE instances, or the cast throws; entries past the third are ignored.
		if (cate_list.size() > 0) {
			final ALBUM_CATE cate = (ALBUM_CATE) cate_list.get(0);
			if (null != cate && null != cate.cat_img
					&& null != cate.cat_img.thumb) {
				imageLoader.displayImage(cate.cat_img.thumb, img_0,
						ZhenchangApp.options);
			}
			text_name_0.setText(cate.cat_name);
			cate_0.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checked at tap time because bindData may have replaced the handler with null
					// since the listener was set.
					if (null != A04_ThreeCate.this.parentHandler) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = cate;
						A04_ThreeCate.this.parentHandler.sendMessage(msg);
					}
				}
			});

			// Hidden slots use INVISIBLE rather than GONE, so they keep their space: with two
			// entries, slot 2 is blank and slots 0 and 1 keep their widths. Setting VISIBLE here
			// restores a slot that a shorter earlier list hid.
			if (cate_list.size() > 1) {
				cate_1.setVisibility(View.VISIBLE);
				final ALBUM_CATE cate1 = (ALBUM_CATE) cate_list.get(1);
				if (null != cate1 && null != cate1.cat_img
						&& null != cate1.cat_img.thumb) {
					imageLoader.displayImage(cate1.cat_img.thumb, img_1,
							ZhenchangApp.options);
				}
				text_name_1.setText(cate1.cat_name);
				cate_1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (null != A04_ThreeCate.this.parentHandler) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = cate1;
							A04_ThreeCate.this.parentHandler.sendMessage(msg);
						}
					}
				});

				if (cate_list.size() > 2) {
					cate_2.setVisibility(View.VISIBLE);
					final ALBUM_CATE cate2 = (ALBUM_CATE) cate_list.get(2);
					if (null != cate2 && null != cate2.cat_img
							&& null != cate2.cat_img.thumb) {
						imageLoader.displayImage(cate2.cat_img.thumb, img_2,
								ZhenchangApp.options);
					}
					text_name_2.setText(cate2.cat_name);
					cate_2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (null != A04_ThreeCate.this.parentHandler) {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = cate2;
								A04_ThreeCate.this.parentHandler.sendMessage(msg);
							}
						}
					});
				} else {
					cate_2.setVisibility(View.INVISIBLE);
				}
			} else {
				cate_1.setVisibility(View.INVISIBLE);
				cate_2.setVisibility(View.INVISIBLE);
			}
		}

	}
}
