/*
 * Shows the user's page: name, avatar with a blurred copy as background, counts of local, recent
 * and collected songs, and a play-state button. Login state is the uid string in the userInfo
 * preferences, and the profile is read from the local USER table. A UserInfoModel request started
 * in onCreateView answers through OnMessageResponse, which rereads the profile, as onResume also
 * does. A receiver registered in onStart and dropped in onStop keeps the play button in step with
 * the music service. Avatar loading feeds loadingListener, which hands the image to setBackImage
 * for blurring once the view is drawn.
 */
package cn.rentefen.zhenchang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentefen.BeeFramework.Utils.Utils;
import cn.rentefen.BeeFramework.fragment.BaseFragment;
import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.activity.A00_MusicPlayerActivity;
import cn.rentefen.zhenchang.activity.A31_SigninActivity;
import cn.rentefen.zhenchang.activity.A31_UserCenterActivity;
import cn.rentefen.zhenchang.activity.A32_FavorActivity;
import cn.rentefen.zhenchang.activity.A32_MyAlbumActivity;
import cn.rentefen.zhenchang.activity.A33_RecentMusicActivity;
import cn.rentefen.zhenchang.activity.A34_LocalActivity;
import cn.rentefen.zhenchang.api.data.MUSIC_INFO;
import cn.rentefen.zhenchang.api.data.USER;
import cn.rentefen.zhenchang.api.model.LocalMusicModel;
import cn.rentefen.zhenchang.api.model.RecentMusicListModel;
import cn.rentefen.zhenchang.api.model.UserInfoModel;
import cn.rentefen.zhenchang.player.MusicService;
import cn.external.activeandroid.query.Select;
import com.androidquery.callback.AjaxStatus;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the click handler for six tappable views and as the response listener for
 * UserInfoModel.
 */
public class A30_MyFragment extends BaseFragment implements View.OnClickListener, BusinessResponse {

    protected Context mContext;
    private UserInfoModel userInfoModel;

    /**
     * Holds the userInfo preferences; an empty or missing uid means nobody is signed in.
     */
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;


    View layout_touxiang;
    ImageView img_touxiang;
    ImageView img_touxiang_bg;
    TextView text_nickname;
    View layout_local;
    TextView text_local_cnt;
    View layout_bell;
    TextView text_collect_cnt1;
    View layout_hist;
    TextView text_hist_cnt;
    View layout_fav;
    TextView text_collect_cnt2;

    ImageView img_play_state;

    /**
     * Request code for the user center screen, matched again in onActivityResult.
     */
    final int WAIT_MODIFY = 1;

    /**
     * Fetched lazily from MusicService.getInstance and cached; while it is null, the play button
     * is left as it is.
     */
    MusicService mService;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private USER user;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Preferences are loaded before any view work because setUserInfo and chkLogin read the
        // uid from them.
        shared = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor = shared.edit();

        View mainView = inflater.inflate(R.layout.a30_my, null);

        img_touxiang_bg = (ImageView) mainView.findViewById(R.id.img_touxiang_bg);
        img_touxiang = (ImageView) mainView.findViewById(R.id.img_touxiang);
        text_nickname = (TextView) mainView.findViewById(R.id.text_nickname);
        text_local_cnt = (TextView) mainView.findViewById(R.id.text_local_cnt);
        text_hist_cnt = (TextView) mainView.findViewById(R.id.text_hist_cnt);
        text_collect_cnt1 = (TextView) mainView.findViewById(R.id.text_collect_cnt1);
        text_collect_cnt2 = (TextView) mainView.findViewById(R.id.text_collect_cnt2);

        layout_touxiang = mainView.findViewById(R.id.layout_touxiang);
        layout_local = mainView.findViewById(R.id.layout_local);
        layout_bell = mainView.findViewById(R.id.layout_bell);
        layout_hist = mainView.findViewById(R.id.layout_hist);
        layout_fav = mainView.findViewById(R.id.layout_fav);

        layout_touxiang.setOnClickListener(this);
        layout_local.setOnClickListener(this);
        layout_bell.setOnClickListener(this);
        layout_hist.setOnClickListener(this);
        layout_fav.setOnClickListener(this);

        img_play_state = (ImageView) mainView.findViewById(R.id.img_play_state);
        img_play_state.setOnClickListener(this);

        // mContext is set only here, so later uses such as the receiver registration in onStart
        // depend on onCreateView having run.
        mContext = getActivity();
        userInfoModel = new UserInfoModel(mContext);
        // The listener is registered before the request is sent, so the /user/info reply reaches
        // OnMessageResponse.
        userInfoModel.addResponseListener(this);

        userInfoModel.getUserInfo();

