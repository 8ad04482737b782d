// Replacement for the wheel library's OnWheelScrollListener, written for this build (the library is not served).
package kankan.wheel.widget;

public interface OnWheelScrollListener {

	/** A user drag of the wheel began. */
	void onScrollingStarted(WheelView wheel);

	/** The wheel came to rest on a row after a user drag or fling. */
	void onScrollingFinished(WheelView wheel);
}
