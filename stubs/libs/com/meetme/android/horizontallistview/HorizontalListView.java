// Replacement for the horizontal list view library, written for this build (the library is not served).
// A horizontally scrolling row of adapter views. The children are exactly the visible item
// views (dividers are gaps); a tap calls the OnItemClickListener.
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private int mDividerWidth;
	/** Adapter position of getChildAt(0), and its left edge when there is no child. */
	private int mFirstPos;
	private int mFirstLeft;
	private boolean mDataChanged;
	private int mPendingSelection = -1;
	/** Recycled item views by view type, given back to getView as convertView. */
	private final SparseArray<ArrayList<View>> mScrap = new SparseArray<ArrayList<View>>();
	/** An item view made by onMeasure, used for that position before asking the adapter again. */
	private View mMeasuredView;
	private int mMeasuredPos = -1;

	private final OverScroller mScroller;
	private int mLastFlingX;
	private VelocityTracker mVelocity;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;
	private final int mTouchSlop;
	private final int mMinFling;
	private final int mMaxFling;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final Runnable mFlingStep = new Runnable() {
		@Override
		public void run() {
			if (!mScroller.computeScrollOffset())
				return;
			int x = mScroller.getCurrX();
			boolean stopped = scrollContentBy(x - mLastFlingX);
			mLastFlingX = x;
			if (stopped)
				mScroller.forceFinished(true);
			else if (!mScroller.isFinished())
				postOnAnimation(this);
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity();
		mMaxFling = vc.getScaledMaximumFlingVelocity();
		mScroller = new OverScroller(context);
	}

	/** Gap between items, in pixels. */
	public void setDividerWidth(int width) {
		mDividerWidth = width;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mObserver);
		stopFling();
		removeAllViewsInLayout();
		mScrap.clear();
		mMeasuredView = null;
		mMeasuredPos = -1;
		mFirstPos = 0;
		mFirstLeft = getPaddingLeft();
		mPendingSelection = -1;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// Always null in this stub, unlike the library's view, which returns the on-screen child
		// for the position last given to setSelection.
		return null;
	}

	/** Scrolls so that the item at position is the first shown (as far as the end of the list allows). */
	@Override
	public void setSelection(int position) {
		stopFling();
		// Unlike the library's setSelection, which only records the index for getSelectedView,
		// this one scrolls: the position becomes mFirstPos on the next layout and is cut back to
		// the last item there.
		mPendingSelection = Math.max(0, position);
		mDataChanged = true;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// wrap_content height: the first item's height
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null
				&& mAdapter.getCount() > 0) {
			View item = getChildCount() > 0 ? getChildAt(0) : mMeasuredView;
			if (item == null) {
				mMeasuredPos = Math.min(mPendingSelection >= 0 ? mPendingSelection : mFirstPos, mAdapter.getCount() - 1);
				mMeasuredView = mAdapter.getView(mMeasuredPos, takeScrap(mMeasuredPos), this);
				item = mMeasuredView;
			}
			measureItem(item, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int h = item.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			setMeasuredDimension(getMeasuredWidth(), resolveSize(h, heightMeasureSpec));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mAdapter == null) {
			removeAllViewsInLayout();
			return;
		}
		if (mDataChanged) {
			mDataChanged = false;
			while (getChildCount() > 0)
				recycle(getChildCount() - 1);
			if (mPendingSelection >= 0) {
				mFirstPos = mPendingSelection;
				mFirstLeft = getPaddingLeft();
				mPendingSelection = -1;
			}
			int count = mAdapter.getCount();
			if (mFirstPos >= count) {
				mFirstPos = Math.max(0, count - 1);
				mFirstLeft = getPaddingLeft();
			}
		} else if (changed) {
			// new height: measure the shown items again
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				measureItem(child, heightSpec());
				child.layout(child.getLeft(), getPaddingTop(), child.getLeft() + child.getMeasuredWidth(),
						getPaddingTop() + child.getMeasuredHeight());
			}
		}
		fill();
		if (mMeasuredView != null) {
			addScrap(mMeasuredPos, mMeasuredView);
			mMeasuredView = null;
			mMeasuredPos = -1;
		}
		invalidate();
	}

	/** Moves the items left by dx pixels; true when an end of the list stopped it. */
	private boolean scrollContentBy(int dx) {
		if (mAdapter == null || getChildCount() == 0)
			return true;
		if (dx == 0)
			return false;
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).offsetLeftAndRight(-dx);
		mFirstLeft -= dx;
		boolean stopped = fill() != 0;
		invalidate();
		return stopped;
	}

	/**
	 * Adds the items that came into view, drops the ones that left it, and keeps both ends in
	 * place. Returns how far the ends moved the items back.
	 */
	private int fill() {
		int count = mAdapter.getCount();
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		if (count == 0 || right <= left) {
			while (getChildCount() > 0)
				recycle(getChildCount() - 1);
			return 0;
		}
		if (getChildCount() == 0 && mFirstLeft >= right)
			mFirstLeft = left;
		int moved = 0;
		for (int pass = 0; pass < 3; pass++) {
			// right side
			int next = mFirstPos + getChildCount();
			int x = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() + mDividerWidth : mFirstLeft;
			while (x < right && next < count) {
				View v = addItem(next, -1);
				v.layout(x, getPaddingTop(), x + v.getMeasuredWidth(), getPaddingTop() + v.getMeasuredHeight());
				x = v.getRight() + mDividerWidth;
				next++;
			}
			// left side
			x = getChildCount() > 0 ? getChildAt(0).getLeft() : mFirstLeft;
			while (x - mDividerWidth > left && mFirstPos > 0) {
				mFirstPos--;
				View v = addItem(mFirstPos, 0);
				int r = x - mDividerWidth;
				v.layout(r - v.getMeasuredWidth(), getPaddingTop(), r, getPaddingTop() + v.getMeasuredHeight());
				x = v.getLeft();
			}
			// items out of view
			while (getChildCount() > 1 && getChildAt(0).getRight() <= left) {
				recycle(0);
				mFirstPos++;
			}
			while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= right)
				recycle(getChildCount() - 1);
			mFirstLeft = getChildAt(0).getLeft();

			// ends: the first item never starts right of the left edge, the last never ends
			// left of the right edge unless everything fits
			int shift = 0;
			int lastRight = getChildAt(getChildCount() - 1).getRight();
			if (mFirstPos == 0 && mFirstLeft > left) {
				shift = left - mFirstLeft;
			} else if (mFirstPos + getChildCount() == count && lastRight < right) {
				shift = right - lastRight;
				if (mFirstPos == 0)
					shift = Math.min(shift, left - mFirstLeft);
			}
			if (shift == 0)
				break;
			for (int i = 0; i < getChildCount(); i++)
				getChildAt(i).offsetLeftAndRight(shift);
			mFirstLeft += shift;
			moved += shift;
		}
		return moved;
	}

	private View addItem(int position, int index) {
		View v;
		if (position == mMeasuredPos && mMeasuredView != null) {
			v = mMeasuredView;
			mMeasuredView = null;
			mMeasuredPos = -1;
		} else {
			v = mAdapter.getView(position, takeScrap(position), this);
		}
		LayoutParams lp = v.getLayoutParams();
		if (lp == null)
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addViewInLayout(v, index, lp, true);
		measureItem(v, heightSpec());
		return v;
	}

	private int heightSpec() {
		return MeasureSpec.makeMeasureSpec(Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom()),
				MeasureSpec.EXACTLY);
	}

	private void measureItem(View v, int parentHeightSpec) {
		LayoutParams lp = v.getLayoutParams();
		if (lp == null)
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		int ws = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int hs = ViewGroup.getChildMeasureSpec(parentHeightSpec, 0, lp.height);
		v.measure(ws, hs);
	}

	private void recycle(int index) {
		View v = getChildAt(index);
		removeViewInLayout(v);
		addScrap(mFirstPos + index, v);
	}

	private void addScrap(int position, View v) {
		int type = position < mAdapter.getCount() ? mAdapter.getItemViewType(position) : 0;
		if (type < 0)
			return;
		ArrayList<View> list = mScrap.get(type);
		if (list == null) {
			list = new ArrayList<View>();
			mScrap.put(type, list);
		}
		list.add(v);
	}

	private View takeScrap(int position) {
		ArrayList<View> list = mScrap.get(mAdapter.getItemViewType(position));
		return list == null || list.isEmpty() ? null : list.remove(list.size() - 1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				mDragging = !mScroller.isFinished();
				stopFling();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop)
					startDrag(ev.getX());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null)
			return false;
		if (mVelocity == null)
			mVelocity = VelocityTracker.obtain();
		mVelocity.addMovement(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				mDragging = !mScroller.isFinished();
				stopFling();
				break;
			case MotionEvent.ACTION_MOVE:
				float x = ev.getX();
				if (!mDragging && Math.abs(x - mDownX) > mTouchSlop)
					startDrag(x);
				if (mDragging) {
					int dx = (int) (mLastX - x);
					mLastX -= dx;
					scrollContentBy(dx);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mDragging) {
					mVelocity.computeCurrentVelocity(1000, mMaxFling);
					int vx = (int) -mVelocity.getXVelocity();
					if (Math.abs(vx) > mMinFling) {
						mLastFlingX = 0;
						mScroller.fling(0, 0, vx, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
						postOnAnimation(mFlingStep);
					}
				} else {
					// Only a plain tap is handled here; a long press never reaches an
					// OnItemLongClickListener in this stub, unlike the library, which calls that
					// listener on a long press.
					performTap(ev.getX(), ev.getY());
				}
				endTouch();
				break;
			case MotionEvent.ACTION_CANCEL:
				endTouch();
				break;
		}
		return true;
	}

	private void startDrag(float x) {
		mDragging = true;
		mLastX = x;
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
	}

	private void endTouch() {
		mDragging = false;
		if (mVelocity != null) {
			mVelocity.recycle();
			mVelocity = null;
		}
	}

	private void performTap(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				int position = mFirstPos + i;
				performItemClick(child, position, mAdapter.getItemId(position));
				return;
			}
		}
	}

	private void stopFling() {
		mScroller.forceFinished(true);
		removeCallbacks(mFlingStep);
	}
}
