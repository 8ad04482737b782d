// Replacement for the wheel library's adapter type, written for this build (the library is not served).
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike the library's interface, there is no getEmptyItem and no data-set observer.
 */
public interface WheelViewAdapter {

	int getItemsCount();

	/** The row view for index; parent may be null (the wheel draws rows itself). */
	View getItem(int index, View convertView, ViewGroup parent);
}
