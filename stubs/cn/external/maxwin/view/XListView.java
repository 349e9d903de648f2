// Stands in for the XListView pull-to-refresh list library (no registry serves it): a ListView with a
// pull-down refresh header and a load-more footer, both built in code.
package cn.external.maxwin.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The refresh header is the list's first header view (position 0), so callers' own headers and rows
 * come after it. Pulling the list down past the header height and letting go calls onRefresh; pulling
 * up at the end of the list, scrolling to the footer or clicking it calls onLoadMore. Each runs until
 * stopRefresh / stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh(int id);

		void onLoadMore(int id);
	}

	private static final float OFFSET_RADIO = 1.8f; // drag distance per pixel of header shown

	private IXListViewListener mListener;
	private int mListenerId;
	private OnScrollListener mScrollListener;
	private int mScrollState = SCROLL_STATE_IDLE;
	private float mLastY = -1;

	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mRefreshHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private LinearLayout mFooterView;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mFooterAdded;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		super.setOnScrollListener(this);
		mRefreshHeight = dp(60);

		mHeaderView = new LinearLayout(context);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderHint = text(context, "下拉刷新", 14);
		mHeaderTime = text(context, "", 12);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(mHeaderTime);
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterHint = text(context, "查看更多", 14);
		mFooterHint.setPadding(0, dp(12), 0, dp(12));
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterView.addView(mFooterHint, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mFooterHint.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes after every row and after the callers' own footers
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l, int id) {
		mListener = l;
		mListenerId = id;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable && !mPullRefreshing) {
			setVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mPullLoading = false;
		}
		mFooterHint.setText("查看更多");
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
		}
		mHeaderHint.setText("下拉刷新");
		// The header drops to zero height at once, and the hint resets even when no refresh is
		// running. XListView's stopRefresh acts only while refreshing, and it slides the header
		// back with a Scroller animation.
		setVisibleHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterHint.setText("查看更多");
	}

	/** Shows the current time as the last refresh time. */
	public void setRefreshTime() {
		mHeaderTime.setText("最后更新：" + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				setVisibleHeight((int) (getVisibleHeight() + deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getVisibleHeight() > mRefreshHeight ? "松开刷新数据" : "下拉刷新");
				setSelection(0);
				return true;
			}
			if (deltaY < 0 && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			break;
		default:
			mLastY = -1;
			if (!mPullRefreshing && getVisibleHeight() > 0) {
				if (mEnablePullRefresh && getVisibleHeight() > mRefreshHeight) {
					startRefresh();
				} else {
					setVisibleHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// only a scroll by the user reaching the footer loads more, not the first layout of a short list
		if (mScrollState != SCROLL_STATE_IDLE && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderHint.setText("正在加载...");
		setVisibleHeight(mRefreshHeight);
		if (mListener != null) {
			mListener.onRefresh(mListenerId);
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore(mListenerId);
		}
	}

	private int getVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	private TextView text(Context context, String s, int sp) {
		TextView t = new TextView(context);
		t.setText(s);
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		t.setTextColor(Color.GRAY);
		t.setGravity(Gravity.CENTER);
		return t;
	}

	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
