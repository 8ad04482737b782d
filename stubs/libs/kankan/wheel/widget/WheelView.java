// Replacement for the wheel library's WheelView, written for this build (the library is not served).
// A vertical wheel: draws the adapter's row views around the current row; a drag or fling
// snaps to a row. Scrolling listeners hear user scrolls only, not setCurrentItem.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int SNAP_DURATION_MS = 250;

	private WheelViewAdapter mAdapter;
	private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
	private int mCurrent;
	/** Pixels the rows are moved up from resting on mCurrent; within ±half a row. */
	private int mOffset;
	private int mItemHeight;
	private final SparseArray<View> mRows = new SparseArray<View>();
	private final List<OnWheelScrollListener> mListeners = new ArrayList<OnWheelScrollListener>();

	private final OverScroller mScroller;
	private int mLastScrollerY;
	private boolean mFlinging;
	/** Set while a scroll started by touch runs; listeners hear its start and end. */
	private boolean mUserScroll;

	private VelocityTracker mVelocity;
	private float mDownY;
	private float mLastY;
	private boolean mDragging;
	private final int mTouchSlop;
	private final int mMinFling;
	private final int mMaxFling;
	private final Paint mBandPaint = new Paint();

	private final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			step();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity();
		mMaxFling = vc.getScaledMaximumFlingVelocity();
		mScroller = new OverScroller(context);
		mBandPaint.setColor(0x22000000);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		stopScroll();
		mUserScroll = false;
		mAdapter = adapter;
		mRows.clear();
		mItemHeight = 0;
		mOffset = 0;
		int n = count();
		mCurrent = n == 0 ? 0 : Math.max(0, Math.min(mCurrent, n - 1));
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return mAdapter;
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
		invalidate();
	}

	/** A listener already added is not added twice. */
	public void addScrollingListener(OnWheelScrollListener listener) {
		if (!mListeners.contains(listener))
			mListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrent;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Out-of-range indexes are ignored. Never calls the scrolling listeners. */
	public void setCurrentItem(int index, boolean animated) {
		if (index < 0 || index >= count())
			return;
		stopScroll();
		// Unlike the library's WheelView, whose animated setCurrentItem reports start and end to
		// the scrolling listeners, this clears mUserScroll, so the snap below ends without calling
		// them.
		mUserScroll = false;
		if (animated && itemHeight() > 0) {
			int distance = (index - mCurrent) * mItemHeight - mOffset;
			if (distance != 0)
				startSnap(distance);
		} else {
			// The index changes with no change callback in this stub, while the library's
			// WheelView tells its changing listeners the old and new index when setCurrentItem
			// moves the wheel.
			mCurrent = index;
			mOffset = 0;
			invalidate();
		}
	}

	private int count() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private View row(int index) {
		View v = mRows.get(index);
		if (v == null && mAdapter != null) {
			v = mAdapter.getItem(index, null, null);
			if (v != null) {
				measureRow(v, getWidth() - getPaddingLeft() - getPaddingRight());
				mRows.put(index, v);
			}
		}
		return v;
	}

	private static void measureRow(View v, int width) {
		int ws = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		v.measure(ws, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
	}

	private int itemHeight() {
		if (mItemHeight == 0 && count() > 0) {
			View v = row(0);
			if (v != null)
				mItemHeight = v.getMeasuredHeight();
		}
		return mItemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = 0;
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			for (int i = 0; i < count(); i++) {
				View v = row(i);
				if (v != null) {
					measureRow(v, 0);
					w = Math.max(w, v.getMeasuredWidth());
				}
			}
		}
		w += getPaddingLeft() + getPaddingRight();
		int h = itemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = count();
		int h = itemHeight();
		if (n == 0 || h == 0)
			return;
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		int top = getPaddingTop();
		int bottom = getHeight() - getPaddingBottom();
		int centerY = (top + bottom) / 2;
		canvas.drawRect(left, centerY - h / 2, right, centerY - h / 2 + h, mBandPaint);

		int currentTop = centerY - h / 2 - mOffset;
		int half = (bottom - top) / h / 2 + 1;
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (int i = mCurrent - half; i <= mCurrent + half; i++) {
			if (i < 0 || i >= n)
				continue;
			View v = row(i);
			if (v == null)
				continue;
			if (v.getMeasuredWidth() != right - left)
				measureRow(v, right - left);
			canvas.save();
			canvas.translate(left, currentTop + (i - mCurrent) * h);
			v.draw(canvas);
			canvas.restore();
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || count() == 0 || itemHeight() == 0)
			return false;
		if (mVelocity == null)
			mVelocity = VelocityTracker.obtain();
		mVelocity.addMovement(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = mLastY = ev.getY();
				mDragging = false;
				if (!mScroller.isFinished()) {
					// catching a moving wheel continues (or starts) a user scroll
					stopScroll();
					startDrag();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float y = ev.getY();
				if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
					mLastY = y;
					startDrag();
				}
				if (mDragging) {
					int dy = (int) (mLastY - y);
					mLastY -= dy;
					doScroll(dy);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mDragging) {
					mVelocity.computeCurrentVelocity(1000, mMaxFling);
					int vy = (int) -mVelocity.getYVelocity();
					if (Math.abs(vy) > mMinFling) {
						mFlinging = true;
						mLastScrollerY = 0;
						int h = mItemHeight;
						mScroller.fling(0, 0, 0, vy, 0, 0, -(mCurrent * h + mOffset),
								(count() - 1 - mCurrent) * h - mOffset);
						postOnAnimation(mStep);
					} else {
						snap();
					}
				}
				endTouch();
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mDragging)
					snap();
				endTouch();
				break;
		}
		return true;
	}

	private void startDrag() {
		mDragging = true;
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		if (!mUserScroll) {
			mUserScroll = true;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(mListeners))
				l.onScrollingStarted(this);
		}
	}

	private void endTouch() {
		mDragging = false;
		if (mVelocity != null) {
			mVelocity.recycle();
			mVelocity = null;
		}
	}

	/** Moves the rows up by dy pixels; true when an end of the list stopped it. */
	private boolean doScroll(int dy) {
		int n = count();
		int h = itemHeight();
		if (n == 0 || h == 0)
			return true;
		mOffset += dy;
		while (mOffset > h / 2 && mCurrent < n - 1) {
			mCurrent++;
			mOffset -= h;
		}
		while (mOffset < -h / 2 && mCurrent > 0) {
			mCurrent--;
			mOffset += h;
		}
		boolean stopped = false;
		if ((mCurrent == 0 && mOffset < 0) || (mCurrent == n - 1 && mOffset > 0)) {
			mOffset = 0;
			stopped = true;
		}
		invalidate();
		return stopped;
	}

	private void snap() {
		if (mOffset == 0)
			finishScroll();
		else
			startSnap(-mOffset);
	}

	private void startSnap(int distance) {
		mFlinging = false;
		mLastScrollerY = 0;
		mScroller.startScroll(0, 0, 0, distance, SNAP_DURATION_MS);
		postOnAnimation(mStep);
	}

	private void step() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			boolean stopped = doScroll(y - mLastScrollerY);
			mLastScrollerY = y;
			if (stopped && mFlinging)
				mScroller.forceFinished(true);
		}
		if (!mScroller.isFinished()) {
			postOnAnimation(mStep);
		} else if (mFlinging) {
			mFlinging = false;
			snap();
		} else {
			finishScroll();
		}
	}

	private void finishScroll() {
		mOffset = 0;
		invalidate();
		if (mUserScroll) {
			mUserScroll = false;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(mListeners))
				l.onScrollingFinished(this);
		}
	}

	private void stopScroll() {
		mScroller.forceFinished(true);
		removeCallbacks(mStep);
		mFlinging = false;
	}
}
