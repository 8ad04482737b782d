/*
 * Draws a thin grey line under each RecyclerView row. getItemOffsets reserves mHeight pixels below
 * every child, and onDraw paints a rectangle into that gap across the list's width inside its
 * horizontal padding.
 */
package tw.com.ct.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Thin divider under each row of the setting list.
 */
public class SettingItemDecoration extends RecyclerView.ItemDecoration {
	private static final int DIVIDER_COLOR = 0xFFD6D6D6;
	private Paint mPaint;
	private int mHeight;

	public SettingItemDecoration(Context context) {
		// 1dp, at least one pixel
		mHeight = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
		mPaint = new Paint();
		mPaint.setColor(DIVIDER_COLOR);
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(0, 0, 0, mHeight);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		int count = parent.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Adds the bottom margin and the current translation, so the line follows a row while
			// it animates. Example: bottom 120, margin 4, translationY 10.4 gives top 134.
			int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
			c.drawRect(left, top, right, top + mHeight, mPaint);
		}
	}
}
