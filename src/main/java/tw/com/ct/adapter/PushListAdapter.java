/*
 * Backs a push-message list, drawing each PushListModel as a row with an icon, a title, and the
 * sent time split into date and time. Uids of opened items are kept as one slash-joined setting
 * under MyApp.PUSH_UID_LIST. The constructor loads that setting into savedUidStrAry, and
 * getItemView colors a title as checked when its uid is stored there. A row click adds the uid,
 * saves the setting, then opens PushPagerActivity at that position with the JSON array string and
 * finishes the hosting activity.
 */
package tw.com.ct.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melmerio.anr.R;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tw.com.ct.app.MyApp;
import tw.com.ct.data.PushListModel;
import tw.com.ct.view.push_list.PushListActivity;
import tw.com.ct.view.push_list.PushPagerActivity;

/**
 * 
 * 推播列表 Adapter
 * 
 */

public class PushListAdapter extends BaseAdapter {

	private static final boolean DEBUG = true;
	private static final String TAG = "PushListAdapter"; 
	private List<PushListModel> list_Data;
	private ProgressDialog progressDialog;
	private int itemSelPosition = -1; 
	private Context mContext;
	private PushListActivity mActivity;
	/**
	 * Read uids, one per slot. A null slot, or one holding the text "null", counts as free and is
	 * filled by the next new click.
	 */
	private String[] savedUidStrAry;
	/**
	 * Passed on unchanged to PushPagerActivity as the strJsAry extra.
	 */
	private String mStrJsAryResult;		
	/**
	 * Used both to split and to join the saved uid setting, so the two must stay the same.
	 */
	private String mSperator = "/";		
	private PushListActivity mParentActivity;
	
	public PushListAdapter(Context context, PushListActivity act, List<PushListModel> list_Push, String strJsonAry) {
		super();
		mContext = context;
		mStrJsAryResult = strJsonAry;
		list_Data = list_Push;
		mParentActivity = act;
		// Starts with one slot per row, so later clicks have free slots to fill.
		savedUidStrAry = new String[list_Push.size()];
		String savedUid = MyApp.getStrSetting(MyApp.PUSH_UID_LIST, null);
		if (savedUid != null) {
			String[] strAry = savedUid.split(mSperator);
			// Example: with five rows and a saved "a/b", the array keeps five slots holding a, b
			// and three nulls. With six saved uids over five rows, the array grows to six full
			// slots and has no free slot.
			if (strAry.length >= savedUidStrAry.length) {
				savedUidStrAry = new String[strAry.length];
				for (int i = 0; i < savedUidStrAry.length; i++) {
					savedUidStrAry[i] = strAry[i];
				}
			} else {
				for (int i = 0; i < strAry.length; i++) {
					savedUidStrAry[i] = strAry[i];
				}
			}
		}
	}



	@Override
	public int getCount() {
		return list_Data.size();
	}

