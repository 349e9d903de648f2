/*
 * Lists a music collection as rows showing cover, title and performer, and marks the row whose
 * track the music service reports as current. Lifting a finger on a row gives the whole list to
 * the service and plays that index. The row's more button opens a bottom menu to download the
 * track, call the service's delMy and drop the row, or share it. Sharing posts a delayed handler
 * message that opens a second bottom dialog, whose targets each start the share activity with the
 * track's details.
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

public class A32_MyAlbumAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<MUSIC> list;
	Dialog mMenuDialog;
	Dialog mShareDialog;
	private LayoutInflater inflater;
	/**
	 * Reacts only to what == 1, whose arg1 carries the row position to open the share dialog for;
	 * other codes are ignored.
	 */
	Handler mHandler;
	public A32_MyAlbumAdapter(Context context, ArrayList<MUSIC> data) {
		mContext = context;
		this.list = data;
		inflater = LayoutInflater.from(context);
		// The no-argument Handler binds to the constructing thread's Looper, so the adapter must
		// be built on a thread that has one, such as the UI thread.
		mHandler=new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					int position = msg.arg1;
					// Drops any other queued share requests, so several quick share taps open one
					// dialog for the first position handled.
					mHandler.removeMessages(1);
					showShareDlg(position);
					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	public int getCount() {
		// The list must be non-null; an empty list shows no rows.
		return this.list.size();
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

		ViewHolder holder;

		// New rows cache their child views in a ViewHolder kept as the view's tag; recycled rows
		// reuse it instead of looking the views up again.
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
		// A missing performer or the literal string "null" shows as empty text; the else branch
		// matters because a recycled row would otherwise keep the previous row's performer.
		if(list.get(position).actor_name!=null&&!"null".equals(list.get(position).actor_name))holder.text_actor.setText(list.get(position).actor_name);
		else holder.text_actor.setText("");
		// Listeners are set again on every bind because they capture this call's position, and a
		// recycled row may now show another track.
		holder.layout_frame.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// Claiming the DOWN event lets the following UP or CANCEL reach this listener,
				// which clears the selected state.
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					v.setSelected(true);
					return true;
				} else if (e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction() == MotionEvent.ACTION_OUTSIDE) {
					v.setSelected(false);
				} else if (e.getAction() == MotionEvent.ACTION_UP) {
					v.setSelected(false);

					// The row's vertical window coordinate goes to flyIcon, so mContext must be a
					// BaseActivity or the cast fails.
					int[] location = new int[2];
					v.getLocationInWindow(location);
					((BaseActivity) mContext).flyIcon(location[1]);
					
					// The list is installed before play, so the index refers to this adapter's
					// list and not a previous playlist.
					MusicService.getInstance(mContext).setPlayList(list);
					MusicService.getInstance(mContext).play(position);
				}
				return false;
			}

		});
		holder.layout_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMenu(position);

			}

		});
		
		// Recomputed on every bind so a recycled row does not keep a stale indicator; INVISIBLE
		// keeps the indicator's space, and each music_id in the list must be non-null.
		PlayModel playModel = MusicService.getInstance(mContext).getTrackToPlay();
        if(playModel != null && list.get(position).music_id.equals(playModel.music_info.music_id)) {
        	holder.playing_view.setVisibility(View.VISIBLE);
        } else {
            holder.playing_view.setVisibility(View.INVISIBLE);
        }
		return convertView;
	}
	/**
	 * A field initializer, so it is set before the constructor body runs and before any getView
	 * call.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private void showMenu(final int position) {

		// Its listeners capture this position, so a dialog no longer showing (closed by a button,
		// Back or a tap outside) is rebuilt for the row that was tapped.
		if(mMenuDialog == null || !mMenuDialog.isShowing()){
			
			View view = LayoutInflater.from(mContext).inflate(R.layout.a00_player_menu, null);
			
			mMenuDialog = new Dialog(mContext, R.style.transparentFrameWindowStyle);
			mMenuDialog.setContentView(view,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			Window window = mMenuDialog.getWindow();
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			
			wl.x = 0;
			// The vertical offset is the full display height, read through the activity, so
			// mContext must also be an Activity.
			wl.y = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();

			wl.width = ViewGroup.LayoutParams.FILL_PARENT;
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			// 设置窗口的属性
			mMenuDialog.onWindowAttributesChanged(wl);
			mMenuDialog.setCanceledOnTouchOutside(true);
			
			View layout_download = view.findViewById(R.id.layout_download);
			layout_download.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Dismissing and clearing the field before acting makes the next showMenu
					// build a fresh dialog for the newly tapped row.
					mMenuDialog.dismiss();
					mMenuDialog = null;
					clickMenuDownload(position);
				}
			});

			View layout_addalbum = view.findViewById(R.id.layout_addalbum);
			layout_addalbum.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mMenuDialog.dismiss();
					mMenuDialog = null;
					clickMenuAddAlbum(position);
				}
			});

			View layout_share = view.findViewById(R.id.layout_share);
			layout_share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mMenuDialog.dismiss();
					mMenuDialog = null;
					clickMenuShare(position);
				}
			});

			// This entry only closes the menu.
			View layout_bell = view.findViewById(R.id.layout_bell);
			layout_bell.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mMenuDialog.dismiss();
					mMenuDialog = null;
				}
			});
		}
		// If the earlier dialog is still showing, it is shown again with the listeners bound to
		// its original row.
		mMenuDialog.show();
	}

	/**
	 * The size check skips a position that no longer exists; the service is called before removal
	 * because removing first shifts later rows down, e.g. in a 3-item list removing index 1 makes
	 * the old index 2 become 1.
	 */
	protected void clickMenuAddAlbum(int position){
		if(position < list.size()){
			MusicService.getInstance(mContext).delMy(list.get(position).music_id, list.get(position).music_name);
			list.remove(position);
			notifyDataSetChanged();
		}
	}
	void clickMenuDownload(int position){
		if(position < list.size()){
			MusicService.getInstance(mContext).download(list.get(position).music_id,
					list.get(position).music_name);
		}
	}
	/**
	 * Share opens after a 200 ms delay through the what 1 message instead of directly from the
	 * menu click.
	 */
	protected void clickMenuShare(int position){
		if(mHandler!=null){
			Message msg=new Message();
			msg.what=1;
			msg.arg1=position;
			mHandler.sendMessageDelayed(msg, 200);
		}
	}

	private void showShareDlg(final int position) {

		// Its listeners are bound to this position, so a dialog no longer showing (closed by a
		// button, Back or a tap outside) is rebuilt for the next share request's own row.
		if(mShareDialog == null || !mShareDialog.isShowing()){
			
			View view = LayoutInflater.from(mContext).inflate(R.layout.a00_player_share, null);
			
			mShareDialog = new Dialog(mContext, R.style.transparentFrameWindowStyle);
			mShareDialog.setContentView(view,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			Window window = mShareDialog.getWindow();
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			
			wl.x = 0;
			wl.y = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();

			wl.width = ViewGroup.LayoutParams.FILL_PARENT;
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			// 设置窗口的属性
			mShareDialog.onWindowAttributesChanged(wl);
			mShareDialog.setCanceledOnTouchOutside(true);
			
			// Each target passes a display title and its own mode number, 0 to 4, unchanged to the
			// share activity.
			View layout_qqs = view.findViewById(R.id.layout_qqs);
			layout_qqs.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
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

			// Cancel only closes the dialog.
			View button_cancel = view.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					mShareDialog.dismiss();
					mShareDialog = null;
				}
			});
		}
		mShareDialog.show();
	}
	
	/**
	 * Packs the row's id, name, performer, cover thumbnail, music sound, and a link built from the
	 * id into extras for the share activity.
	 */
	void clickToFriend(int position, String title,int mode){
			MUSIC info = (MUSIC) getItem(position);
			if(info!=null){
				Intent it=new Intent(mContext, A08_ShareActivity.class);
				it.putExtra("title", title);
				it.putExtra("mode", mode);
				it.putExtra("shareId", info.music_id);
				it.putExtra("shareTitle", info.music_name);
				it.putExtra("shareContent", info.actor_name);
				it.putExtra("shareImgUrl", info.music_img.thumb);
				it.putExtra("shareLink", AppUtils.getShareMusicUrl(info.music_id));
				it.putExtra("shareMusic", info.music_sound);
				
				mContext.startActivity(it);
			}
		
	}

	/**
	 * Holds the looked-up child views of one row so rebinding avoids repeated findViewById calls.
	 */
	class ViewHolder {
		SelectableRoundedImageView img_song;
		TextView text_title;
		TextView text_actor;
		View layout_frame;
		View layout_more;
        View playing_view;
	}
}
