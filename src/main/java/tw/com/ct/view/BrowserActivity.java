/*
 * Shows a web page in a WebView, with JavaScript on. The URL comes from the intent extra "url",
 * and the layout comes from "vid" or defaults to R.layout.browser. Page alerts appear as native
 * dialogs that must be acknowledged.
 */
package tw.com.ct.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.com.melmerio.anr.R;

import com.zaldano.android.util.Logger;

public class BrowserActivity extends Activity {

	private static final String LOGTAG="BrowserActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		String url = "";
		int vid = R.layout.browser;
		if(bundle != null) {
			url = bundle.getString("url");
			// getInt returns 0 when "vid" is absent, so the positive check also covers a missing
			// extra.
			int id = bundle.getInt("vid");
			if(id>0)
				vid = id;
		}
		
		setContentView(vid);
		// Whatever layout is chosen must contain R.id.wvMain, or this lookup returns null and the
		// next line throws.
		WebView wvMain = (WebView) findViewById(R.id.wvMain);
		wvMain.getSettings().setUserAgentString("Desktop");
        wvMain.getSettings().setJavaScriptEnabled(true);
		wvMain.loadUrl(url);
		Logger.d(LOGTAG, "Load from " + url);
		MyWebChromeClient myWebChromeClient = new MyWebChromeClient();
	    wvMain.setWebChromeClient(myWebChromeClient);
	
	}
	
	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult jsResult) {
			new AlertDialog.Builder(view.getContext()).setTitle(evrirex.awssns.R.string.app_name).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							jsResult.confirm();
						}
					}).setCancelable(false).create().show();
			return true;
		};
	}
}
