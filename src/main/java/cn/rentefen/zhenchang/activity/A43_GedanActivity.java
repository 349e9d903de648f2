/*
 * Shows one album's track list under a sticky header and lets the user preview single tracks, play
 * or download the whole album, and collect or uncollect it. onCreate reads album_id from the
 * launching intent and builds AlbumModel; onResume draws cached data and requests fresh info once
 * it is older than BUFFER_TIME. Replies from AlbumModel and from the per-track MusicInfoModel both
 * come back through OnMessageResponse and are routed by URL suffix. The adapter is given mHandler,
 * whose message 1 carries a row position to clickItem, and previews go through MusicService
 * ringSet and ringStop. On finish the caller receives isUpdated, which says whether the collect
 * state changed.
 */
package cn.rentefen.zhenchang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentefen.BeeFramework.Utils.Utils;
import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.BeeFramework.view.MyDialog;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.adapter.A43_RingMusicAdapter;
import cn.rentefen.zhenchang.api.data.ALBUM;
import cn.rentefen.zhenchang.api.data.MUSIC;
import cn.rentefen.zhenchang.api.model.AlbumModel;
import cn.rentefen.zhenchang.api.model.MusicInfoModel;
import cn.rentefen.zhenchang.player.MusicService;
import cn.rentefen.zhenchang.view.stikky.AnimatorBuilder;
import cn.rentefen.zhenchang.view.stikky.HeaderStikkyAnimator;
import cn.rentefen.zhenchang.view.stikky.StikkyHeaderBuilder;
import com.androidquery.callback.AjaxStatus;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class A43_GedanActivity extends BaseActivity implements View.OnClickListener, BusinessResponse
{
	View layout_comment;
	View layout_share;
	View layout_shoucang;
	View img_back;
	ImageButton img_play_state;
	View text_play_all;

	View text_down_all;
	
	ViewGroup layout_container;
	
	ImageView img_background;
	
	ImageView img_shoucang;
	
	TextView text_title;
	TextView text_count;
	MusicService mService;
	
	//刷新间隔 60秒 
	int BUFFER_TIME = 60*1000;
	
	ListView list_music;
		
	A43_RingMusicAdapter listAdapter;
	
	Handler mHandler;
	
	/**
	 * Set once a collect or uncollect reply succeeds; finish returns it to the caller as the
	 * isUpdated extra.
	 */
	boolean isUpdated;

	AlbumModel dataModel;
	MusicInfoModel infoModel;
	
	/**
	 * Replaced in onCreate by the album_id intent extra and passed to both models.
	 */
	String album_id= "";
	
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	
	/**
	 * Kept in a field so the dialog's own button listeners can dismiss it.
	 */
	private MyDialog mDownloadDialog;
	
	@Override
	protected void onPause()
	{
        super.onPause();
        // A preview that is still sounding is stopped whenever the screen is paused, and the row
        // highlight is cleared.
        playStop();
    }
		
	@Override
	public void finish() {
		// Both the back key and the back arrow come through here, so the caller gets RESULT_OK
		// with the isUpdated extra.
		Intent intent = new Intent();
		intent.putExtra("isUpdated", isUpdated);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a43_gedan);
		shared = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = shared.edit();
		
		album_id = getIntent().getStringExtra("album_id");
		
		initControls();
		dataModel = new AlbumModel(this,album_id);
		dataModel.addResponseListener(this);
		
    	isUpdated = false;
    	
    	mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) 
            {
            	int position;
            	switch(msg.what)
            	{
            	case 1:
           			position = msg.arg1;
            		// Queued repeats of message 1 are discarded, so a burst of taps is acted on
            		// only once, for the first position.
            		mHandler.removeMessages(1);
           			clickItem(position);
                	break;
            	}
            }
            };

	}
	
	
	/**
	 * Tapping the highlighted row stops its preview, and tapping any other row starts that row's
	 * preview and highlights it. Positions beyond the current music list are ignored.
	 */
	protected void clickItem(int position) {
		if(position<dataModel.data.album_info.music_list.size())
		{
			MUSIC music = dataModel.data.album_info.music_list.get(position);
			// The previous info model stops listening, so a late reply from it cannot trigger
			// playRing for the newer track.
			if(infoModel!=null)
			{
				infoModel.removeResponseListener(this);
				infoModel=null;
			}
			infoModel = new MusicInfoModel(this,album_id, music.music_id);
			infoModel.addResponseListener(this);
			
			if(listAdapter.seletIndex==position)
			{
				playStop();
			}
			else
			{
				// If the new model already holds a music_sound longer than four characters, the
				// preview starts now. Otherwise getMusicInfo is sent and playRing runs when the
				// /music_info reply arrives.
				if(infoModel.data.music_sound!=null&&infoModel.data.music_sound.length()>4) 
				{
					playRing();
				}
				else
				{
					infoModel.getMusicInfo();
				}
				// The highlight moves at once, before any fetched sound has arrived.
				listAdapter.seletIndex = position;
				listAdapter.notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Uses listAdapter, which updateData creates during the first onResume, so this relies on
	 * being reached only after that, as onPause is.
	 */
	void playStop()
	{
		if (mService == null)
		{
			mService = MusicService.getInstance(A43_GedanActivity.this);    
		}
		mService.ringStop();
		listAdapter.seletIndex=-1;
		listAdapter.notifyDataSetChanged();
	}

	void playRing()
	{
		if (mService == null)
		{
			mService = MusicService.getInstance(A43_GedanActivity.this);    
		}
		// ringSet receives the whole current info model data; the toast then names the track.
		mService.ringSet(infoModel.data);
		Toast.makeText(this,"开始播放: "+infoModel.data.music_name, Toast.LENGTH_SHORT).show();
	}
				
	void requestData()
	{
		dataModel.getAlbumInfo();
	}
		
    protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	
	//for music player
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
	
    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            if (mService == null)
            	 mService = MusicService.getInstance(A43_GedanActivity.this);    
            
            if(mService!=null)
            {
	            if (action.equals("cn.rentefen.musicplayer.metachanged")) {
	            	setPauseButtonImage();
	            	// A track change also redraws the album header and list, not only the icon.
	            	updateData();
	            }
	            
	            if (action.equals("cn.rentefen.musicplayer.playstatechanged")) {
	            	setPauseButtonImage();
	            }
            }
        }
    };
	
    /**
     * Uses the white play image while the service is neither prepared nor cache-done, the looping
     * playing animation while it plays, and the white play image otherwise.
     */
    public void setPauseButtonImage() {
        if (mService == null)
       	 mService = MusicService.getInstance(A43_GedanActivity.this);
        if(mService!=null)
        {
	        if(!mService.isPrepared()&&!mService.isCacheDone())
	        	 img_play_state.setImageResource(R.drawable.main_top_play_white);
	        else
	        {
	        	if (mService.isPlaying())
	        	{
	        		img_play_state.setImageResource(R.anim.playing_animation);
	        		AnimationDrawable animationDrawable = (AnimationDrawable) img_play_state.getDrawable();
			        if (animationDrawable != null) {
			            animationDrawable.setOneShot(false);
			            animationDrawable.start();
			        	}
	        	}
	            else
	                img_play_state.setImageResource(R.drawable.main_top_play_white);
	        }
        }
    }
	
	@Override
	protected void onResume() {
		
		// Cached data is drawn first so the screen is filled before any refresh. With the 60000 ms
		// BUFFER_TIME, data loaded 90000 ms ago triggers requestData and data loaded 30000 ms ago
		// does not.
		updateData();
		
		//if data expired, auto refresh the content
    	if(dataModel.data.lastUpdateTime+BUFFER_TIME<System.currentTimeMillis())
    	{
    		requestData();
    	}
		setPauseButtonImage();
		super.onResume();
	}
	
	
	private void updateCollect()
	{
		// Shows collected only for a logged-in user whose album is marked COLLECT_YES; when logged
		// out it shows not collected.
		img_shoucang.setSelected(chkLogin()&&dataModel.data.album_info.collected==ALBUM.COLLECT_YES);
	}
	
	private boolean chkLogin()
	{
		// A missing uid falls back to the empty string, which counts as logged out.
		String uid= shared.getString("uid", "");
		return !uid.equals("");
	}
		
	private void updateData()
	{
		if(dataModel.data.album_info!=null)
		{
			
			text_title.setText(dataModel.data.album_info.album_name);
		
			if(dataModel.data.album_info.album_img!=null)
				imageLoader.displayImage(dataModel.data.album_info.album_img.thumb, img_background, ZhenchangApp.options);
	
			// Download-all is offered only when is_down is exactly 1.
			if(dataModel.data.album_info.is_down==1)
				text_down_all.setVisibility(View.VISIBLE);
			else
				text_down_all.setVisibility(View.GONE);

			updateCollect();

		}
		
		if(listAdapter==null)
		{
			// Built once on the album's music list and given mHandler; later calls only notify it.
			listAdapter = new A43_RingMusicAdapter(this, dataModel.data.album_info.music_list);
			listAdapter.parentHandler = mHandler;
			list_music.setAdapter(listAdapter);
		}
		
		text_count.setText("一共 "+dataModel.data.album_info.music_list.size()+"首" );

		listAdapter.notifyDataSetChanged();

	    
	}
	
	private void initControls() {
		
		img_back = findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		img_play_state =(ImageButton)findViewById(R.id.img_play);
		img_play_state.setOnClickListener(this);
		
		
		text_play_all = findViewById(R.id.text_play_all);
		text_play_all.setOnClickListener(this);
		
		text_down_all = findViewById(R.id.text_down_all);
		// Hidden until updateData sees is_down equal to 1.
		text_down_all.setVisibility(View.GONE);
		text_down_all.setOnClickListener(this);
		
		layout_shoucang = findViewById(R.id.layout_shoucang);
		layout_shoucang.setOnClickListener(this);
		
		layout_comment =findViewById(R.id.layout_comment);
		layout_comment.setOnClickListener(this);

		layout_share = findViewById(R.id.layout_share);
		layout_share.setOnClickListener(this);
		
		img_shoucang = (ImageView)findViewById(R.id.img_shoucang);
		text_count = (TextView)findViewById(R.id.text_count);


		text_title = (TextView)findViewById(R.id.text_title);

		img_background = (ImageView)findViewById(R.id.img_background);
		
		list_music = (ListView)findViewById(R.id.list_music);
		list_music.setAdapter(null);
		
		layout_container = (ViewGroup)findViewById(R.id.layout_container);
		
		// Pins the header above list_music with a minimum height of 96 dp, converted to pixels for
		// this screen's density.
		StikkyHeaderBuilder.stickTo(list_music)
			.setHeader(R.id.header, layout_container )
			.minHeightHeaderPixel((int) Utils.convertDpToPixel( this, 96))
			.build();
		
	}

	/**
	 * Requests a fade of the layout_album_control view inside the header, passing 0.0f as the fade
	 * value to applyFade.
	 */
	public class IconAnimator extends HeaderStikkyAnimator 
	{

	    @Override
	    public AnimatorBuilder getAnimatorBuilder() {
	        View viewToAnimate = getHeader().findViewById(R.id.layout_album_control);
	        float fade = 0.0f;
	        AnimatorBuilder animatorBuilder = AnimatorBuilder.create().applyFade(viewToAnimate,fade);
	        return animatorBuilder;
	    }
	}


	@Override
	public void onClick(View v) {
		
		Intent intent;
		switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.img_play:
				intent = new Intent(this, A00_MusicPlayerActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				break;
			case R.id.text_play_all:
				onPlayAll();
				break;
			case R.id.text_down_all:
				onDownAll();
				break;
			case R.id.layout_shoucang:
				onFavClick();
				break;
			default:
				break;
		}
	}
	
	private void onDownAll() {
		// An empty album returns before any dialog is shown; otherwise the confirmation names the
		// track count, e.g. 12.
		int count = dataModel.data.album_info.music_list.size();
		if(count==0)
			return;
		getBaseContext().getResources();
		String title = "温馨提问";
		String message = "您确定把"+count+"首歌 都下载吗?";
		mDownloadDialog = new MyDialog(this,title,message);
		mDownloadDialog.show();
		mDownloadDialog.positive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				mDownloadDialog.dismiss();
				// Only the positive button starts a download, and it hands MusicService the
				// album's entire music list.
				MusicService.getInstance(A43_GedanActivity.this).download(dataModel.data.album_info.music_list);
			}
		});
		mDownloadDialog.negative.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDownloadDialog.dismiss();
			}
		});
	}
	
	private void onPlayAll() {
		// The playlist must be replaced before play(0), so playback starts at the album's first
		// track. Until the songs arrive the queue is kept.
		if (dataModel.data.album_info.music_list.size() == 0) return;
		MusicService.getInstance(A43_GedanActivity.this)
			.setPlayList(dataModel.data.album_info.music_list);
		
		MusicService.getInstance(A43_GedanActivity.this).play(0);	
	}
	
	/**
	 * When logged in, the tap toggles the state: COLLECT_NO sends collectProc and any other value
	 * sends collectDel, with replies handled under /collect_proc and /collect_del. When logged
	 * out, it opens the sign-in screen instead.
	 */
	private void onFavClick() {
		
		if(chkLogin())
		{
			if(dataModel.data.album_info.collected==ALBUM.COLLECT_NO)
			{
				dataModel.collectProc(dataModel.data.album_info.album_id,0);
			}
			else
			{
				dataModel.collectDel(dataModel.data.album_info.album_id,0);
			}
		}
		else
		{
			Intent intent = new Intent(this, A31_SigninActivity.class);
			startActivity(intent);
			
		}
	}


	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if(url.endsWith("/album_info"))
		{
			updateData();
		}
		else if(url.endsWith("/collect_proc"))
		{
			// The icon, the toast and isUpdated change only when lastStatus has succeed equal to
			// 1; any other reply changes nothing here.
			if(dataModel.lastStatus.succeed==1)
			{
				updateCollect();
				Toast.makeText(this,"收藏成功", Toast.LENGTH_SHORT).show();
				isUpdated = true;				
			}
		}
		else if(url.endsWith("/collect_del"))
		{
			if(dataModel.lastStatus.succeed==1)
			{
				updateCollect();
				Toast.makeText(this,"删除成功", Toast.LENGTH_SHORT).show();
				isUpdated = true;				
			}
		}
		else if(url.endsWith("/music_info"))
		{
			// Answers the getMusicInfo request sent from clickItem by starting the preview.
			playRing();			
		}
	
	}
	

	@Override protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		boolean ret = false;
		// The back key finishes with the slide transition and returns true so the key is consumed
		// here; every other key goes to the superclass.
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			ret = true;
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);

		}
		return ret;
	}

}
