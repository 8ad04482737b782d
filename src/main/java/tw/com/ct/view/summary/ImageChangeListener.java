package tw.com.ct.view.summary;

/**
 * Reports the loaded image's width and height, or a failed load.
 */
public interface ImageChangeListener {
	public abstract void onImageChanged(int width, int height);
	public abstract void onLoadFailed();
}
