/*
 * Callback giving a boolean for a page, position and image view.
 */
package tw.com.ct.view.summary;

import android.widget.ImageView;

import tw.com.ct.data.PageVO;

public interface OnPageIsAdWebCheckListener {
	public abstract boolean onPageIsAdWebChecked(PageVO page, int position, ImageView view);
}
