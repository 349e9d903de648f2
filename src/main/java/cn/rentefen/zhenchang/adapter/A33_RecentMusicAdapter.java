/*
 * Lists recently played songs and lets each row start playback or open a bottom menu. Lifting a
 * finger on a row's frame hands this adapter's whole list to MusicService and plays that position,
 * and the row whose music_id matches the service's current track shows the playing marker. The
 * more button opens a menu dialog. Its share item closes the menu and posts a message that the
 * handler acts on 200 ms later by opening a share dialog, whose buttons start A08_ShareActivity
 * with the song's details. Both dialogs are held in fields and are built again whenever they are
 * not showing.
 */
package cn.rentefen.zhenchang.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.zhenchang.AppUtils;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.activity.A08_ShareActivity;
import cn.rentefen.zhenchang.api.data.MUSIC;
import cn.rentefen.zhenchang.player.MusicService;
import cn.rentefen.zhenchang.player.PlayModel;
import cn.rentefen.zhenchang.view.SelectableRoundedImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class A33_RecentMusicAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied, and this same list object is passed to MusicService when a
	 * row is tapped.
	 */
	private ArrayList<MUSIC> list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public A33_RecentMusicAdapter(Context context, ArrayList<MUSIC> list) {
		mContext = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		// The no-argument Handler binds to the looper of the thread that builds the adapter.
		// Message what 1 carries the row position in arg1.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// opens the share dialog after the menu dialog has closed
					int pos = msg.arg1;
					// Drops any other pending share messages, so a burst of share taps opens only
					// one dialog.
					mHandler.removeMessages(1);
					showShareDlg(pos);
					break;
				default:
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
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and looks up child views only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.a33_recent_music_cell, null);
			holder.img_song = (SelectableRoundedImageView) convertView.findViewById(R.id.img_song);
			holder.text_title = (TextView) convertView.findViewById(R.id.text_title);
			holder.text_actor = (TextView) convertView.findViewById(R.id.text_actor);
			holder.layout_frame = convertView.findViewById(R.id.layout_frame);
			holder.playing_view = convertView.findViewById(R.id.playing_view);
			holder.layout_more = convertView.findViewById(R.id.layout_more);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every call, even for recycled rows, so the listener captures the position the row
		// now shows rather than the one it was built for.
		holder.layout_frame.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// Returning true on DOWN keeps the frame receiving the later UP or CANCEL events
				// of the same gesture.
				if(e.getAction() == MotionEvent.ACTION_DOWN){
					v.setSelected(true);
					return true;
				}
				if(e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction() == MotionEvent.ACTION_OUTSIDE){
					v.setSelected(false);
					return false;
				}
				// location[1] is the row's y coordinate in the window, for example 540, which is
				// passed to flyIcon. The context must be a BaseActivity or the cast throws.
				if(e.getAction() == MotionEvent.ACTION_UP){
					v.setSelected(false);
					int[] location = new int[2];
					v.getLocationInWindow(location);
					((BaseActivity)mContext).flyIcon(location[1]);
					
					// The list must be set before play so that position indexes this adapter's
					// list.
					MusicService.getInstance(mContext).setPlayList(list);
					MusicService.getInstance(mContext).play(position);
					return false;
				}
				// Other actions, such as MOVE, are not consumed.
				return false;
			}});
		holder.layout_more.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						showMenu(position);
					}
				});
		// A null model, meaning no track, leaves the marker hidden. Both branches set visibility
		// because a recycled row may still show the marker from its old song.
		PlayModel model = MusicService.getInstance(mContext).getTrackToPlay();
		if (model != null && list.get(position).music_id.equals(model.music_info.music_id)) {
			holder.playing_view.setVisibility(View.VISIBLE);
		} else {
			holder.playing_view.setVisibility(View.INVISIBLE);
		}

		imageLoader.displayImage(list.get(position).music_img.thumb, holder.img_song, ZhenchangApp.options);
		holder.text_title.setText(list.get(position).music_name);
		holder.text_actor.setText(list.get(position).actor_name);

		return convertView;
	}

	/**
	 * Builds the share dialog, then shows it. Its listeners are bound to the position given when
	 * it was built, so a dialog no longer showing (closed by a button, Back or a tap outside) is
	 * built again.
	 */
	private void showShareDlg(final int position) {
		if (mShareDialog == null || !mShareDialog.isShowing()) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.a00_player_share, null);

			mShareDialog = new Dialog(mContext, R.style.transparentFrameWindowStyle);
			mShareDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			Window window = mShareDialog.getWindow();
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			// The y offset is the display height in pixels, which moves the window toward the
			// bottom of the screen. The context must be an Activity for this cast.
			wl.y = ((Activity)mContext).getWindowManager().getDefaultDisplay().getHeight();

			wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			// Applies the edited attributes to the dialog's window.
			mShareDialog.onWindowAttributesChanged(wl);
			mShareDialog.setCanceledOnTouchOutside(true);

			View layout_qqs = view.findViewById(R.id.layout_qqs);
			layout_qqs.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Clearing the field makes the next call build a new dialog bound to the new
					// position. Each of the five share buttons passes its own title label and a
					// mode number from 0 to 4.
					mShareDialog.dismiss();
					mShareDialog = null;
					clickToFriend(position,"QQ空间",4);
				}
			});
			
			View layout_xinlang = view.findViewById(R.id.layout_xinlang);
			layout_xinlang.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mShareDialog.dismiss();
					mShareDialog = null;
					clickToFriend(position,"新浪微博",0);
				}
			});
			
			View layout_weixin = view.findViewById(R.id.layout_weixin);
			layout_weixin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mShareDialog.dismiss();
					mShareDialog = null;
					clickToFriend(position,"微信",1);
				}
			});
			
			View layout_wx = view.findViewById(R.id.layout_wx);
			layout_wx.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mShareDialog.dismiss();
					mShareDialog = null;
					clickToFriend(position,"微信朋友圈",2);
				}
			});
			
			View layout_qq = view.findViewById(R.id.layout_qq);
			layout_qq.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mShareDialog.dismiss();
					mShareDialog = null;
					clickToFriend(position,"QQ好友",3);
				}
			});
			
			View button_cancel = view.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Only closes the dialog; nothing is shared.
					mShareDialog.dismiss();
					mShareDialog = null;
				}
			});
		}

		
		mShareDialog.show();
	}
	
	/**
	 * Packs the song at position into extras for the share activity; the link is built from
	 * music_id by AppUtils. getItem throws for an out-of-range position, so the null check only
	 * guards null entries in the list.
	 */
	void clickToFriend(int position, String title,int mode)
	{
		MUSIC bean = (MUSIC) getItem(position);
		if (bean != null) {
			Intent it = new Intent(mContext,
					A08_ShareActivity.class);
			it.putExtra("title",title);
			it.putExtra("mode", mode);
			it.putExtra("shareId", bean.music_id);
			it.putExtra("shareTitle", bean.music_name);
			it.putExtra("shareContent",bean.actor_name);
			it.putExtra("shareImgUrl", bean.music_img.thumb);
			it.putExtra("shareLink", AppUtils.getShareMusicUrl(bean.music_id));
			it.putExtra("shareMusic",bean.music_sound);
			mContext.startActivity(it);
		}
	}
	
	/**
	 * Each field is null before its first build and after one of that dialog's buttons has
	 * dismissed it.
	 */
	Dialog mMenuDialog, mShareDialog;
	Handler mHandler;

	/**
	 * Builds the bottom menu the same way as the share dialog. Its listeners are bound to the
	 * position given at build time, so it is built again once no longer showing.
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
			wl.y = ((Activity)mContext).getWindowManager().getDefaultDisplay().getHeight();

			wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			mMenuDialog.onWindowAttributesChanged(wl);
			mMenuDialog.setCanceledOnTouchOutside(true);
			
			view.findViewById(R.id.layout_download);
			// The add-to-album listener is attached only while the position is still inside the
			// list; otherwise that item has no listener.
			if(position < list.size()){
				View layout_addalbum = view.findViewById(R.id.layout_addalbum);
				layout_addalbum.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mMenuDialog.dismiss();
						mMenuDialog = null;
						clickMenuAddAlbum(position);
					}
				});
			}
			
			View layout_share = view.findViewById(R.id.layout_share);
			layout_share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Dismissed and cleared before acting, as in the share dialog, so the next
					// menu is built for the new position.
					mMenuDialog.dismiss();
					mMenuDialog = null;
					clickMenuShare(position);
				}
			});
					
			View layout_bell = view.findViewById(R.id.layout_bell);
			layout_bell.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mMenuDialog.dismiss();
					mMenuDialog = null;
					clickMenuBell();
				}
			});

		}

		
		mMenuDialog.show();
	}

	protected void clickMenuDownload() {
		
	}

	/**
	 * The bound is checked again at click time because the list is shared by reference and can
	 * change between building the menu and the click.
	 */
	protected void clickMenuAddAlbum(int position) {
		if(position < list.size())
			MusicService.getInstance(mContext).addMy(list.get(position).music_id,list.get(position).music_name);
	}

	/**
	 * For example, position 3 gives a message with what 1 and arg1 3, and about 200 ms later the
	 * handler calls showShareDlg(3).
	 */
	protected void clickMenuShare(int position)
	{
		if (mHandler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = position;
			mHandler.sendMessageDelayed(msg, 200);
		}
	}
	
	protected void clickMenuBell()
	{		
	}
	
	/**
	 * Caches a row's child views so getView skips repeated lookups.
	 */
	class ViewHolder {
		SelectableRoundedImageView img_song;
		TextView text_title;
		TextView text_actor;
		View layout_frame,layout_more;
		View playing_view;
	}
}
