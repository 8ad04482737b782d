/*
 * Startup screen that decides what to show before moving on to Issue2. doInit sets a default
 * WebView text size by screen size, clears cached data and fetches the current event. It keeps the
 * event in CES only if the service has no record of this device for it, its stored show count is
 * under its maximum and its end date has not passed. A blank or http(s) "url" extra is kept in
 * mWebUrl. With the network up, doSuccess shows that page in a non-cancelable WebView dialog whose
 * close button or load-error alert leads on; otherwise it goes on at once.
 */
package tw.com.ct.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.melmerio.anr.R;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zaldano.android.app.AppException;
import com.zaldano.android.app.Splash;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tw.com.melmerio.anr.GAManager;
import tw.com.ct.app.MyApp;
import tw.com.ct.form.CurrentEventStatus;

public class MySplash extends Splash {
	private CleanCacheManager mCleanCacheManager;
	private WebView wv_push;
	private ProgressBar progress_loading;
	private Context mContext;
	private String mWebUrl;
	/**
	 * Set in doInit from the screen size class and used by openWebDialog as the fallback when no
	 * "font_size" setting is saved.
	 */
	int mDefaultFontSize;
	/**
	 * Static, so it is shared by every instance: openWebDialog cancels any dialog still held here
	 * before making a new one, and goToNextActivity cancels and clears it.
	 */
	public static Dialog mDialog;
	/**
	 * Stays null unless doInit finds an eligible event; a null value is still put into the Bundle
	 * for Issue2.
	 */
	private CurrentEventStatus CES; //活動資訊

	@Override
	protected void doSuccess() {
		// An empty mWebUrl also passes this check, so the dialog opens with nothing loaded and
		// only its close button leads on.
		if (MyApp.isNetworkAvailable() && mWebUrl != null) {
			openWebDialog();
		} else {
			goToNextActivity();
		}
	}

	private void goToNextActivity() {
		// 活動內容
		Bundle newBundle = new Bundle();
		newBundle.putSerializable("CES", CES);
		Intent it = new Intent();
		it.setClass(MySplash.this, Issue2.class);
		// With CLEAR_TOP and SINGLE_TOP, an Issue2 already in the task is brought forward with the
		// activities above it cleared, instead of a second copy being stacked.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		it.putExtras(newBundle);
		startActivity(it);
		// The dialog is cancelled before finish() so it does not outlive the activity whose window
		// it belongs to.
		if (mDialog != null) {
			mDialog.cancel();
			mDialog = null;
		}
		// 關閉目前activity
		MySplash.this.finish();
	}

