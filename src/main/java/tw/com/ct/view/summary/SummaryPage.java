/*
 * Fragment that shows one or two PageVOs, each in a SummaryPageFrame from the layout. load stores
 * the pages, paper size, IDs and listeners, and copies the serializable ones into the arguments.
 * onCreateView restores from the arguments when needed, then loads each present page into its
 * frame, makes it visible and sends a page view through GAManager. The second frame may be absent
 * from the layout, so each use of it is null-checked; onResume and onDestroy forward to the
 * frames.
 */
package tw.com.ct.view.summary;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.melmerio.anr.R;

import com.zaldano.android.comp.zimg.ImageViewTouch;
import com.zaldano.android.util.Logger;

import tw.com.melmerio.anr.GAManager;
import tw.com.ct.app.MyAppController;
import tw.com.ct.data.PageVO;

public class SummaryPage extends Fragment {
	private static final String LOGTAG = "SummaryBaseActivity";
	protected interface PageLoader {
		public PageVO loadPage1();

		public PageVO loadPage2();
	}

	private PageLoader mPageLoader;

	private int mPaperWidth;
	private int mPaperHeight;

	private PageVO mPage1;
	private PageVO mPage2;

	private SummaryPageFrame mSummaryPV1;
	private SummaryPageFrame mSummaryPV2;

	private String mProductId;
	private String mVersion;

	private OnPageClickListener mPageClickListener;
	private ImageViewTouch.OnImageViewTouchDoubleTapListener mDoubleTapListener;
	private OnPageIsAdWebCheckListener mPageIsAdWebCheckListener;

	/**
	 * Index 1 gives the second frame and any other value gives the first; either can be null
	 * before onCreateView, and the second is also null when the layout has none.
	 */
	public SummaryPageFrame getSummaryPageView(int pageIndex){
		if(pageIndex == 1)
			return mSummaryPV2;
		else
			return mSummaryPV1;
	}
	
	/**
	 * The adapter calls this on a fresh fragment before returning it to the pager.
	 */
	public void load(PageVO page1, PageVO page2, int paperSizeW, int paperSizeH,
			String productId, String version,
			OnPageClickListener pageClickListener,
			ImageViewTouch.OnImageViewTouchDoubleTapListener touchDoubleListener,
			OnPageIsAdWebCheckListener pageIsAdWebCheckListener) {
		mPage1 = page1;
		mPage2 = page2;

		mPaperWidth = paperSizeW;
		mPaperHeight = paperSizeH;

		mProductId = productId;
		mVersion = version;

		mPageClickListener = pageClickListener;
		mDoubleTapListener = touchDoubleListener;
		mPageIsAdWebCheckListener = pageIsAdWebCheckListener;
		// also in the arguments, for the fragment the pager brings back when the activity is recreated
		Bundle args = new Bundle();
		args.putSerializable("page1", page1);
		args.putSerializable("page2", page2);
		// Paper size is stored as [width, height] and the IDs as [productId, version]; the reads
		// in onCreateView rely on this order.
		args.putIntArray("paper", new int[] { paperSizeW, paperSizeH });
		args.putStringArray("ids", new String[] { productId, version });
		setArguments(args);
		Log.v(LOGTAG, "load");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootview = (ViewGroup) inflater.inflate(R.layout.summary_page, container, false);

		// restored through the no-argument constructor: what load was given comes from the
		// arguments, and the listeners are the activity, as for every page of the pager
		if (mPage1 == null && mPage2 == null && getArguments() != null) {
			mPage1 = (PageVO) getArguments().getSerializable("page1");
			mPage2 = (PageVO) getArguments().getSerializable("page2");
			mPaperWidth = getArguments().getIntArray("paper")[0];
			mPaperHeight = getArguments().getIntArray("paper")[1];
			mProductId = getArguments().getStringArray("ids")[0];
			mVersion = getArguments().getStringArray("ids")[1];
			// These casts throw ClassCastException if the host activity does not implement all
			// three interfaces.
			mPageClickListener = (OnPageClickListener) getActivity();
			mDoubleTapListener = (ImageViewTouch.OnImageViewTouchDoubleTapListener) getActivity();
			mPageIsAdWebCheckListener = (OnPageIsAdWebCheckListener) getActivity();
		}

		mSummaryPV1 = (SummaryPageFrame) rootview
				.findViewById(R.id.summaryPage1);

		// A null page1 leaves the first frame as the layout declares it and only logs an error.
		if (mPage1 != null) {
			mSummaryPV1.load(getActivity(), mPage1, mPaperWidth, mPaperHeight,
					mProductId, mVersion, mPageClickListener,
					mDoubleTapListener, mPageIsAdWebCheckListener);
			// Only a loaded page is made visible and tracked; the event uses the current issue's
			// name and date, so a current issue must exist.
			mSummaryPV1.setVisibility(View.VISIBLE);

			// GA page tracking
			GAManager.getInstance().SendSecondPage(
					MyAppController.getCurrentIssue().getName(),
					MyAppController.getCurrentIssue().getDate(),
					mPage1.getPageID(), mPage1.getPageNo(),
					mPage1.getPageName());
			Log.v(LOGTAG, "CreateView Page 1" + mPage1.getPageID());
		} else
			Logger.e(LOGTAG, "page1 is null!");

		mSummaryPV2 = (SummaryPageFrame) rootview
				.findViewById(R.id.summaryPage2);

		// Layouts without summaryPage2 skip the second page entirely.
		if (mSummaryPV2 != null) {
			if (mPage2 != null) {
				mSummaryPV2
						.load(getActivity(), mPage2, mPaperWidth, mPaperHeight,
								mProductId, mVersion, mPageClickListener,
								mDoubleTapListener, mPageIsAdWebCheckListener);

				mSummaryPV2.setVisibility(View.VISIBLE);

				// GA page tracking
				GAManager.getInstance().SendSecondPage(
						MyAppController.getCurrentIssue().getName(),
						MyAppController.getCurrentIssue().getDate(),
						mPage2.getPageID(), mPage2.getPageNo(),
						mPage2.getPageName());
				Log.v(LOGTAG, "CreateView Page 2" + mPage2.getPageID());
			} else
				Logger.e(LOGTAG, "page2 is null!");
		}
		return rootview;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Assumes onCreateView has run, since the first frame is used without a null check.
		mSummaryPV1.onResume();
		if (mSummaryPV2 != null)
			mSummaryPV2.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mSummaryPV1.onDestroy();
		if (mSummaryPV2 != null)
			mSummaryPV2.onDestroy();
	}

	/**
	 * Returns mPage1 in both branches; it is null until load or a restore sets it.
	 */
	public PageVO getPage1() {
		if (mPage1 != null)
			return mPage1;
		else
			return null;
	}

	public PageVO getPage2() {

		if (mPage2 != null)
			return mPage2;
		else
			return mPage2;
	}
}
