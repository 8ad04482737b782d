package tw.com.ct.view.summary_fresco;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaldano.android.util.Logger;

/**
 * ViewPager that lets a zooming child get multi-touch: ViewPager throws
 * IllegalArgumentException (pointerIndex out of range) when pointers change during a pinch.
 */
public class MultiTouchViewPager extends ViewPager {
	private static final String LOGTAG = "MultiTouchViewPager";

	public MultiTouchViewPager(Context context) {
		super(context);
	}

	public MultiTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			Logger.w(LOGTAG, "onInterceptTouchEvent: " + e.getMessage());
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			Logger.w(LOGTAG, "onTouchEvent: " + e.getMessage());
			return false;
		}
	}
}
