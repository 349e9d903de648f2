/*
 * Binds a list of MUSIC entries to ranked song rows, each showing a thumbnail, a 1-based rank, the
 * title and the actor. The row whose music_id matches the track MusicService reports as current
 * shows its playing marker. Releasing a touch on a row passes the row's vertical window position
 * to the hosting BaseActivity's flyIcon, gives this whole list to MusicService and plays from that
 * row. The "more" view opens a menu dialog with download, add-to-album, share and ringtone items.
 * Share closes the menu and posts a delayed message, and the Handler then opens a second dialog of
 * share targets, each of which starts A08_ShareActivity. The Context is cast to Activity and
 * BaseActivity, so it must be one.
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

public class A03_MusicAdapter extends BaseAdapter
{
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private Context mContext;
	/**
	 * Held by reference, not copied: rows read it on every bind, and it is also the playlist
	 * handed to MusicService.
	 */
	private ArrayList<MUSIC> list;
	private LayoutInflater inflater;
	
	/**
	 * The Handler is built with no Looper argument, so it runs on the looper of the thread that
	 * calls this constructor.
	 */
	public A03_MusicAdapter(Context context, ArrayList<MUSIC> list)
	{
		mContext = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		// arg1 carries the row position to share.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				switch(msg.what)
				{
					case MSG_SHOW_SHARE:
						int position = msg.arg1;
						// Handling one share request drops any others still queued, so several
						// quick taps open the dialog only once.
						mHandler.removeMessages(MSG_SHOW_SHARE);
						showShareDlg(position);
					break;
				}
			}

		};
	}
	
	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A new row is inflated and its child views are cached in a ViewHolder tag; a recycled row
		// reuses that holder.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.a03_paihang_music_cell, null);
			
			holder.img_song = (SelectableRoundedImageView) convertView.findViewById(R.id.img_song);
			holder.text_num = (TextView) convertView.findViewById(R.id.text_num);
			holder.text_title = (TextView) convertView.findViewById(R.id.text_title);
			holder.text_actor =  (TextView) convertView.findViewById(R.id.text_actor);
			holder.layout_frame = convertView.findViewById(R.id.layout_frame);
			holder.playing_view = convertView.findViewById(R.id.playing_view);
			holder.layout_more = convertView.findViewById(R.id.layout_more);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field is set again on each bind because a recycled row still shows the previous
		// song.
		imageLoader.displayImage(list.get(position).music_img.thumb, holder.img_song, ZhenchangApp.options);
		holder.text_title.setText(list.get(position).music_name);
		holder.text_actor.setText(list.get(position).actor_name);
		// The expression evaluates left to right, so position 0 gives 0+1 = 1 and then the string
		// "1".
		holder.text_num.setText(position+1+"");
		
		// With no current track, no row is marked. INVISIBLE hides the marker but keeps its space,
		// so rows keep the same layout.
		PlayModel pmodel = MusicService.getInstance(mContext).getTrackToPlay();
		if (pmodel!= null && list.get(position).music_id.equals(pmodel.music_info.music_id))
		{
			holder.playing_view.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.playing_view.setVisibility(View.INVISIBLE);
		}
			
		// The listener is replaced on each bind so that it captures this row's position rather
		// than the position of the row the view showed before.
		holder.layout_frame.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning true on ACTION_DOWN keeps the rest of the gesture coming to this view;
				// otherwise the ACTION_UP that starts playback would not arrive. The selected
				// state gives the pressed look until the gesture ends.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
					v.setSelected(true);
					return true;
                }
				else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE)
	            {
					v.setSelected(false);
					return false;
				}
				else if ( event.getAction() == MotionEvent.ACTION_UP)
				{
					v.setSelected(false);
					
					int[] location = new int[2];
					// getLocationInWindow fills {x, y}, and only y is passed on.
					v.getLocationInWindow(location);
					((BaseActivity) mContext).flyIcon(location[1]);

					// The playlist is set before play(position), so the index refers to this list.
					MusicService.getInstance(mContext).setPlayList(list);
					MusicService.getInstance(mContext).play(position);
					
					return false;
				}
			
				return false;
			}
		});
		
		holder.layout_more.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				showMenu(position);
			}

		});
		
		return convertView;
	}

	/**
	 * Caches the row's child views so they are looked up only when the row is first inflated.
	 */
	class ViewHolder
	{
		SelectableRoundedImageView img_song;
		TextView text_num;
		TextView text_title;
		TextView text_actor;
		View layout_frame;
		View playing_view;
		View layout_more;
	}
	
	/**
	 * Holds the open menu. Item handlers set it to null after dismissing it, so the next call to
	 * showMenu builds a new one.
	 */
	Dialog mMenuDialog;
	/**
	 * Its handlers keep the build-time position, so a dialog that is no longer showing (closed by
	 * an item, Back or a tap outside) is rebuilt with the new position.
	 */
	private void showMenu(final int position)
	{
		// While the dialog is still showing, nothing is rebuilt and the existing dialog keeps the
		// position it was built with.
		if (mMenuDialog == null || !mMenuDialog.isShowing())
		{
			View view = LayoutInflater.from(mContext).inflate(R.layout.a00_player_menu, null);
			mMenuDialog = new Dialog(mContext, R.style.transparentFrameWindowStyle);
			mMenuDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			Window window = mMenuDialog.getWindow();
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			// Full width, wrap height, x 0 and a y offset of the display height move the menu to
			// the bottom of the screen.
			wl.y = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();
			wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mMenuDialog.onWindowAttributesChanged(wl);
			// A tap outside cancels the dialog, and isShowing then turns false, so the next call
			// rebuilds it.
			mMenuDialog.setCanceledOnTouchOutside(true);
			
			View layout_download = view.findViewById(R.id.layout_download);
            // Download and add-to-album are wired only for a position still inside the list. Share
            // and ringtone are wired for any position.
            if(position < list.size())
            {
            	// Download is offered only when is_down is 1. Otherwise the item is INVISIBLE, so
            	// its space stays.
            	if (1 == list.get(position).is_down)
                 {
                        layout_download.setOnClickListener(new View.OnClickListener()
                        {
                                @Override
                                public void onClick(View arg0) 
                                {
                                        // Dismissing before calling the action, then clearing the
                                        // field, makes the next call build a fresh menu.
                                        mMenuDialog.dismiss();
                                        mMenuDialog = null;
                                        
                                        clickMenuDownload(position);
                                }
                        });	
                        layout_download.setVisibility(View.VISIBLE);
                 }
                 else  
                 {
                 	layout_download.setVisibility(View.INVISIBLE);
                 }	
                 
                 View layout_addalbum = view.findViewById(R.id.layout_addalbum);
                 layout_addalbum.setOnClickListener(new View.OnClickListener()
                 {
                 	@Override
                 	public void onClick(View arg0) 
                 	{
                 		mMenuDialog.dismiss();
                 		mMenuDialog = null;
                 		
                 		clickMenuAddAlbum(position);
                 	}
                 });
            }
            
            View layout_share = view.findViewById(R.id.layout_share);
            layout_share.setOnClickListener(new View.OnClickListener()
            {
                    @Override
                    public void onClick(View arg0) 
                    {
                            mMenuDialog.dismiss();
                            mMenuDialog = null;
                            
                            clickMenuShare(position);
                    }
            });	
            
            View layout_bell = view.findViewById(R.id.layout_bell);
            layout_bell.setOnClickListener(new View.OnClickListener()
            {
                    @Override
                    public void onClick(View arg0)
                    {
                            mMenuDialog.dismiss();
                            mMenuDialog = null;					

                            clickMenuBell();
                    }
            });	
		}

		mMenuDialog.show();
	}
	
	protected void clickMenuBell()
	{
		// Hook for subclasses; does nothing here.
	}

	Dialog mShareDialog;
	Handler mHandler;
	/**
	 * The message code the constructor's Handler switches on.
	 */
	private final static int MSG_SHOW_SHARE = 1;
	
	protected void clickMenuShare(int position)
	{
		// Show the share dialog shortly after the menu has closed.
		if (mHandler!= null)
		{
			Message msg = new Message();
			msg.what = MSG_SHOW_SHARE;
			msg.arg1 = position;
			// The position travels in arg1 and is read back in handleMessage, which calls
			// showShareDlg 200 ms later.
			mHandler.sendMessageDelayed(msg, 200);
		}
	}


	
	/**
	 * The position is checked against the current list size before the song's id and name are
	 * passed to MusicService.addMy.
	 */
	protected void clickMenuAddAlbum(int position)
	{
		if(position < list.size())
        {
			MusicService.getInstance(mContext).addMy(list.get(position).music_id,list.get(position).music_name);
        }
	}

	/**
	 * The same bounds check as add-to-album, then the song's id and name go to
	 * MusicService.download.
	 */
	void clickMenuDownload(int position)
	{
		if(position < list.size())
        {
			MusicService.getInstance(mContext).download(list.get(position).music_id,list.get(position).music_name);
        }
	}
	
	/**
	 * Rebuilt the same way as the menu, so the share uses the current position.
	 */
	private void showShareDlg(final int position)
	{
		if (mShareDialog == null || !mShareDialog.isShowing())
		{
			View view = LayoutInflater.from(mContext).inflate(R.layout.a00_player_share, null);
			mShareDialog = new Dialog(mContext, R.style.transparentFrameWindowStyle);
			mShareDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			Window window = mShareDialog.getWindow();
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();
			wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mShareDialog.onWindowAttributesChanged(wl);
			mShareDialog.setCanceledOnTouchOutside(true);

			View layout_qqs = view.findViewById(R.id.layout_qqs);
			layout_qqs.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						mShareDialog.dismiss();
						mShareDialog = null;

						// Each target passes its own display title and a mode number: 4 here, then
						// 0, 1, 2 and 3 for the next targets. A08_ShareActivity reads both values.
						clickToFriend(position,
									  "QQ空间",
									  4
									  );
					}
				});

			View layout_xinlang = view.findViewById(R.id.layout_xinlang);
			layout_xinlang.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						mShareDialog.dismiss();
						mShareDialog = null;

						clickToFriend(position,
									  "新浪微博",
									  0
									  );
					}
				});

			View layout_weixin = view.findViewById(R.id.layout_weixin);
			layout_weixin.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						mShareDialog.dismiss();
						mShareDialog = null;

						clickToFriend(position,
									  "微信",
									  1
									  );
					}
				});

			View layout_wx = view.findViewById(R.id.layout_wx);
			layout_wx.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						mShareDialog.dismiss();
						mShareDialog = null;

						clickToFriend(position,
									  "微信朋友圈",
									  2
									  );
					}
				});

			View layout_qq = view.findViewById(R.id.layout_qq);
			layout_qq.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						mShareDialog.dismiss();
						mShareDialog = null;

						clickToFriend(position,
									  "QQ好友",
									  3
									  );
					}
				});

			// Cancel only dismisses the dialog and clears the field, so the next share request
			// builds a new dialog.
			View button_cancel = view.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						mShareDialog.dismiss();
						mShareDialog = null;
					}
				});
		}

		mShareDialog.show();
	}

	/**
	 * getItem uses list.get, so a position outside the list throws rather than returning null; the
	 * null check covers only a null entry. The extras carry the song's id, name, actor, thumbnail
	 * URL, sound and a share link that AppUtils builds from music_id.
	 */
	void clickToFriend(int position, String title, int mode)
	{
		MUSIC music = (MUSIC) getItem(position);
		if (music != null)
		{
			Intent it = new Intent(mContext, A08_ShareActivity.class);
			it.putExtra("title", title);
			it.putExtra("mode", mode);

			it.putExtra("shareId", music.music_id);
			it.putExtra("shareTitle", music.music_name);
			it.putExtra("shareContent", music.actor_name);
			it.putExtra("shareImgUrl", music.music_img.thumb);
			it.putExtra("shareLink", AppUtils.getShareMusicUrl(music.music_id));
			
			it.putExtra("shareMusic", music.music_sound);
			
			mContext.startActivity(it);
		}
	}

}