	@Override
	protected AppException doInit() {
		//get DeviceSizeType
		MyApp.init(MySplash.this);
		int typeInt = MyApp.getDeviceSizeType(MySplash.this);
		
		// SCREENLAYOUT_SIZE_XLARGE and larger give 16, LARGE gives 14, and NORMAL, SMALL or
		// undefined give 12; for example, a device reporting LARGE gets 14.
		if (typeInt >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			mDefaultFontSize = 16;
		} else if (typeInt == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			mDefaultFontSize = 14;
		} else {
			mDefaultFontSize = 12;
		}
		
		mContext = MySplash.this;
		// Reads the "url" extra of the launching intent into mWebUrl, which doSuccess checks
		// later.
		getPushIntent();
		try {
			// Initialize google analytics
			GAManager.getInstance().initGoogleAnalytics(
					getApplicationContext());

			MyApp.getController().init(MySplash.this);

			// 清除快取
			mCleanCacheManager = new CleanCacheManager(MySplash.this);
			mCleanCacheManager.deleteAppCacheDatas();

			OkHttpClient client = new OkHttpClient();

			Request request_Event = new Request.Builder()
					.url("http://api.newsportal.example/event/API/EventService.asmx/CurrentEventStatus").get()
					.build();

			// execute() is synchronous, so both service calls block the calling thread until the
			// reply or an IOException arrives.
			Response response_Event = client.newCall(request_Event).execute();
			String response = response_Event.body().string();

			Log.v("Current Event Status", "response: " + response);

			// A reply that is literally "null" or blank, or that contains "html" anywhere, skips
			// parsing and goes to the else branch below.
			if (!response.equals("null") && !response.trim().isEmpty() && !response.contains("html")) {
				Gson gson = new Gson();
				CurrentEventStatus ces = gson.fromJson(response,
						CurrentEventStatus.class);

				// Saved under "EventLink" for SettingAdapter, which appends this device's id to it
				// when the event row is tapped.
				MyApp.saveSetting("EventLink", ces.getURL());

				// Query the event status of this device
				String UUID = Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID);
				String EventNo = ces.getNo();

				String url = "http://api.newsportal.example/event/API/EventService.asmx/MemberEventStatus"
						+ "?UUID=" + UUID
						+ "&EventNo=" + EventNo;

				Request request_Member = new Request.Builder().url(url).get()
						.build();

				Response responseMember = client.newCall(request_Member)
						.execute();
				String response1 = responseMember.body().string();

				Log.v("Member Event Status", "response: " + response1);

				// A "null" reply means the service has no record of this device for the event, so
				// it may still be offered.
				if (response1.equals("null")) {
					// The count is keyed by the event number and defaults to 0; this method only
					// reads it.
					int showCounts = MyApp.getIntSetting(ces.getNo(), 0); // 顯示次數
					if (showCounts < ces.getMaxNotifi()) { // 未超過次數
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy/MM/dd");
						// Formatting and re-parsing today drops the time of day, so a moment at
						// 15:00 becomes 00:00 and compares equal to an end date on the same day.
						String strNow = sdf.format(new Date());
						Date nowDate = sdf.parse(strNow);

						// The end date must follow yyyy/MM/dd; otherwise ParseException is caught
						// below and CES stays null.
						Date dt2 = sdf.parse(ces.getEndDate()); // 結束日期
						Log.v("End date", "date: " + dt2.toString());
						int compExpire = nowDate.compareTo(dt2); // 比較現在日期與結束日期
						// A result of 0 (today is the end day) still counts, so the event is
						// offered through its last day.
						if (compExpire <= 0) {
							CES = ces;
						} else {
							MyApp.saveSetting("Event Status", "End Date");
						}
					}
				}
				else {
					// If this parse throws JsonParseException, the save below is skipped, because
					// the parse comes first.
					Email email = gson.fromJson(response1, Email.class);
					MyApp.saveSetting("HasEvent", response1);
				}
			}
			else {// no event (null or empty reply), or the API returned an html page
				// An HTML reply is returned as AppException code 105 with a network-error message;
				// a null or blank reply only records "No Event".
				if(response.contains("html")){
					  String error = "網路連線問題，請稍後再試。"; 
					  return new  AppException(105,error);
					 }
				MyApp.saveSetting("Event Status", "No Event");
			}
		} catch (AppException e) {
			return e;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("onNewIntent", "is on onNewIntent");
		// Without setIntent, getIntent() would keep returning the first intent, and getPushIntent
		// would miss the new "url" extra.
		setIntent(intent);
		getPushIntent();
		this.onResume();
	}

	// 開啟推播content
	private void getPushIntent() {
		// mWebUrl changes only when the extra is present and is blank or has an http/https scheme;
		// any other value leaves the previous one in place.
		if (getIntent() != null && getIntent().getStringExtra("url") != null) {
			String url = getIntent().getStringExtra("url");
			if (url.equals("") || isWebUrl(url)) {
				mWebUrl = url;
				Log.e("WebUrl", mWebUrl);
			}
		}
	}

	/**
	 * The scheme check ignores case; a string with no scheme parses to a null scheme and yields
	 * false.
	 */
	private static boolean isWebUrl(String url) {
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	// 開啟對話框
	private void openWebDialog() {
		// Any earlier dialog held in the static field is cancelled first, so only one push dialog
		// is ever kept.
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.cancel();
			}
			mDialog = null;
		}

		mDialog = new Dialog(mContext, R.style.NoTitleDialog);
		mDialog.setContentView(R.layout.dialog_push_web);
		mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Back cannot dismiss it; only the close icon, or the OK button of the load-error alert,
		// moves on to Issue2.
		mDialog.setCancelable(false);

