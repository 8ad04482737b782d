/*
 * Shows push items as swipeable pages. The intent's JSON array is parsed into PushListModel
 * entries, one PushItemPage fragment is made per entry, and a FragmentStatePagerAdapter loads each
 * entry into its fragment when the ViewPager asks for that page. The selected index and the latest
 * instance are kept in static fields so that static methods can leave the screen. These methods
 * clear the pages' web browsers and return to PushListActivity with the current position, or jump
 * to Issue2. onCreate must run Init before ProcEvent, since ProcEvent needs the parsed list and
 * the looked-up views.
 */
package tw.com.ct.view.push_list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melmerio.anr.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.ct.app.MyApp;
import tw.com.ct.data.PushListModel;
import tw.com.ct.view.Issue2;

public class PushPagerActivity extends FragmentActivity{

	/**
	 * Set to the newest instance in onCreate, so the static navigation methods can start
	 * activities from it and finish it; it is null before any onCreate and after that instance's
	 * onDestroy.
	 */
	private static Context 	mContext;
	private final static String LOGTAG = "PushPagerActivity";

	protected JSONArray mJsAryResult;
	private ViewPager mViewPager;
	private ImageView mImgBack;
	private TextView tv_PageName;
	private PushItemPage mCurrPage;
	/**
	 * The adapter, current page and fragment list are static, so they outlive this activity. Each
	 * instance builds its own adapter, on its own fragment manager and list.
	 */
	protected static PushPageAdapter mAdapter;
	protected int mPageCount;
	protected static int mCurrentPage;
	static List<PushItemPage> pageFragmentList;
	protected int mFontSize;
	protected String mStrJsAry;

	public List<PushListModel> list_Push;
	private PushListModel selItem;
	
	private int mMinFontSize;
	private int mMaxFontSize;
	private int mDefaultFontSize;
	private String mSperator = "/";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = PushPagerActivity.this;
		           
        if(mCurrPage != null){
        	// Remove the Current Page from FragmentLayout
			FragmentManager mFragmentManager = getSupportFragmentManager();
			mFragmentManager.beginTransaction().remove(mCurrPage).commit();
			Log.e(LOGTAG, "Remove the Current Page onCreate");
        }
               
        setContentView(R.layout.activity_push_pager);
        Init();
        ProcEvent();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e(LOGTAG, "onPause()");
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
    @Override
	public void onStop(){
    	super.onStop();
    	Log.e(LOGTAG, "onStop()");
	}
    
   	@Override
   	public void onDestroy() {
   		super.onDestroy();
   		Log.e(LOGTAG, "onDestroy()");	
   		
   		// Empties the push list, but only when it has entries.
   		initListData();
   		
   		// A newer instance's adapter and activity are left to it.
   		if (mAdapter != null && mAdapter == mViewPager.getAdapter()) {
   			mViewPager.removeAllViews();
   			mAdapter = null;
   		}
   		if (mContext == this) {
   			mContext = null;
   		}
   	}
   	
   	@Override
	public void onResume(){
		super.onResume();
	}

