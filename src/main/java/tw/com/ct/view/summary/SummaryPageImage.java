/*
 * Zoomable page view with double-tap zoom turned off; it reports each newly set bitmap's size, and
 * failures signalled through LoadFail, to one ImageChangeListener.
 */
package tw.com.ct.view.summary;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.zaldano.android.comp.zimg.ImageViewTouch;

public class SummaryPageImage extends ImageViewTouch {

    private ImageChangeListener listener;
    public void setImageChangeListener(ImageChangeListener listener) {
        this.listener = listener;
    }

    public SummaryPageImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        //disable double tap zoom
        setDoubleTapEnabled(false);
    }

    /**
     * bmp must be non-null when a listener is set, since its size is read for the callback.
     */
    @Override
    public void setImageBitmap(Bitmap bmp) {
        super.setImageBitmap(bmp);
        if (listener != null) {
            listener.onImageChanged(bmp.getWidth(), bmp.getHeight());
        }
    }

    public void LoadFail(){

        if (listener != null) {
            listener.onLoadFailed();
        }
    }

}
