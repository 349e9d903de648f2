/*
 * A list cell view that shows an album's cover thumbnail, optional name and formatted play count,
 * and handles two taps. The play icon sends the album's id and whole music list to a MusicService
 * that is fetched on first use. When enabled, tapping the frame opens A10_GedanActivity for that
 * album. bindData is called on every reuse and finds its child views once through init. Its casts
 * need the cell to be inflated with an Activity context.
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
import cn.rentefen.zhenchang.player.MusicService;

import com.nostra13.universalimageloader.core.ImageLoader;

public class AlbumCell extends LinearLayout {

	ImageView img_bg, img_play;
	TextView name, listen_count;
	private ViewGroup layout_frame;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	private MusicService mService = null;

	Context mContext;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public AlbumCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	/**
	 * Uses layout_frame as the "already looked up" marker, so a recycled cell skips the
	 * findViewById calls on later binds.
	 */
	void init() {
		if (layout_frame == null) {
			layout_frame = (ViewGroup) findViewById(R.id.layout_frame);
			img_bg = (ImageView) findViewById(R.id.img_bg);
			img_play = (ImageView) findViewById(R.id.img_play);
			name = (TextView) findViewById(R.id.name);
			listen_count = (TextView) findViewById(R.id.listen_count);
		}
	}

	/**
	 * Returns the shorter screen side, so a 1080x1920 display gives 1080 in either orientation.
	 */
	public int getDisplayMetricsWidth() {
		int width = ((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getWidth();
		int hight = ((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getHeight();
		return Math.min(width, hight);
	}

	public void bindData(final ALBUM album, Boolean isShowName,
			Boolean isClickable) {
		init();
		// With no thumbnail URL the load is skipped, and img_bg keeps whatever image it showed
		// before.
		if (album != null && album.album_img != null
				&& album.album_img.thumb != null) {
			imageLoader.displayImage(album.album_img.thumb, img_bg,
					ZhenchangApp.options);
		}

		if (isShowName) {
			name.setText(album.album_name);
		}

		listen_count.setText(Utils.getLargeNumber(album.play_cnt));
		// A new listener is set on each bind so that it captures the album now bound, not one from
		// an earlier bind.
		img_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The service is fetched on the first tap and kept for later taps on this cell.
				if (mService == null) {
					mService = MusicService.getInstance(mContext);
				}
				mService.playAll(album.album_id,album.music_list);
			}
		});

		if (isClickable) {
			layout_frame.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The result comes back to the hosting Activity's onActivityResult with
					// request code 10.
					Intent it = new Intent(mContext, A10_GedanActivity.class);
					it.putExtra("album_id", album.album_id);
					((Activity) mContext).startActivityForResult(it, 10);
				}
			});
		}
	}
}
