/*
 * Lists favourite MUSIC entries with a rounded thumbnail, a title and an actor, plays the tapped
 * row, and opens a bottom menu from each row's "more" area. A completed tap sends the row's window
 * y to the host activity's flyIcon, sets the whole list as the service's playlist and plays that
 * index. Each bind marks the row whose music_id matches the service's current track. showMenu
 * builds a dialog placed at the bottom of the screen. Each menu item closes that dialog and clears
 * mMenuDialog, and the bell item then calls the clickMenuBell hook.
 */
package cn.rentefen.zhenchang.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.api.data.MUSIC;
import cn.rentefen.zhenchang.player.MusicService;
import cn.rentefen.zhenchang.player.PlayModel;
import cn.rentefen.zhenchang.view.SelectableRoundedImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class A32_MusicAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<MUSIC> list;
	private Context mContext;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public A32_MusicAdapter(Context context, ArrayList<MUSIC> list) {
		this.mContext = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.a32_my_fav_music_cell, null);
			holder.img_song = (SelectableRoundedImageView) convertView.findViewById(R.id.img_song);
			holder.text_title = (TextView) convertView.findViewById(R.id.text_title);
			holder.text_actor = (TextView) convertView.findViewById(R.id.text_actor);
			holder.layout_frame = convertView.findViewById(R.id.layout_frame);
			holder.layout_more = convertView.findViewById(R.id.layout_more);
			holder.playing_view = convertView.findViewById(R.id.playing_view);
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		imageLoader.displayImage(list.get(position).music_img.thumb, holder.img_song, ZhenchangApp.options);
		holder.text_title.setText(list.get(position).music_name);
		if (list.get(position).actor_name == null || "null".equals(list.get(position).actor_name)) {
			holder.text_actor.setText("");
		}else{
			holder.text_actor.setText(list.get(position).actor_name);
		}
		
		// Returning true on DOWN is what lets this listener see the later ACTION_UP. CANCEL and
		// OUTSIDE only clear the pressed look, so a gesture that leaves the row plays nothing.
		holder.layout_frame.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setSelected(true);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					v.setSelected(false);

					return false;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setSelected(false);

					// The cast needs mContext to be a BaseActivity; location[1] is the row's top y
					// in the window.
					int[] location = new int[2];
					v.getLocationInWindow(location);
					((BaseActivity) mContext).flyIcon(location[1]);

					MusicService.getInstance(mContext).setPlayList(list);
					MusicService.getInstance(mContext).play(position);

				}
				return false;
			}
		});
		
		
		
		// The position is captured per bind, so the menu refers to the row that this recycled view
		// currently shows.
		holder.layout_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(position);
			}
		});
		
		// With no current track, every row's marker is hidden. Otherwise the row's music_id must
		// be non-null, since equals is called on it.
		PlayModel playing_model = MusicService.getInstance(mContext).getTrackToPlay();
		if(playing_model != null && list.get(position).music_id.equals(playing_model.music_info.music_id)){
			holder.playing_view.setVisibility(View.VISIBLE);
		}else{
			holder.playing_view.setVisibility(View.INVISIBLE);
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
	
	/**
	 * Reused while showing; a menu item sets it back to null.
	 */
	Dialog mMenuDialog;

	/**
	 * A dialog no longer showing (closed by an item, Back or a tap outside) is rebuilt, so the
	 * menu matches that call's position.
	 */
	private void showMenu(final int position) {
		if (mMenuDialog == null || !mMenuDialog.isShowing()) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.a00_player_menu, null);

			mMenuDialog = new Dialog(mContext, R.style.transparentFrameWindowStyle);
			mMenuDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			Window window = mMenuDialog.getWindow();
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			// Setting y to the display height pushes the window to the bottom edge, with x at 0
			// and full width. The cast needs mContext to be an Activity.
			wl.y = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();
			wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			mMenuDialog.onWindowAttributesChanged(wl);
			mMenuDialog.setCanceledOnTouchOutside(true);

			
			View layout_download = view.findViewById(R.id.layout_download);
			// Download and add-to-album are wired only for positions inside the list. For a
			// position outside it they get no listener, while share and bell are always wired.
			if (position < list.size()) {
				// An is_down of 1 shows the download entry. Any other value hides it with
				// INVISIBLE, which keeps its space in the menu.
				if (list.get(position).is_down == 1) {
					layout_download.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Dismiss comes before clearing the field because the field is the
							// only reference to the dialog. After this, the next showMenu call
							// builds a new one.
							mMenuDialog.dismiss();
							mMenuDialog = null;
						}
					});
					layout_download.setVisibility(View.VISIBLE);
				}else{
					layout_download.setVisibility(View.INVISIBLE);
				}

				View layout_addalbum = view.findViewById(R.id.layout_addalbum);
				layout_addalbum.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mMenuDialog.dismiss();
						mMenuDialog = null;
					}
				});
			}

			View layout_share = view.findViewById(R.id.layout_share);
			layout_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mMenuDialog.dismiss();
					mMenuDialog = null;
				}
			});
			
			View layout_bell = view.findViewById(R.id.layout_bell);
			layout_bell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mMenuDialog.dismiss();
					mMenuDialog = null;
					// Runs after the dialog is dismissed and the field cleared, so the hook starts
					// with no menu open.
					clickMenuBell();
				}
			});
		}
		
		mMenuDialog.show();
	}
	
	/**
	 * Empty here and protected, so a subclass can override it; it is called only from the bell
	 * item.
	 */
	protected void clickMenuBell() {
		
	}
}
