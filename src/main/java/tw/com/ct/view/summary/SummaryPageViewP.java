/*
 * Fragment form of the summary page: it shows one page image and maps single taps to article
 * clippings with the same fit-and-center scale as SummaryPageFrame. load must be called before the
 * view is created, because onCreateView reads the page to start ImageLoader, and taps read the
 * paper size set there. The first bitmap reported through onImageChanged triggers one more display
 * request for the same image. mClickArea stays lit over a matched article until onResume hides it.
 */
package tw.com.ct.view.summary;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.melmerio.anr.R;

import com.zaldano.android.comp.zimg.ImageViewTouch;
import com.zaldano.android.util.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

import tw.com.ct.app.MyAppController;
import tw.com.ct.data.ClippingVO;
import tw.com.ct.data.PageArticleVO;
import tw.com.ct.data.PageVO;

public class SummaryPageViewP extends Fragment implements ImageChangeListener, ImageViewTouch.OnImageViewTouchSingleTapListener {

    private static final String LOGTAG = "SummaryPageFragment";

    private PageVO page;
    private int mPaperWidth;
    private int mPaperHeight;
    private OnPageClickListener mPageClickListener;

    private float mScale = -1;
    private int mOffsetX = 0;
    private int mOffsetY = 0;

    private String productId;
    private String version;
    /**
     * Passed to imgPage in onCreateView only when set.
     */
    private ImageViewTouch.OnImageViewTouchDoubleTapListener mlistener;

	private ImageView mClickArea;
    private SummaryPageImage imgPage;
    private boolean mThumbLoaded = false;
    ViewGroup rootview;

    /**
     * The paper size arrives as strings, so a non-numeric value makes Integer.parseInt throw; both
     * values are later divisors in the tap scale computation.
     */
    public void load(PageVO page) {
        this.page = page;
        // the paper size of the current issue, which the summary screens give the frame
        this.mPaperWidth = Integer.parseInt(MyAppController.getCurrentIssue().getPapersize_width());
        this.mPaperHeight = Integer.parseInt(MyAppController.getCurrentIssue().getPapersize_height());
    }

	public ImageView getImageView() {
		return imgPage;
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false, so the fragment framework adds the returned view to the
		// container.
		rootview = (ViewGroup) inflater.inflate(
				R.layout.summary_page_view, container, false);
		mClickArea = (ImageView) rootview.findViewById(R.id.clickArea);
		imgPage = (SummaryPageImage) rootview.findViewById(R.id.imgPage);
		imgPage.setImageChangeListener(this);
	    imgPage.setSingleTapListener(this);
        if(mlistener!=null)
            imgPage.setDoubleTapListener(mlistener);

        // page must already be set by load, otherwise this call fails on a null page.
        ImageLoader.getInstance().displayImage(page.getPageImg(), imgPage);
		return rootview;
	}

	@Override
    public void onResume() {
        Logger.d(LOGTAG, "onResume");
        super.onResume();
        mClickArea.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any non-null bitmap behind a BitmapDrawable is recycled, so the view must not draw it
        // afterwards.
        Drawable dw = imgPage.getDrawable();
        if(dw instanceof BitmapDrawable){
            Bitmap bmp = ((BitmapDrawable)dw).getBitmap();
            if(bmp!=null)
                bmp.recycle();
        }
    }


    @Override
    public void onImageChanged(int width, int height) {
        // The flag limits the extra display request to the first bitmap; without it, each bitmap
        // that request sets would call back here and request again.
        if (!mThumbLoaded) {
        	Logger.d(LOGTAG, "imgPage ( " + imgPage.getWidth() + ", " + imgPage.getHeight() + " )");
            ImageLoader.getInstance().displayImage(page.getPageImg(), imgPage);
            mThumbLoaded = true;
        }
    }
    
    @Override
    public void onLoadFailed(){ }

    @Override
    public void onSingleTapConfirmed(MotionEvent e) {
        // Same fit-and-center computation as the frame.
        if (mScale < 0) {
            float sw = (float) imgPage.getWidth() / mPaperWidth;
            float sh = (float) imgPage.getHeight() / mPaperHeight;
            if (sw > sh) {
                mScale = sh;
                mOffsetX = (int) ((imgPage.getWidth() - mScale * mPaperWidth) / 2);
                mOffsetY = (int) ((imgPage.getHeight() - mScale * mPaperHeight) / 2);
            } else {
                mScale = sw;
                mOffsetX = (int) ((imgPage.getWidth() - mScale * mPaperWidth) / 2);
                mOffsetY = (int) ((imgPage.getHeight() - mScale * mPaperHeight) / 2);
            }
            Logger.d("SummaryPageImage", "scale " + mScale);
        }
        matchClickingArticle(e.getX(), e.getY());

    }

    private void matchClickingArticle(float x, float y) {
    	Logger.d("SummaryPageImage", String.format("matchClickingArticle (%f, %f).", x, y));
        // While zoomed in, a tap only zooms back to the minimum scale, since clipping rectangles
        // are mapped for the unzoomed fit.
        if (imgPage.isOnUserScaled()) {
            imgPage.zoomTo(imgPage.getMinScale(), 50);
        } else {
            for (int i = 0; i < page.getArticleList().size(); i++) {
                PageArticleVO article = page.getArticleList().get(i);
                ClippingVO c = article.getClipping();
                Logger.d("SummaryPageImage", String.format("matching->(x%d, y%d, w%d, h%d).", c.getLeft(), c.getTop(), c.getWidth(), c.getHeight()));
                int sx0 = (int) (c.getLeft() * mScale) + mOffsetX;
                int sy0 = (int) (c.getTop() * mScale) + mOffsetY;
                int sx1 = (int) ((c.getLeft() + c.getWidth()) * mScale) + mOffsetX;
                int sy1 = (int) ((c.getTop() + c.getHeight()) * mScale) + mOffsetY;
                Logger.d("SummaryPageImage", String.format("scaled clipping->(x%d, y%d, w%d, h%d).", sx0, sy0, sx1, sy1));
                // The loop does not stop at a match. Every clipping that strictly contains the tap
                // is passed to the listener in list order, and the highlight ends on the last one
                // the listener accepts.
                if (x > sx0 && y > sy0 && x < sx1 && y < sy1) {
                    Logger.d("SummaryPageImage", "article matched!!!");
                    if(mPageClickListener!=null && mPageClickListener.onPageClicked(page, i, mClickArea)){
                        mClickArea.layout(sx0, sy0, sx1, sy1);
                        mClickArea.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

}
