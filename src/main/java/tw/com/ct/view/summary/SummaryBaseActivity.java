/*
 * Abstract activity that pages through the current issue's page summary in a ViewPager, passing
 * itself as all three listeners of every page. A subclass calls init once onCreate has set the
 * layout. init reads the issue and summary from the controller, sizes the pager by orientation,
 * attaches the adapter, loads a banner ad and records each selected page in the controller. The
 * adapter builds one SummaryPage per item, mirroring positions when the issue type is not LR.
 */
package tw.com.ct.view.summary;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import cn.com.melmerio.anr.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zaldano.android.comp.zimg.ImageViewTouch;

import tw.com.ct.app.MyApp;
import tw.com.ct.app.MyAppController;
import tw.com.ct.data.IssueVO;
import tw.com.ct.data.PageSummaryVO;
import tw.com.ct.data.PageVO;

public abstract class SummaryBaseActivity extends Activity implements OnPageClickListener,
		ImageViewTouch.OnImageViewTouchDoubleTapListener, OnPageIsAdWebCheckListener {
	private static final String LOGTAG = "SummaryBaseActivity";

	ViewPager mPager;
	int mCurrentPage;

	SummaryPageAdapter mAdapter;

	IssueVO _issue = null;
	PageSummaryVO _summary = null;

	/**
	 * Number of pager items; in landscape this counts spreads rather than pages.
	 */
	int mPageCount; // 頁數
	boolean mLeft2right; // 是否由左至右翻頁
	boolean mIsLandscape; // 是否為橫向閱讀

	AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_summary);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.activity_summary);
	}

	/**
	 * Returns false and leaves the pager unset when the controller has no current issue or
	 * summary.
	 */
	boolean init() {
		boolean result = true;
		mIsLandscape = MyApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE;

		MyApp.getController();
		_issue = MyAppController.getCurrentIssue();
		_summary = MyApp.getController().getCurrentSummary();

		if (_summary != null)
			Log.v(LOGTAG, "Summary size: " + _summary.getPages().size());

		if (_issue == null || _summary == null) {
			result = false;
		} else {
			mLeft2right = _issue.getType().equals("LR");

			// Landscape shows the cover alone and pairs the rest: 6 pages give 6/2+1 = 4 spreads
			// (0, 1-2, 3-4, 5), while 5 pages give (5+1)/2 = 3 spreads (0, 1-2, 3-4).
			if (mIsLandscape) {
				
				//對開1,3,5,,,,
				if((_summary.getPages().size() %2)==0){
					mPageCount = _summary.getPages().size() / 2;
					mPageCount ++;
					
				}else{					
					mPageCount = _summary.getPages().size() + 1;
					mPageCount = mPageCount / 2;
				}
			} else {
				mPageCount = _summary.getPages().size();
			}

			Log.v(LOGTAG, "PageCount: " +mPageCount);
			mPager = (ViewPager) findViewById(R.id.pager);
			mAdapter = new SummaryPageAdapter(getFragmentManager());
			mPager.setAdapter(mAdapter);

			mAdView = (AdView)findViewById(R.id.sec_adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);

			mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				public void onPageScrollStateChanged(int state) {

				}

				public void onPageScrolled(int position,
						float positionOffset, int positionOffsetPixels) {

				}

				public void onPageSelected(int position) {
					mCurrentPage = position;

					// getItem builds a fresh SummaryPage here, which is read only to find which
					// PageVO the position holds.
					SummaryPage summary = (SummaryPage) mAdapter
							.getItem(position);

					PageVO page1 = summary.getPage1();

					// A single page sits in the second slot for the left-to-right cover and for
					// the right-to-left last page, so page2 is the fallback.
					if (page1 != null) {
						MyApp.getController().setSummaryCurPageVO(page1);
					} else {
						PageVO page2 = summary.getPage2();
						MyApp.getController().setSummaryCurPageVO(page2);
					}
				}
			});
		}

		return result;
	}
	
	public void nextPage(){
		// The bounds keep the index from 0 to mPageCount-1; in right-to-left order, a higher index
		// is an earlier page.
		if(mPager.getCurrentItem() < mPageCount-1 )
			mPager.setCurrentItem(mPager.getCurrentItem()+1);
	}
	
	public void previousPage(){
		if(mPager.getCurrentItem() > 0)
			mPager.setCurrentItem(mPager.getCurrentItem()-1);
	}

	class SummaryPageAdapter extends FragmentStatePagerAdapter {

		public SummaryPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			int curPage = position;

			// Mirrors the position for right-to-left issues: with 4 items, position 0 becomes 3.
			if (!mLeft2right)
				curPage = mPageCount - position -1;

			SummaryPage page = new SummaryPage();

			if (mIsLandscape) {
				//偶數時 1,2  3,4 
				int pageInMulti = (curPage == 0) ? 0 : curPage * 2 - 1;

				if (pageInMulti == 0) { // 封面
					// The left-to-right cover goes in the second slot with the first left empty;
					// right-to-left puts it in the first slot.
					if (mLeft2right)
						page.load(
								null,
								_summary.getPages()
										.get(pageInMulti),
								Integer.parseInt(_issue
										.getPapersize_width()),
								Integer.parseInt(_issue
										.getPapersize_height()),
								_issue.getProductID(),
								_summary.getVersion(),
								SummaryBaseActivity.this, SummaryBaseActivity.this, SummaryBaseActivity.this);
					else
						page.load(
								_summary.getPages()
										.get(pageInMulti),
								null,
								Integer.parseInt(_issue
										.getPapersize_width()),
								Integer.parseInt(_issue
										.getPapersize_height()),
								_issue.getProductID(),
								_summary.getVersion(),
								SummaryBaseActivity.this, SummaryBaseActivity.this, SummaryBaseActivity.this);
				} else if (pageInMulti < _summary.getPages().size() - 1) {
					// A page after pageInMulti exists, so this is a full spread; right-to-left
					// swaps the two so the higher page comes first.
					if (mLeft2right)
						page.load(
								_summary.getPages()
										.get(pageInMulti),
								_summary.getPages()
										.get(pageInMulti + 1),
								Integer.parseInt(_issue
										.getPapersize_width()),
								Integer.parseInt(_issue
										.getPapersize_height()),
								_issue.getProductID(),
								_summary.getVersion(),
								SummaryBaseActivity.this, SummaryBaseActivity.this, SummaryBaseActivity.this);
					else
						page.load(
								_summary.getPages()
										.get(pageInMulti + 1),
								_summary.getPages()
										.get(pageInMulti),
								Integer.parseInt(_issue
										.getPapersize_width()),
								Integer.parseInt(_issue
										.getPapersize_height()),
								_issue.getProductID(),
								_summary.getVersion(),
								SummaryBaseActivity.this, SummaryBaseActivity.this, SummaryBaseActivity.this);

				} else { // 底頁
					// Only the last page is left; it goes first for left-to-right and second
					// otherwise.
					if (mLeft2right)
						page.load(
								_summary.getPages()
										.get(pageInMulti),
								null,
								Integer.parseInt(_issue
										.getPapersize_width()),
								Integer.parseInt(_issue
										.getPapersize_height()),
								_issue.getProductID(),
								_summary.getVersion(),
								SummaryBaseActivity.this, SummaryBaseActivity.this, SummaryBaseActivity.this);
					else
						page.load(
								null,
								_summary.getPages()
										.get(pageInMulti),
								Integer.parseInt(_issue
										.getPapersize_width()),
								Integer.parseInt(_issue
										.getPapersize_height()),
								_issue.getProductID(),
								_summary.getVersion(),
								SummaryBaseActivity.this, SummaryBaseActivity.this, SummaryBaseActivity.this);

				}
			} else {
				// Portrait shows one page per item with the second slot empty; the paper size
				// strings must parse as ints, or parseInt throws.
				page.load(
						_summary.getPages().get(curPage), null,
						Integer.parseInt(_issue.getPapersize_width()),
						Integer.parseInt(_issue.getPapersize_height()),
						_issue.getProductID(),
						_summary.getVersion(), SummaryBaseActivity.this, SummaryBaseActivity.this, SummaryBaseActivity.this);
			}
			return page;
		}

		@Override
		public int getCount() {
			return mPageCount;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every item whenever a data set change is
			// notified.
			return POSITION_NONE;
		}
	}

}
