/*
 * Shows one ad from an AdVO as a full-screen dialog. onCreate has the image loader put the ad
 * image into the picture. A tap on the picture opens the ad's outside URL, and the close button
 * dismisses the dialog. show() sets the app-wide MyApp.AD_SUMMARY_SHOW flag after the dialog is on
 * screen.
 */
package tw.com.ct.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.melmerio.anr.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import tw.com.ct.app.MyApp;
import tw.com.ct.data.AdVO;

/**
 * Full-screen summary ad: the image opens the ad's outside URL, the close button dismisses.
 */
public class AdDialog extends Dialog {
	private AdVO mAdVO;

	public AdDialog(Context context, AdVO adVO) {
		// Uses the platform's black, title-less full-screen theme, so the ad covers the whole
		// screen with no window frame.
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		mAdVO = adVO;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ad);

		ImageView imgAd = (ImageView) findViewById(R.id.img_ad_full);
		ImageView imgClose = (ImageView) findViewById(R.id.img_ad_close);

		ImageLoader.getInstance().displayImage(mAdVO.getImgUrl(), imgAd);
		imgAd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = mAdVO.getOutsideUrl();
				// A null or empty outside URL makes the tap do nothing; no ACTION_VIEW intent is
				// built, so a blank link never reaches Uri.parse or startActivity.
				if (url != null && !url.equals("")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					getContext().startActivity(intent);
				}
			}
		});
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		super.show();
		// shown once per summary visit; Back (returnHome) and the home key reset it
		MyApp.AD_SUMMARY_SHOW = true;
	}
}
