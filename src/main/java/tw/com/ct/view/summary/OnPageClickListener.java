package tw.com.ct.view.summary;

import android.widget.ImageView;

import tw.com.ct.data.PageVO;

/**
 * Returns a boolean from the page click handler; position is the tapped article's index in the page.
 */
public interface OnPageClickListener {
	public abstract boolean onPageClicked(PageVO page, int position, ImageView view);
}
