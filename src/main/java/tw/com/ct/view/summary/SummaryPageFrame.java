/*
 * Shows one page image in a zoomable view and turns single taps into article selections. load
 * stores the page, paper size and listeners, shows the progress bar and asks ImageLoader to
 * display the page image. The progress bar is hidden again when the loader reports a failure, or
 * when SummaryPageImage reports a new bitmap through onImageChanged. On a confirmed single tap,
 * each article clipping is mapped from paper units onto the view, using a scale and centering
 * offsets computed on the first tap. mClickArea is then lit over the first article that contains
 * the tap.
 */
package tw.com.ct.view.summary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.melmerio.anr.R;

import com.zaldano.android.app.App;
import com.zaldano.android.app.AppException;
import com.zaldano.android.comp.zimg.ImageViewTouch;
import com.zaldano.android.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.FileNotFoundException;

import tw.com.ct.data.ClippingVO;
import tw.com.ct.data.PageArticleVO;
import tw.com.ct.data.PageVO;

public class SummaryPageFrame extends FrameLayout implements ImageChangeListener, ImageViewTouch.OnImageViewTouchSingleTapListener {

    private static final String LOGTAG = "SummaryPageView";

    private PageVO page;
    private int mPaperWidth;
    private int mPaperHeight;
    private OnPageClickListener mPageClickListener;
    private OnPageIsAdWebCheckListener mPageIsAdWebCheckListener;

    /**
     * Scale from paper units to view pixels. -1 marks it as not yet computed; it is computed once,
     * on the first tap, from the view size at that moment.
     */
    private float mScale = -1;
    /**
     * Centering offsets in view pixels, added after scaling so the empty margins around the fitted
     * paper are skipped; they are set together with mScale.
     */
    private int mOffsetX = 0;
    private int mOffsetY = 0;

    /**
     * productId and version become path segments of the content URI built by LoadImageTask.
     */
    private String productId;
    private String version;

    private boolean mThumbLoaded = false;

    private ProgressBar loadingIndicator;
    private ImageView mClickArea;
    private SummaryPageImage imgPage;

    public SummaryPageFrame(Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates the layout and wires imgPage's change and single-tap
     * callbacks. The one-argument constructor leaves loadingIndicator, mClickArea and imgPage
     * null, so load and tap handling need this one.
     */
    public SummaryPageFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        View v = LayoutInflater.from(context).inflate(R.layout.summary_page_view, null);
        loadingIndicator = (ProgressBar) v.findViewById(R.id.loadingIndicator);
        mClickArea = (ImageView) v.findViewById(R.id.clickArea);
        imgPage = (SummaryPageImage) v.findViewById(R.id.imgPage);
        imgPage.setImageChangeListener(this);
        imgPage.setSingleTapListener(this);

        addView(v);
    }

    public ImageView getImageView() {
        return imgPage;
    }

    /**
     * Must run before any tap, since tap mapping reads the page and paper size stored here. The
     * image request caches in memory and on disk and decodes as RGB_565, two bytes per pixel.
     */
    public void load(
            Context context,
            PageVO page,
            int paperSizeW,
            int paperSizeH,
            String productId,
            String version,
            OnPageClickListener pageClickListener,
            ImageViewTouch.OnImageViewTouchDoubleTapListener listener,
            OnPageIsAdWebCheckListener pageIsAdWebCheckListener) {
        this.page = page;
        this.mPaperWidth = paperSizeW;
        this.mPaperHeight = paperSizeH;
        this.productId = productId;
        this.version = version;
        this.imgPage.setDoubleTapListener(listener);
        this.mPageClickListener = pageClickListener;
        this.mPageIsAdWebCheckListener =pageIsAdWebCheckListener;

        // Made visible before the request; onLoadingFailed or onImageChanged hides it, while the
        // empty callbacks leave it as it is.
        loadingIndicator.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(page.getPageImg(), imgPage, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                loadingIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Hides any highlight left from an earlier tap when the view comes back.
     */
    public void onResume() {
        Logger.d(LOGTAG, "onResume");
        mClickArea.setVisibility(View.INVISIBLE);
    }

    /**
     * Recycles the bitmap that is currently shown, unless it is the stub's, which the resources
     * share with every view that shows the stub. The view must not draw it after this call.
     */
    public void onDestroy() {
        Logger.d(LOGTAG, "onDestroy");
        Drawable dw = imgPage.getDrawable();
        if (dw instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) dw).getBitmap();
            if (bmp != ((BitmapDrawable) getResources().getDrawable(R.drawable.stub)).getBitmap())
                bmp.recycle();
        }
    }

    @Override
    public void onImageChanged(int width, int height) {
        if (!mThumbLoaded) {
            mThumbLoaded = true;
        }
        // Runs each time SummaryPageImage.setImageBitmap is called, so any bitmap set on imgPage
        // hides the progress bar.
        loadingIndicator.setVisibility(INVISIBLE);
    }

