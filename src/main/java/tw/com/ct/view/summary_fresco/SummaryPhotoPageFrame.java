/*
 * Shows one newspaper page image in a zoomable Fresco photo view and turns single taps on it into
 * article selections. load stores the page, the paper size and the listeners, shows the spinner
 * and starts the image request. On the first confirmed single tap, the code works out the scale
 * and centring offsets that fit the paper size into the view, then caches them.
 * matchClickingArticle maps each article's clipping rectangle through that scale and those offsets
 * to find which article was tapped. It then asks the listeners whether to show the highlight view
 * over that area.
 */
package tw.com.ct.view.summary_fresco;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.melmerio.anr.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.zaldano.android.util.Logger;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

import tw.com.ct.data.ClippingVO;
import tw.com.ct.data.PageArticleVO;
import tw.com.ct.data.PageVO;
import tw.com.ct.view.summary.OnPageClickListener;
import tw.com.ct.view.summary.OnPageIsAdWebCheckListener;

/**
 * Single photo page of the summary viewer.
 */
public class SummaryPhotoPageFrame extends FrameLayout
        implements OnPhotoTapListener, GestureDetector.OnDoubleTapListener {

    private static final String LOGTAG = "SummaryPhotoPageFrame";

    private ProgressBar loadingIndicator;
    private PhotoDraweeView imgPhotoPage;
    private ImageView mClickArea;

    private int mPaperWidth;
    private int mPaperHeight;
    private PageVO page;
    private String productId;
    private String version;
    private OnPageClickListener mPageClickListener;
    private OnPhotoTapListener mPhotoTapListener;
    private OnPageIsAdWebCheckListener mPageIsAdWebCheckListener;
    private OnPhotoPageOnDoubleTapListener mPhotoPageOnDoubleTapListener;
    private OnPhotoPageOnDoubleTapListener mDoubleTapListener;

    /**
     * A negative value means the fit scale has not been computed yet; onSingleTapConfirmed
     * computes it once and reuses it for every later tap.
     */
    private float mScale = -1;
    /**
     * Pixel offsets that centre the scaled paper inside the view; they stay 0 until the first
     * single tap sets them.
     */
    private int mOffsetX = 0;
    private int mOffsetY = 0;

    public SummaryPhotoPageFrame(Context context) {
        super(context);
    }

    public SummaryPhotoPageFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inflated layout provides the spinner, the highlight overlay and the photo view that
        // every other method uses.
        View view = LayoutInflater.from(context).inflate(R.layout.summary_page_photo_view, null);
        loadingIndicator = (ProgressBar) view.findViewById(R.id.loadingIndicator);
        mClickArea = (ImageView) view.findViewById(R.id.clickArea);
        imgPhotoPage = (PhotoDraweeView) view.findViewById(R.id.imgPhotoPage);
        addView(view);
    }

    /**
     * Must run before any tap is handled, because matchClickingArticle reads page and the paper
     * size without null checks.
     */
    public void load(Context context, PageVO page, int paperSizeW, int paperSizeH
            , String productId, String version, OnPageClickListener pageClickListener
            , OnPhotoPageOnDoubleTapListener doubleTapListener, OnPageIsAdWebCheckListener pageIsAdWebCheckListener) {
        this.page = page;
        mPaperWidth = paperSizeW;
        mPaperHeight = paperSizeH;

        this.productId = productId;
        this.version = version;

        mPageClickListener = pageClickListener;
        mPageIsAdWebCheckListener = pageIsAdWebCheckListener;
        mPhotoPageOnDoubleTapListener = doubleTapListener;

        loadingIndicator.setVisibility(View.VISIBLE);

        setPhotoFrescoDisplay(imgPhotoPage, page.getPageImg());
        // Registering this frame replaces the photo view's own double-tap handling, so single and
        // double taps reach the methods below.
        imgPhotoPage.setOnDoubleTapListener(this);
    }


    public void onResume() {
        Logger.d(LOGTAG, "onResume");
        mClickArea.setVisibility(View.INVISIBLE);
    }

    public void onDestroy() {
        Logger.d(LOGTAG, "onDestroy");
        Drawable dw = imgPhotoPage.getDrawable();
        // Only a BitmapDrawable is recycled; any other drawable type is left as it is.
        if (dw instanceof BitmapDrawable) {
            ((BitmapDrawable) dw).getBitmap().recycle();
        }
    }


    public void setPhotoFrescoDisplay(final PhotoDraweeView mPhotoDraweeView, String url) {
        Uri uri = Uri.parse(url);
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setUri(uri);
        // Passing the old controller lets Fresco reuse it when the view is loaded again.
        controllerBuilder.setOldController(mPhotoDraweeView.getController());
        controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                if (imageInfo == null || mPhotoDraweeView == null) {
                    return;
                }
                // Hands the decoded pixel size to the photo view so it can set up its zoom matrix
                // for the real image dimensions.
                mPhotoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
            }

            @Override
            public void onIntermediateImageFailed(String id, Throwable throwable) {
                // On an intermediate or final failure the spinner is hidden.
                loadingIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                loadingIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onRelease(String id) {
            }
        });
        mPhotoDraweeView.setController(controllerBuilder.build());
    }


    @Override
    public void onPhotoTap(View view, float x, float y) {

    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Logger.d("SummaryPageImage"
                , String.format("Tap on (%f, %f)."
                        , e.getX(), e.getY()));

        // Get image scale and offset variables.
        if ( mScale < 0 ) {

            // Uses the view's size at the moment of the first tap, so the view must already be
            // laid out by then.
            int pageWidth = imgPhotoPage.getWidth();
            int pageHeight = imgPhotoPage.getHeight();

            float sw = (float) pageWidth / mPaperWidth;
            float sh = (float) pageHeight / mPaperHeight;

            // Picks the smaller ratio so the whole paper fits. With a 1080x1920 view and 1000x1500
            // paper, sw=1.08 and sh=1.28, so scale=1.08, offsetX=(1080-1080)/2=0 and
            // offsetY=(1920-1620)/2=150.
            if ( sw > sh ) {
                mScale = sh;
                mOffsetX = (int)((pageWidth - mScale * mPaperWidth) / 2);
                mOffsetY = (int)((pageHeight - mScale * mPaperHeight) / 2);
            }
            else {
                mScale = sw;
                mOffsetX = (int)((pageWidth - mScale * mPaperWidth) / 2);
                mOffsetY = (int)((pageHeight - mScale * mPaperHeight) / 2);
            }

            Logger.d(LOGTAG, "scale "+mScale);
        }

        matchClickingArticle(e.getX(), e.getY());

        // Returns false, so the event is not reported as consumed.
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Only forwards the event; the listener decides what a double tap does.
        if (mPhotoPageOnDoubleTapListener != null) {
            mPhotoPageOnDoubleTapListener.onPhotoPageOnDoubleTap();
        }
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }




    private void matchClickingArticle(float x, float y) {

        Logger.d(LOGTAG, String.format("matchClickingArticle (%f, %f)."
                , x, y));


        // The cached offsets describe the unzoomed page, so a tap while zoomed in only animates
        // back to scale 1 and selects nothing.
        if ( imgPhotoPage.getScale() > 1f ) {
            imgPhotoPage.setScale(1f, true);
            return;
        }

        // An empty article list skips both branches below, so the tap has no effect.
        int article_num = page.getArticleList().size();

        // If there is only one news article, user can trigger the real clicked event by clicking any area.
        if ( article_num == 1 ) {
            // With one article the tappable area covers the full width and the height between the
            // vertical margins, wherever the user tapped.
            int sx0 = 0;
            int sy0 = mOffsetY;
            int sx1 = imgPhotoPage.getWidth();
            int sy1 = imgPhotoPage.getHeight() - mOffsetY;

            // The highlight is shown only when the listener returns true; the ad check below can
            // also show it, but it keeps whatever bounds the overlay already has.
            if (mPageClickListener != null) {
                if(mPageClickListener.onPageClicked(page, 0, mClickArea)) {
                    mClickArea.layout(sx0, sy0, sx1, sy1);
                    mClickArea.setVisibility(View.VISIBLE);
                }
            }

            if (mPageIsAdWebCheckListener != null) {
                if(mPageIsAdWebCheckListener.onPageIsAdWebChecked(page, 0, mClickArea)) {
                    mClickArea.setVisibility(View.VISIBLE);
                }
            }

            return;
        }


        // If there are multiple news article, user can trigger real clicked event by clicking on a article position .
        for (int i = 0; i < page.getArticleList().size(); i++) {
            PageArticleVO article = page.getArticleList().get(i);
            ClippingVO c = article.getClipping();

            // Clipping coordinates are in paper units. With scale 1.08 and offsetY 150, a clip at
            // left 100, top 200, size 300x400 maps to (108,366)-(432,798).
            int sx0 = (int)( c.getLeft() * mScale) + mOffsetX;
            int sy0 = (int)( c.getTop() * mScale) + mOffsetY;
            int sx1 = (int)( (c.getLeft()+c.getWidth()) * mScale) + mOffsetX;
            int sy1 = (int) ( (c.getTop()+c.getHeight()) * mScale) + mOffsetY;

            // The bounds are strict, so a tap exactly on an edge does not match. Articles are
            // checked in list order, and the first hit wins because the branch returns.
            if ( x > sx0 && y > sy0 && x < sx1 && y < sy1 ) {
                Logger.d("SummaryPageImage", "article matched!!!");

                // The highlight is placed and shown before the listeners run, so it stays visible
                // even when the listener returns false.
                mClickArea.layout(sx0, sy0, sx1, sy1);
                mClickArea.setVisibility(View.VISIBLE);

                if (mPageClickListener != null) {
                    if(mPageClickListener.onPageClicked(page, i, mClickArea)) {
                        mClickArea.layout(sx0, sy0, sx1, sy1);
                        mClickArea.setVisibility(View.VISIBLE);
                    }
                }
                // The ad check gets the same article index as the click listener, and the method
                // returns after the first matched article whatever the listeners answer.
                if (mPageIsAdWebCheckListener != null) {
                    if(mPageIsAdWebCheckListener.onPageIsAdWebChecked(page, i, mClickArea)) {
                        mClickArea.setVisibility(View.VISIBLE);
                    }
                } return;
            }
        }

    }

}
