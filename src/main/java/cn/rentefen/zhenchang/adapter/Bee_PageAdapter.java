/*
 * Serves a fixed list of prebuilt views to a ViewPager. instantiateItem attaches the view for a
 * position to the container and returns the view itself as the page key, and destroyItem detaches
 * it again.
 */
package cn.rentefen.zhenchang.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter over a list of ready-made page views.
 */
public class Bee_PageAdapter extends PagerAdapter {

	/**
	 * Public and read on every call; the pager learns of changes only through
	 * notifyDataSetChanged.
	 */
	public ArrayList<View> mListViews;

	public Bee_PageAdapter(ArrayList<View> mListViews) {
		this.mListViews = mListViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the view itself, so an identity check is enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
