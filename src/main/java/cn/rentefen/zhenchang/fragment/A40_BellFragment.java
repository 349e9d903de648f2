/*
 * Shows a two-tab screen whose ViewPager holds a bell library page and a bell list page, both
 * built on demand and cached under soft references in mainViewMaps. Tab taps and page swipes both
 * go through setMainTabSelected, which moves the pager, highlights one tab and calls onDisplay or
 * onHide on the cached pages. While the fragment is started, a receiver redraws the play button on
 * play-state and metadata broadcasts. onStop also asks the music service to stop ring playback
 * before the receiver is removed.
 */
package cn.rentefen.zhenchang.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.rentefen.BeeFramework.fragment.BaseFragment;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.activity.A00_MusicPlayerActivity;
import cn.rentefen.zhenchang.musiclib.A41_BellKu;
import cn.rentefen.zhenchang.musiclib.A42_BellList;
import cn.rentefen.zhenchang.player.IMusicMainActivity;
import cn.rentefen.zhenchang.player.MusicService;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class A40_BellFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private static final int MAIN_PAGE_COUNT = 2;
	Context mContext;
	
	View text_0;
	View text_1;
	ViewPager main_viewpager;
	
	ImageView img_play_state;
	
	/**
	 * Looked up lazily through MusicService.getInstance by playStop, setPauseButtonImage and the
	 * receiver; the latter two recheck for null because the lookup may return none.
	 */
	MusicService mService;

	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Keys 0 and 1 hold the two page views under soft references, and instantiateItem rebuilds a
	 * page once its view has been collected.
	 */
	private HashMap<Integer, SoftReference<View>> mainViewMaps = new HashMap<Integer, SoftReference<View>>();
	
	@Override
	public void onStart() {
		super.onStart();

		// Registered here and unregistered in onStop; mContext is set in onCreateView, which runs
		// before onStart.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.rentefen.musicplayer.playstatechanged");
		filter.addAction("cn.rentefen.musicplayer.metachanged");
		mContext.registerReceiver(mStatusListener, new IntentFilter(filter));
	}

	@Override
	public void onStop() {
		super.onStop();
		// Ring playback is stopped before the receiver is removed, so leaving the screen ends it.
		playStop();
		mContext.unregisterReceiver(mStatusListener);
	}
/**
 * Fetches the service if it is not yet cached, then calls ringStop on it; only onStop calls this
 * method.
 */
