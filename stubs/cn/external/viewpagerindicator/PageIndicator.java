// Stands in for the ViewPagerIndicator library (no registry serves it): a view that shows the pages of a ViewPager.
package cn.external.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator {
	void setViewPager(ViewPager view);

	void setCurrentItem(int item);

	void notifyDataSetChanged();
}
