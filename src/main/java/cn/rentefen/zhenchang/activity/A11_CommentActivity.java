/*
 * Screen for one music track that shows its details and comment list and lets the user comment,
 * follow the actor, collect, recommend, download, share, report and start playback. CommentModel
 * loads the comments and track info for music_id, and CollectModel sends the follow, collect and
 * recommend actions. Both models report back through OnMessageResponse, which either re-renders
 * through updateData or asks for a fresh fetch through refreshComment. Automatic fetches in
 * onDisplay and onResume run only when the cached data is older than BUFFER_TIME. A broadcast
 * receiver, registered only between onStart and onStop, keeps the play-state icon in step with the
 * player.
 */
package cn.rentefen.zhenchang.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentefen.BeeFramework.Utils.Utils;
import cn.rentefen.BeeFramework.activity.BaseActivity;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.BeeFramework.view.ToastView;
import cn.rentefen.zhenchang.AppUtils;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.adapter.A11_CommentAdapter;
import cn.rentefen.zhenchang.api.data.MUSIC;
import cn.rentefen.zhenchang.api.model.AlbumModel;
import cn.rentefen.zhenchang.api.model.CollectModel;
import cn.rentefen.zhenchang.api.model.CommentModel;
import cn.rentefen.zhenchang.player.MusicService;
import com.androidquery.callback.AjaxStatus;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the click listener and BusinessResponse, so view clicks and model network
 * replies are all handled in this one activity.
 */
