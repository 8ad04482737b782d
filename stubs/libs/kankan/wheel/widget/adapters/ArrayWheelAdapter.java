// Replacement for the wheel library's ArrayWheelAdapter, written for this build (the library is not served).
// Rows are single-line centred TextViews showing items[i].toString().
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private static final int DEFAULT_TEXT_SIZE_SP = 24;
	private static final int ROW_PADDING_DP = 6;

	private final Context mContext;
	private final T[] mItems;
	private int mTextSize = DEFAULT_TEXT_SIZE_SP;

	public ArrayWheelAdapter(Context context, T[] items) {
		mContext = context;
		mItems = items;
	}

	/** Text size of the rows, in sp. */
	public void setTextSize(int sp) {
		mTextSize = sp;
	}

	@Override
	public int getItemsCount() {
		return mItems == null ? 0 : mItems.length;
	}

	protected void configureTextView(TextView view) {
		int pad = (int) (ROW_PADDING_DP * mContext.getResources().getDisplayMetrics().density);
		view.setTextColor(Color.DKGRAY);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
		view.setMaxLines(1);
		view.setPadding(0, pad, 0, pad);
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount())
			return null;
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		T item = mItems[index];
		view.setText(item == null ? "" : item.toString());
		configureTextView(view);
		return view;
	}
}
