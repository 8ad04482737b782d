/*
 * Displays a drawable at any zoom from 1 to 4 times its fitted size. Each touch goes first to the
 * scale detector, and reaches the gesture detector only when no pinch is in progress. Both
 * detectors change only the zoom matrix, either directly or through the animator. After every
 * change, center() pulls the image back inside the view and applyMatrix() pushes the fit-then-zoom
 * product to ImageView. The fit is recomputed on each size or drawable change; only a new drawable
 * clears the zoom.
 */
package com.zaldano.android.comp.zimg;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom and pan. The image is fitted and centred in the view (scale 1, the
 * minimum); the user's zoom and pan are kept in a second matrix on top of that fit. Tap events
 * are passed on in view coordinates.
 */
public class ImageViewTouch extends ImageView {

	public interface OnImageViewTouchSingleTapListener {
		void onSingleTapConfirmed(MotionEvent e);
	}

	public interface OnImageViewTouchDoubleTapListener {
		void onDoubleTap(MotionEvent e);
	}

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;
	/**
	 * Milliseconds.
	 */
	private static final long DOUBLE_TAP_DURATION = 200;
	/**
	 * Tolerance so a zoom that ends slightly above 1, such as 1.004 after an animation, still
	 * counts as not zoomed.
	 */
	private static final float SCALE_EPSILON = 0.01f;

	// fit of the drawable into the view
	private final Matrix mBaseMatrix = new Matrix();
	// user zoom and pan
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Shared scratch matrix: getDisplayMatrix() overwrites and returns this same object on every
	 * call.
	 */
	private final Matrix mDisplayMatrix = new Matrix();
	/**
	 * Reused so the touch path does not allocate; getDisplayRect() also returns the same RectF, so
	 * read it before the next call.
	 */
	private final float[] mValues = new float[9];
	private final RectF mRect = new RectF();

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private ValueAnimator mZoomAnimator;