void  playStop(){
	
	if (mService == null) {
		mService = MusicService.getInstance(mContext);
	}
	mService.ringStop();
	
}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		
		 View mainView = inflater.inflate(R.layout.a40_bell_fragment, null);
		 
		 text_0 = mainView.findViewById(R.id.text_0);
		 text_1 = mainView.findViewById(R.id.text_1);
		
		 
		 text_0.setOnClickListener(this);
		 text_1.setOnClickListener(this);
	 
		 img_play_state = (ImageView) mainView.findViewById(R.id.img_play_state);
		 img_play_state.setOnClickListener(this);
		 main_viewpager = (ViewPager) mainView.findViewById(R.id.main_viewpager);
		 main_viewpager.setAdapter(new MainViewPagerAdapter());

		 // With two pages, a limit of two keeps both attached once created, so swiping never
		 // destroys one.
		 main_viewpager.setOffscreenPageLimit(2);
		 main_viewpager.setOnPageChangeListener(this);

		 setMainTabSelected(0);
		 
		 return mainView;
	}
	
	@Override
	public void onResume()  {
		// Redraws the button on every return, since broadcasts sent while the fragment was stopped
		// were missed.
		setPauseButtonImage();
		super.onResume();
	}
	
	/**
	 * 设置播放暂停按钮图片
	 */
	public void setPauseButtonImage() {
		if (mService == null) {
			mService = MusicService.getInstance(mContext);
		}
		if (mService != null) {
			// The animated icon appears only when the service is prepared or has finished caching
			// and is also playing; otherwise the static play image is shown.
			if (mService.isPrepared() || mService.isCacheDone()) {
				if (mService.isPlaying()) {
					img_play_state.setImageResource(R.anim.playing_animation);
					AnimationDrawable ad = (AnimationDrawable) img_play_state.getDrawable();
					if(ad!=null){
						ad.setOneShot(false);
						ad.start();
					}
				} else {
					img_play_state.setImageResource(R.drawable.main_top_play);
				}
			} else {
				img_play_state.setImageResource(R.drawable.main_top_play);
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	class MainViewPagerAdapter extends PagerAdapter {

		public String musickey = "MusicLib";
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof View) {
				container.removeView((View) object);
			}
		}

		@Override
		public int getCount() {
			return MAIN_PAGE_COUNT;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			switch (position) {
			case 0 :
				// A page is created when its key is missing or its referent was collected;
				// otherwise the cached view is reused.
				if (mainViewMaps.get(0) == null) {
					A41_BellKu localBellKuView = new A41_BellKu(getActivity());
					mainViewMaps.put(0, new SoftReference<View>(localBellKuView));
				} else {
					SoftReference<View> s_bellKuView = mainViewMaps.get(0);
					if (s_bellKuView.get() == null) {
						A41_BellKu bellKuView = new A41_BellKu(getActivity());
						mainViewMaps.put(0, new SoftReference<View>(bellKuView));
					}
				}
				break;
			case 1 :
				if (mainViewMaps.get(1) == null) {
					A42_BellList localBellListView = new A42_BellList(getActivity());
					mainViewMaps.put(1, new SoftReference<View>(localBellListView));
				} else {
					SoftReference<View> s_bellListView = mainViewMaps.get(1);
					if (s_bellListView.get() == null) {
						A42_BellList bellListView = new A42_BellList(getActivity());
						mainViewMaps.put(1, new SoftReference<View>(bellListView));
					}
				}
				break;
				
			default :
				break;
				
			}
			
			// After the switch, positions 0 and 1 have an entry, so this lookup yields the page
			// just found or built.
			View localView = mainViewMaps.get(position).get();
			if (localView != null) {
				// A page kept from an earlier view of this fragment still sits in that view's pager.
				if (localView.getParent() != null) {
					((ViewGroup) localView.getParent()).removeView(localView);
				}
				container.addView(localView);
			}
			return localView;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_0 :
			setMainTabSelected(0);
			break;

		case R.id.text_1 :
			setMainTabSelected(1);
			break;
			
		case R.id.text_2 :
			setMainTabSelected(2);
			break;
			
		case R.id.text_3 :
			setMainTabSelected(3);
			break;

		case R.id.img_play_state :

			// mContext is the host activity from getActivity, which makes the cast to Activity
			// below hold.
			Intent intent = new Intent(mContext, A00_MusicPlayerActivity.class);
			startActivity(intent);
			((Activity) mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		default :
			break;
		
		}
	}
	
	private void setMainTabSelected(int position) {
		// Example: position 1 calls onDisplay on page 1 and onHide on page 0 when both are cached;
		// pages that are missing or collected are skipped.
		for (int i = 0; i < MAIN_PAGE_COUNT; i++) {
			if (i == position) {
				if (mainViewMaps != null && mainViewMaps.size() > 0 && mainViewMaps.get(i) != null && mainViewMaps.get(i).get() != null) {
					View view = mainViewMaps.get(i).get();
					((IMusicMainActivity.IPagerDisplay) view).onDisplay();
				}
			} else {
				if (mainViewMaps != null && mainViewMaps.size() > 0 && mainViewMaps.get(i) != null && mainViewMaps.get(i).get() != null) {
					View view = mainViewMaps.get(i).get();
					((IMusicMainActivity.IPagerDisplay) view).onHide();
				}
			}
		}
		
		switch(position) {
			
		case 0 : 
			// setCurrentItem for the page already shown does not fire onPageSelected again, so
			// taps and swipes do not loop.
			main_viewpager.setCurrentItem(0, true);
			setTabState(text_0);
			break;
			
		case 1 :
			main_viewpager.setCurrentItem(1, true);
			setTabState(text_1);
			break;
			
			
		default :
			break;
		}
	}
	
	private void setTabState(View selTab) {
		// Only the tab whose id equals selTab's stays selected, so exactly one of the two is
		// highlighted.
		text_0.setSelected(text_0.getId() == selTab.getId());
	
		text_1.setSelected(text_1.getId() == selTab.getId());

	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Swipes take the same route as tab taps, keeping the tab highlight and the page callbacks
		// in step.
		setMainTabSelected(arg0);
	}
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (mService == null) {
				mService = MusicService.getInstance(mContext);
			}
			if (mService != null) {
				// Both broadcasts only redraw the play button; no page is notified here.
				if (action.equals("cn.rentefen.musicplayer.metachanged")) {
					setPauseButtonImage();
				}
				if (action.equals("cn.rentefen.musicplayer.playstatechanged")) {
					setPauseButtonImage();
				}
				
			}
		}
	};
	public boolean  isActive =false ;
}
