/*
 * Shows a four-tab screen: a ViewPager whose pages 1 to 3 are custom views built on demand and
 * cached under soft references in mainViewMaps, while page 0 adds no view of its own. Tab taps and
 * page swipes both end in setMainTabSelected, which moves the pager, highlights one tab and tells
 * the cached pages whether they are shown or hidden. While the fragment is started, a broadcast
 * receiver listens for play-state and metadata changes and redraws the play button. Tapping that
 * button opens the player activity with a slide-up transition.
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
import cn.rentefen.zhenchang.musiclib.A03_Paihang;
import cn.rentefen.zhenchang.musiclib.A04_Yinyueku;
import cn.rentefen.zhenchang.musiclib.A05_Diantai;
import cn.rentefen.zhenchang.player.IMusicMainActivity;
import cn.rentefen.zhenchang.player.MusicService;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class A01_MainFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private static final int MAIN_PAGE_COUNT = 4;
	Context mContext;
	
	View text_0;
	View text_1;
	View text_2;
	View text_3;
	ViewPager main_viewpager;
	
	ImageView img_play_state;

	
	/**
	 * Looked up lazily through MusicService.getInstance by both setPauseButtonImage and the
	 * receiver, and each rechecks for null because the lookup may still return none.
	 */
	MusicService mService;

	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Page views keyed by pager position, holding only keys 1 to 3. Soft references let the
	 * collector free a page under memory pressure, and instantiateItem then builds a new one.
	 */
	private HashMap<Integer, SoftReference<View>> mainViewMaps = new HashMap<Integer, SoftReference<View>>();
	
	@Override
	public void onStart() {
		super.onStart();
		// Registered here and unregistered in onStop, so button updates arrive only while the
		// fragment is started; mContext is already set because onCreateView runs before onStart.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.rentefen.musicplayer.playstatechanged");
		filter.addAction("cn.rentefen.musicplayer.metachanged");
		mContext.registerReceiver(mStatusListener, new IntentFilter(filter));
	}

	@Override
	public void onStop() {
		super.onStop();
		mContext.unregisterReceiver(mStatusListener);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		
		 View mainView = inflater.inflate(R.layout.a00_main_fragment, null);
		 
		 text_0 = mainView.findViewById(R.id.text_0);
		 text_1 = mainView.findViewById(R.id.text_1);
		 text_2 = mainView.findViewById(R.id.text_2);
		 text_3 = mainView.findViewById(R.id.text_3);
		 
		 text_0.setOnClickListener(this);
		 text_1.setOnClickListener(this);
		 text_2.setOnClickListener(this);
		 text_3.setOnClickListener(this);
		 
		 img_play_state = (ImageView) mainView.findViewById(R.id.img_play_state);
		 img_play_state.setOnClickListener(this);
		 
		 main_viewpager = (ViewPager) mainView.findViewById(R.id.main_viewpager);
		 main_viewpager.setAdapter(new MainViewPagerAdapter());
		 // A limit of four exceeds the three neighbours any page can have, so once created no page
		 // is destroyed by swiping.
		 main_viewpager.setOffscreenPageLimit(4);
		 main_viewpager.setOnPageChangeListener(this);

		 // When the cache is still empty at this point, the null checks in setMainTabSelected skip
		 // the display callbacks and only the pager position and tab highlight change.
		 setMainTabSelected(0);
		 
		 return mainView;
	}
	
	@Override
	public void onResume()  {
		// Redraws the button on every return, since broadcasts sent while the fragment was stopped
		// were not received.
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
			// and is also playing; every other state shows the static play image, and if
			// getInstance returned null the image is left unchanged.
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
	
	/**
	 * Builds pages on demand from mainViewMaps; destroyItem only detaches a view from the
	 * container, so the cached entry survives for reuse.
	 */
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
				break;
			case 1 :
				// A page is created when its key is missing or its referent was collected;
				// otherwise the cached view is reused unchanged.
				if (mainViewMaps.get(1) == null) {
					A03_Paihang localPaihangView = new A03_Paihang(getActivity());
					mainViewMaps.put(1, new SoftReference<View>(localPaihangView));
				} else {
					SoftReference<View> s_paihangView = mainViewMaps.get(1);
					if (s_paihangView.get() == null) {
						A03_Paihang paihangView = new A03_Paihang(getActivity());
						mainViewMaps.put(1, new SoftReference<View>(paihangView));
					}
				}
				break;
			case 2 :
				if (mainViewMaps.get(2) == null) {
					A04_Yinyueku localYinyuekuView = new A04_Yinyueku(getActivity());
					mainViewMaps.put(2, new SoftReference<View>(localYinyuekuView));
				} else {
					SoftReference<View> s_yinyuekuView = mainViewMaps.get(2);
					if (s_yinyuekuView.get() == null) {
						A04_Yinyueku yinyuekuView = new A04_Yinyueku(getActivity());
						mainViewMaps.put(2, new SoftReference<View>(yinyuekuView));
					}
				}
				break;
				
			case 3 :
				if (mainViewMaps.get(3) == null) {
					A05_Diantai localTaiView = new A05_Diantai(getActivity());
					mainViewMaps.put(3, new SoftReference<View>(localTaiView));
				} else {
					SoftReference<View> s_dianTaiView = mainViewMaps.get(3);
					if (s_dianTaiView.get() == null) {
						A05_Diantai dianTaiView = new A05_Diantai(getActivity());
						mainViewMaps.put(3, new SoftReference<View>(dianTaiView));
					}
				}
				break;
				
			default :
				break;
				
			}
			
			// Page 0 has no view of its own, so there may be no entry for it
			SoftReference<View> localRef = mainViewMaps.get(position);
			// For position 0 the result is null, so nothing is added and null is returned as the
			// page object.
			View localView = localRef != null ? localRef.get() : null;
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

			// mContext is the host activity from getActivity, so the cast to Activity below holds
			// while the fragment is attached.
			Intent intent = new Intent(mContext, A00_MusicPlayerActivity.class);
			startActivity(intent);
			((Activity) mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		default :
			break;
		
		}
	}
	
	/**
	 * Calls onDisplay on the cached page at index only if its reference is still live. Every
	 * cached page must implement IPagerDisplay or the cast throws.
	 */
	private void updateSubView(int index) {
		if (mainViewMaps != null && mainViewMaps.size() > 0 && mainViewMaps.get(index) != null && mainViewMaps.get(index).get() != null) {
			View view = mainViewMaps.get(index).get();
			((IMusicMainActivity.IPagerDisplay) view).onDisplay();
		}
	}
	
	private void setMainTabSelected(int position) {
		// Example: position 2 calls onDisplay on page 2 and onHide on pages 1 and 3 where they are
		// cached; page 0 has no entry and is skipped.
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
			// setCurrentItem for the page already shown does not fire onPageSelected again, so the
			// tap path and the swipe path do not loop into each other.
			main_viewpager.setCurrentItem(0, true);
			setTabState(text_0);
			break;
			
		case 1 :
			main_viewpager.setCurrentItem(1, true);
			setTabState(text_1);
			break;
			
		case 2 : 
			main_viewpager.setCurrentItem(2, true);
			setTabState(text_2);
			break;
		
		case 3 : 
			main_viewpager.setCurrentItem(3, true);
			setTabState(text_3);
			break;
			
		default :
			break;
		}
	}
	
	private void setTabState(View selTab) {
		// Only the tab whose id equals selTab's is marked selected; for example,
		// setTabState(text_2) selects text_2 and clears the other three.
		text_0.setSelected(text_0.getId() == selTab.getId());
	
		text_1.setSelected(text_1.getId() == selTab.getId());
		text_2.setSelected(text_2.getId() == selTab.getId());
		text_3.setSelected(text_3.getId() == selTab.getId());
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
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
				// A metadata change redraws the button and reruns onDisplay on the cached pages at
				// keys 0 and 1 if they are alive; a play-state change only redraws the button.
				if (action.equals("cn.rentefen.musicplayer.metachanged")) {
					setPauseButtonImage();
					updateSubView(0);
					updateSubView(1);
				}
				if (action.equals("cn.rentefen.musicplayer.playstatechanged")) {
					setPauseButtonImage();
				}
				
			}
		}
	};
	public boolean  isActive =false ;
}
