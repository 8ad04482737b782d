/*
 * Shows one image full screen with a caption and lets the user save that image to the device's
 * gallery. The image url and caption come from the "url" and "desc" extras. The image is loaded
 * through Fresco into a zoomable PhotoDraweeView, and a tap on the photo closes the screen. The
 * save button reads the image again through the ContentResolver from the same url, inserts the
 * decoded bitmap into MediaStore and reports success or failure in a dialog. If loading runs out
 * of memory, the screen finishes with RESULT_FIRST_USER and an AppException under "error".
 */
package tw.com.ct.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.melmerio.anr.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.zaldano.android.app.App;
import com.zaldano.android.app.AppException;
import com.zaldano.android.util.Logger;

import java.io.IOException;
import java.io.InputStream;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

public class MediaShowActivity extends Activity {

    PhotoDraweeView mainImg;
    Button saveBtn;
    /**
     * saveBmp holds the bitmap decoded for the last save and is recycled in onDestroy.
     */
    Bitmap bmp, saveBmp;
    String _imgUrl, _desc;
    ContentResolver mContentResolver;
    Uri uri;
    BitmapFactory.Options options;
    /**
     * Kept so the save click listener can build its dialog on this activity.
     */
    Activity mActivity;
    TextView txtDesc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_media_slidepage);
        this.mActivity = this;
        // When the extras lack a url, no view is wired up and the screen stays open showing only
        // the bare layout.
        if (loadBundleData()) {
            mContentResolver = getContentResolver();

            //獲取控件
            mainImg = (PhotoDraweeView) findViewById(R.id.mainImg);

            mainImg.setOnPhotoTapListener(new OnPhotoTapListener() {

                @Override
                public void onPhotoTap(View view, float x, float y) {
                    finish();
                }
            });

            saveBtn = (Button) findViewById(R.id.save_in_local);
            saveBtn.setText(getResources().getString(R.string.save_cut));

            try {
                fitImageWithCache();
                txtDesc = (TextView) findViewById(R.id.news_desc);
                txtDesc.setText(_desc);
            } catch (java.lang.OutOfMemoryError e) {
                System.gc();
                Logger.e("MediaShowActivity", "Out Of Memory Error");
                android.content.Intent intent = getIntent();
                intent.putExtra("error", new AppException(100,
                        "記憶體不足，無法下載。"));
                setResult(RESULT_FIRST_USER, intent);
                finish();
            }
        }
    }

    private boolean loadBundleData() {
        Bundle bundle = getIntent().getExtras();

        // Returns false only when extras exist but carry no url; with no extras at all it returns
        // true.
        if (bundle != null) {
            _imgUrl = bundle.getString("url");
            _desc = bundle.getString("desc");
            if (_imgUrl == null)
                return false;
        }

        return true;
    }

    private void fitImageWithCache() {
        //通過URL獲取uri
        uri = Uri.parse(_imgUrl);
        setPhotoFrescoDisplay(mainImg, _imgUrl);
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //獲取控件顯示的圖片
                    InputStream in = mContentResolver.openInputStream(uri);
                    saveBmp = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // insertImage returns the new entry's url, or null when the insert fails, and that
                // result picks the dialog message below.
                String insertedImageUrl = MediaStore.Images.Media.insertImage(App.getAppContext().getContentResolver(), saveBmp, null, null);

                AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);

                if (insertedImageUrl == null) {
                    dialog.setMessage(R.string.save_fail);
                } else {
                    dialog.setMessage(R.string.save_sucess);
                }

                // The OK button has an empty handler; AlertDialog dismisses itself when a button
                // is pressed.
                dialog.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int i) {
                            }
                        });
                dialog.show();

                Log.v("save", insertedImageUrl + "");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the bitmap decoded for saving is recycled here; the displayed image is held by
        // Fresco.
        if (saveBmp != null) {
            saveBmp.recycle();
        }
        if (mainImg != null) {
            mainImg.destroyDrawingCache();
        }
    }

    public void setPhotoFrescoDisplay(final PhotoDraweeView mPhotoDraweeView, String url) {
        Uri URI = Uri.parse(url);
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setUri(URI);
        // Passing the view's current controller lets Fresco reuse it instead of building a new
        // one.
        controllerBuilder.setOldController(mPhotoDraweeView.getController());
        controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                // PhotoDraweeView needs the real image size to set up its zoom and scaling, so it
                // is updated once the final image arrives.
                if (imageInfo != null) {
                    if (mPhotoDraweeView != null)
                        mPhotoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
                }
            }

            @Override
            public void onIntermediateImageFailed(String id, Throwable throwable) {

            }

            @Override
            public void onFailure(String id, Throwable throwable) {

            }

            @Override
            public void onRelease(String id) {

            }
        });

        mPhotoDraweeView.setController(controllerBuilder.build());
    }

}