	private boolean mDoubleTapEnabled = true;
	private OnImageViewTouchSingleTapListener mSingleTapListener;
	private OnImageViewTouchDoubleTapListener mDoubleTapListener;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		// double tap and drag would zoom even with double tap disabled
		mScaleDetector.setQuickScaleEnabled(false);
		mGestureDetector = new GestureDetector(context, new GestureListener());
		resetMatrix();
	}

	public void setDoubleTapEnabled(boolean enabled) {
		mDoubleTapEnabled = enabled;
	}

	public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
		mSingleTapListener = listener;
	}

	public void setDoubleTapListener(OnImageViewTouchDoubleTapListener listener) {
		mDoubleTapListener = listener;
	}

	/**
	 * True while the image is zoomed in past the fitted size.
	 */
	public boolean isOnUserScaled() {
		// Compares with getScale(), which is taken from the zoom matrix alone, so 1 means fitted
		// whatever the drawable's pixel size.
		return getScale() > getMinScale() + SCALE_EPSILON;
	}

	public float getMinScale() {
		return MIN_SCALE;
	}

	/**
	 * Zooms around the view centre to scale (1 = fitted), animated over durationMs.
	 */
	public void zoomTo(float scale, float durationMs) {
		// The float duration is cast to long and truncated, so 199.9 becomes 199 ms.
		zoomTo(scale, getContentWidth() / 2f, getContentHeight() / 2f, (long) durationMs);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor may set a drawable before the fields exist
		if (mSuppMatrix != null) {
			resetMatrix();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// Like setImageDrawable, a new resource drops any zoom and pan.
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the fit is recomputed; the zoom matrix is kept and re-clamped by center() against
		// the new size.
		updateBaseMatrix();
		center();
		applyMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		// A new touch stops a running zoom animation, so the animation does not fight the finger.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mZoomAnimator != null) {
			mZoomAnimator.cancel();
		}
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			// Skipped during a pinch, so a two-finger gesture is not also taken as a scroll or
			// tap.
			mGestureDetector.onTouchEvent(event);
		}
		// Once a drawable is set, the view claims every event of the gesture.
		return true;
	}

	/**
	 * Lets a parent pager take horizontal drags unless the zoomed image can still move that way.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (getDrawable() == null || !isOnUserScaled()) {
			return false;
		}
		RectF r = getDisplayRect();
		if (direction > 0) {
			// The 0.5 px slack keeps an image resting exactly at an edge, give or take rounding
			// after center(), from reporting that it can still move.
			return r.right > getContentWidth() + 0.5f;
		} else if (direction < 0) {
			return r.left < -0.5f;
		}
		return false;
	}

	private void resetMatrix() {
		if (mZoomAnimator != null) {
			mZoomAnimator.cancel();
		}
		mSuppMatrix.reset();
		updateBaseMatrix();
		applyMatrix();
	}

	private int getContentWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int getContentHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private void updateBaseMatrix() {
		mBaseMatrix.reset();
		Drawable d = getDrawable();
		int vw = getContentWidth();
		int vh = getContentHeight();
		// With no drawable or no size yet, for example before layout, the fit stays identity.
		// onSizeChanged computes it later.
		if (d == null || vw <= 0 || vh <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// Drawables reporting an intrinsic size of 0 or less get no fit.
		if (dw <= 0 || dh <= 0) {
			return;
		}
		// Picks the smaller ratio so the whole image fits. For example, a 1000x500 view and a
		// 400x400 drawable give s = min(2.5, 1.25) = 1.25, so the image shows at 500x500 and is
		// shifted by (250, 0).
		float s = Math.min((float) vw / dw, (float) vh / dh);
		mBaseMatrix.setScale(s, s);
		mBaseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
	}

	private Matrix getDisplayMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		// The fit is applied first and the zoom after it, so zoom and pan work in view content
		// coordinates.
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	private void applyMatrix() {
		setImageMatrix(getDisplayMatrix());
	}

	// zoom relative to the fitted size
	private float getScale() {
		mSuppMatrix.getValues(mValues);
		// The zoom matrix only ever gets uniform scales and translations, so MSCALE_X is the whole
		// zoom factor.
		return mValues[Matrix.MSCALE_X];
	}

	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null) {
			mRect.setEmpty();
		} else {
			mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			getDisplayMatrix().mapRect(mRect);
		}
		return mRect;
	}

	/**
	 * Keeps the image inside the view: centred on an axis it does not fill, edge to edge otherwise.
	 */
	private void center() {
		if (getDrawable() == null) {
			return;
		}
		RectF r = getDisplayRect();
		int vw = getContentWidth();
		int vh = getContentHeight();
		float dx = 0;
		float dy = 0;
		// Centring trace: with vw 1000, an image 600 wide at left 100 gets dx = (1000-600)/2 - 100
		// = 100. An image 2000 wide with left at 50 gets dx = -50 instead.
		if (r.width() <= vw) {
			dx = (vw - r.width()) / 2f - r.left;
		} else if (r.left > 0) {
			dx = -r.left;
		} else if (r.right < vw) {
			dx = vw - r.right;
		}
		if (r.height() <= vh) {
			dy = (vh - r.height()) / 2f - r.top;
		} else if (r.top > 0) {
			dy = -r.top;
		} else if (r.bottom < vh) {
			dy = vh - r.bottom;
		}
		mSuppMatrix.postTranslate(dx, dy);
	}

	private void scaleTo(float scale, float focusX, float focusY) {
		float current = getScale();
		// Guards the division below.
		if (current <= 0) {
			return;
		}
		// The ratio is relative to the current zoom. Going from 2 to 3 posts a 1.5 scale around
		// the focus, which keeps the focus point fixed on screen.
		float ratio = scale / current;
		mSuppMatrix.postScale(ratio, ratio, focusX, focusY);
		center();
		applyMatrix();
	}

	private void zoomTo(float scale, final float focusX, final float focusY, long durationMs) {
		if (mZoomAnimator != null) {
			mZoomAnimator.cancel();
			mZoomAnimator = null;
		}
		// Clamped to 1..4. A duration of 0 or less jumps straight to the target.
		final float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
		if (durationMs <= 0) {
			scaleTo(target, focusX, focusY);
			return;
		}
		// The animator steps through absolute zoom values. Each update becomes a ratio against the
		// zoom of that moment, so the steps end exactly at target.
		mZoomAnimator = ValueAnimator.ofFloat(getScale(), target);
		mZoomAnimator.setDuration(durationMs);
		mZoomAnimator.setInterpolator(new DecelerateInterpolator());
		mZoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scaleTo((Float) animation.getAnimatedValue(), focusX, focusY);
			}
		});
		mZoomAnimator.start();
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			ViewParent parent = getParent();
			if (parent != null) {
				// Stops a parent, such as a pager, from taking over the events while a pinch runs.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scale = getScale() * detector.getScaleFactor();
			// For example, zoom 3.8 with a factor of 1.1 gives 4.18, which is held at 4.
			scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
			// focus in content coordinates
			scaleTo(scale, detector.getFocusX() - getPaddingLeft(),
					detector.getFocusY() - getPaddingTop());
			return true;
		}
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mSingleTapListener != null) {
				mSingleTapListener.onSingleTapConfirmed(e);
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mDoubleTapEnabled) {
				// Toggles between the two zooms: when zoomed in, it goes back to 1, otherwise to
				// 2. The zoom centres on the tap point, converted to content coordinates.
				float target = isOnUserScaled() ? getMinScale()
						: Math.min(DOUBLE_TAP_SCALE * getMinScale(), MAX_SCALE);
				zoomTo(target, e.getX() - getPaddingLeft(), e.getY() - getPaddingTop(),
						DOUBLE_TAP_DURATION);
			}
			// The listener is told even when double-tap zoom is disabled.
			if (mDoubleTapListener != null) {
				mDoubleTapListener.onDoubleTap(e);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// At the fitted size there is nothing to pan, and returning false leaves the drag
			// unhandled here.
			if (!isOnUserScaled()) {
				return false;
			}
			// The detector's distances are previous minus current position, so they are negated to
			// follow the finger. center() then stops the pan at the image edges.
			mSuppMatrix.postTranslate(-distanceX, -distanceY);
			center();
			applyMatrix();
			return true;
		}
	}
}
