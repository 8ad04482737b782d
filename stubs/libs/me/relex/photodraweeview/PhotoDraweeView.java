// Replacement for the photo-drawee library's PhotoDraweeView, written for this build (the library is not served).
// A SimpleDraweeView whose fitted image can be pinch-zoomed (scale 1 to 3) and panned; the
// zoom/pan matrix is applied in onDraw. Double tap toggles zoom unless replaced by
// setOnDoubleTapListener; single taps go to that listener's onSingleTapConfirmed.
package me.relex.photodraweeview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {

	private static final float MIN_SCALE = 1f;
	private static final float DOUBLE_TAP_SCALE = 2f;
	private static final float MAX_SCALE = 3f;
	private static final long ZOOM_DURATION_MS = 200;

	private final Matrix mMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private int mImageWidth;
	private int mImageHeight;
	private OnPhotoTapListener mPhotoTapListener;
	private ValueAnimator mZoomAnimator;

	private final GestureDetector mGestures;
	private final ScaleGestureDetector mScaleGestures;

	private final GestureDetector.OnDoubleTapListener mDefaultDoubleTap = new GestureDetector.OnDoubleTapListener() {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			RectF rect = getDisplayRect();
			if (mPhotoTapListener != null && rect.width() > 0 && rect.height() > 0
					&& rect.contains(e.getX(), e.getY())) {
				mPhotoTapListener.onPhotoTap(PhotoDraweeView.this, (e.getX() - rect.left) / rect.width(),
						(e.getY() - rect.top) / rect.height());
				return true;
			}
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// This toggles between 1 and 2 only. The library steps through its medium and maximum
			// scales before returning to the minimum.
			zoomTo(getScale() > MIN_SCALE ? MIN_SCALE : DOUBLE_TAP_SCALE, e.getX(), e.getY(), true);
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}
	};

	public PhotoDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
		// A pan has no fling momentum here, unlike the library, which keeps the image moving after
		// a quick drag.
		mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (mScaleGestures.isInProgress())
					return false;
				mMatrix.postTranslate(-dx, -dy);
				checkBounds();
				// let a pager take the drag when the image is not zoomed or is at its edge
				RectF rect = getDisplayRect();
				boolean atEdge = dx < 0 ? rect.left >= -0.5f : rect.right <= getWidth() + 0.5f;
				if (getScale() <= MIN_SCALE || (Math.abs(dx) > Math.abs(dy) && atEdge))
					allowParentIntercept(true);
				invalidate();
				return true;
			}
		});
		mGestures.setOnDoubleTapListener(mDefaultDoubleTap);
		mScaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
				applyScale(target, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	/** Replaces the built-in double-tap zoom; this listener also gets the single taps. */
	public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
		mGestures.setOnDoubleTapListener(listener != null ? listener : mDefaultDoubleTap);
	}

	/** Taps on the photo while the built-in double-tap handling is in place. */
	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	public float getScale() {
		mMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	/** Zooms about the view's centre; the scale is kept within 1..3. */
	public void setScale(float scale, boolean animate) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f, animate);
	}

	/** The size of the image just set: it is shown fitted, unzoomed. */
	public void update(int imageWidth, int imageHeight) {
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
		if (mZoomAnimator != null)
			mZoomAnimator.cancel();
		mMatrix.reset();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int save = canvas.save();
		canvas.concat(mMatrix);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			if (mZoomAnimator != null)
				mZoomAnimator.cancel();
			allowParentIntercept(false);
		}
		mScaleGestures.onTouchEvent(ev);
		mGestures.onTouchEvent(ev);
		return true;
	}

	private void allowParentIntercept(boolean allow) {
		ViewParent parent = getParent();
		if (parent != null)
			parent.requestDisallowInterceptTouchEvent(!allow);
	}

	/** The unzoomed image area: fitted into the view, or the whole view before update(). */
	private RectF getBaseRect() {
		float w = getWidth();
		float h = getHeight();
		if (mImageWidth <= 0 || mImageHeight <= 0)
			return new RectF(0, 0, w, h);
		float fit = Math.min(w / mImageWidth, h / mImageHeight);
		float iw = mImageWidth * fit;
		float ih = mImageHeight * fit;
		return new RectF((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
	}

	/** Where the image is shown now, in view coordinates. */
	private RectF getDisplayRect() {
		RectF rect = getBaseRect();
		mMatrix.mapRect(rect);
		return rect;
	}

	/** Keeps the image over the view: centred when smaller, edges not pulled inside when larger. */
	private void checkBounds() {
		RectF rect = getDisplayRect();
		float dx = 0;
		float dy = 0;
		if (rect.width() <= getWidth())
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		else if (rect.left > 0)
			dx = -rect.left;
		else if (rect.right < getWidth())
			dx = getWidth() - rect.right;
		if (rect.height() <= getHeight())
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		else if (rect.top > 0)
			dy = -rect.top;
		else if (rect.bottom < getHeight())
			dy = getHeight() - rect.bottom;
		mMatrix.postTranslate(dx, dy);
	}

	private void zoomTo(float scale, final float focusX, final float focusY, boolean animate) {
		final float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
		if (mZoomAnimator != null)
			mZoomAnimator.cancel();
		if (!animate) {
			applyScale(target, focusX, focusY);
			return;
		}
		mZoomAnimator = ValueAnimator.ofFloat(getScale(), target);
		mZoomAnimator.setDuration(ZOOM_DURATION_MS);
		mZoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				applyScale((Float) animation.getAnimatedValue(), focusX, focusY);
			}
		});
		mZoomAnimator.start();
	}

	private void applyScale(float scale, float focusX, float focusY) {
		if (scale <= MIN_SCALE) {
			// exactly unzoomed, so getScale() is 1 again
			mMatrix.reset();
		} else {
			float factor = scale / getScale();
			mMatrix.postScale(factor, factor, focusX, focusY);
			checkBounds();
		}
		invalidate();
	}
}
