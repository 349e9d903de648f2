/*
 * Paints timed lyric rows as centred text lines. setLrc replaces the rows and resets to the first
 * row, seekLrcToTime moves the highlight to the row playing at a given time, and onDraw stacks
 * rows above and below the current one at a fixed line height.
 */
package cn.rentefen.zhenchang.player.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Draws the lyric rows centred on the row playing at the last seekLrcToTime. mType 1 is the
 * compact variant (centre page and lock screen): the current row and one row on each side.
 */
public class LrcView extends View {
	public int mType;
	
	private List<LrcRow> mRows;
	private int mCurrent;
	private Paint mPaint;
	private Paint mHighlightPaint;
	private float mLineHeight;
	
	public LrcView(Context context) {
		this(context, null);
	}
	
	public LrcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(15 * density);
		mPaint.setColor(0x99FFFFFF);
		mHighlightPaint = new Paint(mPaint);
		mHighlightPaint.setColor(0xFFFFFFFF);
		mLineHeight = 32 * density;
	}
	
	public void setLrc(List<LrcRow> rows) {
		mRows = rows;
		mCurrent = 0;
		invalidate();
	}
	
	public List<LrcRow> getLrc() {
		return mRows;
	}
	
	public void seekLrcToTime(long time) {
		if(mRows == null || mRows.isEmpty())
			return;
		int index = 0;
		// The rows must be sorted by time. The loop stops at the first later row, so index ends as
		// the last row starting at or before time, or 0 when time is before the first row; for
		// example, rows at 0, 5000 and 9000 with time 6000 give 1.
		for(int i = 0; i < mRows.size() && mRows.get(i).time <= time; i++) {
			index = i;
		}
		if(index != mCurrent) {
			mCurrent = index;
			invalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mRows == null || mRows.isEmpty())
			return;
		float centerY = getHeight() / 2 - (mPaint.ascent() + mPaint.descent()) / 2;
		// This is the number of rows drawn on each side. For example, a height of 640 with 64 px
		// lines gives 320 / 64 + 1 = 6, while the compact type always uses 1.
		int range = mType == 1 ? 1 : (int)(getHeight() / 2 / mLineHeight) + 1;
		int last = Math.min(mRows.size() - 1, mCurrent + range);
		for(int i = Math.max(0, mCurrent - range); i <= last; i++) {
			canvas.drawText(mRows.get(i).content, getWidth() / 2, centerY + (i - mCurrent) * mLineHeight, i == mCurrent ? mHighlightPaint : mPaint);
		}
	}
}
