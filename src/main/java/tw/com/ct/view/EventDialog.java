/*
 * Loads one URL into a WebView that fills a dialog, with a progress bar over it. onCreate
 * configures the WebView and hooks up its client before calling loadUrl, so the first page already
 * reports to that client. EventWebClient keeps link clicks inside this WebView and shows or hides
 * mProgress as pages start, finish or fail. onStop stops loading, destroys the WebView and clears
 * the field, which ends the WebView's use with that dialog instance.
 */
package tw.com.ct.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.melmerio.anr.R;

import com.zaldano.android.util.Logger;

/**
 * Event / about page in a WebView inside a dialog; links open in the same WebView, the close
 * button dismisses it.
 */
public class EventDialog extends Dialog {
	private static final String LOGTAG = "EventDialog";
	private String mUrl;
	private WebView mWebView;
	private ProgressBar mProgress;

	public EventDialog(Context context, String url) {
		super(context, R.style.NoTitleDialog);
		mUrl = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_push_web);
		// Called after setContentView, so the dialog's window fills the screen instead of wrapping
		// the layout.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		mWebView = (WebView) findViewById(R.id.wv_push);
		mProgress = (ProgressBar) findViewById(R.id.progress_loading);
		ImageView close = (ImageView) findViewById(R.id.img_close);

		// Starts hidden; onPageStarted shows it once the first load begins.
		mProgress.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Wide viewport together with overview mode fits a page laid out for a wider screen to the
		// dialog's width.
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setSupportZoom(true);
		// Built-in pinch zoom stays on, while setDisplayZoomControls(false) hides the on-screen
		// zoom buttons.
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.setWebViewClient(new EventWebClient());
		// default chrome client: JS alert/confirm get the WebView's own dialogs
		mWebView.setWebChromeClient(new WebChromeClient());

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		Logger.d(LOGTAG, "load: " + mUrl);
		mWebView.loadUrl(mUrl);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The null check lets onStop run again without touching a WebView that was already
		// destroyed.
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.destroy();
			mWebView = null;
		}
	}

	/**
	 * Its callbacks use mProgress, which onCreate sets before any load starts.
	 */
	private class EventWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// keep the navigation inside this WebView
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mProgress.setVisibility(View.INVISIBLE);
		}

		/**
		 * A failed load also hides the bar, just as onPageFinished does.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Logger.e(LOGTAG, "onReceivedError " + errorCode + " " + description + " " + failingUrl);
			mProgress.setVisibility(View.INVISIBLE);
		}
	}
}
