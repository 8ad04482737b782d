/*
 * Shows one push item's URL in a WebView inside a pager. The host calls load with the activity,
 * model and position. When the page becomes visible, setUserVisibleHint starts a
 * RefreshBrowserTask that loads the model's URL if the network is up; when it is hidden, the page
 * is blanked. The WebView clients show a progress indicator from onPageStarted to onPageFinished.
 * A finished load posts mSavedUidRunnable, which adds the model's uid to a "/"-separated list in
 * settings. Network and load failures open a dialog whose OK button clears the host's pages and
 * returns home.
 */
package tw.com.ct.view.push_list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.com.melmerio.anr.R;

import tw.com.ct.app.MyApp;
import tw.com.ct.data.PushListModel;

@SuppressLint("SetJavaScriptEnabled")
public class PushItemPage extends Fragment {
	private static final String LOGTAG = "PushItemPage";
	private PushListModel mCurModel;
	private Context mContext;
	private int mCurPosition;	
	/**
	 * Applied when the view is created; setFontSize can change it later.
	 */
	private int mFontSize = 12; // 預設字型大小
	private String mSperator = "/";
	/**
	 * Static, so the most recent load call on any page decides which activity supplies strings and
	 * gets cast to PushPagerActivity in openInfoDialog.
	 */
	public static Activity parentAct;
	private WebView mWebBrowser;
	private ProgressBar mProgressLoadingIndicator;
	private Handler mHandler;
	/**
	 * Shared by all pages and reflects whichever page last had its visibility hint changed.
	 */
	public static boolean isVisible = false;
	/**
	 * Static, so a page being hidden cancels the task started by whichever page was shown most
	 * recently.
	 */
	public static RefreshBrowserTask mRefreshBrowserTask = null;

	public PushItemPage() {
		
	}

	/**
	 * ViewPager calls this as pages are selected or left, possibly before onCreateView. In that
	 * case mWebBrowser is still null, and the task cancels itself instead of loading.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		isVisible = false;
		// From API 15 the visibility is read back from the fragment; on older versions the
		// argument is used directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			if (getUserVisibleHint()) {
				isVisible = true;
			}
		} else {
			if (isVisibleToUser) {
				isVisible = true;
			}
		}
		
		if (isVisible) {
			if (mCurModel != null) {
				PushItemPage.mRefreshBrowserTask = new RefreshBrowserTask();
				PushItemPage.mRefreshBrowserTask.execute(mCurModel);
			}
		} else {
			// cancel(true) also interrupts the background work, and a cancelled AsyncTask skips
			// onPostExecute, so no late load reaches a hidden page.
			if (PushItemPage.mRefreshBrowserTask != null) {
				mRefreshBrowserTask.cancel(true);
			}
			// A hidden page keeps its WebView but shows about:blank, so returning to it reloads
			// the URL from scratch.
			this.removeWebBrowser();
		}
	}

	/**
	 * Called before onCreateView, it only stores the size; onCreateView applies it.
	 */
	public void setFontSize(int fsize) {
		this.mFontSize = fsize;
		if (mWebBrowser != null) {
			mWebBrowser.getSettings().setDefaultFontSize(fsize);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mHandler = new Handler();
        // This context is kept for the error dialogs opened from the WebView client.
        mContext = container.getContext();
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.section_page, container, false);
        mWebBrowser = ((WebView) rootView.findViewById(R.id.wvBrowser));

        // WebSettings 
        mWebBrowser.getSettings().setSupportZoom(true); 
        mWebBrowser.getSettings().setUseWideViewPort(true); 
        mWebBrowser.getSettings().setBuiltInZoomControls(true); 
        mWebBrowser.getSettings().setDomStorageEnabled(true);
        mWebBrowser.getSettings().setJavaScriptEnabled(true);
        mWebBrowser.getSettings().setDisplayZoomControls(false);
        mWebBrowser.getSettings().setLoadWithOverviewMode(true);
        mWebBrowser .getSettings().setJavaScriptCanOpenWindowsAutomatically(true); 
        mWebBrowser.getSettings().setDefaultTextEncodingName("utf-8");
        mWebBrowser.getSettings().setDomStorageEnabled(true);	
        mWebBrowser.getSettings().setBlockNetworkImage(false);

        // Image loading is switched off here and back on below. onPageStarted switches it off
        // again for each load, and onPageFinished or progress above 97 turns it back on, so images
        // are fetched after the page's text.
        mWebBrowser.getSettings().setLoadsImagesAutomatically(false);
        
        mWebBrowser.getSettings().setAllowFileAccess(true);
        mWebBrowser.setWebViewClient(new PushPageWebClient());
        mWebBrowser.setWebChromeClient(new PushPageWebChromeClient());
        mWebBrowser.getSettings().setDefaultFontSize(mFontSize);
        mWebBrowser.getSettings().setLoadsImagesAutomatically(true);
        
        this.mProgressLoadingIndicator = (ProgressBar)rootView.findViewById(R.id.loadingIndicator);
        this.mProgressLoadingIndicator.setVisibility(View.INVISIBLE);
        return rootView;
    }
	
