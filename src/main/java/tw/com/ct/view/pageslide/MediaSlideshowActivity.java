/*
 * Shows a swipeable slideshow of media items handed over in the launching intent's extras.
 * onCreate reads the item list, file name and start page from the extras, and goes back to the
 * saved page when the screen is recreated. It then starts a Fresco prefetch for each image URL,
 * records those URLs in a file, and hands the item count to the base class, which builds the
 * pager. createPage fills one page fragment per position from the shared medialist.
 */
package tw.com.ct.view.pageslide;

import android.os.Bundle;
import android.view.Window;

import cn.com.melmerio.anr.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;

import java.util.ArrayList;

import tw.com.ct.app.FrescoUtils;
import tw.com.ct.app.MyApp;

public class MediaSlideshowActivity extends SlideShowBaseActivity {
	private static final String LOGTAG = "MediaSlideshowActivity";
	private String[] savedImgUrlStrAry;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_media_slideshow);
        if (this.loadBundleData()) {
        	// A recreated screen goes back to the page it showed, which onSaveInstanceState kept.
        	if (savedInstanceState != null) {
        		mCurrentPage = savedInstanceState.getInt("position");
        	}
        	this.PreloadPics();
    		this.init();
        }
    }
	
	/**
	 * The array is indexed by list position, so an item without a URL leaves a null slot: items
	 * with URLs a, none, c give [a, null, c]. The joined "|" string is saved under "Fresco-" plus
	 * the file name from the extras.
	 */
	private void PreloadPics() {
		if (medialist != null && medialist.size() > 0){
    		savedImgUrlStrAry = new String[medialist.size()];
			ImagePipeline mImagePipeline = Fresco.getImagePipeline();
			for (MediaItem media: medialist) {
				int index = medialist.indexOf(media);
				String imgUrl = media.getImgUrl();
				if (imgUrl != null) {
					savedImgUrlStrAry[index] = imgUrl;
					FrescoUtils.preLoadImageByFresco(this, mImagePipeline, imgUrl);
				}
			}
			
			String mSperator = "|";
			String savedUrlString = MyApp.JoinString(savedImgUrlStrAry, mSperator);
			String savedFileName = "Fresco-" + mFileName;
			MyApp.saveFile(savedFileName, savedUrlString);
		}
	}
	
	/**
	 * The requested offscreen limit of 3 is clamped by the base to the page count, so a two-item
	 * list keeps 2 pages off screen.
	 */
	private void init() {
		if (medialist != null && medialist.size() != 0) {
			super.init(medialist.size(), 3);
		} else {
			super.init(0, 0);
		}
	}
	
	/**
	 * Returns false when there are no extras or no "medialist" entry; onCreate then skips
	 * preloading and init, and the pager gets no adapter.
	 */
	private boolean loadBundleData() {
		boolean isLoad = false;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getSerializable("medialist") != null) {
			medialist = (ArrayList<MediaItem>)bundle.getSerializable("medialist");
			mFileName = bundle.getString("filename");
	        // A missing "position" extra reads as 0; onCreate overwrites this value afterwards
	        // when saved state exists.
	        mCurrentPage = bundle.getInt("position");
	        isLoad = true;
		}
        return isLoad;
	}

	@Override
	protected void onPageChanged(int position) {
		
	}
	
	@Override
	protected SlideShowPage createPage(int position) {
		SlideShowPage page = new SlideShowPage();
		MediaItem mi = medialist.get(position);
		page.loadData(mi.getImgUrl(), mi.getDescription(), mi.getLink());
		return page;
	}
}