public class A11_CommentActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
	ImageView img_back;
	ImageView img_play_button;
	ImageView img_background;
	ImageView img_play_state;
	TextView text_follow;
	View button_follow;
	TextView text_favorite;
	TextView text_collection;
	TextView text_download;
	TextView text_share;
	TextView commentTitle;
	ImageView img_favorite;
	ImageView img_collection;
	TextView actor_name;
	ListView list_comment;
	
	View null_pager;
	ScrollView scrollView;
	
	View layout_back;
	View layout_write;
	EditText edit_comment;	// 评论文字
	View button_write;		// 写评论
	
	/**
	 * -1 means the screen was opened without album context; otherwise it is the track's position
	 * in the album, used by playOne to start the whole album there.
	 */
	int music_index;
	String album_id = "";
	String music_id = "";
	private AlbumModel albumModel;
	private CollectModel collectModel;
	private CommentModel commentModel;
	Dialog mShareDialog;
	MusicService mService;
	/**
	 * Gets the MusicService lazily. A metachanged broadcast updates the icon and re-renders the
	 * screen, while playstatechanged only updates the icon.
	 */
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
        	if (mService == null) {
    			mService = MusicService.getInstance(A11_CommentActivity.this);
    		}
    		if (mService != null) {
    			if (action.equals("cn.rentefen.musicplayer.metachanged")) {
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
     * Registration here pairs with unregistration in onStop, so broadcasts arrive only while the
     * screen is started.
     */
    public void onStart() {
        super.onStart();
        IntentFilter f = new IntentFilter();
        f.addAction("cn.rentefen.musicplayer.playstatechanged");
        f.addAction("cn.rentefen.musicplayer.metachanged");
        registerReceiver(mStatusListener, new IntentFilter(f));
    }
    
    public void onStop() {
        super.onStop();
        // Must stay matched with onStart: unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        unregisterReceiver(mStatusListener);
    }
	

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	A11_CommentAdapter listAdapter = null;
	/**
	 * Staleness window in milliseconds, 60000 being one minute. Data with lastUpdateTime 0 always
	 * counts as stale.
	 */
	int BUFFER_TIME = 60000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a11_comments);

		// Album id and AlbumModel are set only when an index was passed. Without it, album_id
		// stays "" and albumModel stays null.
		music_index = getIntent().getIntExtra("music_index", -1);
		if(music_index != -1){
			album_id = getIntent().getStringExtra("album_id");
			albumModel = new AlbumModel(this, album_id);
			music_id = getIntent().getStringExtra("music_id");
		}else{
			music_id = getIntent().getStringExtra("music_id");
		}
		
		initControls();
	}

	/**
	 * Shows the static play icon when the service is neither prepared nor done caching, or when it
	 * is not playing. Otherwise it shows the playing animation.
	 */
	public void setPauseButtonImage() {
		if (mService == null) {
			mService = MusicService.getInstance(this);
		}
		if (mService != null){
			if(!mService.isPrepared() && !mService.isCacheDone()){
				img_play_state.setImageResource(R.drawable.main_top_play);
			}else{
				if (mService.isPlaying()) {
					// The animation resource turns the image into an AnimationDrawable.
					// setOneShot(false) makes it loop until the image is replaced.
					img_play_state.setImageResource(R.anim.playing_animation);
					AnimationDrawable animationDrawable = (AnimationDrawable) img_play_state.getDrawable();
					if(animationDrawable != null){
						animationDrawable.setOneShot(false);
						animationDrawable.start();
					}
				} else {
					img_play_state.setImageResource(R.drawable.main_top_play);
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		setPauseButtonImage();
		// Same staleness rule as onDisplay. With lastUpdateTime 100000 and now 150000, 160000 is
		// not less than 150000, so no fetch happens. commentModel must already exist, which
		// initControls in onCreate ensures.
		if(commentModel.data.lastUpdateTime + BUFFER_TIME < System.currentTimeMillis()){
			refreshComment();
		}
		super.onResume();
	}

	/**
	 * The adapter is created once, on commentModel.data.comments. Later calls only call
	 * notifyDataSetChanged on that existing adapter.
	 */
	private void updateData() {
		if(listAdapter == null){
			listAdapter = new A11_CommentAdapter(A11_CommentActivity.this, commentModel.data.comments);
			list_comment.setAdapter(listAdapter);
		}else{
			listAdapter.notifyDataSetChanged();
		}
		
		// Resizes the list through the helper, then scrolls the surrounding ScrollView back to the
		// top.
		Utils.setListViewHeightBasedOnChildren(list_comment);
		scrollView.scrollTo(0, 0);
		updateMusicInfo();
		
		// For example, three comments give "评论(3)".
		String count = "评论(" + String.valueOf(commentModel.data.comments.size()) + ")";
		commentTitle.setText(count);
	}
	
	/**
	 * Views are looked up first, then the models are created, then onDisplay runs. This order
	 * matters because updateData needs list_comment, scrollView and commentModel.
	 */
	private void initControls() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_play_state = (ImageView) findViewById(R.id.img_play_state);
		findViewById(R.id.layout_back).setOnClickListener(this);
		findViewById(R.id.layout_play_state).setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("评论");
		
		img_background = (ImageView) findViewById(R.id.img_background);
		img_background.setOnClickListener(this);
		
		text_follow = (TextView) findViewById(R.id.text_follow);
		actor_name = (TextView) findViewById(R.id.actor_name);
		text_favorite = (TextView) findViewById(R.id.text_favorite);
		text_collection = (TextView) findViewById(R.id.text_collection);
		text_download = (TextView) findViewById(R.id.text_download);
		text_share = (TextView) findViewById(R.id.text_share);
		img_favorite = (ImageView) findViewById(R.id.img_favorite);
		img_collection = (ImageView) findViewById(R.id.img_collection);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		null_pager= findViewById(R.id.null_pager);
		
		layout_write = findViewById(R.id.layout_write);
		edit_comment = (EditText) findViewById(R.id.edit_comment);
		
		button_write = findViewById(R.id.button_write);
		button_write.setOnClickListener(this);
		
		button_follow = findViewById(R.id.button_follow);
		button_follow.setOnClickListener(this);
		
		list_comment = (ListView) findViewById(R.id.list_comment);
		commentTitle = (TextView) findViewById(R.id.commentTitle);
		img_play_button = (ImageView) findViewById(R.id.img_play_button);
		findViewById(R.id.layout_recommend).setOnClickListener(this);
		findViewById(R.id.layout_collection).setOnClickListener(this);
		findViewById(R.id.layout_download).setOnClickListener(this);
		findViewById(R.id.layout_share).setOnClickListener(this);
		findViewById(R.id.layout_report).setOnClickListener(this);

		collectModel = new CollectModel(this);
		collectModel.addResponseListener(this);
		commentModel = new CommentModel(this, music_id);
		commentModel.addResponseListener(this);
		onDisplay();
	}
	
	/**
	 * Renders whatever data the model already holds, then fetches from the server only if it is
	 * stale.
	 */
	private void onDisplay() {

		updateData();
		
		if(commentModel.data.lastUpdateTime + BUFFER_TIME < System.currentTimeMillis()){
			refreshComment();
		}	
	}
	
	/**
	 * Turns a count string into a bracketed suffix: "" or "0" gives "", and "12" gives "(12)".
	 * count must not be null, because isEmpty is called on it.
	 */
	private String getPrintCount(String count){
		if(count.isEmpty() || count.equals("0"))
			return "";
		else
			return "(" + count + ")";
	}
	
	private void updateMusicInfo(){
		// lastUpdateTime > 0 is the sign that track info has been loaded. Until then the header
		// fields are left untouched.
		if(commentModel.data.lastUpdateTime > 0){
			if(commentModel.data.music.music_img != null)
				imageLoader.displayImage(commentModel.data.music.music_img.thumb, img_background, ZhenchangApp.options);
			TextView title = (TextView) findViewById(R.id.title);
			title.setText(commentModel.data.music.music_name);
			actor_name.setText(commentModel.data.music.actor_name);
			if(commentModel.data.music.is_followed == 1){
				button_follow.setVisibility(View.GONE);
			}else{
				button_follow.setVisibility(View.VISIBLE);
			} 
			img_collection.setSelected(commentModel.data.music.is_collected == 1);
			// follow_cnt is shown as it stands, while the other counts go through getPrintCount
			// and disappear when zero.
			text_follow.setText(commentModel.data.music.follow_cnt);
			text_favorite.setText(getPrintCount(commentModel.data.music.recommend_cnt));
			text_collection.setText(getPrintCount(commentModel.data.music.collect_cnt));
			text_download.setText(getPrintCount(commentModel.data.music.download_cnt));
			text_share.setText(getPrintCount(commentModel.data.music.share_cnt));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.button_write:
			sendComment();
			break;
		case R.id.button_follow:
			sendFollow();
			break;
		case R.id.layout_play_state:
			gotoMusicPlayerActivity();
			break;
		case R.id.layout_recommend:
			onRecommend();
			break;
		case R.id.img_background:
			playOne();
			break;
		case R.id.layout_collection:
			onCollection();
			break;
		case R.id.layout_download:
			onDownload();
			break;
		case R.id.layout_share:
			onShare();
			break;
		case R.id.layout_report:
			onReport();
			break;
		}
	}


	/**
	 * Requires login. An already reported track only shows a toast. Otherwise the report screen
	 * opens with request code 4, which onActivityResult turns into a refresh.
	 */
	private void onReport() {
		if(checkLogin()){
			if(commentModel.data.music.is_reported == 1){
				Toast.makeText(this, getResources().getString(R.string.reported_music), Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(this, A11_ReportActivity.class);
				intent.putExtra("coll_type", String.valueOf(0));
				intent.putExtra("target_id", music_id);
				startActivityForResult(intent, 4);
			}
		}
	}
	
	private void onShare()
	{
		showShareDlg();
	}

	/**
	 * is_down 0 means downloading is not allowed and only a toast is shown. Any other value hands
	 * the id and name to the service.
	 */
	private void onDownload() {
		if(commentModel.data.music != null)
		{
			if(commentModel.data.music.is_down == 0){
				Toast.makeText(this, getResources().getString(R.string.download_no_allow_toast), Toast.LENGTH_SHORT).show();
			}else{
				mService.download(commentModel.data.music.music_id, commentModel.data.music.music_name);
			}
		}
	}

	/**
	 * Toggles collection: type code 2 is used for tracks here, and sendFollow uses 3 for actors.
	 * Which call is made depends on the current is_collected flag, and the reply arrives as
	 * collect_proc or collect_del.
	 */
	private void onCollection() {
		if(checkLogin() && commentModel.data.music != null)
		{
			if(commentModel.data.music.is_collected == 1)
				collectModel.collectDel(commentModel.data.music.music_id, 2);
			else
				collectModel.collectProc(commentModel.data.music.music_id, 2);
		}
	}
	
	private void onRecommend() {
		collectModel.recommendMusic(commentModel.data.music.music_id);
	}
	
	/**
	 * The dialog is built lazily and cached. Each option, cancel included, dismisses it and clears
	 * the field, so the next call rebuilds it from scratch.
	 */
	private void showShareDlg()
    {
        if (mShareDialog == null)
        {
            View view = LayoutInflater.from(this).inflate(R.layout.a00_player_share, null);
            mShareDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
            mShareDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Window window = mShareDialog.getWindow();
            window.setWindowAnimations(R.style.main_menu_animstyle);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            // Setting y to the display height, with full width, places the sheet at the bottom
            // edge of the screen.
            wl.y = getWindowManager().getDefaultDisplay().getHeight();
            wl.width = ViewGroup.LayoutParams.FILL_PARENT;
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mShareDialog.onWindowAttributesChanged(wl);
            mShareDialog.setCanceledOnTouchOutside(true);

            View layout_qqs= view.findViewById(R.id.layout_qqs);
            layout_qqs.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0)
                {
                    mShareDialog.dismiss();
                    mShareDialog = null;
                    
                    clickToFriend("QQ空间", 4);
    			}
            });
            View layout_xinlang = view.findViewById(R.id.layout_xinlang);
            layout_xinlang.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0)
                {
                    mShareDialog.dismiss();
                    mShareDialog = null;
                    
                    clickToFriend("新浪微博", 0);
    			}
            });
            
            View layout_weixin = view.findViewById(R.id.layout_weixin);
            layout_weixin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0)
                {
                    mShareDialog.dismiss();
                    mShareDialog = null;
                    
                    clickToFriend("微信", 1);
    			}
            });
            
            View layout_wx= view.findViewById(R.id.layout_wx);
            layout_wx.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0)
                {
                    mShareDialog.dismiss();
                    mShareDialog = null;
                    
                    clickToFriend("微信朋友圈", 2);
    			}
            });
            
            View layout_qq= view.findViewById(R.id.layout_qq);
            layout_qq.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0)
                {
                    mShareDialog.dismiss();
                    mShareDialog = null;
                    
                    clickToFriend("QQ好友", 3);
                }
            });
            View button_cancel = view.findViewById(R.id.button_cancel);
            button_cancel.setOnClickListener(new View.OnClickListener() {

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
      * Opens the share screen with the given label and mode code. The dialog handlers pass 0 Sina
      * Weibo, 1 WeChat, 2 WeChat Moments, 3 QQ friends and 4 Qzone. Nothing happens while the
      * track is not loaded or its id is empty.
      */
     void clickToFriend(String title, int mode)
    {
        // 分享
        if (commentModel.data.music != null && !"".equals(commentModel.data.music.music_id))
        {
            Intent it = new Intent(this, A08_ShareActivity.class);
            it.putExtra("title", title);
            it.putExtra("mode",mode);
            it.putExtra("shareId", commentModel.data.music.music_id);
            it.putExtra("shareTitle", commentModel.data.music.music_name);
            it.putExtra("shareContent", commentModel.data.music.actor_name);
            it.putExtra("shareImgUrl", commentModel.data.music.music_img.thumb);
            it.putExtra("shareLink", AppUtils.getShareMusicUrl(commentModel.data.music.music_id));
            it.putExtra("shareMusic", commentModel.data.music.music_sound);
            startActivity(it);
        }
    }
	/**
	 * Dispatches on the URL suffix. Comment writes are judged by commentModel.lastStatus, while
	 * collect, delete and recommend replies are judged by collectModel.lastStatus, and a success
	 * triggers a refetch so the flags and counts update.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (url.endsWith("/comments"))
		{
			updateData();
		}
		else if(url.endsWith("/comment_write"))
		{
			if(commentModel.lastStatus.succeed == 1)
			{
				CloseKeyBoard();
				// After a successful post, the keyboard is closed and the input cleared before the
				// list is fetched again.
				edit_comment.setText("");
				refreshComment();
			}
			else
			{
				ToastView toast = new ToastView(this, commentModel.lastStatus.error_desc);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		else if(url.endsWith("/collect_proc"))
		{
			if(collectModel.lastStatus.succeed == 1)
			{
				refreshComment();
				// The toast names the collected type from the coll_type value in the reply, so the
				// same branch covers both tracks and actors.
				Toast.makeText(this, CollectModel.getName(jo.getInt("coll_type")) + "成功", Toast.LENGTH_SHORT).show();
			}
		}
		else if(url.endsWith("/collect_del"))
		{
			if(collectModel.lastStatus.succeed == 1)
			{
				refreshComment();
				Toast.makeText(this, CollectModel.getName(jo.getInt("coll_type")) + "删除了", Toast.LENGTH_SHORT).show();
			}
		}
		else if(url.endsWith("/music_recommend"))
		{
			if(collectModel.lastStatus.succeed == 1)
			{
				refreshComment();
				Toast.makeText(this, "点赞成功", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	
	/**
	 * Fetches unconditionally, skipping the BUFFER_TIME check; it is used after any action that
	 * changes server state.
	 */
	private void refreshComment(){
		commentModel.getComments();
	}

	@Override
	protected void onPause() {
		CloseKeyBoard();
		super.onPause();
	}

	/**
	 * Requires login and URL-encodes the text as UTF-8 before sending. For example, "hi there"
	 * becomes "hi+there". Empty input encodes to "", so nothing is sent.
	 */
	void sendComment(){
		if(checkLogin())
		{
			try {
				String comment = URLEncoder.encode(edit_comment.getText().toString(), "UTF-8");

				if(!"".equals(comment))
				{
					commentModel.commentWrite(comment);
				}
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	void sendFollow(){
		
		// Follows or unfollows the track's actor with type code 3, chosen by the current
		// is_followed flag.
		if(checkLogin() && commentModel.data.music != null)
		{
			if(commentModel.data.music.is_followed == 1)
				collectModel.collectDel(commentModel.data.music.actor_id, 3);
			else
				collectModel.collectProc(commentModel.data.music.actor_id, 3);
		}
	}
	
	private void gotoMusicPlayerActivity() {
		Intent intent = new Intent(this, A00_MusicPlayerActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

	}
	
	/**
	 * Starts playback only when the service is not already playing this album and track. Without
	 * album context it plays a one-item list at index 0; otherwise it plays the album's list from
	 * music_index. The player screen opens in both cases, as long as the track is loaded.
	 */
	void playOne(){
		if (mService == null) {
			mService = MusicService.getInstance(this);
		}
		if(commentModel.data.music != null){
			if (!mService.isPlaying(album_id, music_id)) {
				if(music_index == -1){
					ArrayList<MUSIC> music_list = new ArrayList<MUSIC>();
					music_list.add(commentModel.data.music);
					mService.setPlayList(music_list);
					mService.play(0);
				}else{
					// Reached only when music_index is not -1, which is exactly when onCreate
					// created albumModel.
					mService.playAll(albumModel.data.album_info.album_id, albumModel.data.album_info.music_list, music_index);
				}
			}
			gotoMusicPlayerActivity();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data is ignored. Request code 4, which comes from onReport, refreshes
		// the comments so is_reported updates.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case 4:
			refreshComment();
			break;
		}
	}
	
}
