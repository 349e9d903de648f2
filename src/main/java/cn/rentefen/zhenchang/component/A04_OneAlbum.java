/*
 * Custom LinearLayout row that shows one album: bindData fills a cover image, a title and the
 * actor name from an ALBUM, and makes the frame open A10_GedanActivity for that album. Child views
 * are looked up lazily in init on the first bindData, which also sizes the cover to a 4:3 box half
 * the usable screen width. The host Context must be an Activity, because both the sizing and the
 * click cast it.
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

import com.nostra13.universalimageloader.core.ImageLoader;

public class A04_OneAlbum extends LinearLayout {
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	Context mContext;
	ImageView img_bg;
	TextView text_name;
	TextView text_subname;
	private ViewGroup layout_frame;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public A04_OneAlbum(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Runs its body only while layout_frame is null, so the lookups and resizing happen once per
	 * instance. It is called from bindData rather than the constructor because an inflated view's
	 * children are not yet added when its constructor runs.
	 */
	void init() {
		if (null == layout_frame) {
			layout_frame = (ViewGroup) findViewById(R.id.layout_frame);

			img_bg = (ImageView) findViewById(R.id.img_bg);
			text_name = (TextView) findViewById(R.id.text_name);
			text_subname = (TextView) findViewById(R.id.text_subname);

			ViewGroup.LayoutParams params1 = img_bg.getLayoutParams();
			float diff = Utils.convertDpToPixel(mContext, 40);
			// The int cast covers the subtraction, and the /2 is integer division. Example: a 1080
			// px short side minus 120 px for 40 dp gives (1080 - 120) / 2 = 480 px wide, and the
			// next line makes it 480 / 400 * 300 = 360 px high.
			params1.width = (int) (this.getDisplayMetricsWidth() - diff) / 2;
			params1.height = (int) ((params1.width * 1.0) / 400.0 * 300.0);
			img_bg.setLayoutParams(params1);
		}
	}

	/**
	 * Returns the shorter display side, so the cover gets the same size in portrait and landscape.
	 */
	public int getDisplayMetricsWidth() {
		int width = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getWidth();
		int height = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getHeight();
		return Math.min(width, height);
	}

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
				// Request code 10 is the code the host activity's onActivityResult receives when
				// A10_GedanActivity returns.
				Intent it = new Intent(mContext, A10_GedanActivity.class);
				it.putExtra("album_id", album.album_id);
				((Activity) mContext).startActivityForResult(it, 10);
			}
		});

	}
}
