package tw.com.ct.view.summary_fresco;

/**
 * Double tap on a summary page photo.
 */
public interface OnPhotoPageOnDoubleTapListener {
	/**
	 * Takes no arguments, so the listener cannot tell which page or point was tapped.
	 */
	public abstract boolean onPhotoPageOnDoubleTap();
}
