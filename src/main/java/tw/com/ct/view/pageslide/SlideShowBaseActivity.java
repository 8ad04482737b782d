/*
 * Base for full-screen slideshows. A subclass sets the shared static medialist and calls init,
 * which wires a MultiTouchViewPager to a FragmentStatePagerAdapter whose getItem asks the
 * subclass's createPage for each position. A page listener keeps mCurrentPage in step and forwards
 * each change to onPageChanged, and onSaveInstanceState stores that page under "position". A
 * double tap anywhere on the pager finishes the activity, and onResume and onPause report
 * foreground changes to comScore.
 */
package tw.com.ct.view.pageslide;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.com.melmerio.anr.R;

import com.comscore.analytics.comScore;

import java.util.ArrayList;
import java.util.List;

import tw.com.ct.view.summary_fresco.MultiTouchViewPager;

/**
 * Base Activity of SlideShow 
 */
public abstract class SlideShowBaseActivity extends FragmentActivity {
	private static final String LOGTAG = "SlideShowBaseActivity";
	
	/**
	 * Static, so it is shared by every instance and outlives the activity; the subclass assigns it
	 * before init reads it.
	 */
	public static ArrayList<MediaItem> medialist;
    /**
     * Rebuilt by each init call with one placeholder fragment per item; its size is the count the
     * adapter reports.
     */
    public static List<SlideShowPage> pageFragmentList;
	protected String mFileName;
	protected int mCurrentPage;
	protected int mPageCount;
	protected MultiTouchViewPager mPager;
    protected SlideShowPageAdapter mAdapter;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save current page
        savedInstanceState.putInt("position", mCurrentPage);
    }
        
    
	@Override
	public void onResume(){
		super.onResume();
		// Notify comScore of your Activity resume event
		comScore.onEnterForeground();
		comScore.enableAutoUpdate(300, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Notify comScore of your Activity pause event
		comScore.onExitForeground();
	}
    
    /**
     * Must run after setContentView, because it looks up R.id.pager. pageCount only feeds the
     * offscreen limit, since mPageCount is replaced by medialist's size whenever the list is
     * non-empty. Returns true on every path.
     */
    protected boolean init(int pageCount, int offscreenPageLimit) {
    	mPageCount = pageCount;
        mPager = (MultiTouchViewPager) findViewById(R.id.pager);
        mPager.setOnTouchListener(new View.OnTouchListener() {

            // onTouch returns the detector's answer, so swipes still reach the pager, because
            // SimpleOnGestureListener reports them as unhandled. Only the double tap is consumed,
            // and it closes the activity.
            private GestureDetector gestureDetector = new GestureDetector(SlideShowBaseActivity.this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // handle double tap here, for example quit the activity
                    	SlideShowBaseActivity.this.finish();
                    	return true;
                    }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            	// Set before the subclass hook runs, so onPageChanged and a later
            	// onSaveInstanceState both see the new page.
            	mCurrentPage = position;
            	onPageChanged(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    	
		// The requested limit is capped at the page count: a count of 5 with 3 requested gives 3,
		// and a count of 2 gives 2.
		mPager.setOffscreenPageLimit((mPageCount < offscreenPageLimit) ? mPageCount : offscreenPageLimit);
		pageFragmentList = new ArrayList<SlideShowPage>();
		
		if (medialist != null && medialist.size() > 0){
			mPageCount = medialist.size();
			for (int i=0; i < medialist.size(); i++) {
				SlideShowPage page = new SlideShowPage();
				pageFragmentList.add(page);
			}
		}

		// A second init reuses the adapter by swapping in the new list and notifying it. Because
		// getItemPosition answers POSITION_NONE, every existing page is then rebuilt.
		if (mAdapter == null) {
			mAdapter = new SlideShowPageAdapter(getSupportFragmentManager(), pageFragmentList);
		} else {
			mAdapter.swapData(pageFragmentList);
		}

		mPager.setAdapter(mAdapter);
        // Called after setAdapter so the pager opens on the requested or restored page; ViewPager
        // clamps an index beyond the last page.
        mPager.setCurrentItem(mCurrentPage);
        
        return true;
    }
    
    protected abstract SlideShowPage createPage(int position);
    
    protected abstract void onPageChanged(int position);
    
    /**
     * FragmentStatePagerAdapter saves and destroys pages that leave the offscreen window, so
     * returning to a page builds a new fragment through getItem.
     */
    protected class SlideShowPageAdapter extends FragmentStatePagerAdapter {

    	List<SlideShowPage> mFragmentList;
		
    	public SlideShowPageAdapter(FragmentManager fm, List<SlideShowPage> fragmentList) {
			super(fm);
			mFragmentList = fragmentList;
		}

		@Override
    	public void notifyDataSetChanged() {
    		super.notifyDataSetChanged();
    	}
    	
        public void swapData(List<SlideShowPage> data) {
            mFragmentList = data;
            notifyDataSetChanged();
        }
        
        public SlideShowPage getSlideShowPage(int position) {
        	return this.mFragmentList.get(position);
        }
                      
        /**
         * The pager only asks for positions below getCount, so getItem runs only when items exist
         * and mPageCount is non-zero for the modulo. The fragment it returns comes from the
         * subclass's createPage.
         */
        @Override
        public SlideShowPage getItem(int position) {
        	// Must remap position by Page count
        	int pos = position % mPageCount;
        	MediaItem item = medialist.get(pos);
        	SlideShowPage page = this.getSlideShowPage(position);
        	page = createPage(position);
        	return page;
        }
        
        @Override
        public int getCount() {
        	return (mFragmentList.size() != 1) ? mFragmentList.size() : 1;
        }

    	/**
    	 * POSITION_NONE marks every current fragment as stale after notifyDataSetChanged, so the
    	 * pager recreates pages instead of keeping them.
    	 */
    	@Override
    	public int getItemPosition(Object object)
    	{
    		return POSITION_NONE;
    	}
    	
        /**
         * An IllegalStateException raised while the fragment manager removes a page is printed and
         * swallowed, so paging carries on.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
				super.destroyItem(container, position, object);
			} catch (IllegalStateException ex) {
				ex.printStackTrace();
			}
        }
    }
}
