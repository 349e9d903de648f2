/*
 * Lists songs from one of two sources: play_list of MUSIC when it is non-null, otherwise
 * local_list of MUSIC_INFO, with the get_* helpers choosing the list so the rest of the code need
 * not care. getView binds quality and hot badges, a playing marker and a row number from the
 * MusicService singleton, and in edit mode a check control whose state is stored back on the item.
 * The more button either opens a bottom menu dialog (download, add to album, next, previous,
 * share) or goes straight to sharing. Sharing is routed through mHandler, which after a short
 * delay shows a share dialog whose choices start A08_ShareActivity with the song's details.
 */
package cn.rentefen.zhenchang.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentefen.zhenchang.AppUtils;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.activity.A08_ShareActivity;
import cn.rentefen.zhenchang.api.data.MUSIC;
import cn.rentefen.zhenchang.api.data.MUSIC_INFO;
import cn.rentefen.zhenchang.player.MusicService;
import cn.rentefen.zhenchang.protocol.HolderClickListener;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MusicAdapter extends BaseAdapter {
	/**
	 * Passed in as album_id; being at most zero, these make getView hide the row number, while a
	 * positive album id shows it.
	 */
	public static final String LOCAL_ALBUM_ID = "-1";
	public static final String MY_ALBUM_ID = "-2";
	public static final String OTHER_ID = "-9";

	private String album_id = "";

	private LayoutInflater inflater;
	private ArrayList<MUSIC> play_list = null;
	private ArrayList<MUSIC_INFO> local_list = null;
	private Context mContext;
	private MusicService mService = null;
	/**
	 * Public switches read on each getView: mbEdit shows the check controls and makes the status
	 * area toggle them; mbCollection makes the more button share directly instead of opening the
	 * menu.
	 */
	public boolean mbEdit = false;
	public boolean mbCollection = false;
	/**
	 * Told the position after each check toggle in edit mode; may stay null.
	 */
	HolderClickListener mHolderClickListener = null;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public MusicAdapter(Context c, ArrayList<MUSIC> play_list,
			ArrayList<MUSIC_INFO> local_list, String album_id) {
		mContext = c;
		this.play_list = play_list;
		this.local_list = local_list;
		inflater = LayoutInflater.from(mContext);
		this.album_id = album_id;
		mService = MusicService.getInstance(c);

		// A no-argument Handler is bound to the Looper of the thread running the constructor, so
		// the adapter must be built on a thread that has one, normally the UI thread;
		// clickMenuShare posts to it.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				case 1:
					int position = msg.arg1;
					// Drops any other share request still queued, so a burst of taps opens the
					// sheet once, for the position of the first message delivered.
					mHandler.removeMessages(1);
					showShareDlg(position);
					break;
				default:
				}		
				
			}
		};
	}
	
	public void SetOnSetHolderClickListener(HolderClickListener holderClickListener) {
		mHolderClickListener = holderClickListener;
	}

	public int getCount() {
		// play_list wins whenever it is non-null; if both lists are null this throws.
		return (play_list != null) ? play_list.size() : local_list.size();
	}

	public Object getItem(int position) {
		return (play_list != null) ? play_list.get(position) : local_list
				.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private boolean is_play() {
		return (play_list != null);
	}

	/**
	 * True only when every row is checked; the loop stops at the first unchecked row, e.g. [true,
	 * false, true] ends at index 1 with false. An empty list never enters the loop and returns
	 * false.
	 */
	public Boolean isSelectAll() {
		Boolean isSelectAll = false;
		for (int i = 0; i < getCount(); i++) {
			if (is_play()) {
				isSelectAll = play_list.get(i).is_checked;
			} else {
				isSelectAll = local_list.get(i).is_checked;
			}
			if (isSelectAll == false) {
				isSelectAll = false;
				break;
			}
		}
		return isSelectAll;
	}

	/**
	 * Sets every row of the active list to val, so the next getView shows all checks on or all
	 * off.
	 */
	public void initChecked(boolean val) {
		for (int i = 0; i < getCount(); i++) {
			if (is_play()) {
				play_list.get(i).is_checked = val;
			} else {
				local_list.get(i).is_checked = val;
			}
		}
	}

	private boolean is_checked(int position) {
		return (is_play()) ? play_list.get(position).is_checked
				: local_list.get(position).is_checked;
	}

	private void setChecked(int position, boolean val) {
		if (is_play()) {
			play_list.get(position).is_checked = val;
		} else {
			local_list.get(position).is_checked = val;
		}
	}

	private int get_is_down(int position) {
		return (is_play()) ? play_list.get(position).is_down : local_list
				.get(position).is_down;
	}

	private int get_is_hot(int position) {
		return (is_play()) ? play_list.get(position).is_hot : local_list.get(
				position).is_hot;
	}

	private int get_is_quality(int position) {
		return (is_play()) ? play_list.get(position).is_quality : local_list
				.get(position).is_quality;
	}

	private String get_music_id(int position) {
		return (is_play()) ? play_list.get(position).music_id : local_list.get(
				position).music_id;
	}

	private String get_music_name(int position) {
		return (is_play()) ? play_list.get(position).music_name : local_list
				.get(position).music_name;
	}

	private String get_actor_name(int position) {
		return (is_play()) ? play_list.get(position).actor_name : local_list
				.get(position).actor_name;
	}

	class ViewHolder {
		RadioButton radio_selected;
		View layout_status;
		TextView music_no;
		View playing_view;
		ImageView img_hq;
		ImageView img_sq;
		ImageView img_hot;
		TextView text_title;
		TextView text_actor;
		View layout_frame;
		View layout_more;
	}

	/**
	 * Recycled rows keep their holder in the tag; visibility and listeners are reset on every call
	 * because a reused view still carries the previous row's state and listeners that captured the
	 * old position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_music_cell, null);
			holder.radio_selected = (RadioButton) convertView
					.findViewById(R.id.radio_selected);
			holder.playing_view = convertView.findViewById(R.id.playing_view);
			holder.img_hq = (ImageView) convertView.findViewById(R.id.img_hq);
			holder.img_sq = (ImageView) convertView.findViewById(R.id.img_sq);
			holder.img_hot = (ImageView) convertView.findViewById(R.id.img_hot);
			holder.text_title = (TextView) convertView
					.findViewById(R.id.text_title);
			holder.text_actor = (TextView) convertView
					.findViewById(R.id.text_actor);
			holder.layout_status = convertView.findViewById(R.id.layout_status);
			holder.layout_frame = convertView.findViewById(R.id.layout_frame);
			holder.music_no = (TextView) convertView.findViewById(R.id.music_no);
			holder.layout_more = convertView.findViewById(R.id.layout_more);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (get_is_hot(position) == 1) {
			holder.img_hot.setVisibility(View.VISIBLE);
		} else {
			holder.img_hot.setVisibility(View.GONE);
		}

		// Exactly one of the two quality badges is shown: is_quality 1 shows img_hq, any other
		// value img_sq.
		if (get_is_quality(position) == 1) {
			holder.img_hq.setVisibility(View.VISIBLE);
			holder.img_sq.setVisibility(View.GONE);
		} else {
			holder.img_hq.setVisibility(View.GONE);
			holder.img_sq.setVisibility(View.VISIBLE);
		}

		// When no service instance is returned, only the badges above are bound, and the title,
		// artist and play marker keep whatever the recycled view last showed.
		if (MusicService.getInstance(mContext) != null) {
			if (mService.currentMusic(album_id, get_music_id(position))) {
				holder.playing_view.setVisibility(View.VISIBLE);
			} else {
				holder.playing_view.setVisibility(View.INVISIBLE);
			}
			// album_id must parse as an integer or this throws NumberFormatException; e.g. "12"
			// numbers the rows 1, 2, 3, while LOCAL_ALBUM_ID "-1" hides the number.
			if (Integer.valueOf(album_id) > 0) {
				holder.music_no.setVisibility(View.VISIBLE);
				holder.music_no.setText(String.valueOf(position + 1));
			} else {
				holder.music_no.setVisibility(View.GONE);
			}

			if (mbEdit) {
				holder.radio_selected.setVisibility(View.VISIBLE);
				holder.radio_selected.setChecked(is_checked(position));
				holder.music_no.setVisibility(View.GONE);
				// Toggles the visible check and writes the new value into the item, since the row
				// view may later be reused for another position and only the item keeps the state.
				holder.layout_status.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean bChecked = false;
						if (holder.radio_selected.isChecked()) {
							holder.radio_selected.setChecked(false);
						} else {
							holder.radio_selected.setChecked(true);
							bChecked = true;
						}
						setChecked(position, bChecked);
						
						if(mHolderClickListener != null) {
							mHolderClickListener.onHolderClick(position);
						}
					}
				});
				
			} else {
				// Outside edit mode the row number is made visible again, regardless of the album
				// check above.
				holder.radio_selected.setVisibility(View.GONE);
				holder.music_no.setVisibility(View.VISIBLE);
				holder.layout_status.setOnClickListener(null);
			}

			holder.layout_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The full menu applies only to the play_list source outside collection mode;
					// local rows and collection mode share directly.
					if (is_play() && !mbCollection)
						showMenu(position);
					else
						clickMenuShare(position);
				}
			});

			holder.text_title.setText(get_music_name(position));

			String actor_name = get_actor_name(position);
			// A missing artist, either null or the literal text "null", shows as an empty line.
			if (actor_name == null || "null".equals(actor_name)) {
				holder.text_actor.setText("");
			} else {
				holder.text_actor.setText(actor_name);
			}
		}

		return convertView;
	}

	Handler mHandler;

	/**
	 * Each dialog is kept so a second tap while it is showing reuses it instead of stacking
	 * another.
	 */
	Dialog mMenuDialog;
	Dialog mShareDialog;

	/**
	 * Its listeners keep the position from the build, so a dialog that is no longer showing
	 * (closed by a button, Back or a tap outside) is rebuilt for the new row.
	 */
	private void showShareDlg(final int position) {
		if (mShareDialog == null || !mShareDialog.isShowing()) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.a00_player_share, null);

			mShareDialog = new Dialog(mContext,
					R.style.transparentFrameWindowStyle);
			mShareDialog.setContentView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// The window is stretched to full width and moved down by the full display height with
			// a slide animation; the cast requires mContext to be an Activity.
			Window window = mShareDialog.getWindow();
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = ((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getHeight();
			wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			mShareDialog.onWindowAttributesChanged(wl);
			mShareDialog.setCanceledOnTouchOutside(true);

			// Each choice dismisses and clears the field before sharing, so the next request
			// builds a dialog bound to its own position; the title text and mode number are handed
			// unchanged to clickToFriend.
			View layout_qqs = view.findViewById(R.id.layout_qqs);
			layout_qqs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mShareDialog.dismiss();
					mShareDialog = null;

					clickToFriend(position, "QQ空间", 4);
				}
			});

			View layout_xinlang = view.findViewById(R.id.layout_xinlang);
			layout_xinlang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mShareDialog.dismiss();
					mShareDialog = null;
					clickToFriend(position, "新浪微博", 0);

				}
			});

			View layout_weixin = view.findViewById(R.id.layout_weixin);
			layout_weixin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mShareDialog.dismiss();
					mShareDialog = null;

					clickToFriend(position, "微信", 1);
				}
			});

			View layout_wx = view.findViewById(R.id.layout_wx);
			layout_wx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mShareDialog.dismiss();
					mShareDialog = null;
					clickToFriend(position, "微信朋友圈", 2);
				}
			});

			View layout_qq = view.findViewById(R.id.layout_qq);
			layout_qq.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mShareDialog.dismiss();
					mShareDialog = null;
					clickToFriend(position, "QQ好友", 3);
				}
			});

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
	 * Reads the item by source type and starts A08_ShareActivity with the channel title and mode
	 * plus the song's id, name, artist, thumbnail, a share link built from the id, and sound; a
	 * null item starts nothing.
	 */
	void clickToFriend(int position, String title, int mode) {

		if (is_play()) {
			MUSIC info = (MUSIC) getItem(position);
			if (info != null) {
				Intent it = new Intent(mContext, A08_ShareActivity.class);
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
		} else {
			MUSIC_INFO info = (MUSIC_INFO) getItem(position);
			if (info != null) {
				Intent it = new Intent(mContext, A08_ShareActivity.class);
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

	}

	/**
	 * Rebuilt like the share dialog, as its handlers keep the build-time position. Next and
	 * previous leave the menu open.
	 */
	private void showMenu(final int position) {
		if (mMenuDialog == null || !mMenuDialog.isShowing()) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.a00_player_menu, null);

			mMenuDialog = new Dialog(mContext,
					R.style.transparentFrameWindowStyle);
			mMenuDialog.setContentView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			Window window = mMenuDialog.getWindow();
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = ((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getHeight();
			wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			mMenuDialog.onWindowAttributesChanged(wl);
			mMenuDialog.setCanceledOnTouchOutside(true);

			View layout_download = view.findViewById(R.id.layout_download);
			// Download and add-to-album handlers are attached only when the position is still
			// inside the list; otherwise those views keep the layout's state with no handler.
			if (position < getCount()) {
				layout_download.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// When is_down is 0 the menu stays open and only a toast appears; any
						// other value dismisses the menu before downloading.
						if (get_is_down(position) == 0) {
							Toast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.download_no_allow_toast),
									Toast.LENGTH_SHORT).show();
						} else {
							mMenuDialog.dismiss();
							mMenuDialog = null;
							clickMenuDownload(position);
						}
					}
				});
				layout_download.setVisibility(View.VISIBLE);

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

			view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					playNextMusic(position);
				}
			});

			view.findViewById(R.id.prev).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					playPrevMusic(position);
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

		}
		mMenuDialog.show();
	}

	/**
	 * Neither uses position: both call the shared service's prev, with false here and true in
	 * playPrevMusic, acting on whatever the service holds.
	 */
	private void playNextMusic(int position) {
		MusicService.getInstance(mContext).prev(false);
	}

	private void playPrevMusic(int position) {
		MusicService.getInstance(mContext).prev(true);
	}

	/**
	 * Queues message 1 with the position in arg1; the handler shows the share dialog 200 ms later
	 * on its own thread.
	 */
	protected void clickMenuShare(int position) {
		if (mHandler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = position;
			mHandler.sendMessageDelayed(msg, 200);
		}
	}

	/**
	 * The bounds check covers a list that shrank after the menu was built; the id and name are
	 * read from the active source at tap time.
	 */
	protected void clickMenuAddAlbum(int position) {
		if (position < getCount()) {
			MusicService.getInstance(mContext).addMy(
					get_music_id(position), get_music_name(position));
		}
	}

	/**
	 * Same bounds check as adding to an album, then hands the id and name to the service's
	 * download.
	 */
	void clickMenuDownload(int position) {
		if (position < getCount()) {
			MusicService.getInstance(mContext).download(
					get_music_id(position), get_music_name(position));
		}
	}
}
