// Stands in for the ViewPagerIndicator library (no registry serves it): one dot per page, the current one filled.
package cn.external.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The number of dots is read from the pager's adapter each time it draws, so it follows a pager that
 * gets its pages later. The current dot is the one last given to setCurrentItem.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private ViewPager mViewPager;
	private int mCurrentPage;
	private final float mRadius;
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(Color.WHITE);
		mPaintStroke.setStyle(Paint.Style.FILL);
		mPaintStroke.setColor(0x88FFFFFF);
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Unlike ViewPagerIndicator, this neither throws for a pager without an adapter nor
		// registers as the pager's page listener, so the filled dot moves only through
		// setCurrentItem.
		mViewPager = view;
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		// ViewPagerIndicator also turns the bound pager to this page here, and throws if no pager
		// is bound.
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	public int getCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec)
				: (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		float gap = mRadius * 3;
		float left = (getWidth() - gap * (count - 1)) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * gap, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintStroke);
		}
	}
}