		RelativeLayout layout = (RelativeLayout) mDialog.findViewById(R.id.webLayout);
		wv_push = (WebView) mDialog.findViewById(R.id.wv_push);
		progress_loading = (ProgressBar) mDialog.findViewById(R.id.progress_loading);
		ImageView img_close = (ImageView) mDialog.findViewById(R.id.img_close);
		// 進度條先隱藏
		progress_loading.setVisibility(View.INVISIBLE);
		// 取得儲存的文字大小
		int mFontSize = MyApp.getIntSetting("font_size", mDefaultFontSize);
		wv_push.getSettings().setSupportZoom(true);
		wv_push.getSettings().setUseWideViewPort(true);
		wv_push.getSettings().setBuiltInZoomControls(true);
		wv_push.getSettings().setJavaScriptEnabled(true);
		wv_push.getSettings().setDisplayZoomControls(false);
		wv_push.getSettings().setLoadWithOverviewMode(true);
		wv_push.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		wv_push.getSettings().setDefaultTextEncodingName("utf-8");
		wv_push.getSettings().setDomStorageEnabled(true);
		// 重設連結讓連結顯示在接內
		wv_push.setWebViewClient(new PushWebClient());
		wv_push.setWebChromeClient(new PushWebChromeClient());
		wv_push.getSettings().setDefaultFontSize(mFontSize);
		// 進入後圖片才載入
		wv_push.getSettings().setBlockNetworkImage(false);
		// Automatic image loading starts off and is toggled by the clients below: off again in
		// onPageStarted, on in onPageFinished or near full progress.
		wv_push.getSettings().setLoadsImagesAutomatically(false);
		// 允許使用者能從檔案系統匯入檔案
		wv_push.getSettings().setAllowFileAccess(true);
		// 載入網址
		if (mWebUrl != null) {
			if (!mWebUrl.equals("")) {
				wv_push.loadUrl(mWebUrl);
			}
		}

		img_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 關閉webView
				if (wv_push != null) {
					wv_push.removeAllViews();
					wv_push.destroy();
				}
				// Clearing mWebUrl means a later doSuccess goes straight to Issue2 instead of
				// reopening this dialog.
				mWebUrl = null;// 歸零
				mDialog.cancel();
				goToNextActivity();
			}
		});

		mDialog.show();
	}

	/**
	 * With a null context nothing is shown and null is returned; otherwise the alert cannot be
	 * cancelled, and its OK button leads on to Issue2.
	 */
	public Dialog openInfoDialog(Context context) {
		String title = "";
		String message = "";

		Dialog myInfoDialog = null;

		if (context != null) {
			title = context.getResources().getString(R.string.title_network_err);
			message = context.getResources().getString(R.string.msg_request_failure_err);
			myInfoDialog = new AlertDialog.Builder(context)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
									goToNextActivity();
								}
							}).setCancelable(false).show();
		}
		return myInfoDialog;
	}

	private class PushWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView, and returning true stops the system from
			// handling the URL itself.
			view.loadUrl(url);
			return true;
		}

		// 網頁讀取完成
		@Override
		public void onPageFinished(WebView view, String url) {
			if (wv_push != null) {
				wv_push.getSettings().setLoadsImagesAutomatically(true);
			}
			if (progress_loading != null) {
				progress_loading.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (progress_loading != null) {
				progress_loading.setVisibility(View.VISIBLE);
			}
			if (wv_push != null) {
				wv_push.getSettings().setLoadsImagesAutomatically(false);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The network-error alert opens over the push dialog, and its OK button also leaves
			// the splash screen.
			openInfoDialog(mContext);
		}

	}

	private class PushWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			Log.v("JsAlert", "" + message);
			// Shows a native dialog and confirms the script's result only when OK is tapped;
			// returning true tells the WebView the alert is handled here.
			new AlertDialog.Builder(view.getContext()).setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									result.confirm();
									dialog.dismiss();
								}
							}).setCancelable(false).create().show();
			return true;
		};

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			Log.v("JsConfirm", "" + message);
			return false; // the WebView's own dialog answers the script, here and below
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			Log.v("JsPrompt", "" + message);
			return false;
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url,
				String message, JsResult result) {
			Log.v("JsBeforeUnload", "" + message);
			return false;
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Passes the message to the three-argument form, which this class does not override;
			// returning true marks the message as handled.
			onConsoleMessage(consoleMessage.message(),
					consoleMessage.lineNumber(), consoleMessage.sourceId());
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			Log.v("title", "" + title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Does the same as onPageFinished once progress passes 97, so images and the spinner
			// are handled even before that callback arrives.
			if (newProgress > 97 && newProgress <= 100) {

				if (wv_push != null) {
					wv_push.getSettings().setLoadsImagesAutomatically(true);
				}
				if (progress_loading != null) {
					progress_loading.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

}
