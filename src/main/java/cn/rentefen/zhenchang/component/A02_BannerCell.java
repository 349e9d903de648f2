/*
 * Shows a pager of banner images with a page indicator, turning each banner's photo thumb into a
 * page that opens BannerWebActivity with its banner_url. bindData copies the list and posts a
 * message to mHandler, whose bindDataDelay rebuilds the pages. A Timer thread then posts message 5
 * to handler every 10 seconds, and handler calls nextPage on the view's thread. The selected page
 * is saved through AppUtils on each change and restored on every rebuild.
 */
package cn.rentefen.zhenchang.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.rentefen.zhenchang.AppUtils;
import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.activity.BannerWebActivity;
import cn.rentefen.zhenchang.adapter.Bee_PageAdapter;
import cn.rentefen.zhenchang.api.data.BANNER;
import cn.external.viewpagerindicator.PageIndicator;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class A02_BannerCell extends LinearLayout {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ArrayList<BANNER> bannerList = new ArrayList<BANNER>();
	private ViewPager bannerViewPager;
	private PageIndicator mIndicator;
	private ArrayList<View> bannerListView;
	private Bee_PageAdapter bannerPageAdapter;
	Context mContext;
	Handler mHandler;
	Timer timer;

	public A02_BannerCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Defers the rebuild to a message, so repeated requests can be merged by
		// removeMessages(0).
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				bindDataDelay();
			}
		};
	}

	/**
	 * Timer tasks run on the Timer's own thread; this handler moves page changes back to the
	 * thread that created the view, and only what == 5 advances a page.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 5) {
				nextPage();
			}
		}
	};

	/**
	 * Wraps to page 0 from the last banner; otherwise advances one page.
	 */
	protected void nextPage() {
		int currentPage = bannerViewPager.getCurrentItem();

		// With 3 banners, page 2 goes to 0 and page 1 goes to 2.
		if (currentPage >= bannerList.size() - 1) {
			currentPage = 0;
		} else {
			currentPage++;
		}
		bannerViewPager.setCurrentItem(currentPage);// 切换到下一个页面
	}

	/**
	 * Cancels any running timer before rebuilding, so a rebind never leaves two timers advancing
	 * the pager.
	 */
	void bindDataDelay() {
		init();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		bannerListView.clear();
		int count = bannerList.size();
		// With an empty list the page views are cleared and no timer is started.
		if(count>0){
			for (int i = 0; i < count; i++) {
				// Copied into a final so each click listener reads its own banner.
				final int index = i;
				ImageView viewOne = (ImageView) LayoutInflater.from(mContext)
						.inflate(R.layout.a02_tuijian_banner_cell, null);
				imageLoader.displayImage(bannerList
						.get(i).photo.thumb, viewOne, ZhenchangApp.options);
				viewOne.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// A click on a banner whose banner_url is empty does nothing.
						if (!bannerList.get(index).banner_url
								.equals("")) {
							Intent it = new Intent(
									mContext,
									BannerWebActivity.class);
							// NEW_TASK lets the start work from a context that is not an Activity.
							it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							it.putExtra("url", bannerList
									.get(index).banner_url);
							mContext.startActivity(it);
						}
					}
				});
				bannerListView.add(viewOne);
			}
			mIndicator.notifyDataSetChanged();
			bannerPageAdapter.mListViews = bannerListView;
			// Setting the adapter again makes the pager drop the old pages and build them from the
			// new list.
			bannerViewPager.setAdapter(bannerPageAdapter);
			timer = new Timer();
			// The first run is immediate and repeats every 10000 ms, but each run posts its
			// message 10000 ms later, so the first page change comes about 10 seconds after
			// binding.
			timer.schedule(new TimerTask() {
				public void run() {
					Message msg = handler.obtainMessage();
					msg.what = 5;
					handler.sendMessageDelayed(msg, 10000);
				}
			}, new Date(), 10000);
			int curr = AppUtils.getBannerPage(mContext);
			// A saved page beyond the list falls back to the first: saved page 4 with 3 banners
			// gives 0.
			if(curr>=count) curr = 0;
			bannerViewPager.setCurrentItem(curr);
			mIndicator.setCurrentItem(curr);
		}
	}

	void init() {
		// Views are looked up and wired only on the first call; later calls reuse them.
		if (bannerViewPager == null) {
			bannerViewPager = (ViewPager) findViewById(R.id.banner_viewpager);
			bannerListView = new ArrayList<View>();
			bannerPageAdapter = new Bee_PageAdapter(bannerListView);
			bannerViewPager.setAdapter(bannerPageAdapter);
			bannerViewPager.setCurrentItem(0);
			
			mIndicator = (PageIndicator) findViewById(R.id.indicator);
			mIndicator.setViewPager(bannerViewPager);
			
			bannerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				public void onPageScrollStateChanged(int arg0) {
					
				}
				
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				public void onPageSelected(int position) {
					// Each selected page is saved so the next rebuild starts there.
					AppUtils.setBannerPage(mContext, position);
					mIndicator.setCurrentItem(position);
				}
			});
		}
	}

	public int getDisplayMetricsWidth() {
		int x = ((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getWidth(); // 获取宽度
		int y = ((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getHeight(); // 获取高度
		return Math.min(x, y);
	}

	/**
	 * Back in a window after a detach: the pages are rebuilt, which starts the timer again.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (timer == null && bannerList.size() > 0) {
			// Clears a rebuild already queued by bindData so only one runs.
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Out of its window (its screen left or destroyed) the timer stops, so it no longer posts
	 * page advances or holds this view.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Also drops advances the timer already posted, which arrive up to 10 seconds late.
		handler.removeMessages(5);
	}

	public void bindData(ArrayList<BANNER> bannerList) {
		this.bannerList.clear();
		this.bannerList.addAll(bannerList);
		// Pending rebuilds are removed first, so several quick bindData calls cause a single
		// rebuild with the latest list.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessage(0);
	}
}
