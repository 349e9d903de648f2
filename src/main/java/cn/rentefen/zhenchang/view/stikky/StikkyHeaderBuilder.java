/*
 * Builder that is configured by stickTo, setHeader and minHeightHeaderPixel, then wired once by
 * build, which needs setHeader called first. build adds a placeholder row that cannot be selected
 * and keeps its height equal to the header's. On every scroll it shifts the header up by the
 * list's scroll distance, capped so that the minimum height stays visible.
 */
package cn.rentefen.zhenchang.view.stikky;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Keeps a header view drawn over the top of a list: the list gets an empty first row as tall as
 * the header, and the header moves up with the list until only its minimum height shows.
 */
public class StikkyHeaderBuilder {

	private ListView mListView;
	private View mHeader;
	private int mMinHeight;
	private int mHeaderHeight;

	private StikkyHeaderBuilder(ListView listView) {
		mListView = listView;
	}

	public static StikkyHeaderBuilder stickTo(ListView listView) {
		return new StikkyHeaderBuilder(listView);
	}

	public StikkyHeaderBuilder setHeader(int viewId, ViewGroup container) {
		mHeader = container.findViewById(viewId);
		return this;
	}

	public StikkyHeaderBuilder minHeightHeaderPixel(int px) {
		mMinHeight = px;
		return this;
	}

	public void build() {
		final View placeholder = new View(mListView.getContext());
		placeholder.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mListView.addHeaderView(placeholder, null, false);

		// The empty row follows the header's height once it is laid out.
		mHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int height = mHeader.getHeight();
				// The layout listener fires on every layout pass, so the placeholder is resized
				// only when the header height actually changes.
				if (height != mHeaderHeight) {
					mHeaderHeight = height;
					placeholder.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
				}
			}
		});

		// Setting this listener replaces any scroll listener set on the list before.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// For example, a header of 300 with a minimum of 100 gives maxShift 200. A
				// placeholder top at -50 shifts the header up 50, while scrolling past 200, or the
				// placeholder leaving view, holds it at -200.
				int maxShift = Math.max(mHeaderHeight - mMinHeight, 0);
				int scrolled = maxShift;
				if (firstVisibleItem == 0 && view.getChildCount() > 0)
					scrolled = Math.min(-view.getChildAt(0).getTop(), maxShift);
				mHeader.setTranslationY(-scrolled);
			}
		});
	}
}
