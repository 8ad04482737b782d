/*
 * Shows a single slide. loadData stores the image URL, caption and link, and must run before the
 * view is created, because onCreateView reads those fields. The image is shown through a Fresco
 * controller on a zoomable PhotoDraweeView, and the caption is shown or its area hidden. Tapping
 * the photo sends the link to whichever activity handles ACTION_VIEW.
 */
package tw.com.ct.view.pageslide;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.melmerio.anr.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

public class SlideShowPage extends Fragment {

	PhotoDraweeView mainImg;
	TextView txtDesc;
	private String _imgUrl;
	private String _desc;
	private String _link;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.activity_media_slidepage, container, false);

        mainImg = (PhotoDraweeView) rootView.findViewById(R.id.mainImg);
		mainImg.setOnPhotoTapListener(new OnPhotoTapListener() {
			@Override public void onPhotoTap(View view, float x, float y) {
				// With no link, a tap on the photo does nothing.
				if (_link != null) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_link));
					startActivity(browserIntent);
				}
			}
		});
        
        txtDesc = (TextView) rootView.findViewById(R.id.news_desc);

        if (_imgUrl != null) {
            this.setPhotoFrescoDisplay(mainImg, _imgUrl);
        }

        if (_desc != null) {
            txtDesc.setText(_desc);
        } else {
            // INVISIBLE keeps the caption area's space in the layout, unlike GONE, so the image
            // does not move when there is no caption.
            rootView.findViewById(R.id.desc_area).setVisibility(TextView.INVISIBLE);
        }

		return rootView;
	}
	
	/**
	 * Only stores the values. They take effect when onCreateView next runs, so calling this after
	 * the view exists changes nothing on screen.
	 */
	public void loadData(String imgUrl, String desc, String link) {
		_imgUrl = imgUrl;
		_desc = desc;
		_link = link;
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mainImg.destroyDrawingCache();
	}	
	
	@Override
	public void onDetach() {
		super.onDetach();
	}	
	
	/**
	 * The view's current controller is passed as the old one, so Fresco can reuse it instead of
	 * building a new one for each URL.
	 */
	public void setPhotoFrescoDisplay(final PhotoDraweeView mPhotoDraweeView, String url) {
		Uri URI = Uri.parse(url);
		PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
		controllerBuilder.setUri(URI);
		controllerBuilder.setOldController(mPhotoDraweeView.getController());
		controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {

			@Override 
			public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
				super.onFinalImageSet(id, imageInfo, animatable);
				// Passing the decoded width and height lets the zoomable view scale to the real
				// aspect ratio: a 1200 by 800 image gets 3:2.
				if (imageInfo != null && mPhotoDraweeView != null) {
					mPhotoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
				}
			}

			@Override public void onRelease(String id) {}
			@Override public void onFailure(String id, Throwable throwable) {}
			@Override public void onIntermediateImageFailed(String id, Throwable throwable) {}
		});
		mPhotoDraweeView.setController(controllerBuilder.build());
	}	

}
