/*
 * Builds the home page: a search bar, a banner and three playlist sections, all in the header of a
 * pull-to-refresh list, plus a play-state button. onCreateView creates a MainPageModel, draws
 * whatever it already holds and fetches again once that data is over thirty minutes old. Each
 * /main_page reply redraws all four sections. The search icon, the search layout and the
 * keyboard's search key open the search screen with the typed keyword. Player broadcasts received
 * between onStart and onStop, together with each resume, keep the play-state icon in step with the
 * shared MusicService.
 */
package cn.rentefen.zhenchang.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentefen.BeeFramework.Utils.Utils;
import cn.rentefen.BeeFramework.fragment.BaseFragment;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.activity.A00_MusicPlayerActivity;
import cn.rentefen.zhenchang.activity.A01_SearchActivity;
import cn.rentefen.zhenchang.activity.MainActivity;
import cn.rentefen.zhenchang.api.model.MainPageModel;
import cn.rentefen.zhenchang.component.A02_BannerCell;
import cn.rentefen.zhenchang.component.A02_PaihangGedanCell;
import cn.rentefen.zhenchang.component.A02_ThreeGedanCell;
import cn.rentefen.zhenchang.component.A02_TuijianGedanCell;
import cn.rentefen.zhenchang.player.MusicService;
import com.androidquery.callback.AjaxStatus;
import cn.external.maxwin.view.XListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener {

	XListView list_shangyin;
	
	MainActivity mActivity;
	
	A02_BannerCell banner;
	
	MainPageModel dataModel;
	
	ImageView img_back;
	ImageView img_play_state;
	View title_cancel;
	
	EditText edit_keyword;
	
	View layout_normal;
	View layout_search;
	
	MusicService mService;
	
    private SharedPreferences shared;
	private SharedPreferences.Editor editor;

    ViewGroup headerView;
    A02_ThreeGedanCell newsGedan;
    A02_TuijianGedanCell bestGedan;
    A02_PaihangGedanCell topGedan;
    
    /**
     * Thirty minutes in milliseconds (1,800,000), compared against the model's lastUpdateTime in
     * onDisplay.
     */
    int BUFFER_TIME = 30 * 60 * 1000;
    
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public boolean isActive = false;
    
    /**
     * Created without a Looper, so it posts to the thread that constructs the fragment. Message 1
     * resizes the banner; any other code is ignored.
     */
    Handler m_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
            {
            	// stretch the banner to screen width, keeping a 750:300 aspect ratio
            	ViewGroup.LayoutParams params = banner.getLayoutParams();
            	params.width = Utils.getDisplayMetricsWidth(mActivity);
            	// Worked example: on a 1080-pixel-wide screen, 1080 / 750 = 1.44, and 1.44 × 300
            	// gives a height of 432.
            	params.height = (int) (params.width * 1.0 / 750 * 300);
            	banner.setLayoutParams(params);
            }
                break;

            default:
                break;
            }
        }
    };   
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {        
        mActivity = (MainActivity)getActivity();
        View mainView = inflater.inflate(R.layout.fragment_music, null);
        
        ((ImageView)mainView.findViewById(R.id.img_back)).setImageResource(R.drawable.home_search);
        img_back = (ImageView)mainView.findViewById(R.id.img_back);
        
        img_play_state = (ImageView)mainView.findViewById(R.id.img_play_state);
		// The back slot works as a search button: its icon was swapped to the search image above,
		// and onClick sends layout_back to onSearch.
		mainView.findViewById(R.id.layout_back).setOnClickListener(this);
		mainView.findViewById(R.id.layout_play_state).setOnClickListener(this);
		
		layout_normal = mainView.findViewById(R.id.layout_normal);
		layout_search = mainView.findViewById(R.id.layout_search);
			
		// The fragment starts in the normal title bar with the search layout hidden; title_cancel
		// returns to this state.
		layout_normal.setVisibility(View.VISIBLE);
		layout_search.setVisibility(View.GONE);
		
		layout_search.setOnClickListener(this);
		
		title_cancel = mainView.findViewById(R.id.title_cancel);
		title_cancel.setOnClickListener(this);
		
		edit_keyword = (EditText) mainView.findViewById(R.id.edit_keyword);
		edit_keyword.setHint("请输入歌手、歌名");
		edit_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action opens the search screen. Returning false lets
				// the editor still run its default handling for every action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 处理事件  
					onSearch();
				}
				return false;
			}
		});
        
        banner = (A02_BannerCell)mainView.findViewById(R.id.layout_banner);
        
        // The three playlist sections live in a separately inflated header, so they scroll
        // together with the list.
        headerView = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.fragment_music_header, null);

        newsGedan = (A02_ThreeGedanCell)headerView.findViewById(R.id.layout_new_gedan);
        bestGedan = (A02_TuijianGedanCell)headerView.findViewById(R.id.layout_tuijian_gedan);
        topGedan = (A02_PaihangGedanCell)headerView.findViewById(R.id.layout_paihang_gedan);        
        
        list_shangyin = (XListView)mainView.findViewById(R.id.list_shangyin);
        // The header is added before setAdapter, which older ListView versions require. The list
        // gets no row adapter, so the header is its only content.
        list_shangyin.addHeaderView(headerView);
        list_shangyin.setPullLoadEnable(false);
        list_shangyin.setPullRefreshEnable(true);
        list_shangyin.setXListViewListener(this, 0);

        list_shangyin.setAdapter(null);
        
        // Message 1 is handled 300 ms later, after this method has returned, and sets the banner's
        // final size.
        m_handler.sendEmptyMessageDelayed(1, 300);
        
        // The listener is registered before onDisplay, because onDisplay may issue a request at
        // once.
        dataModel = new MainPageModel(mActivity);
        dataModel.addResponseListener(this);
        onDisplay();
        
        return mainView;
    }
    
    /**
     * Whatever is in the keyword field, empty text included, is passed as the "keyword" extra.
     */
    protected void onSearch(){
		Intent intent = new Intent(mActivity, A01_SearchActivity.class);
		intent.putExtra("keyword", edit_keyword.getText().toString());
		startActivity(intent);
	}
    
    /**
     * Redraws the play-state icon on metadata and play-state broadcasts, fetching the service
     * lazily. If no service is available, the broadcast is dropped.
     */
    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ( mService == null ){
				mService = MusicService.getInstance(mActivity);
			}
			if ( mService != null ){
				if (action.equals("cn.rentefen.musicplayer.metachanged")) {
					setPauseButtonImage();
				}
				if (action.equals("cn.rentefen.musicplayer.playstatechanged")) {
					setPauseButtonImage();
				}
			}
		}
	};
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		IntentFilter f = new IntentFilter();
		f.addAction("cn.rentefen.musicplayer.playstatechanged");
		f.addAction("cn.rentefen.musicplayer.metachanged");
		// Paired with the unregister in onStop; the two calls must stay balanced.
		mActivity.registerReceiver(mStatusListener, new IntentFilter(f));
	}
	
	public void onStop() 
	{
		super.onStop();

		mActivity.unregisterReceiver(mStatusListener);		
	}
     
    /**
     * Draws cached data first, then refetches when stale: data stored at time T is requested again
     * once T + 1,800,000 ms has passed.
     */
    private void onDisplay()
    {
    	updateData();
    	
    	if( dataModel.data.lastUpdateTime + BUFFER_TIME < System.currentTimeMillis() ){
    		requestData();
    	}
    }
    
    @Override
	public void onResume(){
    	// Broadcasts sent while the fragment was stopped were missed, so the icon is recomputed on
    	// resume.
    	setPauseButtonImage();
    	
		super.onResume();
	}
    
    @Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {		
		// Only main_page responses redraw the page and close the pull-to-refresh header.
		if ( url.endsWith("/main_page") ) {
			updateData();
			list_shangyin.stopRefresh();
			list_shangyin.setRefreshTime();
		} 
	}
	
    /**
     * Each section is redrawn independently, so a reply that lacks one list leaves that section
     * showing its earlier data.
     */
    private void updateData()
    {
    	updateBanner();
    	updateNews();
    	updateBest();
    	updateTop();
    }
    
    void requestData(){
    	dataModel.getMainPage();
    }

	/**
	 * Binds the banner only when banner_list is non-null with at least one entry, and reports
	 * whether it did. updateNews, updateBest and updateTop apply the same rule to their own lists.
	 */
	private boolean updateBanner()
    {
    	boolean result = false;
    	if ( dataModel.data.banner_list != null && dataModel.data.banner_list.size() >= 1 ) {
    		result = true;
    		banner.bindData(dataModel.data.banner_list);
    	}
    	
		return result;
    }

	private boolean updateNews(){
    	boolean result = false;
    	if ( dataModel.data.new_list != null && dataModel.data.new_list.size() >= 1 ) {
    		result = true;
    		newsGedan.bindData(dataModel.data.new_list);
    	}
    	
		return result;
    }
    
	private boolean updateBest(){
    	boolean result = false;
    	if ( dataModel.data.best_list != null && dataModel.data.best_list.size() >= 1 ) {
    		result = true;
    		bestGedan.bindData(dataModel.data.best_list);
    	}
    	
		return result;
    }
    
	private boolean updateTop(){
    	boolean result = false;
    	if ( dataModel.data.top_list != null && dataModel.data.top_list.size() >= 1 ) {
    		result = true;
    		topGedan.bindData(dataModel.data.top_list);
    	}
    	
		return result;
    }
	
	/**
	 * Uses the same rule as the album tab. It animates only when the service is prepared or cached
	 * and is also playing, and otherwise shows the static play icon. With no service instance, the
	 * icon is left alone.
	 */
	public void setPauseButtonImage(){
		if ( mService == null ){
			mService = MusicService.getInstance(mActivity);
		}
		
		if ( mService != null ){
			if ( mService.isPrepared() || mService.isCacheDone() ){
		    	if ( mService.isPlaying() ){
		    		img_play_state.setImageResource(R.anim.playing_animation);
					
		            // The animation resource leaves an AnimationDrawable in the view, which must
		            // be set to loop and started by hand.
		            AnimationDrawable animationDrawable = (AnimationDrawable) img_play_state.getDrawable();
		            if ( animationDrawable != null ){
			            animationDrawable.setOneShot(false);
			            animationDrawable.start(); 
		            }
		            
		    	}
		    	else{
					img_play_state.setImageResource(R.drawable.main_top_play);
		    	}
		    	
			}
			else{
				img_play_state.setImageResource(R.drawable.main_top_play);
			}
		}
	}

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);        
    }
    
    public void onClick(View v) {
    	
        switch (v.getId()) 
        {
        // Leaves search mode: restores the normal title bar and hides the soft keyboard through
        // the host activity.
        case R.id.title_cancel:
			layout_normal.setVisibility(View.VISIBLE);
			layout_search.setVisibility(View.GONE);
			mActivity.CloseKeyBoard();		
			break;
        case R.id.layout_search:
        	onSearch();
        	break;
        
        	
        case R.id.layout_back:
        	onSearch();
        	break;
        // Opens the full player screen with a slide-up transition.
        case R.id.layout_play_state:
        	{
        		Intent intent = new Intent(mActivity, A00_MusicPlayerActivity.class);
        		startActivity(intent);
        		mActivity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        	}
        	break;
        default:
            break;
        }
    }

	@Override
	public void onRefresh(int id) {
		// A pull always refetches, bypassing the thirty-minute check. The refresh header stays
		// open until OnMessageResponse sees the reply.
		requestData();
	}

	/**
	 * Pull-to-load is disabled in onCreateView, so this callback does nothing.
	 */
	@Override
	public void onLoadMore(int id) {
	}
 
}
