/*
 * Lists songs held on the device, marking the one MusicService is playing. Lifting a finger on a
 * row makes the service use this list as its local list and plays that position. The more button
 * sends the service an intent with servicetype 14 and the song encoded as JSON. Rows are recycled
 * through a ViewHolder kept in each view's tag.
 */
package cn.rentefen.zhenchang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.api.data.MUSIC_INFO;
import cn.rentefen.zhenchang.player.MusicService;
import cn.rentefen.zhenchang.player.PlayModel;
import cn.rentefen.zhenchang.view.SelectableRoundedImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;

public class A34_LocalMusicAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<MUSIC_INFO> list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public A34_LocalMusicAdapter(Context context, ArrayList<MUSIC_INFO> list) {
		mContext = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.a34_my_local_music_cell, null);
			holder.img_song = (SelectableRoundedImageView) convertView.findViewById(R.id.img_song);
			holder.layout_more = convertView.findViewById(R.id.layout_more);
			holder.text_title = (TextView) convertView.findViewById(R.id.text_title);
			holder.text_actor = (TextView) convertView.findViewById(R.id.text_actor);
			holder.layout_frame = convertView.findViewById(R.id.layout_frame);
			holder.playing_view = convertView.findViewById(R.id.playing_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// When getInstance returns null, no binding or listeners are applied and the row keeps
		// whatever it showed before.
		if (MusicService.getInstance(mContext) != null) {
			PlayModel model = MusicService.getInstance(mContext).getTrackToPlay();
			// Both branches set visibility because a recycled row may still show the marker from
			// its old song.
			if (model != null && list.get(position).music_id.equals(model.music_info.music_id)) {
				holder.playing_view.setVisibility(View.VISIBLE);
			} else {
				holder.playing_view.setVisibility(View.INVISIBLE);
			}
			
			holder.layout_frame.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent e) {
					// Returning true on DOWN keeps the frame receiving the rest of the gesture.
					// The context must be a BaseActivity for the cast on UP.
					if(e.getAction() == MotionEvent.ACTION_DOWN){
						v.setSelected(true);
						return true;
					}
					if(e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction() == MotionEvent.ACTION_OUTSIDE){
						v.setSelected(false);
						return false;
					}
					if(e.getAction() == MotionEvent.ACTION_UP){
						v.setSelected(false);
						int[] location = new int[2];
						v.getLocationInWindow(location);
						((BaseActivity)mContext).flyIcon(location[1]);
						
						// Unlike the recent list, this goes to setLocalList, and play(position)
						// then indexes this list.
						MusicService.getInstance(mContext).setLocalList(list);
						MusicService.getInstance(mContext).play(position);
						return false;
					}
					return false;
				}});
			holder.layout_more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// asks the service to remove the downloaded song
					Intent i = ((BaseActivity)mContext).getServerIntent();
					i.putExtra("servicetype", 14);
					// If toJson throws, the trace is printed and the service is not started.
					try {
						i.putExtra("rmDownload", list.get(position).toJson().toString());
						((BaseActivity)mContext).startService(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}});
			imageLoader.displayImage(list.get(position).music_img.thumb, holder.img_song, ZhenchangApp.options);
			holder.text_title.setText(list.get(position).music_name);
			// Both a null name and the literal text "null" show as an empty string.
			if(list.get(position).actor_name == null || "null".equals(list.get(position).actor_name)){
				holder.text_actor.setText("");
			}
			else{
				holder.text_actor.setText(list.get(position).actor_name);
			}
		}
		return convertView;
	}
	class ViewHolder {
		SelectableRoundedImageView img_song;
		TextView text_title;
		TextView text_actor;
		View layout_frame;
		View layout_more;
		View playing_view;
	}
}