	@Override
	public PushListModel getItem(int position) {
		return list_Data != null ? list_Data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEmpty() {
		return list_Data != null && list_Data.size() == 0;
	}

	/**
	 * Replaces the list reference and redraws. The click handler passes in the current list only
	 * to refresh the title colors.
	 */
	public void swapData(List<PushListModel> data) {
		this.list_Data = data;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PushListModel curListModel = getItem(position);
		return getItemView(curListModel, convertView, parent, position);
	}

	@SuppressLint("LongLogTag")
	public View getItemView(final PushListModel curListModel,
			View convertView, ViewGroup parent, final int selPosition) {

		// Caches the row's child views on the row through setTag, so recycled rows skip
		// findViewById.
		class Holder {
			RelativeLayout layout_PushItem;
			SimpleDraweeView draweeView_PushIcon;
			TextView tv_PushIitle;
			TextView tv_PushDate;
			TextView tv_PushTime;
		}

		final Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_push_list, parent, false);

			holder = new Holder();
			
			holder.layout_PushItem = (RelativeLayout) convertView.findViewById(R.id.layout_push_item);
			holder.draweeView_PushIcon = (SimpleDraweeView) convertView.findViewById(R.id.img_push_icon);
			holder.tv_PushIitle = (TextView) convertView.findViewById(R.id.tv_push_title);
			holder.tv_PushDate = (TextView) convertView.findViewById(R.id.tv_push_date);
			holder.tv_PushTime = (TextView) convertView.findViewById(R.id.tv_push_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// A null or empty source image clears whatever image the recycled view last showed.
		if (curListModel.getSourceImg() != null && !"".equals(curListModel.getSourceImg())) {
			String picUrl = curListModel.getSourceImg();
			if (!"".equals(picUrl) && picUrl != null) {
				holder.draweeView_PushIcon.setImageURI(picUrl);
			}
		} else {
			holder.draweeView_PushIcon.setImageURI((String) null);
		}
		
		holder.tv_PushIitle.setText(curListModel.getTitle());
		
		// StringParseCalendar expects yyyy-MM-dd HH:mm:ss. A string it cannot parse leaves the
		// calendar at the current moment, so the row then shows the present date and time.
		Calendar cal_DateTime = StringParseCalendar(curListModel.getSentTime());
		String curDate = DateCalendarParseString(cal_DateTime);
		String curTime = TimeCalendarParseString(cal_DateTime);
		holder.tv_PushDate.setText(curDate);
		holder.tv_PushTime.setText(curTime);
		
		//Compare Uid List
		String Uid = curListModel.getUid();
		// The checked color wins and ends the scan if any saved uid equals this row's uid. Every
		// other path sets the default color, which a recycled view needs so it drops the color of
		// its previous row.
		if (savedUidStrAry.length > 0) {
			for (int i = 0; i < savedUidStrAry.length; i++) {
				String savedUid = savedUidStrAry[i];
				if (savedUid != null && !"null".equals(savedUid)) {
					if (savedUid.equals(Uid)) {
						holder.tv_PushIitle.setTextColor(
								ContextCompat.getColor(mContext, R.color.push_title_checked));
						break;
					} else {
						holder.tv_PushIitle.setTextColor(
								ContextCompat.getColor(mContext, R.color.push_title_default));	
					}
				} else {
					holder.tv_PushIitle.setTextColor(
							ContextCompat.getColor(mContext, R.color.push_title_default));
				}
			}
		} else {
			holder.tv_PushIitle.setTextColor(ContextCompat.getColor(mContext, R.color.push_title_default));	
		}

		//Button Listener
		holder.layout_PushItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.equals(holder.layout_PushItem)) {
						String uid = curListModel.getUid();
						boolean isRepeated = false;
						boolean isAddedAry = false;
						// A single pass stops either when the uid is already saved or after
						// putting it in the first free slot. If the array is full and has no
						// match, both flags stay false.
						for (int i = 0; i < savedUidStrAry.length; i++) {
							String item = savedUidStrAry[i];
							if (uid.equals(item)) {
								isRepeated = true;
								break;
							} else {
								if (item != null && !"null".equals(item)) {

								} else {
									savedUidStrAry[i] = uid;
									isAddedAry = true;
									break;
								}
							}
						}
						String currJoinStr;
						// With no free slot, the uid is appended to a copy that is one slot
						// longer. For example, six full slots plus a new uid are joined as seven
						// entries. Only the copy is saved, and savedUidStrAry keeps its earlier
						// contents.
						if (!isRepeated && !isAddedAry) {
							String[] SaveUidAddedAry = new String[savedUidStrAry.length + 1];
							for (int i = 0; i < SaveUidAddedAry.length; i++) {
								if (i == (SaveUidAddedAry.length - 1)) {
									SaveUidAddedAry[i] = uid;
								} else {
									SaveUidAddedAry[i] = savedUidStrAry[i];
								}
							}
							currJoinStr = MyApp.JoinString(SaveUidAddedAry, mSperator);
						} else {
							currJoinStr = MyApp.JoinString(savedUidStrAry, mSperator);
						}
						
						// Navigation happens only when saving succeeds. Otherwise the click
						// changes only the in-memory slots.
						if (MyApp.saveSetting(MyApp.PUSH_UID_LIST, currJoinStr)) {
							PushListActivity.setSelPos(selPosition);
							swapData(list_Data);
							
							// The cast needs the context passed to the constructor to be an
							// Activity.
							Activity mActivity = (Activity) mContext;
							Intent intent = new Intent(mContext, PushPagerActivity.class);
							String selPos = String.valueOf(selPosition);
							intent.putExtra("selPos", selPos);
							intent.putExtra("strJsAry", mStrJsAryResult);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mContext.startActivity(intent);
							mActivity.finish();
						}
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Each helper builds a new SimpleDateFormat in the default locale and time zone. The date-only
	 * and time-only helpers below drop the seconds, so the time part shows only as HH:mm.
	 */
	public static Calendar StringParseCalendar(String dateTimeStr) {
		Calendar calendar = Calendar.getInstance();
		Date date;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			date = sdf.parse(dateTimeStr);
			calendar.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}
	
	public static String DateCalendarParseString(Calendar curCalendar) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(curCalendar.getTime());
	}
	
	public static String TimeCalendarParseString(Calendar curCalendar) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(curCalendar.getTime());
	}
	
}
