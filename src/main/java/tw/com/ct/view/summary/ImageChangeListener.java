package tw.com.ct.view.summary;

/**
 * Reports the shown image index out of a total, or a failed load.
 */
public interface ImageChangeListener {
	public abstract void onImageChanged(int current, int total);
	public abstract void onLoadFailed();
}
