/*
 * Backs a recommendation list with one flat adapter over three song lists from a_MainPage: the
 * main songs, a header row, the opt5 songs, a second header row, then the doule songs. getItem and
 * getView turn a flat position back into a list and an index by subtracting the earlier lists and
 * headers. Tapping a song hands its whole list to the MusicService singleton and plays that index,
 * while a header's more button plays its list from the start. A song's more button opens a menu
 * dialog; its share entry posts a delayed message to mHandler, which then opens the share dialog.
 */
package cn.rentefen.zhenchang.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import cn.rentefen.zhenchang.api.data.a_MainPage;
import cn.rentefen.zhenchang.player.MusicService;
import cn.rentefen.zhenchang.player.PlayModel;
import cn.rentefen.zhenchang.view.SelectableRoundedImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class A02_MusicAdapter extends BaseAdapter {
	
	/**
	 * Built on the thread that creates the adapter; message 1 carries a flat position in arg1 and
	 * opens the share dialog for it.
	 */
	Handler mHandler;
	private Context mContext;
    private LayoutInflater inflater;
    private a_MainPage data;
    /**
     * Non-null only while a share dialog exists; the dismiss listener and every button handler set
     * it back to null.
     */
    Dialog mShareDialog;     //分享弹出框
    Dialog mMenuDialog;      //菜单弹出框
    protected ImageLoader imageLoader = ImageLoader.getInstance();  // 加载图片类
    
    public A02_MusicAdapter(Context context, a_MainPage data){
    	 mContext = context;
    	 this.data = data;
    	 inflater = LayoutInflater.from(context);
    	 mHandler = new Handler(){
     		@Override
     		public void handleMessage(Message msg) {
     			switch (msg.what) 
     			{
     			case  1:
     			{
     				int position = msg.arg1;
     				// Drops any other queued share request, so only one share dialog opens per
     				// burst of messages.
     				mHandler.removeMessages(1);
     				showShareDlg(position);
     			}
     			break;
 				default:
 					break;
     			}
     		}
     		
     	};
    }
    
	@Override
	public int getCount() {
		// The +2 counts the two header rows; e.g. 3 main, 5 opt5 and 3 doule songs give 13 rows.
		return data.music_list.size() + data.opt5_list.size() + data.doule_list.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		// With 3, 5 and 3 songs: positions 0-2 are main songs, 3 is the opt5 header, 4-8 are opt5
		// songs, 9 is the doule header and 10-12 are doule songs.
		if(position < data.music_list.size())
		{
			obj = data.music_list.get(position); 
		}
		else if(position == data.music_list.size())
		{
			// 显示5首试听列表
		}
		else if(position < data.music_list.size() + 1 + data.opt5_list.size())
		{
			// Subtracts the main songs and the first header, so position 4 in the example maps to
			// opt5 index 0.
			obj = data.opt5_list.get(position-data.music_list.size()-1); 
		}
		else if(position == data.music_list.size() + 1 + data.opt5_list.size())
		{
			// 显示3首试听列表
		}
		else if(position < getCount())
		{
			// Subtracts both lists before it and both headers: position 10 gives 10-3-1-5-1 = 0.
			obj = data.doule_list.get(position-data.music_list.size()-1-data.opt5_list.size()-1); 
		}
		// Header positions and positions past the end come back as null.
		return obj;
	}

	@Override
	public long getItemId(int position) {
		 return position;
	}
	
	class ViewHolder{
		/**
		 * Records which layout the row was inflated with, so a recycled view is only reused for a
		 * row of the same kind.
		 */
		int nMenu = 0;  // 0:普通  1:试听5首  2:试听3首
		View layout_frame;
		SelectableRoundedImageView img_song;    //专辑封面
		TextView text_title;    //标题
		TextView text_actor;    //主唱 
		View playing_view; 
		View layout_more;  
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		if(convertView != null)
			holder = (ViewHolder) convertView.getTag();
		int nMenu = 0;
		// The row kind depends only on the position matching one of the two header slots; every
		// other position is a song row.
		if(position == data.music_list.size())
			nMenu = 1;
		if(position == data.music_list.size() + 1 + data.opt5_list.size())
			nMenu = 2;

        // A recycled view of a different kind is discarded and a fresh layout inflated, because
        // each kind holds different child views.
        if (convertView == null || (holder != null && holder.nMenu != nMenu)) 
        {
        	holder = new ViewHolder();
        	if(nMenu == 1){
        		convertView = inflater.inflate(R.layout.a02_tuijian_opt5_cell, null);
        		holder.layout_more = convertView.findViewById(R.id.layout_more);          	
        	}else if(nMenu == 2){
        		convertView = inflater.inflate(R.layout.a02_tuijian_doule_cell, null);
        		holder.layout_more = convertView.findViewById(R.id.layout_more);     
        	}else{
        		convertView = inflater.inflate(R.layout.a02_tuijian_music_cell, null);
            	holder.img_song = (SelectableRoundedImageView) convertView.findViewById(R.id.img_song);
                holder.text_title = (TextView) convertView.findViewById(R.id.text_title);
                holder.text_actor = (TextView) convertView.findViewById(R.id.text_actor);   
                holder.layout_frame = convertView.findViewById(R.id.layout_frame);
                holder.playing_view = convertView.findViewById(R.id.playing_view);
                holder.layout_more = convertView.findViewById(R.id.layout_more);            	
        	}
        	holder.nMenu = nMenu;
            convertView.setTag(holder);
        } 
        else 
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Null for header rows, which skips the song binding below.
        MUSIC music = (MUSIC) getItem(position); 
        if(holder.nMenu == 0 && music != null){
        	imageLoader.displayImage(music.music_img.thumb, holder.img_song, ZhenchangApp.options);
            holder.text_title.setText(music.music_name); 
            holder.text_actor.setText(music.actor_name);  
            PlayModel track = MusicService.getInstance(mContext).getTrackToPlay();  // 获取当前播放对象
            // Marks the row as playing when its music_id matches the track MusicService currently
            // holds.
            if(track != null && music.music_id.equals(track.music_info.music_id))
            	holder.playing_view.setVisibility(View.VISIBLE);
            else
            	holder.playing_view.setVisibility(View.INVISIBLE);
            // A new listener is set on each bind, so it always captures the current position
            // rather than the one the recycled view first showed.
            holder.layout_frame.setOnTouchListener(new  View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						v.setSelected(true);
						// Consuming ACTION_DOWN is what makes the view receive the later UP or
						// CANCEL events of the same gesture.
						return true;
					}
					if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE )
					{
						v.setSelected(false);
					}
					else if(event.getAction() == MotionEvent.ACTION_UP)
					{
                		v.setSelected(false);
                		int [] location = new int[2];
                		// The row's vertical position in the window is handed to the activity's
                		// flyIcon; the context must be a BaseActivity or the cast fails.
                		v.getLocationInWindow(location);
    	        		((BaseActivity)mContext).flyIcon(location[1]);
    	        		// Uses the same position ranges as getItem, so the list passed to
    	        		// MusicService and the index played always match the row tapped.
    	        		if(position < data.music_list.size()){
        	     			MusicService.getInstance(mContext).setPlayList(data.music_list);
        	     			MusicService.getInstance(mContext).play(position);
    	        		}
    	        		else if(position < data.music_list.size() + 1 + data.opt5_list.size())
    	        		{
    	        			MusicService.getInstance(mContext).setPlayList(data.opt5_list);
    	        			MusicService.getInstance(mContext).play(position-data.music_list.size()-1);
    	        		}
    	        		else if(position < getCount())
    	        		{
    	        			MusicService.getInstance(mContext).setPlayList(data.doule_list);
    	        			MusicService.getInstance(mContext).play(position-data.music_list.size()-1-data.opt5_list.size()-1);
    	        		}
					}
					
					// Every event except ACTION_DOWN reports itself as not consumed.
					return false;
				}
        	});
        	holder.layout_more.setOnClickListener(new View.OnClickListener() {	
    			@Override
    			public void onClick(View v) {
				 	showMenu(position);
    			}
    		});
        }
        else if(holder.nMenu == 1){
        	// The opt5 header's more button replaces the play list with all opt5 songs and starts
        	// at the first one.
        	holder.layout_more.setOnClickListener(new View.OnClickListener() {	
    			@Override
    			public void onClick(View v) {
    				int [] location = new int[2];
            		v.getLocationInWindow(location);
	        		((BaseActivity)mContext).flyIcon(location[1]);
	     			MusicService.getInstance(mContext).setPlayList(data.opt5_list);
	     			MusicService.getInstance(mContext).play(0);
    			}
    		});
        }
        else if(holder.nMenu == 2){
        	// Same as the opt5 header, but for the doule list.
        	holder.layout_more.setOnClickListener(new View.OnClickListener() {	
    			@Override
    			public void onClick(View v) {
    				int [] location = new int[2];
            		v.getLocationInWindow(location);
	        		((BaseActivity)mContext).flyIcon(location[1]);
	     			MusicService.getInstance(mContext).setPlayList(data.doule_list);
	     			MusicService.getInstance(mContext).play(0);
    			}
    		});
        }

		return convertView;
	}

	/**
	 * Builds the dialog only when none exists; since every close clears the field, each call
	 * normally builds a dialog bound to the new position.
	 */
	private void showShareDlg(final int position) {
  		if (mShareDialog == null) {
  			LayoutInflater inflater = LayoutInflater.from(mContext);
  			View view = inflater.inflate(R.layout.a00_player_share, null);
  			mShareDialog = new Dialog(mContext, R.style.transparentFrameWindowStyle);
  			mShareDialog.setContentView(view, new ViewGroup.LayoutParams(
  					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  			Window window = mShareDialog.getWindow();
  			window.setWindowAnimations(R.style.main_menu_animstyle);
  			WindowManager.LayoutParams wl = window.getAttributes();
  			wl.x = 0;
  			// x 0 with y set to the full display height pushes the full-width dialog toward the
  			// bottom edge.
  			wl.y = ((Activity) mContext).getWindowManager()
  					.getDefaultDisplay().getHeight();
  			wl.width = ViewGroup.LayoutParams.FILL_PARENT;
  			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
  			mShareDialog.onWindowAttributesChanged(wl);
  			mShareDialog.setCanceledOnTouchOutside(true);
  			// 关闭后丢弃弹出框，下次按新的歌曲重新创建
  			final Dialog shareDialog = mShareDialog;
  			// Clears the field only if it still holds this dialog, so a late dismiss cannot drop a
  			// newer dialog.
  			mShareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
  				public void onDismiss(DialogInterface dialog) {
  					if (mShareDialog == shareDialog)
  						mShareDialog = null;
  				}
  			});
  			
  			View layout_qqs = view.findViewById(R.id.layout_qqs);
  			layout_qqs.setOnClickListener(new View.OnClickListener() {	// qq空间
  				public void onClick(View v) {
  					mShareDialog.dismiss();
  					mShareDialog = null;
  					// Each share target passes its own label and mode number; clickToFriend
  					// forwards both unchanged.
  					clickToFriend(position, "QQ空间", 4);
  				}
  			});
  			
  			View layout_renren = view.findViewById(R.id.layout_renren);
  			layout_renren.setOnClickListener(new View.OnClickListener() {    //人人
  				public void onClick(View v) {
  					mShareDialog.dismiss();
  					mShareDialog = null;
  					clickToFriend(position, "人人", 5);
  				}
  			});
  			View layout_xinlang = view.findViewById(R.id.layout_xinlang);
  			layout_xinlang.setOnClickListener(new View.OnClickListener() {   //新浪微博
  				public void onClick(View v) {
  					mShareDialog.dismiss();
  					mShareDialog = null;
  					clickToFriend(position, "新浪微博",0);
  				}
  			});
  			
  			View layout_weixin = view.findViewById(R.id.layout_weixin);
  			layout_weixin.setOnClickListener(new View.OnClickListener() {   //微信
  				public void onClick(View v) {
  					mShareDialog.dismiss();
  					mShareDialog = null;
  					clickToFriend(position, "微信",1);
  				}
  			});
  			
  			View layout_wx = view.findViewById(R.id.layout_wx);
  			layout_wx.setOnClickListener(new View.OnClickListener() {  	//微信朋友圈
  				public void onClick(View v) {
  					mShareDialog.dismiss();
  					mShareDialog = null;
  					clickToFriend(position, "微信朋友圈",2);
  				}
  			});
  			
  			View layout_qq = view.findViewById(R.id.layout_qq);
  			layout_qq.setOnClickListener(new View.OnClickListener() {    //qq好友
  				public void onClick(View v) {
  					mShareDialog.dismiss();
  					mShareDialog = null;
  					clickToFriend(position, "QQ好友",3);
  				}
  			});
  	        
  			
  			View button_cancel = view.findViewById(R.id.button_cancel);
  			button_cancel.setOnClickListener(new View.OnClickListener() {   //取消
  				public void onClick(View v) {
  					mShareDialog.dismiss();
  					mShareDialog = null;
  				}
  			});
  			
  		}
 		// Shows either the dialog just built or one still open for an earlier position.
 		mShareDialog.show();
	}
	

	void clickToFriend(int position, String title, int mode){
		// A header position yields null and no share screen is started.
		MUSIC info = (MUSIC) getItem(position);
		if(info != null){
			Intent  it = new Intent(mContext, A08_ShareActivity.class);
			it.putExtra("title", title);
			it.putExtra("mode", mode);
			it.putExtra("shareTitle", info.music_name);
			it.putExtra("shareContent", info.actor_name);
			it.putExtra("shareImgUrl", info.music_img.thumb);
			// The link is built from the song id, while the image, title, text and sound come
			// straight from the MUSIC fields.
			it.putExtra("shareLink", AppUtils.getShareMusicUrl(info.music_id));
			it.putExtra("shareMusic", info.music_sound);
			mContext.startActivity(it);	
		}
	}
	
	/**
	 * Builds the per-song menu the same way as the share dialog, with every entry bound to the
	 * position it was opened for.
	 */
	private void showMenu(final int position) {
  		if (mMenuDialog == null) {
  			LayoutInflater inflater = LayoutInflater.from(mContext);
  			View view = inflater.inflate(R.layout.a00_player_menu, null);
  			mMenuDialog = new Dialog(mContext, R.style.transparentFrameWindowStyle);
  			mMenuDialog.setContentView(view, new ViewGroup.LayoutParams(
  					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  			Window window = mMenuDialog.getWindow();
  			window.setWindowAnimations(R.style.main_menu_animstyle);
  			WindowManager.LayoutParams wl = window.getAttributes();
  			wl.x = 0;
  			wl.y = ((Activity) mContext).getWindowManager()
  					.getDefaultDisplay().getHeight();
  			wl.width = ViewGroup.LayoutParams.FILL_PARENT;
  			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
  			mMenuDialog.onWindowAttributesChanged(wl);
  			mMenuDialog.setCanceledOnTouchOutside(true);
  			// 关闭后丢弃弹出框，下次按新的歌曲重新创建
  			final Dialog menuDialog = mMenuDialog;
  			mMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
  				public void onDismiss(DialogInterface dialog) {
  					if (mMenuDialog == menuDialog)
  						mMenuDialog = null;
  				}
  			});
  			
  			View layout_download = view.findViewById(R.id.layout_download);
  			MUSIC music = (MUSIC) getItem(position);
  			if(music != null){
  				// The download entry is shown and wired only when is_down equals 1; otherwise it
  				// is removed from the layout.
  				if(music.is_down == 1){
  					layout_download.setOnClickListener(new View.OnClickListener() {	
  						public void onClick(View v) {
  							mMenuDialog.dismiss();
  							mMenuDialog = null;
  							clickMenuDownload(position);
  						}
  					});
  					layout_download.setVisibility(View.VISIBLE);
  				}
  				else{
  					layout_download.setVisibility(View.GONE);
  				}
  				// Add-to-album is wired only when the position maps to a song.
  				View layout_addalbum = view.findViewById(R.id.layout_addalbum);
  		  		layout_addalbum.setOnClickListener(new View.OnClickListener() {	
  					public void onClick(View v) {
  						mMenuDialog.dismiss();
  						mMenuDialog = null;
  						clickMenuAddAlbum(position);
  					}
  				});
  			}
  			
  			View layout_share = view.findViewById(R.id.layout_share);
  			layout_share.setOnClickListener(new View.OnClickListener() {
  				public void onClick(View v) {
  					mMenuDialog.dismiss();
  					mMenuDialog = null;
  					clickMenuShare(position);
  				}
  			});
  			
  			View layout_bell = view.findViewById(R.id.layout_bell);
  			layout_bell.setOnClickListener(new View.OnClickListener() {   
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

	protected void clickMenuShare(int position) {
		if(mHandler != null){
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = position;
			// The share dialog opens 200 ms later through mHandler, after the menu dialog has
			// already been dismissed by the click.
			mHandler.sendMessageDelayed(msg, 200);
		}	
	}

	protected void clickMenuAddAlbum(int position) {
		MUSIC music = (MUSIC) getItem(position);	
		if(music != null){
	   		// Passes only the song id and name; getItem returning null for headers means nothing
	   		// is added.
	   		MusicService.getInstance(mContext).addMy(music.music_id, music.music_name);
		}
	}
	
	void clickMenuDownload(int position){
		MUSIC music = (MUSIC) getItem(position);	
		if(music != null){
			// Same lookup as add-to-album, handing the id and name to MusicService's download.
			MusicService.getInstance(mContext).download(music.music_id, music.music_name);
	  	}
	}
	
}
