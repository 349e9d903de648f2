/*
 * Shows a list of MUSIC tracks as rows with a thumbnail, title and artist, and marks the row at
 * seletIndex as playing. Releasing a touch on a row pauses MusicService and, if parentHandler is
 * set, sends it a message with what 1 and the row position in arg1. The more button opens a bottom
 * menu dialog, and clickMenuShare goes through the internal mHandler, which opens a share dialog
 * whose options end in clickShare. Each dialog is rebuilt whenever it is not showing, and every
 * button that closes one also clears its field to null.
 */
package cn.rentefen.zhenchang.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rentefen.BeeFramework.view.ToastView;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.api.data.MUSIC;
import cn.rentefen.zhenchang.player.MusicService;
import cn.rentefen.zhenchang.view.SelectableRoundedImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class A43_RingMusicAdapter extends BaseAdapter {
	public Handler parentHandler;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * The row drawn as playing, where -1 marks none; getView reads it on every bind, so a change
	 * shows once the list is redrawn.
	 */
	public int seletIndex = -1;
	Dialog mMenuDialog;
	Dialog mShareDialog;
	static final int SHARE_XINLANG = 1;
	static final int SHARE_WEIXIN = 2;
	static final int SHARE_WX = 3;
	static final int SHARE_QQ = 4;
	static final int SHARE_QQS = 5;
	static final int SHARE_REN = 6;

	/**
	 * Created in the constructor with the no-argument Handler constructor, so it runs on that
	 * thread's Looper; the adapter must be built on a thread that has one, normally the main
	 * thread.
	 */
	Handler mHandler;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private ArrayList<MUSIC> list = new ArrayList<MUSIC>();

	public A43_RingMusicAdapter(Context context, ArrayList<MUSIC> list) {
		this.mContext = context;
		// Kept by reference, not copied, so the caller's later edits reach the rows after a
		// redraw.
		this.list = list;
		inflater = LayoutInflater.from(context);
		mHandler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:
					// Drops any further pending share messages, so several queued requests open
					// the dialog only once.
					mHandler.removeMessages(1);
					showShareDlg();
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.a43_ring_music_cell, null);
			holder.img_song = (SelectableRoundedImageView) convertView
					.findViewById(R.id.img_song);
			holder.text_title = (TextView) convertView
					.findViewById(R.id.text_title);
			holder.text_actor = (TextView) convertView
					.findViewById(R.id.text_actor);
			holder.layout_frame = convertView.findViewById(R.id.layout_frame);
			holder.playing_view = convertView.findViewById(R.id.playing_view);
			holder.layout_more = convertView.findViewById(R.id.layout_more);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind rewrites each field, because a recycled view still holds the previous row's
		// image and text; music_img must not be null.
		imageLoader.displayImage(list.get(position).music_img.thumb,
				holder.img_song, ZhenchangApp.options);
		holder.text_title.setText(list.get(position).music_name);
		holder.text_actor.setText(list.get(position).actor_name);
		// Both branches are needed, because a recycled view may still carry the selected state of
		// the row it last showed.
		if (seletIndex == position) {
			holder.playing_view.setSelected(true);
		} else {
			holder.playing_view.setSelected(false);
		}

		// Listeners are replaced on every bind so the captured position is the row now shown, not
		// the row the view was first created for.
		holder.layout_frame.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true claims the gesture, so the later UP or CANCEL of the same touch
				// also arrives here; selection gives the pressed look.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setSelected(true);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					v.setSelected(false);
					return false;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setSelected(false);
					MusicService.getInstance(mContext).pause();
					if (parentHandler != null) {
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = position;
						parentHandler.sendMessage(msg);
					}
					return false;
				}

				return false;
			}
		});
		holder.layout_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMenu(position);
			}
		});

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

	private void showShareDlg() {
		// A dialog that is no longer showing (closed by a button, Back or a tap outside) is
		// rebuilt.
		if (null == mShareDialog || !mShareDialog.isShowing()) {
			View v = LayoutInflater.from(mContext).inflate(
					R.layout.a00_player_share, null);
			mShareDialog = new Dialog(mContext,
					R.style.transparentFrameWindowStyle);
			mShareDialog.setContentView(v, new LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			Window window = mShareDialog.getWindow();
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			// The y offset is the display height in pixels; the cast needs mContext to be an
			// Activity, otherwise it throws ClassCastException.
			wl.y = ((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getHeight();
			// 以下这两句是为了保证按钮可以水平满屏
			wl.width = ViewGroup.LayoutParams.FILL_PARENT;
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			// 设置显示位置
			mShareDialog.onWindowAttributesChanged(wl);
			// 设置点击外围解散
			mShareDialog.setCanceledOnTouchOutside(true);

			// Each option dismisses the dialog and nulls the field before acting, so the next
			// showShareDlg builds a new one.
			View layout_qqs = v.findViewById(R.id.layout_qqs);
			layout_qqs.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mShareDialog.dismiss();
					mShareDialog = null;
					clickShare(SHARE_QQS);
				}

			});
			View layout_xinlang = v.findViewById(R.id.layout_xinlang);
			layout_xinlang.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mShareDialog.dismiss();
					mShareDialog = null;
					clickShare(SHARE_XINLANG);
				}

			});
			View layout_weixin = v.findViewById(R.id.layout_weixin);
			layout_weixin.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mShareDialog.dismiss();
					mShareDialog = null;
					clickShare(SHARE_WEIXIN);
				}

			});
			View layout_wx = v.findViewById(R.id.layout_wx);
			layout_wx.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mShareDialog.dismiss();
					mShareDialog = null;
					clickShare(SHARE_WX);
				}

			});
			View layout_qq = v.findViewById(R.id.layout_qq);
			layout_qq.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mShareDialog.dismiss();
					mShareDialog = null;
					clickShare(SHARE_QQ);
				}
			});
			View button_cancel = v.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mShareDialog.dismiss();
					mShareDialog = null;
				}
			});
		}
		// Also reached while the dialog is still showing, in which case the existing instance is
		// shown again unchanged.
		mShareDialog.show();
	}

	/**
	 * Shows a centred toast; the type argument is not read.
	 */
	void clickShare(int type) {
		ToastView toast = new ToastView(mContext, "此功能还没实现！");
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void showMenu(final int position) {
		// Rebuilt as in showShareDlg, as its buttons keep the build-time position.
		if (null == mMenuDialog || !mMenuDialog.isShowing()) {
			View v = LayoutInflater.from(mContext).inflate(
					R.layout.a00_player_menu, null);
			mMenuDialog = new Dialog(mContext,
					R.style.transparentFrameWindowStyle);
			mMenuDialog.setContentView(v, new LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			Window window = mMenuDialog.getWindow();
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = ((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getHeight();
			// 以下这两句是为了保证按钮可以水平满屏
			wl.width = ViewGroup.LayoutParams.FILL_PARENT;
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			// 设置显示位置
			mMenuDialog.onWindowAttributesChanged(wl);
			// 设置点击外围解散
			mMenuDialog.setCanceledOnTouchOutside(true);

			// Download is hidden with INVISIBLE, which keeps its space, while add-to-album and
			// bell use GONE and take no space; share stays visible.
			View button_download = v.findViewById(R.id.layout_download);
			button_download.setVisibility(View.INVISIBLE);
			button_download.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mMenuDialog.dismiss();
					mMenuDialog = null;
					clickMenuDownload(position);
				}

			});
			View button_addalbum = v.findViewById(R.id.layout_addalbum);
			button_addalbum.setVisibility(View.GONE);
			button_addalbum.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mMenuDialog.dismiss();
					mMenuDialog = null;
					clickMenuAddAlbum();
				}

			});
			// Closes the menu and clears the field so the next showMenu rebuilds it.
			View button_share = v.findViewById(R.id.layout_share);
			button_share.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mMenuDialog.dismiss();
					mMenuDialog = null;
				}
			});
			View button_bell = v.findViewById(R.id.layout_bell);
			button_bell.setVisibility(View.GONE);
			button_bell.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mMenuDialog.dismiss();
					mMenuDialog = null;
					clickMenuBell();
				}
			});
		}

		mMenuDialog.show();
	}

	protected void clickMenuBell() {
	}

	/**
	 * Posts message 1 to mHandler after 200 ms; its handler then opens the share dialog on
	 * mHandler's thread.
	 */
	protected void clickMenuShare() {
		if (null != mHandler) {
			mHandler.sendEmptyMessageDelayed(1, 200);
		}
	}

	protected void clickMenuAddAlbum() {
	}

	/**
	 * Guards against a position past the end, for example after the list shrank while the menu was
	 * open, since the button keeps the position captured when the menu was built.
	 */
	void clickMenuDownload(int position) {
		if (position < list.size()) {
			MusicService.getInstance(mContext).download(
					list.get(position).music_id, list.get(position).music_name);
		}
	}
}
