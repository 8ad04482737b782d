package tw.com.ct.view.summary_fresco;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.melmerio.anr.R;

import tw.com.melmerio.anr.GAManager;
import tw.com.ct.app.MyAppController;
import tw.com.ct.data.PageVO;
import tw.com.ct.view.summary.OnPageClickListener;
import tw.com.ct.view.summary.OnPageIsAdWebCheckListener;

/**
 * This class rely on SummaryPhotoPageFrame for rendering.
 * The purpose is to support multiple types of layout.
 * Currently, this will support "one page"
 * and "two pages" version for phone and tablet
 */
public class SummaryPhotoPage extends Fragment {

	/**
	 * The log tag is kept short; the activity's longer tag needs the LongLogTag suppression.
	 */
	private static final String LOGTAG = "SummaryPhotoPage";

	/**
	 * Hooks for supplying pages on demand. The current mPageLoader is stored but never read.
	 */
	protected interface PageLoader {
		PageVO loadPage1();
		PageVO loadPage2();
	}

	private SummaryPhotoPageFrame mSummaryPV1;
	private SummaryPhotoPageFrame mSummaryPV2;
	private PageVO mPage1, mPage2;

	private OnPageClickListener mPageClickListener;
	private OnPhotoPageOnDoubleTapListener mDoubleTapListener;
	private OnPageIsAdWebCheckListener mPageIsAdWebCheckListener;
	private PageLoader mPageLoader;
	private int mPaperWidth, mPaperHeight;
	private String mProductId, mVersion;

	public SummaryPhotoPageFrame getSummaryPageView(int pageIndex) {
		// Index 1 selects the second frame, and any other value selects the first. The result is
		// null if that slot had no page.
		return (pageIndex == 1) ? mSummaryPV2 : mSummaryPV1;
	}

	public SummaryPhotoPage() {

	}

	// following should be called once during init
	public void load(PageVO part1, PageVO part2, int paperW, int paperH, String prodId, String version,
				 OnPageClickListener pageClickListener,
				 OnPhotoPageOnDoubleTapListener touchDoubleListener,
				 OnPageIsAdWebCheckListener pageIsAdWebCheckListener) {
		mPage1 = part1;
		mPage2 = part2;
		mPaperWidth = paperW;
		mPaperHeight = paperH;
		mProductId = prodId;
		mVersion = version;
		mPageClickListener = pageClickListener;
		mDoubleTapListener = touchDoubleListener;
		mPageIsAdWebCheckListener = pageIsAdWebCheckListener;
		// also in the arguments, for the fragment the pager brings back when the activity is recreated
		Bundle args = new Bundle();
		args.putSerializable("page1", part1);
		args.putSerializable("page2", part2);
		args.putIntArray("paper", new int[] { paperW, paperH });
		args.putStringArray("ids", new String[] { prodId, version });
		setArguments(args);
		Log.v(LOGTAG,"load");
	}

	// Note that the rootview must have 2 children for SummaryPhotoPageFrame
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		ViewGroup rootview = (ViewGroup) inflater.inflate(R.layout.summary_photo_page, container, false);

		// restored through the no-argument constructor: what load was given comes from the
		// arguments, and the listeners are the activity, as for every page of the pager
		if (mPage1 == null && mPage2 == null && getArguments() != null) {
			mPage1 = (PageVO) getArguments().getSerializable("page1");
			mPage2 = (PageVO) getArguments().getSerializable("page2");
			mPaperWidth = getArguments().getIntArray("paper")[0];
			mPaperHeight = getArguments().getIntArray("paper")[1];
			mProductId = getArguments().getStringArray("ids")[0];
			mVersion = getArguments().getStringArray("ids")[1];
			mPageClickListener = (OnPageClickListener) getActivity();
			mDoubleTapListener = (OnPhotoPageOnDoubleTapListener) getActivity();
			mPageIsAdWebCheckListener = (OnPageIsAdWebCheckListener) getActivity();
		}

		// A null page leaves its frame in the layout's default visibility, which makes single-page
		// spreads possible.
		if (mPage1 != null) {
			mSummaryPV1 = (SummaryPhotoPageFrame) rootview.findViewById(R.id.summaryPhotoPage1);
			mSummaryPV1.load(getActivity(), mPage1, mPaperWidth, mPaperHeight, mProductId, mVersion,
					mPageClickListener, mDoubleTapListener, mPageIsAdWebCheckListener);
			mSummaryPV1.setVisibility(View.VISIBLE);
			// An analytics hit is sent each time the view is created, so recreating the same page
			// sends the hit again.
			GAManager.getInstance().SendSecondPage(MyAppController.getCurrentIssue().getName(),
					MyAppController.getCurrentIssue().getDate(), mPage1.getPageID(),
					mPage1.getPageNo(), mPage1.getPageName());
			Log.v(LOGTAG,"CreateView Page 1" + mPage1.getPageID());
		}
		if (mPage2 != null) {
			mSummaryPV2 = (SummaryPhotoPageFrame) rootview.findViewById(R.id.summaryPhotoPage2);
			mSummaryPV2.load(getActivity(), mPage2, mPaperWidth, mPaperHeight, mProductId, mVersion,
					mPageClickListener, mDoubleTapListener, mPageIsAdWebCheckListener);
			mSummaryPV2.setVisibility(View.VISIBLE);
			GAManager.getInstance().SendSecondPage(MyAppController.getCurrentIssue().getName(),
					MyAppController.getCurrentIssue().getDate(), mPage2.getPageID(),
					mPage2.getPageNo(), mPage2.getPageName());
			Log.v(LOGTAG,"CreateView Page 2" + mPage2.getPageID());
		}

		return rootview;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Frames are forwarded lifecycle calls only if they were loaded in onCreateView.
		if (mSummaryPV1 != null)
			mSummaryPV1.onResume();
		if (mSummaryPV2 != null)
			mSummaryPV2.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mSummaryPV1 != null)
			mSummaryPV1.onDestroy();
		if (mSummaryPV2 != null)
			mSummaryPV2.onDestroy();
	}

	public PageVO getPage1(){
		return (mPage1 != null ? mPage1 : null);
	}

	public PageVO getPage2(){
		return (mPage2 != null ? mPage2 : null);
	}
}
