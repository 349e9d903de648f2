/*
 * Shows up to four music entries, each a square image loaded by ImageLoader with a name, or an
 * empty layout when the list is empty. A tapped entry opens A11_CommentActivity with its music_id.
 * init restores the main layout, finds and sizes the frames once and hides all four on every call.
 * bindData then shows one frame per entry.
 */
package cn.rentefen.zhenchang.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentefen.BeeFramework.Utils.Utils;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.activity.A11_CommentActivity;
import cn.rentefen.zhenchang.api.data.MUSIC;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class A03_FourMusicCell extends LinearLayout {

	ImageView img_photo[] = new ImageView[4];
	TextView text_name[] = new TextView[4];
	ViewGroup frame[] = new ViewGroup[4];
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	View layout_main, layout_empty;
	Context mContext;

	public A03_FourMusicCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	void init() {
		layout_empty = findViewById(R.id.layout_empty);
		layout_empty.setVisibility(View.GONE);
		layout_main = findViewById(R.id.layout_main);
		layout_main.setVisibility(View.VISIBLE);
		for (int i = 0; i < frame.length; i++) {
			if (frame[i] == null) {
				// Relies on the frame ids following music_frame1 as consecutive values.
				frame[i] = (ViewGroup) findViewById(R.id.music_frame1 + i);
				img_photo[i] = (ImageView) frame[i]
						.findViewById(R.id.img_photo);
				text_name[i] = (TextView) frame[i].findViewById(R.id.text_name);
				ViewGroup.LayoutParams param = img_photo[i].getLayoutParams();
				// Each image is a quarter of the shorter display side less 96 dp, made square: 720
				// px at density 2 gives (720-192)/4 = 132.
				param.width = (int) (getDisplayMetricsWidth() - Utils
						.convertDpToPixel(mContext, 96)) / 4;
				param.height = param.width;
				img_photo[i].setLayoutParams(param);
			}
			frame[i].setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Takes the shorter display side so sizing is the same in either orientation; the cast needs
	 * mContext to be an Activity.
	 */
	public int getDisplayMetricsWidth() {
		int x = ((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getWidth(); // 获取宽度
		int y = ((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getHeight(); // 获取高度
		return Math.min(x, y);
	}

	public void bindData(ArrayList<MUSIC> list) {
		init();
		// An empty list shows the empty layout; init switches back to the main layout on the next
		// bind.
		if(list.size()==0){
			layout_empty.setVisibility(View.VISIBLE);
			layout_main.setVisibility(View.GONE);
		}else{
			// At most four entries fit the arrays, and each entry's music_img must be non-null
			// because its thumb is read.
			for (int i = 0; i < list.size(); i++) {
				final MUSIC music = list.get(i);
				// Images are loaded with the app-wide ZhenchangApp.options.
				imageLoader.displayImage(music.music_img.thumb, img_photo[i],
						ZhenchangApp.options);
				text_name[i].setText(music.music_name);
				frame[i].setVisibility(View.VISIBLE);
				// music is captured per frame, so each click sends its own music_id; each bind
				// replaces the frame's listener.
				frame[i].setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent it = new Intent(mContext, A11_CommentActivity.class);
						it.putExtra("music_id", music.music_id);
						mContext.startActivity(it);
					}
				});
			}
		}
	}

}
