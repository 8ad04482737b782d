// Replacement for the photo-drawee library's OnPhotoTapListener, written for this build (the library is not served).
package me.relex.photodraweeview;

import android.view.View;

public interface OnPhotoTapListener {

	/** x and y are fractions (0..1) of the shown photo's width and height. */
	void onPhotoTap(View view, float x, float y);
}
