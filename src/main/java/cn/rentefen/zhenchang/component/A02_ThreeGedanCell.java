/*
 * Shows up to three albums in fixed slots, each a square AlbumCell with a name that opens
 * A10_GedanActivity for its album_id. init finds and sizes the slots once and hides all of them on
 * every call. bindData then shows one slot per album.
 */
package cn.rentefen.zhenchang.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentefen.BeeFramework.Utils.Utils;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.activity.A10_GedanActivity;
import cn.rentefen.zhenchang.api.data.ALBUM;

import java.util.ArrayList;

public class A02_ThreeGedanCell extends LinearLayout {

	AlbumCell album_cell[] = new AlbumCell[3];
	TextView text_name[] = new TextView[3];
	ViewGroup gedan[] = new ViewGroup[3];
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;

	Context mContext;

	public A02_ThreeGedanCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	void init() {
		for(int i=0;i<gedan.length;i++){
			if(gedan[i] == null){
				// Relies on the three slot ids following linear_gedan1 as consecutive values.
				gedan[i] = (ViewGroup)findViewById(R.id.linear_gedan1+i);
				album_cell[i] = (AlbumCell)gedan[i].findViewById(R.id.layout_album);
				text_name[i] = (TextView)gedan[i].findViewById(R.id.text_name);
				ViewGroup.LayoutParams param = album_cell[i].getLayoutParams();
				// Each cell is a third of the shorter display side less 12 dp, made square: 720 px
				// at density 2 gives (720-24)/3 = 232.
				param.width = (int) (getDisplayMetricsWidth() - Utils
						.convertDpToPixel(mContext, 12))/3;
				param.height = param.width;
				album_cell[i].setLayoutParams(param);
			}
			// Every bind hides all slots first, so slots past the list's length stay hidden.
			gedan[i].setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shorter display side, so sizing is the same in either orientation; mContext must be an
	 * Activity.
	 */
	public int getDisplayMetricsWidth() {
		int x = ((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getWidth(); // 获取宽度
		int y = ((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getHeight(); // 获取高度
		return Math.min(x, y);
	}

	public void bindData(final ArrayList<ALBUM> album_list) {
		init();
		shared = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = shared.edit();
		
		// The list must hold at most three albums, the size of the slot arrays.
		for(int i=0;i<album_list.size();i++){
			gedan[i].setVisibility(View.VISIBLE);
			final ALBUM album = album_list.get(i);
			// The cell is bound only when the album has a thumb; otherwise that cell is left as it
			// was.
			if(album!=null && album.album_img != null && album.album_img.thumb != null)
				album_cell[i].bindData(album, false, true);
			text_name[i].setText(album.album_name);
			// album is captured per slot, so each click sends its own album_id.
			gedan[i].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent it = new Intent(mContext, A10_GedanActivity.class);
					it.putExtra("album_id", album.album_id);
					mContext.startActivity(it);
				}
			});
		}
	}
	
}
