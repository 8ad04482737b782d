/*
 * Provides the pager behind a section screen: a ViewPager whose adapter reports a huge page count
 * and maps each raw position to an article index with a modulo, so swiping wraps around the
 * section's articles. Subclasses fill _section, _pid, _issueDate and mCurrentPage before calling
 * init(), and receive each page change through onPageChanged(). For the first page and on each
 * page selection, the chosen headline and the section's page details are sent to GAManager.
 */
package tw.com.ct.view.section;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;

import cn.com.melmerio.anr.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zaldano.android.activity.SharableBaseActivity;
import com.zaldano.android.app.App;

import tw.com.melmerio.anr.GAManager;
import tw.com.ct.app.MyApp;
import tw.com.ct.app.MyAppController;
import tw.com.ct.app.tracking.AppTracker;
import tw.com.ct.data.SectionMLVO;

public abstract class SectionBaseActivity extends SharableBaseActivity {

	protected SectionMLVO _section;
	protected String _pid;
	protected String _issueDate;
	/**
	 * Font size given to every page the adapter builds; SectionPageAdapter.setFontSize() writes
	 * it.
	 */
	protected int _fontSize;

	/**
	 * Article index from 0 to mPageCount - 1, not a raw pager position.
	 */
	protected int mCurrentPage;
	private AdView mAdView;
	protected int mPageCount;
	protected ViewPager mPager;
	protected SectionPageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-inflates the whole layout, so view references held by subclasses must be looked up
		// again.
		setContentView(R.layout.section);
	}

	protected boolean init() {
		// Needs at least one article, because raw positions are reduced modulo this count.
		mPageCount = _section.getArticles().size();

		mPager = (ViewPager) findViewById(R.id.pager);
		mAdView = (AdView) findViewById(R.id.adView);
		mAdView.loadAd(new AdRequest.Builder().build());

		mAdapter = new SectionPageAdapter(getFragmentManager());
		mPager.setAdapter(mAdapter);

		// start far into the endless pager so it can wrap in both directions
		// For example, with 4 articles, article 1 starts at position 201.
		// Made before the listener is added: the page view below is the only one for the first page.
		mPager.setCurrentItem(mCurrentPage + (mPageCount * 50));

		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					if (mPager.getCurrentItem() == mPageCount - 1) {
					}
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageSelected(int pos) {
				// For example, with 4 articles raw position 206 becomes article 2.
				mCurrentPage = pos % mPageCount;
				onPageChanged(pos);
				// Takes the first headline with title id "C", else the first headline; an article
				// without headlines sends an empty one.
				String headLine = "";
				if (_section.getArticles().get(mCurrentPage).getHeadLines()
						.size() > 0) {
					for (int i = 0; i < _section.getArticles()
							.get(mCurrentPage).getHeadLines().size(); i++) {
						if (_section.getArticles().get(mCurrentPage)
								.getHeadLines().get(i).getTitleID()
								.equals("C")) {
							headLine = _section.getArticles()
									.get(mCurrentPage).getHeadLines().get(i)
									.getValue();
							break;
						}
					}
					if (headLine == "") {
						headLine = _section.getArticles().get(mCurrentPage)
								.getHeadLines().get(0).getValue();
					}
				}
				GAManager.getInstance().SendThirdPage(_section.getPaper(),
						_section.getIssueDate(), headLine,
						_section.getPageID(), _section.getPageNo(),
						_section.getPageName());
			}
		});

		// Repeats the headline choice and event of onPageSelected() for the first page.
		String headLine = "";
		if (_section.getArticles().get(mCurrentPage).getHeadLines().size() > 0) {
			for (int i = 0; i < _section.getArticles().get(mCurrentPage)
					.getHeadLines().size(); i++) {
				if (_section.getArticles().get(mCurrentPage).getHeadLines()
						.get(i).getTitleID().equals("C")) {
					headLine = _section.getArticles().get(mCurrentPage)
							.getHeadLines().get(i).getValue();
					break;
				}
			}
			if (headLine == "") {
				headLine = _section.getArticles().get(mCurrentPage)
						.getHeadLines().get(0).getValue();
			}
		}
		GAManager.getInstance().SendThirdPage(_section.getPaper(),
				_section.getIssueDate(), headLine, _section.getPageID(),
				_section.getPageNo(), _section.getPageName());

		// Checks the network live here, whereas the subclass's onPageChanged() uses a flag cached
		// in onResume().
		if (App.isNetworkAvailable()) {
			if (_section.getArticles().get(mCurrentPage) != null
					&& _section.getArticles().get(mCurrentPage).getHeadLines()
							.size() > 0
					&& _section.getArticles().get(mCurrentPage).getNewsItems()
							.size() > 0) {
				String pid = _section.getPaper();
				String pageId = _section.getPageID();
				String itemId = _section.getArticles().get(mCurrentPage)
						.getNewsItems().get(0).getItemID();
				String title = _section.getArticles().get(mCurrentPage)
						.getHeadLines().get(0).getValue();
				MyApp.getController();
				AppTracker.send(this, "2", pid, pageId, itemId, title,
						MyAppController.getCurrentIssue().getDate());
			}
		}

		return true;
	}

	public void nextPage() {
		// These bounds use raw pager positions, so both steps wrap around the articles like a swipe.
		if (mPager.getCurrentItem() < mAdapter.getCount() - 1) {
			mPager.setCurrentItem(mPager.getCurrentItem() + 1);
		}
	}

	public void previousPage() {
		// With a single article, position 0 is the only position, so both steps do nothing.
		if (mPager.getCurrentItem() > 0) {
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
		}
	}

	protected class SectionPageAdapter extends FragmentStatePagerAdapter {

		/**
		 * The page last built for each article index, or null.
		 */
		private SparseArray<SectionPage> cachePages = new SparseArray<SectionPage>();

		public SectionPageAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Keyed by article index, so refreshFont() can loop from 0 to mPageCount - 1.
		 */
		public SectionPage getSectionPage(int position) {
			return cachePages.get(position);
		}

		public void setFontSize(int size) {
			// Writes the activity's size so pages built afterwards pick it up; because
			// getItemPosition() returns POSITION_NONE, notifyDataSetChanged() makes the pager drop
			// and rebuild every page it holds.
			_fontSize = size;
			notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int position) {
			// A new page is built on every call and replaces the cached one for the same article,
			// so when two raw positions map to one article only the later page stays cached.
			int pos = position % mPageCount;
			SectionPage sectionPage = new SectionPage();
			sectionPage.setFontSize(_fontSize);
			sectionPage.load(SectionBaseActivity.this, _section, pos, _pid,
					_issueDate);
			cachePages.put(pos, sectionPage);
			return sectionPage;
		}

		@Override
		public int getCount() {
			// With one article there is no wrapping; init()'s setCurrentItem(50) is then clamped
			// by ViewPager to position 0.
			return mPageCount == 1 ? 1 : Integer.MAX_VALUE;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	abstract public void onPageChanged(int pos);

}
