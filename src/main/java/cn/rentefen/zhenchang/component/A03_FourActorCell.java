/*
 * Shows up to four actors in square ActorCells with names, or an empty layout when there are none.
 * init switches back to the main layout, finds and sizes the four frames once and hides them all
 * on each call. bindData then reveals one frame per actor.
 */
package cn.rentefen.zhenchang.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentefen.BeeFramework.Utils.Utils;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.api.data.ACTOR;

import java.util.ArrayList;

public class A03_FourActorCell extends LinearLayout {

	ActorCell actor_cell[] = new ActorCell[4];
	TextView text_name[] = new TextView[4];
	ViewGroup frame[] = new ViewGroup[4];
	View layout_main, layout_empty;
	Context mContext;

	public A03_FourActorCell(Context context, AttributeSet attrs) {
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
				// Relies on the four frame ids following actor_frame1 as consecutive values.
				frame[i] = (ViewGroup) findViewById(R.id.actor_frame1 + i);
				actor_cell[i] = (ActorCell) frame[i]
						.findViewById(R.id.layout_actor);
				text_name[i] = (TextView) frame[i].findViewById(R.id.text_name);
				ViewGroup.LayoutParams param = actor_cell[i].getLayoutParams();
				// Each cell is a quarter of the shorter display side less 32 dp, made square: 720
				// px at density 2 gives (720-64)/4 = 164.
				param.width = (int) (getDisplayMetricsWidth() - Utils
						.convertDpToPixel(mContext, 32)) / 4;
				param.height = param.width;
				actor_cell[i].setLayoutParams(param);
			}
			frame[i].setVisibility(View.INVISIBLE);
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

	public void bindData(ArrayList<ACTOR> list) {
		init();
		// An empty list hides the main layout and shows the empty one; init undoes this on the
		// next bind.
		if(list.size()==0){
			layout_empty.setVisibility(View.VISIBLE);
			layout_main.setVisibility(View.GONE);
		}else{
			// The list must hold at most four actors, the size of the frame arrays.
			for (int i = 0; i < list.size(); i++) {
				frame[i].setVisibility(View.VISIBLE);
				final ACTOR actor = list.get(i);
				// The cell is bound either way, so no picture of an earlier actor stays.
				if(actor!=null)
					actor_cell[i].bindData(actor, true);
				text_name[i].setText(actor.actor_name);
			}
		}
	}

}
