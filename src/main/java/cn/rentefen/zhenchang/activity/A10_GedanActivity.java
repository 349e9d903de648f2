/*
 * Shows one album's song list, loaded through an AlbumModel created for the album id passed in the
 * launching intent. Nothing is fetched in onCreate; onResume renders whatever the model holds and
 * asks for fresh data when it is stale, and each reply comes back through OnMessageResponse, which
 * routes it by URL suffix to redraw the list or the collect icon. A broadcast receiver, registered
 * from onStart to onStop, keeps the play-state icon in step with the shared MusicService. The
 * header buttons lead to play-all, sharing, collecting, download-all and the player screen, and
 * finish reports whether the collect state changed.
 */
package cn.rentefen.zhenchang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentefen.BeeFramework.Utils.Utils;
import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.BeeFramework.view.MyDialog;
import cn.rentefen.zhenchang.AppUtils;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.adapter.MusicAdapter;
import cn.rentefen.zhenchang.api.data.ALBUM;
import cn.rentefen.zhenchang.api.model.AlbumModel;
import cn.rentefen.zhenchang.player.MusicService;
import cn.rentefen.zhenchang.view.stikky.AnimatorBuilder;
import cn.rentefen.zhenchang.view.stikky.HeaderStikkyAnimator;
import com.androidquery.callback.AjaxStatus;
import cn.external.maxwin.view.XListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class A10_GedanActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener, BusinessResponse 
{
	/**
	 * Created in onCreate; every render and action reads its data field, so onCreate must run
	 * before onResume touches it.
	 */
	AlbumModel dataModel;
	ViewGroup layout_container;
	Dialog mShareDialog;
	View album_play_all;
	ImageView img_background;
	TextView text_title;
	TextView text_count;
	ImageView img_back;
	View layout_share;
    View layout_shoucang;
    ImageView img_shoucang;
	MusicAdapter listAdapter;
	XListView list_music;
	ImageView img_play_state;
	ImageView img_album_play_all;
	View headerView;
	TextView text_notice;
	View text_down_all;
	/**
	 * Set to true only after a successful collect add or delete; finish hands it back to the
	 * caller.
	 */
	boolean isUpdated;
	/**
	 * Staleness window in milliseconds, here one minute: data updated at time T is reused on a
	 * resume at T+30s and fetched again on a resume at T+61s.
	 */
	int BUFFER_TIME = 60 * 1000;
    private MyDialog mDownloadDialog;
    private SharedPreferences shared;   		// 声明一个sharedpreferences
    private SharedPreferences.Editor editor;	// 声明一个编辑器
    MusicService mService;
    /**
     * Replaced in onCreate by the intent extra, then passed to the model, the adapter, the comment
     * screen and the service's isPlaying check.
     */
    String album_id = "";
    protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Both the back key and the back button end here, so the caller always gets RESULT_OK with the
	 * isUpdated flag.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
    	intent.putExtra("isUpdated", isUpdated);
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}

	@SuppressLint("CommitPrefEdits")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.a10_gedan);
        shared = getSharedPreferences("userInfo", MODE_PRIVATE);  // 这里调用了getSharedPreferences()方法，指定SharedPreferences的名称是userInfo
        editor = shared.edit();  // 指定操作SharedPreferences的编辑器
        album_id = getIntent().getStringExtra("album_id");
        // Views are bound before the model exists, so by the time a response triggers updateData
        // the views it writes to are all present.
        initControls();
        dataModel = new AlbumModel(this, album_id);
        dataModel.addResponseListener(this);
        isUpdated = false;
	}
	
	void requestData() {
		dataModel.getAlbumInfo();
	}
	
	/**
	 * Listens for metadata and play-state broadcasts only while the screen is visible; the
	 * matching unregister in onStop keeps the pair balanced.
	 */
	@Override
    public void onStart() {
        super.onStart();
        IntentFilter f = new IntentFilter();
        f.addAction("cn.rentefen.musicplayer.playstatechanged");
        f.addAction("cn.rentefen.musicplayer.metachanged");
        registerReceiver(mStatusListener, new IntentFilter(f));
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(mStatusListener);
    }

    /**
     * Gets the MusicService lazily on the first broadcast; a metadata change redraws both the icon
     * and the list, a play-state change only the icon.
     */
    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(mService == null)
            {
            		mService = MusicService.getInstance(A10_GedanActivity.this);
            }
            if(mService != null)
            {
	            	if (action.equals("cn.rentefen.musicplayer.metachanged")) { //歌曲信息发生改变
	            		setPauseButtonImage();
	            		updateData();
	            }
	            if (action.equals("cn.rentefen.musicplayer.playstatechanged")) {
	            		setPauseButtonImage();
	            }
            }
        }
    };
    /**
     * Picks one of three icon states: the play icon when the service is neither prepared nor
     * cached, a looping animation while playing, and otherwise the play icon plus the reset
     * play-all button.
     */
    public void setPauseButtonImage() {
		if(mService == null)
		{
			mService = MusicService.getInstance(this);
		}
		if (mService != null) {
			if(!mService.isPrepared() && !mService.isCacheDone())
			{
				img_play_state.setImageResource(R.drawable.main_top_play);
			}
			else if (mService.isPlaying()) {
				// Loading the animation resource gives the view an AnimationDrawable, which is
				// cast back so it can be set to loop and started.
				img_play_state.setImageResource(R.anim.playing_animation);
				AnimationDrawable animationDrawable = (AnimationDrawable) img_play_state.getDrawable();
				if (animationDrawable != null) {
					animationDrawable.setOneShot(false);
					animationDrawable.start();
				}
			} else {
				img_play_state.setImageResource(R.drawable.main_top_play);
				img_album_play_all.setImageResource(R.drawable.album_play_all_button);
			}
		}
	}
    
	@Override
	protected void onResume() {
		// Renders the cached data first, so the screen fills at once while a possible refresh is
		// in flight.
		updateData();
		if (dataModel.data.lastUpdateTime + BUFFER_TIME < System.currentTimeMillis()) {
			requestData();
		}
		setPauseButtonImage();
		super.onResume();
	}

	private void updateCollect()
    {
		// The icon's selected state is true only for COLLECT_YES; any other value shows it as not
		// collected.
		img_shoucang.setSelected(dataModel.data.album_info.collected == ALBUM.COLLECT_YES);
    }
	
    /**
     * A user counts as logged in when the userInfo preferences hold a non-empty uid; a missing key
     * falls back to "" and reads as logged out.
     */
    private boolean chkLogin()
    {
    		String uid = shared.getString("uid", "");
    		return !(uid.equals(""));
    }
	
	/**
	 * Does nothing until album info with an album id has arrived. The adapter is built on the
	 * first successful call only; later calls just notify it.
	 */
	private void updateData() {
		if (dataModel.data.album_info != null && dataModel.data.album_info.album_id != null) {
			text_title.setText(dataModel.data.album_info.album_name);
			if (dataModel.data.album_info.album_img != null) {
				imageLoader.displayImage(dataModel.data.album_info.album_img.thumb,
						img_background, ZhenchangApp.options);
			}
			updateCollect();
			if (listAdapter == null) {
				listAdapter = new MusicAdapter(this, dataModel.data.album_info.music_list, null, album_id);
				list_music.setPullLoadEnable(false);
				list_music.setPullRefreshEnable(true);
				list_music.setXListViewListener(this, 0);
				list_music.setAdapter(listAdapter);
				list_music.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// the list header occupies position 0
						clickItem(position - 1);
					}
					
				});
			}
			// Ends any pull-to-refresh or load-more indicator the list is still showing, and
			// stamps the refresh time.
			list_music.stopRefresh();
			list_music.stopLoadMore();
			list_music.setRefreshTime();
			// A more value of 0 turns off load-more; any other value turns it on.
			if (dataModel.data.paginated.more == 0) {
				list_music.setPullLoadEnable(false);
			} else {
				list_music.setPullLoadEnable(true);
			}
			// Shows the song count, e.g. twelve songs give "(12首)".
			text_count.setText("("+dataModel.data.album_info.music_list.size()+"首)");
			listAdapter.notifyDataSetChanged();
		}
	}


	private void initControls() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_play_state = (ImageView) findViewById(R.id.img_play_state);
		findViewById(R.id.layout_back).setOnClickListener(this);
		findViewById(R.id.layout_play_state).setOnClickListener(this);
		
		album_play_all = findViewById(R.id.album_play_all);
		album_play_all.setOnClickListener(this);
		
		img_album_play_all = (ImageView)findViewById(R.id.img_album_play_all);

        layout_share = findViewById(R.id.layout_share);
        layout_share .setOnClickListener(this);
        layout_shoucang = findViewById(R.id.layout_shoucang);
        layout_shoucang.setOnClickListener(this);
        text_down_all = findViewById(R.id.text_down_all);
        text_down_all.setOnClickListener(this);
        
        img_shoucang = (ImageView)findViewById(R.id.img_shoucang);
		text_count = (TextView)findViewById(R.id.text_count);
		text_title = (TextView)findViewById(R.id.title);

		img_background = (ImageView)findViewById(R.id.img_background);
		ViewGroup.LayoutParams param = img_background.getLayoutParams();
		param.width = Utils.getDisplayMetricsWidth(this);
		// Keeps a 750:340 aspect ratio; a 1080-pixel-wide screen gives 1080*340/750 = 489.6,
		// truncated by integer division to 489.
		param.height = param.width * 340 / 750;
		img_background.setLayoutParams(param);
		
		headerView = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.a10_gedan_notice, null);
		list_music = (XListView)findViewById(R.id.list_music);
		list_music.setPullLoadEnable(false);
		list_music.setPullRefreshEnable(true);
		list_music.setXListViewListener(this, 0);
		// The list starts with no adapter; updateData attaches one when data first arrives.
		list_music.setAdapter(null);
		
		layout_container = (ViewGroup)findViewById(R.id.layout_container);
	}

	/**
	 * Routes each header click by view id; ids not listed are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.album_play_all:
			onPlayAll();
			break;
		case R.id.layout_share:
			showShareDlg();
			break;
		case R.id.layout_shoucang:
			onFavClick();
			break;
		case R.id.text_down_all:
			onDownAll();
			break;
		case R.id.layout_back:
			finish();
			break;
		case R.id.layout_play_state:
			gotoMusicPlayerActivity();
			break;
		default:
			break;
		}
	}
    private void gotoMusicPlayerActivity() {
		Intent intent = new Intent(A10_GedanActivity.this, A00_MusicPlayerActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}

	/**
	 * Builds the bottom share sheet once and caches it. Each button dismisses it and clears the
	 * field, so the next call rebuilds it, while a cancel by touching outside keeps the cached
	 * dialog for reuse.
	 */
	private void showShareDlg()
    {
		if (mShareDialog == null) {
			View view = LayoutInflater.from(A10_GedanActivity.this).inflate(R.layout.a00_player_share, null);
			mShareDialog = new Dialog(A10_GedanActivity.this, R.style.transparentFrameWindowStyle);
			mShareDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			Window window = mShareDialog.getWindow();
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			// Setting y to the full display height pushes the window to the bottom edge.
			wl.y = getWindowManager().getDefaultDisplay().getHeight();
			wl.width = ViewGroup.LayoutParams.FILL_PARENT;
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			// 设置显示位置
			mShareDialog.onWindowAttributesChanged(wl);
			// 设置点击外围解散
			mShareDialog.setCanceledOnTouchOutside(true);
			// Each share target forwards its display label and its mode number unchanged to
			// clickToFriend.
			View layout_qqs = view.findViewById(R.id.layout_qqs);
			layout_qqs.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					A10_GedanActivity.this.mShareDialog.dismiss();
					A10_GedanActivity.this.mShareDialog = null;
					clickToFriend("QQ空间", 4);
				}
			});
			View layout_xinlang = view.findViewById(R.id.layout_xinlang);
			layout_xinlang.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					A10_GedanActivity.this.mShareDialog.dismiss();
					A10_GedanActivity.this.mShareDialog = null;
					clickToFriend("新浪微博", 0);
				}
			});

			View layout_weixin = view.findViewById(R.id.layout_weixin);
			layout_weixin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					A10_GedanActivity.this.mShareDialog.dismiss();
					A10_GedanActivity.this.mShareDialog = null;
					clickToFriend("微信", 1);
				}
			});
			View layout_wx = view.findViewById(R.id.layout_wx);
			layout_wx.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					A10_GedanActivity.this.mShareDialog.dismiss();
					A10_GedanActivity.this.mShareDialog = null;
					clickToFriend("微信朋友圈", 2);
				}
			});
			View layout_qq = view.findViewById(R.id.layout_qq);
			layout_qq.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					A10_GedanActivity.this.mShareDialog.dismiss();
					A10_GedanActivity.this.mShareDialog = null;
					clickToFriend("QQ好友", 3);
				}
			});
			View button_cancel = view.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					A10_GedanActivity.this.mShareDialog.dismiss();
					A10_GedanActivity.this.mShareDialog = null;
				}
			});
		}
		mShareDialog.show();

    }
    
    /**
     * Returns quietly if the album has not loaded or has an empty id. Otherwise it opens the share
     * screen, with the album name as both title and content, the thumbnail as image and a link
     * built from the album id.
     */
    void clickToFriend(String title, int mode) {
    		ALBUM info = dataModel.data.album_info;
    		if (info.album_id == null || "".equals(info.album_id)) {
    			return;
    		}
    		Intent it = new Intent(this, A08_ShareActivity.class);
    		it.putExtra("title", title);
    		it.putExtra("mode", mode);
    		it.putExtra("shareTitle", info.album_name);
    		it.putExtra("shareContent", info.album_name);
    		it.putExtra("shareImgUrl", info.album_img.thumb);
    		it.putExtra("shareLink", AppUtils.getShareAlbumUrl(info.album_id));
    		startActivity(it);
    }
    
	/**
	 * Expects an index already shifted past the list header, e.g. tapping the first song gives
	 * list position 1 and index 0.
	 */
	private void clickItem(int position) {
		Intent intent = new Intent(this, A11_CommentActivity.class);
		intent.putExtra("album_id", album_id);
		intent.putExtra("music_index", position);
		intent.putExtra("music_id", dataModel.data.album_info.music_list.get(position).music_id);
		startActivity(intent);
	}

	/**
	 * An empty list returns at once. Otherwise it asks for confirmation with the song count, and
	 * only the positive button passes the whole list to the service for download.
	 */
	private void onDownAll() {
		int count = dataModel.data.album_info.music_list.size();
		if(count == 0)return;
		getBaseContext().getResources();
	    String title = "温馨提问";
	    String message = "您确定把"+ count +"首歌 都下载吗?";
	    mDownloadDialog = new MyDialog(this,title,message);
        mDownloadDialog.show();
        mDownloadDialog.positive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 mDownloadDialog.dismiss();
				 MusicService.getInstance(A10_GedanActivity.this).download(dataModel.data.album_info.music_list);
			}
		});
        mDownloadDialog.negative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDownloadDialog.dismiss();
			}
		});
		 
	}

	/**
	 * Gets the service lazily, the same way the receiver and setPauseButtonImage do.
	 */
	private void onPlayAll() {
		if(mService == null)
		{
			mService = MusicService.getInstance(this);
		}
		// If this album is already playing, or its songs have not arrived yet, the queue is kept;
		// the player screen opens either way.
		if(!mService.isPlaying(album_id) && dataModel.data.album_info.music_list.size() > 0){
			mService.playAll(dataModel.data.album_info.album_id, dataModel.data.album_info.music_list).booleanValue();
		}
		gotoMusicPlayerActivity();
	}

	/**
	 * Adds or removes the collect mark depending on the current flag, and the outcome arrives
	 * later in OnMessageResponse; users who are not logged in go to sign-in instead.
	 */
	private void onFavClick() {
		if(chkLogin())
    		{
        		if(dataModel.data.album_info.collected == ALBUM.COLLECT_NO)
        			dataModel.collectProc(dataModel.data.album_info.album_id, 0);
        		else
        			dataModel.collectDel(dataModel.data.album_info.album_id, 0);
    		}
    		else
    		{
    			Intent intent = new Intent(this,A31_SigninActivity.class);
    			startActivity(intent);
    		}
	}

	/**
	 * Matches each reply by its URL suffix. A collect reply redraws the icon and shows a toast
	 * only when the last status reports succeed == 1, so a failed request changes nothing on
	 * screen.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo,
			AjaxStatus status) throws JSONException {
		if (url.endsWith("/album_info")) {
			updateData();
		}
		else if (url.endsWith("/collect_proc")) {
			if (dataModel.lastStatus.succeed == 1) {
				updateCollect();
				Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
				isUpdated = true;
			}
		}
		else if (url.endsWith("/collect_del")) {
			if (dataModel.lastStatus.succeed == 1) {
				updateCollect();
				Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
				isUpdated = true;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	/**
	 * Consumes the back key by returning true and finishes with the same push-up transition used
	 * to open the player; other keys go to the default handling.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    		boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        }  else {
        		result = super.onKeyDown(keyCode, event);
        }
        return result;

    }

	/**
	 * Pull-to-refresh always fetches, regardless of the staleness window used in onResume.
	 */
	@Override
	public void onRefresh(int id) {
		dataModel.getAlbumInfo();
	}

	/**
	 * Asks the model for the next page; the load-more indicator is cleared in updateData.
	 */
	@Override
	public void onLoadMore(int id) {
		dataModel.getAlbumInfoMore();
	}

	/**
	 * Builds an animator that fades the header's album-control view toward an alpha of 0.
	 */
	public class IconAnimator extends HeaderStikkyAnimator {
		@Override
		public AnimatorBuilder getAnimatorBuilder() {
			View viewToAnimate = getHeader().findViewById(R.id.layout_album_control);
			float fade = 0.0f;
			AnimatorBuilder animatorBuilder = AnimatorBuilder.create().applyFade(viewToAnimate, fade);
			return animatorBuilder;
		}
	}
	
}
