/*
 * Turns a list of ACTOR records into rows that show a thumbnail and a name, reusing rows through a
 * ViewHolder kept in each view's tag. Thumbnails load through the shared ImageLoader using the
 * app-wide display options. Each row's frame handles its own touches: it shows as selected while
 * pressed, and on release it opens A20_ActorActivity for that actor's id. The adapter keeps the
 * caller's list reference, so the count and rows follow that list's current contents.
 */
package cn.rentefen.zhenchang.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.activity.A20_ActorActivity;
import cn.rentefen.zhenchang.api.data.ACTOR;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class A01_ActorAdapter extends BaseAdapter {
    protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context mContext;
	private ArrayList<cn.rentefen.zhenchang.api.data.ACTOR> list;
	class ViewHolder{
		ImageView img_actor;
		TextView text_actor;
		View layout_frame;
	}
	private LayoutInflater inflater;
	
	public A01_ActorAdapter(Context context, ArrayList<ACTOR> list){
		mContext = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
    	// Handler() binds to the Looper of the thread that builds the adapter, so the adapter must
    	// be built on a thread that has one. A what-1 message removes any other queued what-1
    	// messages, and other codes are ignored.
    	mHandler = new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
	    		switch (msg.what) {
	    		case 1:
	    			mHandler.removeMessages(1);
	    			break;
	    		}
			}
    	};
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	Handler mHandler;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// With a null parent, the layout params on the cell's root element are not applied.
			convertView = inflater.inflate(R.layout.a01_search_actor_cell, null);
			holder.img_actor = (ImageView) convertView.findViewById(R.id.img_actor);
			holder.text_actor = (TextView) convertView.findViewById(R.id.text_actor);
            holder.layout_frame = convertView.findViewById(R.id.layout_frame);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(list.get(position).actor_img.thumb, holder.img_actor, ZhenchangApp.options);
		holder.text_actor.setText(list.get(position).actor_name);
		// The listener is set again on every bind, so a recycled row captures the current position
		// rather than the one it was first built for.
		holder.layout_frame.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction() == MotionEvent.ACTION_DOWN){
					 v.setSelected(true);
					 // Consuming ACTION_DOWN makes the frame receive the rest of the gesture;
					 // every later event returns false.
					 return true;
				 }else if (event.getAction() == MotionEvent.ACTION_CANCEL
						 || event.getAction() == MotionEvent.ACTION_OUTSIDE){
					 v.setSelected(false);
				 }else if (event.getAction() == MotionEvent.ACTION_UP){

					 // The release position is not checked, so lifting the finger anywhere after a
					 // press on the row opens the actor page.
					 v.setSelected(false);
					 Intent intent = new Intent(mContext,A20_ActorActivity.class);
					 intent.putExtra("actor_id", list.get(position).actor_id);
					 mContext.startActivity(intent);
				 }
				  
				return false;
			}
		});
		return convertView;
	}

}
