package tw.com.ct.view.summary;

import android.widget.ImageView;

import tw.com.ct.data.PageVO;

/**
 * Returns a boolean from the page click handler; millis is passed through as given.
 */
public interface OnPageClickListener {
	public abstract boolean onPageClicked(PageVO page, int millis, ImageView view);
}
