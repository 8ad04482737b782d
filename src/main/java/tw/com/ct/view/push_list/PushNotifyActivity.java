/*
 * Shows a web page whose address comes in the "url" intent extra. onCreate picks a default font
 * size from the screen size class, reads the URL, configures the WebView and loads it, or returns
 * to Issue2 at once when there is no URL. The WebView and progress bar sit in static fields shared
 * with the inner clients. These clients switch image loading and the spinner around each page load
 * and show an error dialog on load errors. Pausing, the close image, Back and the error dialog all
 * destroy the WebView and null those fields before the activity finishes.
 */
package tw.com.ct.view.push_list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.melmerio.anr.R;

import tw.com.ct.app.MyApp;
import tw.com.ct.view.Issue2;

public class PushNotifyActivity extends Activity{
	
	  private static String LOGTAG = "NoticeInfoActivity";
	  private Context mContext;
	  /**
	   * Static and nulled by clearWebBrowser, so every client callback checks for null before use.
	   */
	  private static WebView mWebview_Push;	  
	  private static ProgressBar mProgress_Loading;
	  private String mWebUrl;
	  private ImageView mImg_Close;
	  /**
	   * Fallback for the stored "font_size" setting when none is saved.
	   */
	  int mDefaultFontSize;	 
	  
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
		    // Called before super.onCreate and setContentView, since window features must be
		    // requested before content is added.
		    requestWindowFeature(Window.FEATURE_NO_TITLE) ;
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.activity_push_notify);
		    mContext = this;	
		    // MyApp is initialised with this activity before its size and setting helpers are used
		    // below.
		    MyApp.init(this);
		    
		    int deviceType = MyApp.getDeviceSizeType(PushNotifyActivity.this);
			// Uses the ordered screen layout size constants: XLARGE or above gets 16, LARGE gets
			// 14, and SMALL, NORMAL or undefined get 12. For example, a LARGE tablet starts at 14.
			if(deviceType >= Configuration.SCREENLAYOUT_SIZE_XLARGE){
				mDefaultFontSize = 16;
			}else{
				if(deviceType == Configuration.SCREENLAYOUT_SIZE_LARGE){
					mDefaultFontSize = 14;
				}else{
					mDefaultFontSize = 12;
				}
			}
			
		    // getPushIntent and Init must both precede ProcEvent, which reads mWebUrl and loads it
		    // into the WebView.
		    getPushIntent();
		    Init();
		    ProcEvent();
	  }
	  
	  private void getPushIntent(){
		    
		    if(getIntent() != null && getIntent().getStringExtra("url") != null){
		    	// If the extra is absent, mWebUrl keeps its previous value.
		    	mWebUrl = getIntent().getStringExtra("url");
		    
		    	Log.e("WebUrl", mWebUrl);
		    }
	  }

		@Override
		public void onPause() {
				// Every pause destroys the page and finishes, so this screen never resumes from
				// the background.
				super.onPause();			
				mWebUrl = null;
				clearWebBrowser();
				finish();
		}
		
		@Override
		protected void onResume() {
				super.onResume();
		}

		@Override
		protected void onNewIntent(Intent intent) {
				super.onNewIntent(intent);
				Log.e("onNewIntent", "is on onNewIntent");
				// Replacing the intent lets getIntent and getPushIntent see the new url extra.
				setIntent(intent);
				getPushIntent();
				onResume();
		}
	    
	  private void Init(){
		    mWebview_Push = (WebView) findViewById(R.id.webview_push);			
			mWebview_Push.getSettings().setSupportZoom(true);
			mWebview_Push.getSettings().setUseWideViewPort(true);	
			mWebview_Push.getSettings().setBuiltInZoomControls(true);
			mWebview_Push.getSettings().setDomStorageEnabled(true);
			mWebview_Push.getSettings().setJavaScriptEnabled(true);
			mWebview_Push.getSettings().setDisplayZoomControls(false);
			mWebview_Push.getSettings().setLoadWithOverviewMode(true);
			mWebview_Push.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);		
			mWebview_Push.getSettings().setDefaultTextEncodingName("utf-8");
			mWebview_Push.getSettings().setDomStorageEnabled(true);
			mWebview_Push.getSettings().setBlockNetworkImage(false);
			// Images start off here and are turned back on after the font size is set. The web
			// client then switches them off at each page start and on at finish.
			mWebview_Push.getSettings().setLoadsImagesAutomatically(false);
			mWebview_Push.getSettings().setAllowFileAccess(false) ;
			mWebview_Push.setWebViewClient(new PushWebClient());
			mWebview_Push.setWebChromeClient(new PushWebChromeClient());

		
			// A saved "font_size" setting overrides the screen-based default.
			int mFontSize =  MyApp.getIntSetting("font_size", mDefaultFontSize);
			mWebview_Push.getSettings().setDefaultFontSize(mFontSize);
		 	
			mWebview_Push.getSettings().setLoadsImagesAutomatically(true);
			mProgress_Loading = (ProgressBar) findViewById(R.id.progressbar_loading);       
			// Hidden until the first onPageStarted shows it.
			mProgress_Loading.setVisibility(View.INVISIBLE);
			
			mImg_Close = (ImageView)findViewById(R.id.img_close);
	  }
	  
	  private void ProcEvent(){		 
	        mImg_Close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					returnHome();
				}
			});
			
	        /*
			 * Check the Url is null or not 
			 */
			if(mWebUrl != null && (! "".equals(mWebUrl))){
				// A null or empty URL returns home at once instead of leaving a blank page.
				mWebview_Push.loadUrl(mWebUrl);
			}else{
				returnHome();
			}
	  }
	  
      /**
       * stop and destroy the web view
       */
	  public void clearWebBrowser(){
	    	// Stops loading and blanks the page before destroying, then nulls the static field. A
	    	// second call skips the WebView because the field is already null.
	    	if(mWebview_Push != null){	    		
	    		mWebview_Push.stopLoading();
				mWebview_Push.loadUrl("about:blank");
				mWebview_Push.clearHistory();
				mWebview_Push.removeAllViews();
				mWebview_Push.destroyDrawingCache();
				mWebview_Push.destroy();
				mWebview_Push = null;
	    	}
	    	if(mProgress_Loading != null){
				if(mProgress_Loading.isShown()){
					mProgress_Loading.setVisibility(View.INVISIBLE);
				}
				mProgress_Loading = null;
			}
	}
	  
	  
	  /*
       * a class to custom WebView
       */
      private class PushWebClient extends WebViewClient {
		     
		    /**
		     * Every navigation is loaded in this same WebView, and returning true stops the system
		     * from handing the URL to another app.
		     */
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        view.loadUrl(url);	
		        return true;
		    }
		    
		    @Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon){
				if(mWebview_Push != null){
					mWebview_Push.getSettings().setLoadsImagesAutomatically(false);
				}
				
				if(mProgress_Loading != null){
					mProgress_Loading.setVisibility(View.VISIBLE);
				}
		    }
			
		    @Override
		    public void onPageFinished(WebView view, String url){	    
		    	if(mWebview_Push != null){
					mWebview_Push.getSettings().setLoadsImagesAutomatically(true);
				}
		    	
		   		if(mProgress_Loading != null){
					mProgress_Loading.setVisibility(View.INVISIBLE);
				}
		    }
		    
		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description,
		            String failingUrl){
		    	// Any load error hides the spinner and shows a dialog whose OK button leaves the
		    	// screen.
		    	super.onReceivedError(view, errorCode, description, failingUrl);
		    	if(mProgress_Loading != null){
					mProgress_Loading.setVisibility(View.INVISIBLE);
				}
				          
				openInfoDialog(mContext);
		    }
		}
      
	  
      /*
       * a class to custom WebChromeClient
       */
	    
	private class PushWebChromeClient extends WebChromeClient {	    	
		     /**
		      * Shows the alert natively and returns true to mark it handled. result.confirm on OK
		      * lets the script continue, and the dialog cannot be cancelled, so the result is
		      * always answered.
		      */
		     @Override
		     public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
		     {
		        Log.v("JsAlert",""+message);		
		        new AlertDialog.Builder(view.getContext())
		         .setMessage(message)
		         .setPositiveButton(android.R.string.ok,
		             new DialogInterface.OnClickListener()
		             {
		                public void onClick(DialogInterface dialog, int which)
		                {
		                   result.confirm();
		                   dialog.dismiss();
		                }
		             })
		          .setCancelable(false)
		         .create().show();
		
		        return true;
		     }
		     
		     @Override
		     public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
		     {
		        Log.v("JsConfirm",""+message);
		        return false; // the WebView's own dialog answers the script, here and below
		     }
		     
		     @Override
		     public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
		     {
		        Log.v("JsPrompt",""+message);
		        return false;
		     }
		     
		     @Override
		     public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result){
		    	 Log.v("JsBeforeUnload",""+message);
		    	 return false;
		     }
		
		     
		    /**
		     * Passes the message to the three-argument overload, which this class does not
		     * override, and returning true marks it handled.
		     */
		    @Override
		    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		        onConsoleMessage(consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
		            return true;
		    }
		         
		    @Override
		    public void onReceivedTitle(WebView view, String title) {
		        Log.v("title",""+title);
		    }
		    
		    @Override
		    public void onProgressChanged(WebView view, int progress) {
		    	// Progress 98 to 100 turns images back on, possibly before onPageFinished arrives.
		    	if(progress > 97 && progress <= 100 ){
		    		if (mWebview_Push != null) {
		    			mWebview_Push.getSettings().setLoadsImagesAutomatically(true);
					}
		    		
		    	}		    	
		    }
	}	
	  
		
	  /**
	   * With a null context nothing is shown and null is returned.
	   */
	  public Dialog openInfoDialog(Context context){
		    	if(context != null){
					String title = context.getResources().getString(R.string.title_network_err) ;
					String message = context.getResources().getString(R.string.msg_request_failure_err) ;
					return new AlertDialog.Builder(context)
												 .setTitle(title)
												 .setMessage(message)
												 .setPositiveButton(R.string.ok,
												 		new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,
												        int whichButton) {
												        	dialog.cancel() ;
												        	returnHome();
												        }
		   	                                            })
		   	                                        .setCancelable(false).show();
		    	}else{
		    		return null ;
		    	}				
			}
			
		  	/*
			 *  return to Issue2 Activity
			 */
			private void returnHome(){
				// Clearing the URL and the WebView before starting Issue2 means nothing keeps
				// loading while the activity finishes.
				mWebUrl = null;
				clearWebBrowser();
				returnIssue2();
			}
		  
	   	    private void returnIssue2(){
		   		Intent mIntent = new Intent(mContext, Issue2.class) ;		
		   		// CLEAR_TOP with SINGLE_TOP brings back an existing Issue2 and removes the
		   		// activities above it.
		   		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		   		startActivity(mIntent) ;
		   		finish() ;
		   	}
	
			
	   	    @Override
			public boolean onKeyUp(int keyCode, KeyEvent event) {
				switch(keyCode){
					// Back leaves through returnHome, and super still receives the event
					// afterwards.
					case KeyEvent.KEYCODE_BACK:
						returnHome();								
						break;
				}	
				return super.onKeyUp(keyCode, event);
			}
	
	
}
