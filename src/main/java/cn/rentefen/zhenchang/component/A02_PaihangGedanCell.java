/*
 * Fills a ranking section from an album list. The first album is drawn large in an AlbumCell
 * together with its name. The whole list goes to a two-column grid through
 * A02_PaihangAlbumAdapter. The large cell is sized from the display's shorter side, and the grid's
 * height is set from its children.
 */
package cn.rentefen.zhenchang.component;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentefen.BeeFramework.Utils.Utils;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.adapter.A02_PaihangAlbumAdapter;
import cn.rentefen.zhenchang.api.data.ALBUM;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class A02_PaihangGedanCell extends LinearLayout {

	A02_PaihangAlbumAdapter adapter;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	AlbumCell album_paihang1 = null;
	TextView text_name1;
	GridView list_paihang;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	Context mContext;
	
	public A02_PaihangGedanCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	/**
	 * Takes the shorter display side so sizes do not change with orientation; the cast needs
	 * mContext to be an Activity.
	 */
	public int getDisplayMetricsWidth() {
		int x = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();  //获取宽度
		int y = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight(); //获取高度
		return Math.min(x, y);
	}

	public void bindData(final ArrayList<ALBUM> album_list) {
		// An empty list binds nothing, and only the preferences below are read.
		if (album_list.size() > 0) {
			album_paihang1 = (AlbumCell) findViewById(R.id.album_paihang1);
			album_paihang1.bindData(album_list.get(0), false, true);
			text_name1 = (TextView) findViewById(R.id.album_text_name);
			text_name1.setText(album_list.get(0).album_name);
			
			ViewGroup.LayoutParams param = album_paihang1.getLayoutParams();
			// Width is the shorter side less 10 dp and height is two fifths of that: 720 px at
			// density 2 gives 700 by 280.
			param.width = (int) (getDisplayMetricsWidth() - Utils
					.convertDpToPixel(mContext, 10));
			param.height = param.width*2/5;
			album_paihang1.setLayoutParams(param);

			list_paihang = (GridView) findViewById(R.id.list_paihang);
			// The grid gets the full list, the first album included, and a new adapter is made on
			// each bind.
			adapter = new A02_PaihangAlbumAdapter(mContext, album_list);
			list_paihang.setAdapter(adapter);
			int col = 2;
			// Sets the grid's height from its children laid out in 2 columns.
			Utils.setGridViewHeightBasedOnChildren(list_paihang, col);
		}
		shared = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = shared.edit();
		
	}
	
}
