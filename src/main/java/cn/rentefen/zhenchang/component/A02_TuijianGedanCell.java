/*
 * Lists recommended albums in a ListView through A02_TuijianAlbumAdapter and opens
 * A10_GedanActivity for the tapped album. Each bind makes a new adapter, replaces the item click
 * listener and sets the list's height from its rows.
 */
package cn.rentefen.zhenchang.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.rentefen.BeeFramework.Utils.Utils;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.activity.A10_GedanActivity;
import cn.rentefen.zhenchang.adapter.A02_TuijianAlbumAdapter;
import cn.rentefen.zhenchang.api.data.ALBUM;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class A02_TuijianGedanCell extends LinearLayout {

	A02_TuijianAlbumAdapter adapter;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	ListView list_tuijian;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	Context mContext;

	public A02_TuijianGedanCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	void init() {
		
	}

	public int getDisplayMetricsWidth() {
		int x = ((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getWidth(); // 获取宽度
		int y = ((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getHeight(); // 获取高度
		return Math.min(x, y);
	}

	public void bindData(final ArrayList<ALBUM> album_list) {
		
		list_tuijian = (ListView) findViewById(R.id.list_tuijian);
		adapter = new A02_TuijianAlbumAdapter(mContext, album_list);
		list_tuijian.setAdapter(adapter);
		// position indexes album_list directly, so the adapter's rows must follow the list's
		// order.
		list_tuijian.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Started for a result with request code 10, so the hosting Activity's
				// onActivityResult sees code 10; mContext must be an Activity.
				Intent it = new Intent(mContext, A10_GedanActivity.class);
				it.putExtra("album_id", album_list.get(position).album_id);
				((Activity) mContext).startActivityForResult(it, 10);
			}
		});
		// Sizes the ListView from its children so all rows fit.
		Utils.setListViewHeightBasedOnChildren(list_tuijian);
		shared = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = shared.edit();
	}
	
}