        return mainView;
    }

    /**
     * Both broadcast actions in the filter only redraw the play button.
     */
    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (mService == null)
                mService = MusicService.getInstance(mContext);
            // Without a music service there is no state to show, so the broadcast is dropped.
            if( mService == null ) return;

            if (action.equals("cn.rentefen.musicplayer.metachanged")) {
                setPauseButtonImage();
            }
            if (action.equals("cn.rentefen.musicplayer.playstatechanged")) {
                setPauseButtonImage();
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so each start registers the receiver once and
        // each stop removes it.
        mContext.unregisterReceiver(mStatusListener);
    }

    @Override
    public void onStart() {
        super.onStart();

        IntentFilter f = new IntentFilter();
        f.addAction("cn.rentefen.musicplayer.playstatechanged");
        f.addAction("cn.rentefen.musicplayer.metachanged");
        mContext.registerReceiver(mStatusListener, new IntentFilter(f));
    }

    @Override
    public void onResume() {//更新播放/暂停按钮
        // Rereads the profile and counts each time the page returns, so changes made on other
        // screens show up.
        setUserInfo();
        setPauseButtonImage();

        super.onResume();
    }

    public void setPauseButtonImage() {
        if(mService == null)
            mService = MusicService.getInstance(mContext);
        if( mService == null ) return;

        // The animated icon appears only when the service has media ready (prepared or fully
        // cached) and is playing; every other state shows the static play icon.
        if (mService.isPrepared() || mService.isCacheDone()){
            if (mService.isPlaying()) {
                img_play_state.setImageResource(R.anim.playing_animation);
                // Setting the animation resource yields an AnimationDrawable, and turning off
                // one-shot makes it loop until the image is replaced.
                AnimationDrawable animationDrawable = (AnimationDrawable)img_play_state.getDrawable();
                if (animationDrawable != null) {
                    animationDrawable.setOneShot(false);
                    animationDrawable.start();
                }
            } else {
                img_play_state.setImageResource(R.drawable.main_top_play);
            }
        } else {
            img_play_state.setImageResource(R.drawable.main_top_play);
        }
    }

    public void setUserInfo() {
        // An empty uid shows the signed-out placeholders; otherwise the profile comes from the
        // stored USER row for that uid.
        String uid = shared.getString("uid", "");
        if ("".equals(uid)) {
            initValues();
        } else {
            user = userInfo( uid );

            // With no stored USER row the name, avatar and collect counts are left as they are;
            // the local and history counts below are still updated.
            if( user != null ) {
                // An empty nickname falls back to the account name.
                if (user.nickname.length() > 0) {
                    text_nickname.setText(user.nickname);
                } else {
                    text_nickname.setText(user.name);
                }

                // Only a string longer than five characters goes to the image loader; shorter
                // values leave the current avatar and background in place.
                if (user.user_img.length() > 5) {
                    imageLoader.displayImage(user.user_img, img_touxiang, ZhenchangApp.options, loadingListener);
                }

                // Counts are shown with the 首 suffix, so 12 is shown as 12首.
                text_collect_cnt1.setText(user.collect1 + "首");
                text_collect_cnt2.setText(user.collect2 + "首");
            }
        }

        int cnt;
        LocalMusicModel dataModel = LocalMusicModel.getInstance(mContext);
        cnt = dataModel.countCompleteCount();
        // A zero count triggers one reload: the entries from MUSIC_INFO.succList are handed to the
        // application's local list and counted again. If there are none, zero is shown.
        if (cnt == 0) {
            ArrayList<MUSIC_INFO> itemss = new ArrayList<MUSIC_INFO>();
            List<MUSIC_INFO> lists = MUSIC_INFO.succList();
            if( lists != null && lists.size() > 0) {
                itemss.addAll(lists);

                ( (ZhenchangApp)ZhenchangApp.getInstance()).setLocalItems(itemss);

                cnt = dataModel.countCompleteCount();
            }
        }
        text_local_cnt.setText(cnt + "首");

        // The history count is the size of the shared recent list held by RecentMusicListModel.
        cnt = RecentMusicListModel.getInstance().data.music_list.size();
        text_hist_cnt.setText(cnt + "首");
    }

    /**
     * Only a finished load does anything: it keeps the bitmap in bmBack and rebuilds the
     * background. Start, failure and cancel are ignored, so a failed avatar load leaves the old
     * background.
     */
    ImageLoadingListener loadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            bmBack = loadedImage;
            setBackImage();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

    };

    /**
     * bmBack keeps the last avatar bitmap from the loader; the blur itself reads the view's
     * drawing cache instead.
     */
    Bitmap bmBack, bmResult;

    protected void setBackImage() {
        // Blur the avatar once it has been laid out and use it as the background
        img_touxiang.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // The listener removes itself on its first call, so each setBackImage blurs once,
                // at the next draw, when the new image has been laid out and measured.
                img_touxiang.getViewTreeObserver().removeOnPreDrawListener(this);
                // The drawing cache is what the avatar view currently renders, including its
                // scaling and cropping.
                img_touxiang.buildDrawingCache();

                Bitmap bmp = img_touxiang.getDrawingCache();
                blur(bmp, img_touxiang_bg);
                return true;
            }
        });

    }

    @SuppressLint("NewApi")
    private void blur(Bitmap bkg, ImageView view) {
        // A zero size would make createBitmap fail, so nothing is blurred until the avatar has
        // been measured.
        if(img_touxiang.getMeasuredWidth() == 0 || img_touxiang.getMeasuredHeight() == 0) {
          return;
        }
        long startMs = System.currentTimeMillis();
        float radius = 20;
        float scaleFactor = 3;


        // The overlay is a third of the avatar's measured size, so 300x240 px gives 100x80, and
        // the blur runs over a ninth of the pixels.
        Bitmap overlay = Bitmap.createBitmap((int) (img_touxiang.getMeasuredWidth() / scaleFactor), (int) (img_touxiang.getMeasuredHeight() / scaleFactor), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(overlay);
        // The canvas is shifted by the background view's position and scaled down by the same
        // factor, and the avatar is drawn with bitmap filtering to smooth the shrink.
        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bkg, 0, 0, paint);

        // Utils.fastblur blurs the small bitmap with radius 20, and the result becomes the
        // background image.
        overlay = Utils.fastblur(mContext, overlay, (int) radius);
        view.setImageBitmap(overlay);
    }

    private void initValues() {
        // Signed-out state: placeholder text and the default avatar, which is then blurred into
        // the background as well.
        text_nickname.setText("~还没登陆~");
        img_touxiang.setImageResource(R.drawable.default_user);
        setBackImage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the player, sliding it up over this screen.
            case R.id.img_play_state : {
                Intent intent = new Intent(mContext, A00_MusicPlayerActivity.class);
                startActivity(intent);
                ( (Activity)mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                break;
            }
            // Local and history open without login, while bell, avatar and favourites go through
            // chkLogin first.
            case R.id.layout_bell : clickMyBell(); break;
            case R.id.layout_touxiang : clickTouxiang(); break;
            case R.id.layout_local : clickLocal(); break;
            case R.id.layout_hist : clickHist(); break;
            case R.id.layout_fav : clickFav(); break;
        }
    }

    private void clickMyBell() {
        if( chkLogin() ) {
            Intent intent = new Intent(mContext, A32_MyAlbumActivity.class);
            startActivity(intent);
        }
    }

    private void clickHist() {
        Intent intent = new Intent(mContext, A33_RecentMusicActivity.class);
        startActivity(intent);
    }

    private void clickLocal() {
        Intent intent = new Intent(mContext, A34_LocalActivity.class);
        startActivity(intent);
    }

    private void clickFav() {
        if( chkLogin() ) {
            Intent intent = new Intent(mContext, A32_FavorActivity.class);
            startActivity(intent);
        }
    }

    private void clickTouxiang() {
        if( chkLogin() ) {
            Intent it = new Intent(mContext, A31_UserCenterActivity.class);
            // Started for a result so the user center can report edits back through
            // onActivityResult.
            startActivityForResult(it, WAIT_MODIFY);
        }
    }

    private boolean chkLogin() {
        boolean rtn = true;

        // With no uid, opens sign-in and returns false, so the caller does not open its own
        // screen.
        if (shared.getString("uid", "").equals("")) {
            Intent intent = new Intent(mContext, A31_SigninActivity.class);
            startActivity(intent);

            rtn = false;
        }

        return rtn;
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) {
        // Only the user info reply is handled; it rereads preferences and the USER row and does
        // not parse jo.
        if (url.endsWith("/user/info")) {
            setUserInfo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without data or with another request code changes nothing; only an isModified
        // flag set to true reloads the profile.
        if (data != null) {
            Bundle extras;
            if (requestCode == WAIT_MODIFY) {
                extras = data.getExtras();
                boolean isModified = extras.getBoolean("isModified", false);

                if( isModified ) {
                    setUserInfo();
                }
            }
        }
    }

    public static USER userInfo(String uid) {
        // Looks up the USER row whose USER_id column equals uid; executeSingle gives null when no
        // row matches, which setUserInfo checks.
        return new Select().from(USER.class).where("USER_id = ?", uid).executeSingle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Nothing is released on pause; the receiver stays registered until onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
    }
}
