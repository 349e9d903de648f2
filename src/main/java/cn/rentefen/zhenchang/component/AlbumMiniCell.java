/*
 * A smaller album cell that shows the cover thumbnail, an optional name and a formatted play
 * count. When enabled, tapping the frame opens A10_GedanActivity for the album. It looks up the
 * play icon but gives it no listener, so this cell starts no playback. bindData runs on every
 * reuse, and its casts need an Activity context.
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

public class AlbumMiniCell extends LinearLayout {

	ImageView img_bg,img_play;
	TextView name,listen_count;
	private ViewGroup layout_frame;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	Context mContext;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public AlbumMiniCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}
	
	/**
	 * Runs the child view lookups only once per cell instance, using layout_frame as the marker,
	 * so rebinding a recycled row costs no new searches.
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
	 * Returns the shorter display side: 720x1280 gives 720 whether the device is in portrait or
	 * landscape.
	 */
	public int getDisplayMetricsWidth(){
		int width=((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
		int hight=((Activity)mContext).getWindowManager().getDefaultDisplay().getHeight();
		return Math.min(width, hight);
	}

	public void bindData(final ALBUM album,Boolean isShowName,Boolean isClickable) {
		init();
		// Loads the cover only when the album, its image record and the thumbnail URL are all
		// present. Otherwise img_bg keeps its previous bitmap.
		if (album != null && album.album_img!=null && album.album_img.thumb!=null) {
			imageLoader.displayImage(album.album_img.thumb, img_bg,
					ZhenchangApp.options);
		}
		if(isShowName){
			name.setText(album.album_name);
		}
		// Utils.getLargeNumber turns the raw play count into display text.
		listen_count.setText(Utils.getLargeNumber(album.play_cnt));
		// Opens the album's detail screen with its id under the "album_id" extra, using request
		// code 10 so the host Activity can tell this result apart.
		if(isClickable){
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
	

}