	/**
	 * Must run before the page becomes visible, because setUserVisibleHint starts loading only
	 * when mCurModel is set.
	 */
	public void load(Activity act, PushListModel model, int position) {
		parentAct = act;
		mCurModel = model;
		mCurPosition = position;
    }

	/**
	 * Keeps the WebView for reuse. clearWebBrowser, by contrast, destroys it and nulls both views,
	 * after which setFontSize, the task and the clients skip their WebView work.
	 */
	public void removeWebBrowser() {
		if (mWebBrowser != null) {
			this.mWebBrowser.stopLoading();
			this.mWebBrowser.loadUrl("about:blank");
			this.mWebBrowser.clearHistory();
		    mWebBrowser.removeAllViews();
		    mWebBrowser.destroyDrawingCache();
		}
		if (mProgressLoadingIndicator != null && mProgressLoadingIndicator.isShown()) {
			mProgressLoadingIndicator.setVisibility(View.INVISIBLE);
		}
	}
	
	public void clearWebBrowser() {
		if (mWebBrowser != null) {
		    mWebBrowser.stopLoading();
		    mWebBrowser.loadUrl("about:blank");
		    mWebBrowser.clearHistory();
		    mWebBrowser.removeAllViews();
		    mWebBrowser.destroyDrawingCache();
		    mWebBrowser.destroy();
		    mWebBrowser = null;
		}
		if (mProgressLoadingIndicator != null) {
			if (mProgressLoadingIndicator.isShown()) {
				mProgressLoadingIndicator.setVisibility(View.INVISIBLE);
			}
			mProgressLoadingIndicator = null;
		}
	}

	/**
	 * doInBackground only reads the URL from the model; the WebView is touched in onPostExecute,
	 * which runs on the UI thread that WebView requires.
	 */
	public class RefreshBrowserTask extends AsyncTask<PushListModel, Void, String>{
		PushListModel mPushModel;
		@Override
		protected String doInBackground(PushListModel... params) {
			mPushModel = params[0];
			return mPushModel.getUrl();
		}

		@Override protected void onPostExecute(String result) {
			// When offline, the dialog's strings come from parentAct, so load must have been
			// called first.
			if (MyApp.isNetworkAvailable()) { // Must check network 
				if (result != null && !"".equals(result)) {
	            	if (mWebBrowser != null) {
	            		mWebBrowser.loadUrl(result);
	            	} else {
	            		// With no WebView, the shared task is cancelled instead of loading.
	            		mRefreshBrowserTask.cancel(true);
	            	}
	            }
			} else {
				String title = parentAct.getResources().getString(R.string.title_network_err);
				String message = parentAct.getResources().getString(R.string.msg_network_err);
				openInfoDialog(mContext, title, message);
				mRefreshBrowserTask.cancel(true);
			}
		}
	}
	
	private class PushPageWebChromeClient extends WebChromeClient { 

