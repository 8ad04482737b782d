/*
 * Lets the user pick a date inside an issue's start-to-end range with linked year, month and day
 * wheels, previews the cover for that date, and returns the date to the caller. onCreate reads the
 * IssueVO from the intent, and init then builds the views and the range. updateYears, updateMonths
 * and updateDays fill the wheels in that order, because each one reads the selection of the wheel
 * before it. Scrolling a wheel rebuilds the wheels below it and swaps the cover by putting the
 * date into the issue's cover URL. Each cover URL shown is collected in mCoverUrlList, saved to a
 * per-issue, per-day file on close, back or submit, and read back on the next open that day.
 */
package tw.com.ct.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.melmerio.anr.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaldano.android.app.AppException;
import com.zaldano.android.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import tw.com.ct.app.FrescoUtils;
import tw.com.ct.app.MyApp;
import tw.com.ct.config.Config;
import tw.com.ct.data.IssueVO;
import tw.com.ct.data.PageSummaryVO;

public class DateWheelActivity extends Activity {
	private Context mContext;

	WheelView _wheelyear, _wheelmonth, _wheelday;
	ImageButton _btnSubmit;
	/**
	 * Index-to-value tables for the wheels: each wheel shows labels built from one of these
	 * arrays, and each wheel's selected index is looked up here to build the yyyyMMdd string.
	 */
	int[] _years, _months, _days;


	private IssueVO _issue = null;
	SimpleDraweeView _imgIssue;