	private void Init(){
		
		list_Push = new ArrayList<PushListModel>();
		
		int deviceSizeType = MyApp.getDeviceSizeType(this);
		// Screen size picks the font range: xlarge and above 12–16–20, large 10–14–18, and 8–12–16
		// otherwise (min–default–max). The stored "font_size" setting overrides the default.
		if (deviceSizeType >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			mDefaultFontSize = 16;
			mMaxFontSize = 20;
			mMinFontSize = 12;
		} else if (deviceSizeType == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			mDefaultFontSize = 14;
			mMaxFontSize = 18;
			mMinFontSize = 10;
		} else {
			mDefaultFontSize = 12;
			mMaxFontSize = 16;
			mMinFontSize = 8;
		}			
		mFontSize = MyApp.getIntSetting("font_size", mDefaultFontSize);
		
		if(getIntent() != null){
			String curPos = getIntent().getStringExtra("selPos");
			if (curPos != null) {
				// selPos must be a decimal string; parseInt throws NumberFormatException
				// otherwise. It must also index the parsed list, because ProcEvent calls
				// list_Push.get(mCurrentPage).
				mCurrentPage = Integer.parseInt(curPos);
			} else {
				mCurrentPage = 0;
			}
					
			mStrJsAry = getIntent().getStringExtra("strJsAry");
			if(mStrJsAry != null){
				try {
					
					// A malformed string throws here, before any items are added. mPageCount then
					// stays 0, and ProcEvent builds no pages or adapter.
					mJsAryResult = new JSONArray(mStrJsAry);
					
					if(list_Push != null)
						initListData();					
					
					for (int i = 0; i < mJsAryResult.length(); i++) {
						JSONObject jsObj = mJsAryResult.optJSONObject(i);
						
						PushListModel modelItem = PushListModel.newInstance(jsObj);
						// Entries that PushListModel rejects are skipped, so mPageCount can be
						// smaller than the array length.
						if(modelItem != null)
							list_Push.add(modelItem);						
					}
						
					mPageCount = list_Push.size();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}		
		}
		
		mViewPager = (ViewPager)findViewById(R.id.pager_push);
		mImgBack = (ImageView)findViewById(R.id.img_push_back);
		tv_PageName = (TextView)findViewById(R.id.tv_page_name);
	}
	
	private void ProcEvent(){
		
		mImgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The web browsers are cleared before finishing, so the pages are emptied before
				// the activity goes away.
				clearPageWebBrowser();
				returnPervious();
			}
		});
		
		// ViewPager raises values below 1 to its default of 1, so one page on each side is still
		// kept alive.
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(final int position) {

				mPageCount = list_Push.size();
				// Positions never reach the page count, because getCount equals the list size, so
				// the modulo leaves them unchanged: for example position 2 with 3 pages stays 2.
				mCurrentPage = position%mPageCount;
				selItem = list_Push.get(mCurrentPage);
				mCurrPage = pageFragmentList.get(position);
																			
			}
		});
		
		pageFragmentList = new ArrayList<PushItemPage>();
		
		if(list_Push != null && list_Push.size() > 0){			
			for (int i = 0; i < list_Push.size(); i++) {
				PushItemPage page = new PushItemPage();
				pageFragmentList.add(page);
			}

			// The adapter holds the same list object as pageFragmentList, so clearing that list in
			// clearPageWebBrowser also drops getCount to 0.
			mAdapter = new PushPageAdapter(getSupportFragmentManager(), pageFragmentList);
			
			for (int i = 0; i < mPageCount; i++) {
				if(mAdapter.getPushContentPage(i) != null){
					mAdapter.getPushContentPage(i).setFontSize(mFontSize);
				}				
			}
			
			mViewPager.setAdapter(mAdapter);
			
			mViewPager.setCurrentItem(mCurrentPage);	
			
			selItem = list_Push.get(mCurrentPage);
		}		
	}
	
	private void initListData(){
		
		// An empty list is left as it is; a filled one is emptied and then replaced with a new
		// list.
		if(list_Push.size() > 0){
			list_Push.clear();
			list_Push = new ArrayList<PushListModel>();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			clearPageWebBrowser();
			returnPervious();
			break;

		default:
			break;
		}

		// The key event still reaches the superclass after the custom back handling.
		return super.onKeyUp(keyCode, event);
	}
	
	public static void returnPervious() {		
		Activity mActivity = (Activity) mContext;
		Intent intent = new Intent(mContext, PushListActivity.class);
		// The position is sent as a string under "curPos". CLEAR_TOP brings back the existing list
		// activity and removes activities stacked above it.
		String selPos = String.valueOf(mCurrentPage);
		intent.putExtra("curPos", selPos);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);		
		mActivity.finish();
	}
	
	public static void returnHome() {		
		Activity mActivity = (Activity) mContext;
		
		Intent intent = new Intent(mContext, Issue2.class);
		// With SINGLE_TOP added, an Issue2 instance already on top of the remaining stack receives
		// the intent instead of being recreated.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mContext.startActivity(intent);		
		mActivity.finish(); 
	}
	
	protected class PushPageAdapter extends FragmentStatePagerAdapter{

		List<PushItemPage> mFragmentList;
		int curPos = 0;

		public PushPageAdapter(FragmentManager fm,
				List<PushItemPage> fragmentList) {
			super(fm);
			mFragmentList = fragmentList;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		public void swapData(List<PushItemPage> data) {
			mFragmentList = data;
			notifyDataSetChanged();
		}

		public PushItemPage getPushContentPage(int position){
			return mFragmentList.get(position);
		}
		
		@Override
		public PushItemPage getItem(int position) {

			// Maps the pager position onto the page list by its remainder, then reuses the
			// prebuilt fragment for that index. Before returning it, it reapplies the current font
			// size and loads the matching item.
			int pos = position%mPageCount;
			
			PushListModel item = list_Push.get(pos);
			
			PushItemPage page = mFragmentList.get(pos);
			page.setFontSize(mFontSize);

			page.load(PushPagerActivity.this,item, pos);
			
			return page;
		}
		
		@Override
		public int getCount() {			
			return mFragmentList.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager discard and re-request every page whenever
			// notifyDataSetChanged is called.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			try {
				super.destroyItem(container, position, object);
			} catch (IllegalStateException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public static void clearPageWebBrowser() {
		if (mAdapter != null) {
			
			if (pageFragmentList != null && pageFragmentList.size() > 0) {
				// clear all WebBrowser in viewPager
				for (int i = 0; i < pageFragmentList.size(); i++) {
					// Each fragment releases its web content before the shared list is emptied.
					if (mAdapter.getPushContentPage(i) != null) {
						mAdapter.getPushContentPage(i).clearWebBrowser();
					}
				}

				pageFragmentList.clear();
			}

			// The list is now empty and every page reports POSITION_NONE, so this notification
			// removes all pages from the pager. The adapter is then released.
			mAdapter.notifyDataSetChanged();
			mAdapter = null;
		}
	}
}
