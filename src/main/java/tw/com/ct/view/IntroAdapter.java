/*
 * Feeds a ViewPager one full-size image per guide page, taken from a fixed drawable array.
 * instantiateItem builds an ImageView, adds it to the container and returns the view itself as the
 * page key. isViewFromObject therefore compares by identity, and destroyItem removes that same
 * view.
 */
package tw.com.ct.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.melmerio.anr.R;

/**
 * Pages of the usage guide, one image each.
 */
public class IntroAdapter extends PagerAdapter {
	/**
	 * Sets the page order, and getCount reads its length, so a drawable added here becomes one
	 * more page.
	 */
	private static final int[] PAGES = {
			R.drawable.intro_page1, R.drawable.intro_page2, R.drawable.intro_page3 };

	public IntroAdapter() {
	}

	@Override
	public int getCount() {
		return PAGES.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView page = new ImageView(container.getContext());
		page.setScaleType(ImageView.ScaleType.FIT_CENTER);
		page.setAdjustViewBounds(true);
		page.setImageResource(PAGES[position]);
		container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
