/*
 * Shows the current issue's summary pages in a swiping pager and keeps a thumbnail gallery on the
 * matching page. init reads the issue and summary from the app controller, works out the number of
 * pager items, attaches the adapter, loads a banner ad and registers a page-change listener. The
 * adapter depends on the orientation, direction and count fields that init sets, so init must run
 * after the layout is set and before the pager asks for items. init returns false when there is no
 * current issue or summary. nextPage and previousPage move the pager one step without leaving its
 * range.
 */
package tw.com.ct.view.summary_fresco;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.Gallery;

import cn.com.melmerio.anr.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import tw.com.ct.app.MyApp;
import tw.com.ct.app.MyAppController;
import tw.com.ct.data.IssueVO;
import tw.com.ct.data.PageSummaryVO;
import tw.com.ct.data.PageVO;
import tw.com.ct.view.summary.OnPageClickListener;
import tw.com.ct.view.summary.OnPageIsAdWebCheckListener;

public abstract class SummaryPhotoBaseActivity extends Activity
		implements OnPageClickListener, OnPhotoPageOnDoubleTapListener, OnPageIsAdWebCheckListener {
	private static final String LOGTAG = "SummaryPhotoBaseActivity";

	IssueVO _issue = null;
	PageSummaryVO _summary = null;
	/**
	 * Null when the layout has no imgGallery view; the page-change listener checks for that.
	 */
	public Gallery _gallery;

	boolean mIsLandscape;
	boolean mLeft2right;
	/**
	 * Number of pager items, set by init: the summary page count in portrait, about half of it in
	 * landscape.
	 */
	int mPageCount;
	/**
	 * Set only by onPageSelected.
	 */
	int mCurrentPage;

	AdView mAdView;
	MultiTouchViewPager mPager;
	SummaryPhotoPageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_summary_fresco);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.activity_summary_fresco);
	}

	@SuppressLint("LongLogTag")
	boolean init() {

		// Landscape, 要左右橫向
		// Left to Right or Right to Left
		mIsLandscape = MyApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE;

		MyApp.getController();
		_issue = MyAppController.getCurrentIssue();
		_summary = MyApp.getController().getCurrentSummary();

		if (_issue == null || _summary == null)
			return false;

		Log.v(LOGTAG, "Summary size: " + _summary.getPages().size());

		// Any type other than exactly "LR" lays the pages out right to left.
		mLeft2right = _issue.getType().equals("LR");

		// In landscape, summary page 0 stands alone and the rest go in pairs. With 6 pages that
		// gives 0, 1-2, 3-4 and a lone 5, so 6/2+1 = 4 items. With 7 pages it gives 0, 1-2, 3-4,
		// 5-6, so (7+1)/2 = 4 items.
		if (mIsLandscape){
			if (_summary.getPages().size() % 2 == 0) {
				mPageCount = _summary.getPages().size() / 2;
				mPageCount += 1;
			}else {
				mPageCount = _summary.getPages().size() + 1;
				mPageCount = mPageCount / 2;
			}
		}
		else mPageCount = _summary.getPages().size();

		Log.v(LOGTAG, "PageCount: " + mPageCount);

		mPager = (MultiTouchViewPager) findViewById(R.id.multi_touch_view_pager);
		mAdapter = new SummaryPhotoPageAdapter(getFragmentManager());
		mPager.setAdapter(mAdapter);

		mAdView = (AdView) findViewById(R.id.sec_adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		_gallery = (Gallery) findViewById(R.id.imgGallery);

		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageSelected(int position) {

				mCurrentPage = position;
				// 滑頁後，同步gallery
				SummaryPhotoPage summary = (SummaryPhotoPage) mAdapter.getItem(position);
				// getItem builds a new page and calls load on it, so only its page data is read
				// here. The fragment shown by the pager is not used.
				PageVO pv1 = summary.getPage1();
				// The first slot is preferred. The second slot is used when the first is empty, as
				// for the lone page 0 in left-to-right landscape.
				if (pv1 != null) {
					MyApp.getController().setSummaryCurPageVO(pv1);	// 紀錄目前選到的PageVO
				} else {
					PageVO pv2 = summary.getPage2();
					MyApp.getController().setSummaryCurPageVO(pv2); // 紀錄目前選到的PageVO
				}
				// The controller is updated before this check, so it happens even without a
				// gallery.
				if (_gallery == null || _gallery.getAdapter() == null)
					return;
				int galleryCount = _gallery.getAdapter().getCount();

				// If no gallery item has the same thumbnail, selPos stays 0.
				int selPos = 0;
				PageVO curPageVO = MyApp.getController().getSummaryCurPageVO();
				if (curPageVO != null) {
					String curThumb = curPageVO.getThumbImg();
					for (int i = 0; i < galleryCount; i++) {
						PageVO pageVO = (PageVO) _gallery.getAdapter().getItem(i);
						String thumb = pageVO.getThumbImg();

						if (thumb.equals(curThumb)) {
							selPos = i;
							break;
						}
					}

					// The gallery is listed in the opposite order for right to left. With 10
					// items, a match at 2 selects item 7.
					if (!mLeft2right) {
						_gallery.setSelection(galleryCount - 1 - selPos);
					} else {
						_gallery.setSelection(selPos);
					}
				}

			}

			public void onPageScrollStateChanged(int state) {
			}
		});

		return true;
	}

	class SummaryPhotoPageAdapter extends FragmentStatePagerAdapter {
		public SummaryPhotoPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// left to right (說明, 第1頁, 第2,3頁...)
			// right to left (第n,n-1頁...第2,1頁, 說明)
			int index = position;
			// Right to left mirrors the position. With 4 items, position 0 maps to index 3, the
			// last pages.
			if (!mLeft2right)
				index = mPageCount - position - 1;

			SummaryPhotoPage page = new SummaryPhotoPage();
			if (mIsLandscape) {
				// Turns the item index into its first summary page, skipping the lone page 0. So
				// index 0→0, 1→1, 2→3 and 3→5.
				int i = (index == 0 ? 0 : (index * 2 - 1 ));

				// Page 0 goes in the second slot for left to right and in the first slot for right
				// to left.
				if (i == 0) {			// 理應是說明頁
					if (mLeft2right)
						page.load(null, _summary.getPages().get(i),
								Integer.parseInt(_issue.getPapersize_width()), Integer.parseInt(_issue.getPapersize_height()),
								_issue.getProductID(), _summary.getVersion(), SummaryPhotoBaseActivity.this, SummaryPhotoBaseActivity.this, SummaryPhotoBaseActivity.this);
					else
						page.load(_summary.getPages().get(i), null,
								Integer.parseInt(_issue.getPapersize_width()), Integer.parseInt(_issue.getPapersize_height()),
								_issue.getProductID(), _summary.getVersion(), SummaryPhotoBaseActivity.this, SummaryPhotoBaseActivity.this, SummaryPhotoBaseActivity.this);
				}
				else{
					// A page with nothing after it is shown alone. With 6 pages, index 3 gives
					// i=5, which is size-1. With 7 pages, i=5 has page 6 after it and falls
					// through to the pair.
					if (i >= _summary.getPages().size() - 1) {
						if (mLeft2right)
							page.load(_summary.getPages().get(i), null,
									Integer.parseInt(_issue.getPapersize_width()), Integer.parseInt(_issue.getPapersize_height()),
									_issue.getProductID(), _summary.getVersion(), SummaryPhotoBaseActivity.this, SummaryPhotoBaseActivity.this, SummaryPhotoBaseActivity.this);
						else
							page.load(null, _summary.getPages().get(i),
									Integer.parseInt(_issue.getPapersize_width()), Integer.parseInt(_issue.getPapersize_height()),
									_issue.getProductID(), _summary.getVersion(), SummaryPhotoBaseActivity.this, SummaryPhotoBaseActivity.this, SummaryPhotoBaseActivity.this);
					}
					else {
						// In a pair, the lower page takes the first slot for left to right. For
						// right to left the slots are swapped.
						if (mLeft2right)
							page.load(_summary.getPages().get(i), _summary.getPages().get(i + 1),
									Integer.parseInt(_issue.getPapersize_width()), Integer.parseInt(_issue.getPapersize_height()),
									_issue.getProductID(), _summary.getVersion(), SummaryPhotoBaseActivity.this, SummaryPhotoBaseActivity.this, SummaryPhotoBaseActivity.this);
						else
							page.load(_summary.getPages().get(i + 1), _summary.getPages().get(i),
									Integer.parseInt(_issue.getPapersize_width()), Integer.parseInt(_issue.getPapersize_height()),
									_issue.getProductID(), _summary.getVersion(), SummaryPhotoBaseActivity.this, SummaryPhotoBaseActivity.this, SummaryPhotoBaseActivity.this);
								}
					   }
			}
			else {
				// Portrait shows one page per item, in the first slot, at the already mirrored
				// index.
				page.load(_summary.getPages().get(index), null,
						Integer.parseInt(_issue.getPapersize_width()), Integer.parseInt(_issue.getPapersize_height()),
						_issue.getProductID(), _summary.getVersion(), SummaryPhotoBaseActivity.this, SummaryPhotoBaseActivity.this, SummaryPhotoBaseActivity.this);
			}
			return page;
		}

		@Override
		public int getItemPosition(Object object) {
			// Each data change makes the pager drop every fragment and build it again through
			// getItem.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return mPageCount;
		}
	}

	public void nextPage() {
		// The bound is mPageCount - 1, so the call does nothing on the last item.
		if (mPager.getCurrentItem() < mPageCount - 1)
			mPager.setCurrentItem(mPager.getCurrentItem() + 1);
	}

	public void previousPage() {
		// Does nothing on item 0.
		if (mPager.getCurrentItem() > 0)
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
	}
}