    @Override
    public void onLoadFailed() {
        // Shows the stub in place of the page and stops the progress bar.
        imgPage.setImageResource(R.drawable.stub);
        loadingIndicator.setVisibility(INVISIBLE);
    }

    @Override
    public void onSingleTapConfirmed(MotionEvent e) {
        // Fits the whole paper inside the view keeping its aspect ratio: the smaller axis ratio
        // wins, and the spare space on the other axis is split evenly. Example: a 600x800 view and
        // 1200x2000 paper give sw 0.5 and sh 0.4, so mScale is 0.4, mOffsetX is (600 - 480) / 2 =
        // 60 and mOffsetY is 0.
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
        }

        matchClickingArticle(e.getX(), e.getY());

    }

    /**
     * While the user has zoomed in, a tap only zooms back to the minimum scale and matches
     * nothing, because clipping rectangles are mapped for the unzoomed fit.
     */
    private void matchClickingArticle(float x, float y) {
        if (imgPage.isOnUserScaled()) {
            imgPage.zoomTo(imgPage.getMinScale(), 50);
        } else {
            if (page != null) {
                for (int i = 0; i < page.getArticleList().size(); i++) {
                    PageArticleVO article = page.getArticleList().get(i);
                    ClippingVO c = article.getClipping();
                    // With mScale 0.4 and offsets 60 and 0, a clipping at left 100, top 200, 300
                    // wide and 100 high maps to x 100..220 and y 80..120. The test below is
                    // strict, so a tap exactly on an edge misses.
                    int sx0 = (int) (c.getLeft() * mScale) + mOffsetX;
                    int sy0 = (int) (c.getTop() * mScale) + mOffsetY;
                    int sx1 = (int) ((c.getLeft() + c.getWidth()) * mScale) + mOffsetX;
                    int sy1 = (int) ((c.getTop() + c.getHeight()) * mScale) + mOffsetY;
                    if (x > sx0 && y > sy0 && x < sx1 && y < sy1) {
                        Logger.d("SummaryPageImage", "article matched!!!");
                        // The highlight is laid out directly in pixels over the rectangle, and
                        // only when the click listener returns true.
                        if(mPageClickListener!=null && mPageClickListener.onPageClicked(page, i, mClickArea)){
                            mClickArea.layout(sx0, sy0, sx1, sy1);
                            mClickArea.setVisibility(View.VISIBLE);
                        }
                        // The 3000 ms delay runs on a Handler bound to the thread that delivered
                        // the tap.
                        if(mPageIsAdWebCheckListener!=null && mPageIsAdWebCheckListener.onPageIsAdWebChecked(page, i, mClickArea)) {
                            // hide the click highlight after a delay
                            new Handler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            mClickArea.setVisibility(View.INVISIBLE);
                                        }
                                    }, 3000);
                        }
                        // Stops at the first match, so where clippings overlap, the earlier
                        // article in the list wins.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Decodes a page image from the app's content provider off the UI thread and sets it on the
     * given SummaryPageImage. Its parameters are the view, then the URL; an AppException result
     * means no bitmap was set.
     */
    private class LoadImageTask extends AsyncTask<Object, Void, AppException> {

        private String url;
        private SummaryPageImage img;
        private Bitmap bmp = null;

        @Override
        protected AppException doInBackground(Object... params) {
            img = (SummaryPageImage) params[0];
            url = (String) params[1];

            Uri uri = Uri.parse(toContentCacheURL(url, productId, version));
            Log.v(this.getClass().getSimpleName(), "Uri: " + uri);

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            o.inDither = false;
            try {
                bmp = BitmapFactory.decodeStream(
                        App.getAppContext().getContentResolver().openInputStream(uri),
                        null,
                        o);
                // decodeStream returns null for data it cannot decode; like the caught errors,
                // this is reported as an AppException.
                if (bmp == null) {
                    return new AppException(105);
                }
            } catch (FileNotFoundException e) {
                Logger.e("LoadImageTask", "FileNotFoundException: failed to get bipmap.");
                e.printStackTrace();
                return new AppException(115, e.getLocalizedMessage());
            } catch (OutOfMemoryError e) {
                Logger.e("LoadImageTask", "OutOfMemoryError: failed to get bipmap.");
                e.printStackTrace();
                return new AppException(109, e.getLocalizedMessage());
            }
            return null;
        }

        private String toContentCacheURL(String url, String pid, String date) {
            String path;
            if (url.startsWith("http://")) {
                path = "content://cn.com.melmerio.anr.provider/" + pid + "/" + date + "/" + url.substring("http://".length());
            } else {
                path = "content://cn.com.melmerio.anr.provider/" + pid + "/" + date + "/" + url;
            }

            return path;
        }

        @Override
        protected void onPostExecute(AppException result) {
            // Runs on the UI thread; setting the bitmap goes through SummaryPageImage, which calls
            // onImageChanged and hides the progress bar.
            if (result == null) {
                if (img!=null)
                    img.setImageBitmap(bmp);
            }
        }
    }

}