	/**
	 * Shows the script's alert in a native dialog that cannot be cancelled. result.confirm on OK
	 * lets the script continue, and returning true tells the WebView the alert is handled.
	 */
	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
	    Log.v("JsAlert", ""+message);
    	new AlertDialog.Builder(view.getContext()).setMessage(message).setPositiveButton(android.R.string.ok, 
    			new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					result.confirm();
    					dialog.dismiss();
    				}
    			}).setCancelable(false).create().show();
	    return true;
	}
	  
	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
	    Log.v("JsConfirm", ""+message);
	    // Returning false lets the WebView show its own confirm, prompt or unload dialog, which
	    // answers the script.
	    return false;
	}
	  
	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
	      final JsPromptResult result) {
	    Log.v("JsPrompt", ""+message);
	    return false;
	}
	  
	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message, final JsResult result) {
	    Log.v("JsBeforeUnload", ""+message);
	    return false;
	}
	  
	/**
	 * Forwards to the three-argument overload, whose base implementation does nothing, and returns
	 * true so the WebView treats the message as handled.
	 */
	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		onConsoleMessage(consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
		return true;
	}
	  
	@Override
	public void onReceivedTitle(WebView view, String title) {
	    Log.v("title", ""+title);
	}
	  
	@Override
	public void onProgressChanged(WebView view, int progress) {
	    // Progress above 97 counts as done, so images are re-enabled before onPageFinished
	    // arrives: 98 turns them on, 97 does not.
	    if (progress > 97 && progress <= 100) {
	    	if (mWebBrowser != null) {
	    		mWebBrowser.getSettings().setLoadsImagesAutomatically(true);
	        }
	    }
	}
  }
	
	private class PushPageWebClient extends WebViewClient {
	
		/**
		 * Every navigation, including link taps, is loaded in this same WebView; returning true
		 * stops the default handling after loadUrl.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
	      }
	    
		@Override
		public void onPageFinished(WebView view, String url) {
			if (mWebBrowser != null) {
				mWebBrowser.getSettings().setLoadsImagesAutomatically(true);
			}
			if (mProgressLoadingIndicator != null) {
				mProgressLoadingIndicator.setVisibility(View.INVISIBLE);
			}
			
			// Mark this push item as read
			mHandler.post(mSavedUidRunnable);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Removing a pending mark-as-read means a redirect or a new load records the uid only
			// after that load finishes.
			if (mSavedUidRunnable != null) {
				mHandler.removeCallbacks(mSavedUidRunnable);
			}
			
			if (mWebBrowser != null) {
	    		mWebBrowser.getSettings().setLoadsImagesAutomatically(false);
	        }
			if (mProgressLoadingIndicator != null) {
				mProgressLoadingIndicator.setVisibility(View.VISIBLE);
			}
		}		
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (mProgressLoadingIndicator != null) {
				mProgressLoadingIndicator.setVisibility(View.INVISIBLE);
		    }
			// Relies on mContext from onCreateView, and the OK button of this dialog leaves the
			// page via openInfoDialog.
			String title = mContext.getResources().getString(R.string.title_network_err);
			String message = mContext.getResources().getString(R.string.msg_request_failure_err);
			openInfoDialog(mContext, title, message);
		}

	}
	
	/**
	 * Returns null and shows nothing when context is null. OK acts only when parentAct is set: it
	 * clears the host's page browsers and calls returnHome.
	 */
	public Dialog openInfoDialog(Context context, String title, String message) {
	
		Dialog dialog = null;
		
		if (context !=null) {
			  dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					// 在Ok按鈕上註冊監聽
				    public void onClick(DialogInterface dialog, int whichButton) {
				    	if (parentAct != null) {
				    		dialog.cancel();
					    	PushPagerActivity parentAct = (PushPagerActivity) PushItemPage.parentAct;
							parentAct.clearPageWebBrowser();
							PushPagerActivity.returnHome();
				    	}
				    }
				})
				.setCancelable(false)
				.show();
		}
	    return dialog;
	}

	
	
	/**
	 * Posted to the main thread by onPageFinished. It reads the saved uid list, splits it on "/"
	 * and writes it back with the uid added once. For example, with uid c, the list a/b becomes
	 * a/b/c, and the list a/null becomes a/c.
	 */
	public Runnable mSavedUidRunnable = new Runnable() {

		@Override
		public void run() {
			if (mCurModel != null) {
				String Uid = mCurModel.getUid();
				String savedUid =  MyApp.getStrSetting(MyApp.PUSH_UID_LIST, null);
				String[] savedUidStrAry = (savedUid != null) ? savedUid.split(mSperator) : new String[0];
				boolean isAddedAry = false, isRepeated = false;
				String[] SaveUidAddedAry;
				for (int i=0; i<savedUidStrAry.length; i++) {
					String item = savedUidStrAry[i];
					// An entry equal to the text "null" counts as a free slot and is replaced in
					// place, so the list does not grow.
					if (Uid.equals(item)) {
						isRepeated = true; break;
					} else if (item == null || "null".equals(item)) {
						savedUidStrAry[i] = Uid; // Add into
						isAddedAry = true; break;
					}
				}
				
				String savedString;
				// Only when the uid is neither present nor slotted in is the array grown by one,
				// with the uid appended at the end.
				if (!isRepeated && !isAddedAry) { // not repeat 
					SaveUidAddedAry = new String[savedUidStrAry.length + 1];
					for (int i=0; i<SaveUidAddedAry.length; i++) {
						if (i == SaveUidAddedAry.length - 1) {
							SaveUidAddedAry[i] = Uid; // Add into
						} else {
							SaveUidAddedAry[i] = savedUidStrAry[i]; // Move Item
						}
					}
					savedString = MyApp.JoinString(SaveUidAddedAry, mSperator);
				} else { 
					savedString = MyApp.JoinString(savedUidStrAry, mSperator);
				}
				
				// Resave String
				MyApp.saveSetting(MyApp.PUSH_UID_LIST, savedString);
			}
		}
	};
}