	/**
	 * Inclusive bounds of the selectable range, set in init from the issue's volume list; the
	 * first and last year and month clamp the month and day wheels.
	 */
	private Calendar _start;
	private Calendar _end;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_wheel);

		mContext = this;

		// Without an IssueVO in the intent extras there is nothing to show, so the activity closes
		// before any wheel is built.
		if (!this.init())
			this.finish();
		else {
			this.setHandlers();

			// updateYears already cascades into updateMonths and updateDays; the next two calls
			// rebuild months and days again from the same selections, and each wheel ends on its
			// last entry.
			updateYears();
			updateMonths();
			updateDays();
		}
	}

	/**
	 * 初始化畫面資料
	 */
	private boolean init() {

		if (!this.loadBundleData())
			return false;

		// Must run before setFrescoDisplay so that the list exists and holds today's saved URLs
		// before the first cover is added to it.
		checkFile2CoverUrlList();

		_imgIssue = (SimpleDraweeView) this.findViewById(R.id.imgIssue);
		this.setFrescoDisplay(_imgIssue, _issue.getCover());


		_wheelyear = (WheelView) this.findViewById(R.id.year);
		_wheelmonth = (WheelView) this.findViewById(R.id.month);
		_wheelday = (WheelView) this.findViewById(R.id.day);
		_btnSubmit = (ImageButton) this.findViewById(R.id.btnSubmit);
		_start = Calendar.getInstance();
		_end = Calendar.getInstance();

		// The wheel methods below read only the year, month and day fields of these two calendars.
		_start.setTime(Config.parseDate(_issue.getVolist().getStartDate()));
		_end.setTime(Config.parseDate(_issue.getVolist().getEndDate()));
		return true;
	}

	/**
	 * Name of today's cache file, built in checkFile2CoverUrlList and reused by
	 * saveCoverUrlAry2File, in the form Fresco-DateWheel-<issue name>-<today as yyyyMMdd>.
	 */
	private String savedFileName;
	private ArrayList<String> mCoverUrlList;

	private void checkFile2CoverUrlList(){

		mCoverUrlList = new ArrayList<String>();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		String nowDateStr = dateFormat.format(new Date());
		// Because the name holds today's date, a list saved on an earlier day is not read back,
		// and the list starts empty again.
		savedFileName = "Fresco-DateWheel-" + _issue.getName()+"-"+nowDateStr;

		if(MyApp.isHaveFile(savedFileName)){

			String strSavedImgUrls = null;
			try {
				strSavedImgUrls = MyApp.readFile(savedFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}//end try...catch

			if(strSavedImgUrls != null){

				// split takes a regular expression, so the pipe is escaped here, while
				// saveCoverUrlAry2File joins with a plain pipe.
				String mSperator = "\\|";
				String[] strAryPicsUrl = strSavedImgUrls.split(mSperator);


				if(strAryPicsUrl!=null && strAryPicsUrl.length> 0){


					for(String picUrl : strAryPicsUrl){

						mCoverUrlList.add(picUrl);
					}//end for

				}//end if
			}//end if

		}//end if

	}//end checkFile2CoverUrlList

	private void saveCoverUrlAry2File(){

		// An empty list writes nothing, so any existing file keeps its old content.
		if(mCoverUrlList != null && mCoverUrlList.size()> 0 ){
			
			String[] mCoverUrlArray = mCoverUrlList.toArray(new String[mCoverUrlList.size()]);
			String mSperator = "|";
			String savedUrlString = MyApp.JoinString(mCoverUrlArray, mSperator);
			MyApp.saveFile(savedFileName, savedUrlString);


		}//end if
	}//end saveCoverUrlAry2File

	/*
	 * use Fresco to Display Image
	 * */
	private void setFrescoDisplay(SimpleDraweeView draweeView,String url) {

		// Adds the URL only if it is not already listed, so mCoverUrlList holds each shown cover
		// once, in the order first shown; the image is loaded either way, with the shadow
		// drawable's id passed as text.
		if(mCoverUrlList != null){
			boolean isRepeated = false;

			if(mCoverUrlList.size()> 0){
				for(String itemUrl :mCoverUrlList){
					if(itemUrl.equals(url)){
						isRepeated = true;
						break;
					}
				}
			}

			//no found in array (==> new)
			if(!isRepeated){
				mCoverUrlList.add(url);
			}
			
		}//end if
		
		FrescoUtils.LoadUrl(draweeView, url, String.valueOf(R.drawable.store_book_coverflow_shadow_2));

	}//end setFrescoDisplay

	/**
	 * Close, back and submit all save the URL list before finishing, so every way out of the
	 * screen keeps the covers shown.
	 */
	public void onClose(View v) {

		if(mCoverUrlList!= null){
			saveCoverUrlAry2File();
		}
		this.finish();
	}

	@Override
	public void onBackPressed(){
		if(mCoverUrlList!= null){
			saveCoverUrlAry2File();
		}
		
		this.finish();
	}//end onBackPressed
	
	public void onNothing(View v) {
		// do nothing
	}

	private void setHandlers() {
		_btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds yyyyMMdd from the three wheel selections, with month 6 and day 5 padded
				// to 06 and 05, and returns it under the extra select on the launching intent with
				// RESULT_OK.
				String select = "";

				if(mCoverUrlList!= null){
					saveCoverUrlAry2File();
				}

				select += _years[_wheelyear.getCurrentItem()];
				select += String.format("%02d",
						_months[_wheelmonth.getCurrentItem()]);
				select += String.format("%02d", _days[_wheelday.getCurrentItem()]);

				Intent intent = DateWheelActivity.this.getIntent();
				intent.putExtra("select", select);
				DateWheelActivity.this.setResult(Activity.RESULT_OK, intent);

				DateWheelActivity.this.finish();
			}
		});


	}

	/**
	 * Builds the same yyyyMMdd key as the submit handler and loads that date's summary in the
	 * background to show its first page image as the cover.
	 */
	private void RunChangeThumbTask() {
		String mSelect = "";
		mSelect += _years[_wheelyear.getCurrentItem()];
		mSelect += String.format("%02d", _months[_wheelmonth.getCurrentItem()]);
		mSelect += String.format("%02d", _days[_wheelday.getCurrentItem()]);

		if (!"".equals(mSelect)) {
			new ChangeThumbTask().execute(mSelect);
		}
	}

	/**
	 * Succeeds only when the extras hold a non-null serializable under the key issue.
	 */
	private boolean loadBundleData() {

		// 讀取參數(IssueVO)
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			_issue = (IssueVO) bundle.getSerializable("issue");
			if (_issue != null)
				return true;
		}

		return false;
	}

	private void updateYears() {
		int current = 0;
		// One entry per calendar year in the range, counted back from the end year: start in 2019
		// and end in 2021 give len 3 and years 2019, 2020, 2021, with the last selected by
		// default.
		int len = _end.get(Calendar.YEAR) - _start.get(Calendar.YEAR) + 1;

		if (len > 0) {
			// create years
			_years = new int[len];
			String[] sy = new String[len];
			for (int i = 0; i < len; i++) {
				_years[i] = _end.get(Calendar.YEAR) - (len - i - 1);
				sy[i] = _years[i] + "年";
			}

			// set years
			initWheelViewContent(sy, _wheelyear);

			// default
			current = _years.length - 1;
			_wheelyear.setCurrentItem(current);
		}

		updateMonths();
	}

	private void updateMonths() {
		int current = 0;
		int min = 1, max = 12;
		int len = max - min + 1;

		// Only the first year is clamped to begin at the start month, and only the last year to
		// stop at the end month; Calendar months are zero-based, hence the +1. In a single-year
		// range both apply, e.g. March to June gives months 3 to 6.
		if (_wheelyear.getCurrentItem() == 0) {
			min = _start.get(Calendar.MONTH) + 1;
		}
		if (_wheelyear.getCurrentItem() == _years.length - 1) {
			max = _end.get(Calendar.MONTH) + 1;
		}
		len = max - min + 1;

		// create months
		_months = new int[len];
		String[] sm = new String[len];
		for (int i = 0, j = min; i < _months.length; i++, j++) {
			_months[i] = j;
			sm[i] = _months[i] + "月";
		}

		initWheelViewContent(sm, _wheelmonth);

		// default
		current = _months.length - 1;
		_wheelmonth.setCurrentItem(current);

		// The month selection changed, so the day list must be rebuilt for the new month length
		// and bounds.
		updateDays();
	}

	void updateDays() {
		int current = 0;
		Calendar calendar = Calendar.getInstance();
		// start from the first day so a shorter month does not roll over
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, _years[_wheelyear.getCurrentItem()]);
		calendar.set(Calendar.MONTH, _months[_wheelmonth.getCurrentItem()] - 1);
		// getActualMaximum gives the real month length, e.g. 29 for February in a leap year and 30
		// for April.
		int min = 1, max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int len = max - min + 1;

		// Days are clamped only in the first month of the first year, from the start day, and in
		// the last month of the last year, to the end day; a range that starts and ends in one
		// month uses both, e.g. days 10 to 20 give 11 entries.
		if (_wheelyear.getCurrentItem() == 0
				&& _wheelmonth.getCurrentItem() == 0) {
			min = _start.get(Calendar.DAY_OF_MONTH);
		}
		if (_wheelyear.getCurrentItem() == _years.length - 1
				&& _wheelmonth.getCurrentItem() == _months.length - 1) {
			max = _end.get(Calendar.DAY_OF_MONTH);
		}
		len = max - min + 1;

		// create days
		_days = new int[len];
		String[] sd = new String[len];
		for (int i = 0, j = min; i < _days.length; i++, j++) {
			_days[i] = j;
			sd[i] = _days[i] + "日";
		}

		initWheelViewContent(sd, _wheelday);

		// default
		current = _days.length - 1;
		_wheelday.setCurrentItem(current);
	}

	private static String toContentCacheURL(String url, String pid, String date) {
		String path;
		if (url.startsWith("http://")) {
			path = "content://cn.com.melmerio.anr.provider/" + pid + "/"
					+ date + "/" + url.substring(7);
		} else {
			path = "content://cn.com.melmerio.anr.provider/" + pid + "/"
					+ date + "/" + url;
		}
		return path;
	}

	/**
	 * 變更Thumb Task。
	 */
	private class ChangeThumbTask extends AsyncTask<String, Void, Void> {
		/**
		 * Set in doInBackground and read in onPostExecute on the main thread; it stays null when
		 * loading throws or no summary comes back, and then the cover is left as it is.
		 */
		String imgUrl = null;
		String select = "";

		@Override
		protected Void doInBackground(String... arg0) {
			select = arg0[0];
			PageSummaryVO summary;
			try {
				summary = MyApp.getController().loadSummary(DateWheelActivity.this, _issue,
						select);
				if (summary != null) {
					// Only the first page's image is used as the cover preview.
					imgUrl = summary.getPages().get(0).getPageImg();
				}
			} catch (AppException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (imgUrl != null) {
				DateWheelActivity.this.setFrescoDisplay(_imgIssue, imgUrl);
			}
		}
	}

	public void initWheelViewContent(String[] calendarContent, WheelView mWheelView){
		// Replaces the wheel's adapter and shows five rows; the text size is set after
		// setViewAdapter because setWheelViewTextSize reads the adapter back from the wheel. Each
		// call also registers scrollListener on the wheel again.
		mWheelView.setViewAdapter(new ArrayWheelAdapter<String>(mContext, calendarContent));

		setWheelViewTextSize(mWheelView);
		mWheelView.setVisibleItems(5);

		mWheelView.addScrollingListener(scrollListener);

	}

	public void setWheelViewTextSize(WheelView mWheelView){
		TextView textView = new TextView(mContext);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.BASE){
			textView.setTextAppearance(mContext,android.R.style.TextAppearance_Small);
		} else {
			textView.setTextAppearance(mContext,android.R.style.TextAppearance_Small);
		}

		ArrayWheelAdapter<String> mWheelAdapter = (ArrayWheelAdapter<String>)mWheelView.getViewAdapter();

		// Scales the platform small text size, in pixels, to three quarters and caps it at 20: 28
		// px gives 21, then 20; 16 px gives 12.
		int usedSize = (int)(textView.getTextSize() * 3f/4);
		if(usedSize > 20){
			usedSize = 20;
		}
		mWheelAdapter.setTextSize(usedSize);
	}


	/**
	 * Adapter for date values
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {

		/**
		 * Constructor
		 */
		public DateArrayAdapter(Context context, String[] items,
				int current) {
			super(context, items);
			setTextSize(20);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}
	}

	private OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Dispatches on the wheel's view id: a year change rebuilds months and, through them,
			// days; a month change rebuilds days; any other wheel only keeps its index. Rebuilt
			// wheels jump to their last entry.
			if (wheel.getId() == R.id.year) {
				int curYear = wheel.getCurrentItem();
				_wheelyear.setCurrentItem(curYear, true);

				updateMonths();

				Logger.d("OnWheelScrollListener", "Year");
			} else if (wheel.getId() == R.id.month) {
				int curMonth = wheel.getCurrentItem();
				_wheelmonth.setCurrentItem(curMonth, true);

				updateDays();

				Logger.d("OnWheelScrollListener", "Month");
			}else{

				int curDay= wheel.getCurrentItem();
				_wheelday.setCurrentItem(curDay, true);

			}
			String select = "";

			select += _years[_wheelyear.getCurrentItem()];
			select += String.format("%02d",
					_months[_wheelmonth.getCurrentItem()]);
			select += String.format("%02d", _days[_wheelday.getCurrentItem()]);
			
			// The preview URL comes from the issue's cover URL template, with its YYYYMMDD
			// placeholder replaced by the selected date string.
			String url = _issue.getCoverURL().replace("YYYYMMDD", select);
			setFrescoDisplay(_imgIssue, url);

		}
	};


}
