/*
 * Shows an issue's page summary: a pager of page images from the base class, a thumbnail gallery,
 * a sliding top bar and a download progress indicator. init wires up the views once the base init
 * succeeds. Preload then asks the shared ImageLoader for every page's image or thumbnail with this
 * activity as listener, and onLoadingComplete turns each finished load into a percentage. A page
 * click stores the page in the controller and runs GoSectionTask, which loads the section in the
 * background and then either opens ASectionActivity or layers an embedded web view over the page
 * frame. A date or period picked in the wheel activities comes back through onActivityResult to
 * ChangeIssueDateTask, which reloads the summary and resets the pager and progress, while back
 * reloads the publication list over OkHttp before finishing.
 */
package tw.com.ct.view.summary;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melmerio.anr.R;

import com.comscore.analytics.comScore;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaldano.android.app.AppException;
import com.zaldano.android.comp.AWebView;
import com.zaldano.android.comp.DialogFactory;
import com.zaldano.android.util.Logger;
import com.zaldano.android.util.XMLLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tw.com.melmerio.anr.GAManager;
import tw.com.ct.app.MyApp;
import tw.com.ct.app.tracking.AppTracker;
import tw.com.ct.broadcastreceiver.InnerReceiver;
import tw.com.ct.config.Config;
import tw.com.ct.data.AdVO;
import tw.com.ct.data.PageSummaryVO;
import tw.com.ct.data.PageVO;
import tw.com.ct.data.SectionMLVO;
import tw.com.ct.parser.IssuesHandler;
import tw.com.ct.view.AdDialog;
import tw.com.ct.view.DateWheelActivity;
import tw.com.ct.view.HelpActivity;
import tw.com.ct.view.JournalWheelActivity;
import tw.com.ct.view.ReceiveLogQueryStr;
import tw.com.ct.view.section.ASectionActivity;

/**
 * Implements ImageLoadingListener so Preload can pass this activity to each loadImage call; the
 * completion callback drives the progress display.
 */
public class ASummaryActivity extends SummaryBaseActivity implements ImageLoadingListener {
	private static Context mContext;
	private final static String THUMB = "thumb";
	private final static String IMAGE = "image";
	private final static String LOGTAG = "ASummaryActivity";
	private RelativeLayout fr;
	ViewGroup _topbar;
	private ImageView _imgComplete;
	private TextView _txtProgress;
	private SimpleDraweeView _imgLogo;
	private ViewGroup _loProgress;
	private ViewGroup _loSummaryGallery;
	private Gallery _gallery;
	private ImageAdapter _imageAdapter;
	private boolean _isTopbarIn;
	private ImageButton mHome,mHelp,mNavList,mSetting ;
	private InnerReceiver mInnerReceiver;
	private Dialog _dialog;
	/**
	 * Progress state: mTotal is the running percentage, mAliquots is the share of 100 that each
	 * loaded image adds, and mCount counts completed loads. Preload resets all three and
	 * onLoadingComplete advances them.
	 */
	private float mTotal   = 0;
	private float mAliquots   = 0;
	private int   mCount   = 0;
	/**
	 * Set true once progress reaches 100% or every page has reported. ChangeIssueDateTask clears
	 * it before preloading thumbnails, and when it is true Preload shows the complete icon instead
	 * of the progress bar.
	 */
	public boolean isDownCompleted = false;
	/**
	 * Click-area image of the last clicked page. It is handed to the error dialog and hidden when
	 * the embedded web view is closed.
	 */
	private ImageView selClickArea; 
	private AdDialog mAdDialog;
	
	/**
	 * Inflated in init without a parent. It is attached to fr only while a DU or DV article is
	 * open and is removed again by the close button.
	 */
	private AWebView mAdWebView = null;
	private View mAdWebLayout = null;
	private ImageView close;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Preload reads _summary and the progress views that init sets up, so it runs only when
		// init succeeds.
		if ( this.init() ) {
			this.Preload(IMAGE);
		}
		// For right-to-left reading the pager starts on its last item, matching the reversed order
		// ImageAdapter uses for thumbnails.
		if(!this.mLeft2right)
			this.mPager.setCurrentItem(this.mPageCount-1);
	}
	
	
	/**
	 * 此處的功能是當螢幕翻轉時，
	 * 1. 清除圖片快取並重新載入圖片
	 * 2. 重新將當下preview的頁面顯示出來
	 * */
	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
	   super.onConfigurationChanged(newConfig);
	   // Caches are cleared before init and Preload run again, so each page image is fetched anew
	   // for the new orientation.
	   this.clearImageLoaderCache();
	   if ( this.init() ) {
		   this.Preload(IMAGE);
		}
	   if ( mPager != null && mAdapter != null) {
	     // The page count is read back from the adapter because landscape groups pages into
	     // spreads, so the count differs between orientations.
	     mPageCount = mAdapter.getCount();
	     int idx = 0;
	     // The controller keeps the page last shown. The loop picks the first pager item whose
	     // first or second page has the same page image URI, and idx stays 0 if none matches.
	     PageVO pv =  MyApp.getController().getSummaryCurPageVO();
	     if(pv !=null){
	    	 String srcPage = pv.getPageImg();
		     for (int i = 0; i < mPageCount; i++){
			     SummaryPage sp = (SummaryPage)mAdapter.getItem( i );
			     PageVO p1 = sp.getPage1();
			     PageVO p2 = sp.getPage2();
			     String p1uri = null;
			     if (p1 != null) {
			    	 p1uri = p1.getPageImg();
			     }
			     
			     String p2uri = null;
			     if (p2 != null ) {
			    	 p2uri = p2.getPageImg();
			     }
			     
			     if (p1uri != null && p1uri.equals(srcPage)) {
			    	 	idx = i;
			    	 	break;
			    	} else if (p2uri != null && p2uri.equals(srcPage)) {
			    		idx = i;
				       break;
			    	}
		    }
	     }else{
	    	 // With no stored page, the pager starts at the reading-direction start: item 0 for
	    	 // left-to-right, the last item otherwise.
	    	 if(this.mLeft2right){
	    		 idx = 0;
	    	 }else{
	    		 idx = mPageCount-1;
	    	 }
	     }
	     mPager.setCurrentItem(idx);
	     // mCurrentPage is kept in step with the pager's item.
	     mCurrentPage = idx;
	   } 
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// The null check stops a second registration. onStop unregisters and nulls the field, so
		// every onStart after a stop registers again.
		if(mInnerReceiver == null){
			mInnerReceiver = new InnerReceiver();
	        // 向系統註冊 Receiver 物件
	        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	        registerReceiver(mInnerReceiver, intentFilter);
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Records this activity's simple class name in MyApp as the current screen.
		String currActivityName = getClass().getSimpleName();
        MyApp.setCurrentActivityName(currActivityName);
		/*當_issue為null時，執行init()*/
        if(_issue == null){
        	init();
        }
        
		// Closes the progress dialog opened by onPageClicked if it is still open on return, for
		// example after coming back from ASectionActivity.
		if(_dialog!=null){
		     _dialog.dismiss();
		     _dialog = null;
		  }
        
        // The ad dialog appears only when the current summary has an AdVO with a non-empty image
        // URL and MyApp.AD_SUMMARY_SHOW is false. onBackPressed and onDestroy clear that flag.
        if(MyApp.getController().getCurrentSummary().getAdVO() !=null && MyApp.getController().getCurrentSummary().getAdVO().getImgUrl().length()>0 && !MyApp.AD_SUMMARY_SHOW){
        	AdVO lastAdv = MyApp.getController().getCurrentSummary().getAdVO();
        	showAdDialog(lastAdv);
        }
        // Pairs with onExitForeground in onPause so the analytics SDK tracks time in the
        // foreground.
        comScore.onEnterForeground();
        comScore.enableAutoUpdate(300, false);
	}
	
	/**
	 * At most one AdDialog is held. An existing one is cancelled if showing and dropped, and the
	 * method then calls itself once, finding null this time and creating a fresh dialog for adVO.
	 */
	private void showAdDialog(AdVO adVO){
		if(mAdDialog == null){
			mAdDialog = new AdDialog(this, adVO);
			mAdDialog.show();
		}else{
			if(mAdDialog.isShowing()){
				mAdDialog.cancel();
			}
			mAdDialog = null;
			showAdDialog(adVO);
		}
	}
	
	/**
	 * 通知統計 SDK 離開前景
	 * */
	@Override
	protected void onPause() {
		super.onPause();
		comScore.onExitForeground();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unregistering and nulling the field lets the next onStart register a new receiver. An
		// IllegalArgumentException from unregisterReceiver is caught and printed.
		if(mInnerReceiver != null){
			try {
				 // 取消註冊 mInnerReceiver 物件
				this.unregisterReceiver(mInnerReceiver);
				mInnerReceiver = null;
				Log.e(LOGTAG, "mInnerReceiver Unregistered");
			} catch (IllegalArgumentException e) {
			   e.printStackTrace();
			}
	   }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the stored preview page means a later summary screen starts from the
		// reading-direction start. Clearing the ad flag lets the ad show again next time.
		MyApp.getController().setSummaryCurPageVO(null);
		MyApp.AD_SUMMARY_SHOW = false;
	}

	public void onHelp(View vw) {
		Intent intent = new Intent();
		// HelpActivity receives the layout resource to display under the "dest" extra.
		intent.putExtra("dest", R.layout.help_summary);
		intent.setClass(this, HelpActivity.class);
		startActivity(intent);
	}
	
	/**
	 * nextPage and previousPage take a View so they can be bound as click handlers; both simply
	 * delegate to the base class.
	 */
	public void nextPage(View vw) {
		super.nextPage();
	}
	
	public void previousPage(View v) {
		super.previousPage();
	}
	
	@Override
	boolean init() {
		// Views are looked up only after the base init succeeds. On failure it returns false so
		// callers skip Preload.
		if ( super.init() ) {
			this._topbar = (ViewGroup)this.findViewById(R.id.topbar);
			this._imgLogo = (SimpleDraweeView)this.findViewById(R.id.imgLogo);
			this._loProgress = (ViewGroup)this.findViewById(R.id.loProgress);
			this._imgComplete = (ImageView)this.findViewById(R.id.imgComplete);
			this._txtProgress = (TextView)this.findViewById(R.id.txtProgress);
			this.mHome = (ImageButton)this.findViewById(R.id.btnNavHome);
			this.mHelp = (ImageButton)this.findViewById(R.id.btnHelp);
			this.mNavList = (ImageButton)this.findViewById(R.id.btnNavList);
			this.mSetting = (ImageButton)this.findViewById(R.id.btnSetting);
			fr = (RelativeLayout)this.findViewById(R.id.frmPage);
			// Each call to init inflates a new ad web layout with no parent, so after a
			// configuration change the fields point at a fresh, unattached layout.
			mAdWebLayout = getLayoutInflater().inflate(R.layout.ad_webview, null);
			mAdWebView = (AWebView)mAdWebLayout.findViewById(R.id.ad_webview);
			close = (ImageView)mAdWebLayout.findViewById(R.id.webview_close);
			
			// The logo URL is built by Config.toContentCacheURL from the current issue's pad logo
			// and loaded by the Fresco view.
			String urlString = Config.toContentCacheURL(MyApp.getController().getCurrentIssue().getPadLogo(), "LOGO", "0");
			this._imgLogo.setImageURI(Uri.parse(urlString));
		
			this._loSummaryGallery = (ViewGroup)this.findViewById(R.id.summaryGallery);
			this._gallery = (Gallery)this.findViewById(R.id.imgGallery);
			this._imageAdapter = new ImageAdapter(this);
			this._gallery.setAdapter(_imageAdapter);
			
			_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {         
				@Override   
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) { 
					if (mIsLandscape) {
						// 橫向時每頁顯示兩張縮圖，換算成對應的跨頁
						int pageNum;
						// Example for left-to-right, using integer division: positions 0 gives
						// spread 0, positions 1 and 2 give 1, and 3 and 4 give 2. For
						// right-to-left, (position - 1) / 2 truncates toward zero, so positions 0,
						// 1 and 2 give 0, and 3 and 4 give 1.
						if (mLeft2right ) {
							pageNum = (position + 1)/ 2;
						} else {
							pageNum = (position - 1)/ 2;
						}
						mPager.setCurrentItem(pageNum);
					} else {
						// In portrait each thumbnail maps one-to-one to a pager item.
						mPager.setCurrentItem(position);
					}
				} 
			});
			// The gallery opens at the reading-direction start. For right-to-left that is the last
			// position, which getView maps to page 0.
			_gallery.setSelection((mLeft2right)?0:_imageAdapter.getCount()-1);

			return true;
		}
		else {
			return false;
		}
	}

	public void onHome(View v) {
		// Home behaves like back, so it also reloads the publication list before finishing.
		this.onBackPressed();
	}

	public void onSetting(View v) {
		Bundle bundle = new Bundle();
		// The wheel activity receives the issue and the summary version as "cachedate".
		// "Newspaper" products open the date wheel and all others open the journal wheel, with
		// request code 0.
		bundle.putSerializable("issue", this._issue);
		bundle.putString("cachedate", this._summary.getVersion());
		Intent intent = new Intent();
		if (this._issue.getProductType().equals("Newspaper")) {
			intent.setClass(this, DateWheelActivity.class );
		} else {
			intent.setClass(this, JournalWheelActivity.class );
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	public void onNavList(View v) {
		// Each view flips between VISIBLE and INVISIBLE independently; a view that is GONE counts
		// as not visible and becomes VISIBLE.
		this._loSummaryGallery.setVisibility((this._loSummaryGallery.getVisibility()==View.VISIBLE)?View.INVISIBLE:View.VISIBLE);
		this.mAdView.setVisibility((this.mAdView.getVisibility()==View.VISIBLE)?View.INVISIBLE:View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String select;

		// Only RESULT_OK is handled, whatever the request code. The "select" extra is the picked
		// date or period, and caches are cleared before the reload so old pages are not shown.
		switch(resultCode) {
			case RESULT_OK:
				select = data.getStringExtra("select");
				if ((select != null)) {
					this.clearImageLoaderCache();
					new ChangeIssueDateTask().execute(select);
				}
				break;
		}
	}
	 
	/**
	 * Returns null on success or the AppException to show. The background step loads the summary,
	 * logs the choice and stores the issue and summary in the controller, and onPostExecute
	 * updates the UI on the main thread.
	 */
	private class ChangeIssueDateTask extends AsyncTask<String, Void, AppException> {  

		@Override
		protected AppException doInBackground(String... params) {  
			PageSummaryVO summary;
			AppException e = null;
			 
			try {
				summary = MyApp.getController().loadSummary(ASummaryActivity.this, _issue, params[0]);
				// A null summary becomes AppException 115.
				if ( summary != null ) {
					if (_issue.getProductType().equals("Newspaper")) {
						// The picked date is taken as its first eight characters in yyyyMMdd order
						// and reformatted as yyyy-MM-dd. A shorter string throws
						// StringIndexOutOfBoundsException.
						String date = params[0].substring(0, 4) + "-" + params[0].substring(4, 6) + "-" + params[0].substring(6, 8);
						// Logs the reformatted date as "SourceDate"; for example, "12345678"
						// becomes "1234-56-78".
						new ReceiveLogQueryStr(ASummaryActivity.this, _issue.getProductID(), "SourceDate", date).send();
					} else {
						// Other product types log the loaded summary's version as "PeriodNum".
						new ReceiveLogQueryStr(ASummaryActivity.this, _issue.getProductID(), "PeriodNum", summary.getVersion()).send();
					}
					
					MyApp.getController().setCurrentIssue(_issue);
					MyApp.getController().setCurrentSummary(summary);
				} else {
					e = new AppException(115, "無法下載資料");
				}
			} catch (AppException ee) {
				e = ee;
			}
			
			return e;
		}  
		  
		@Override
		protected void onPostExecute(AppException result) {
			// On failure the controller was not updated, so _summary and the pager keep the
			// previous issue.
			if ( result != null ) {
				DialogFactory.popErrorAlert(ASummaryActivity.this, result, null).show();
			} else {
				// The gallery reads _summary on every call, so swapping it and notifying is enough
				// to refresh the thumbnails.
				_summary = MyApp.getController().getCurrentSummary();
				_imageAdapter.notifyDataSetChanged();
				// The pager and progress reset only when the network is available; otherwise only
				// the gallery is refreshed.
				if ( MyApp.isNetworkAvailable() ){
					// Clearing the flag makes Preload show the progress bar again for the new
					// issue's thumbnails.
					isDownCompleted = false;
					Preload(THUMB);
					if (mIsLandscape) {
						// Landscape spreads: 4 pages give ceil(5 / 2.0) = 3 items, and 5 pages
						// give ceil(6 / 2.0) = 3 items.
						mPageCount = (int)Math.ceil((_summary.getPages().size() + 1) / 2.0);
					} else {
						mPageCount = _summary.getPages().size();
					}
					// The new issue opens at the reading-direction start.
					mCurrentPage = (mLeft2right)?0:mPageCount-1;
					
					mAdapter.notifyDataSetChanged();
					mPager.setCurrentItem(mCurrentPage);
		      	}	
			}
				
		}  
	}  

	@Override
	public void onBackPressed() {
		// Clearing the flag lets the summary ad show again on the next visit.
		MyApp.AD_SUMMARY_SHOW = false;
		Locale watchLocale = Locale.getDefault();
	    String language = watchLocale.getLanguage();
	    String country = watchLocale.getCountry();
	    
	    // The list URL depends on the default locale: zh with country CN gets the second URL, and
	    // every other locale gets the first.
	    String url = "https://covers.example/action/ipadcover1.xml";
	    if(language.equals("zh") && country.equals("CN")) {
	    	url = "https://covers.example/action/ipadcover2.xml";
	    }
	    
	    // 重新取得刊物清單後再關閉畫面
	    Request request = new Request.Builder().url(url).build();
		OkHttpClient client = new OkHttpClient();
		// OkHttp runs these callbacks off the main thread, so finish is posted with runOnUiThread.
		// The screen closes only through these callbacks, once the request succeeds or fails.
		client.newCall(request).enqueue(new Callback(){
			@Override
			public void onFailure(Call call, IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
			@Override
			public void onResponse(Call call, final Response response) throws IOException {
				// The body is read in full and parsed with IssuesHandler, and the launch item and
				// group list go to the DAO. A parse AppException is printed, and the activity
				// still finishes.
				String xmlString = response.body().string();
				if ( xmlString != null ) {
					IssuesHandler handler = new IssuesHandler();
					try {
						XMLLoader.parse(xmlString, handler);
						MyApp.getDAO().setLaunchItem(handler.getLaunchItem());
						MyApp.getDAO().setGroupList(handler.getGroupList());
					} catch (AppException e) {
						e.printStackTrace();
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		});
	}

	/**
	 * Gallery adapter with one thumbnail per page of _summary. It reads the field on every call
	 * rather than holding its own list.
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context _context = null;
		private LayoutInflater _inflater;
		
		public ImageAdapter(Context context) {
			this._context = context;
			this._inflater = LayoutInflater.from(this._context);
		}
	
		@Override
		public int getCount() {
			return _summary.getPages().size();
		}

		@Override
		public Object getItem(int index) {
			return _summary.getPages().get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			int pageIndex  = position;
			// Right-to-left reverses positions; with 5 pages, position 0 shows page 4 and position
			// 4 shows page 0.
			if(mLeft2right)
				pageIndex = position;
			else
				pageIndex = this.getCount()-position-1;
			// Recycled views reuse their ViewHolder so findViewById runs only when an item is
			// first inflated.
			if ( convertView == null ) {
				view = this._inflater.inflate(R.layout.summary_gallery_item, null);
				holder = new ViewHolder();
				holder.txtTitle = (TextView)view.findViewById(R.id.txtTitle);
				holder.imgView = (ImageView)view.findViewById(R.id.imgView);
				view.setTag(holder);
			}
			else {
				view = convertView;
				holder = (ViewHolder)view.getTag();
			}
			PageVO page = _summary.getPages().get(pageIndex);

			ImageLoader.getInstance().displayImage(page.getThumbImg(), holder.imgView);
			// The title is the page number followed by the page name, with a null name treated as
			// empty.
			holder.txtTitle.setText(page.getPageNo() + (page.getPageName()==null?"":page.getPageName()));
			
			return view;
		}
	}

	private static class ViewHolder {
		TextView txtTitle;
		ImageView imgView;
	}

	/**
	 * Resets the progress state and computes each image's share rounded to two decimals. With 3
	 * pages, 100 / 3 = 33.333 becomes 33.33; with 7 pages, 14.2857 becomes 14.29.
	 */
	private void Preload(String type) {
		this.mTotal   = 0;
		this.mCount   = 0;
		float total_pages = Float.valueOf(_summary.getPages().size());
		this.mAliquots = 100 / total_pages;
		this.mAliquots = (float)(Math.round(mAliquots*100))/100;
		Log.v(LOGTAG,"mAliquots: "+mAliquots);
		this._txtProgress.setText("0%");
		// If an earlier pass already finished, the complete icon replaces the progress text and
		// bar.
		if (isDownCompleted) {
			this._txtProgress.setVisibility(View.GONE);
			this._loProgress.setVisibility(View.GONE);
			this._imgComplete.setVisibility(View.VISIBLE);
		}
		else {
			this._txtProgress.setVisibility(View.VISIBLE);
			this._loProgress.setVisibility(View.VISIBLE);
			this._imgComplete.setVisibility(View.GONE);
		}
		// The bitmaps are not kept here; each completed load calls onLoadingComplete. THUMB
		// fetches thumbnail URIs, and any other type fetches page image URIs.
		for (PageVO page : this._summary.getPages()) {
			if ( type.equals(THUMB) ) {
				ImageLoader.getInstance().loadImage(page.getThumbImg(),this);
			}
			else {
				ImageLoader.getInstance().loadImage(page.getPageImg(),this);
			}
		}
	}
	
	/**
	 * true slides the bar down from one bar height above over 600 ms, making it visible at the
	 * start. false slides it up and hides it at the end. _isTopbarIn changes only when an
	 * animation ends.
	 */
	private void slideTopbar(boolean slide) {
		// Negative bar height as the vertical offset; an 80 px bar gives -80.
		int dh = this._topbar.getHeight() * -1;
		if ( slide ) {
			TranslateAnimation anim = new TranslateAnimation(0, 0, dh, 0);
			anim.setDuration(600);
			anim.setAnimationListener(new Animation.AnimationListener() {  
				public void onAnimationEnd(Animation an) {
					_isTopbarIn = true;
				}  
				public void onAnimationRepeat(Animation an) {}  
				public void onAnimationStart(Animation an) { _topbar.setVisibility(View.VISIBLE); }  
			});  
			this._topbar.startAnimation(anim);
		} else {
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, dh);
			anim.setDuration(600);
			anim.setAnimationListener(new Animation.AnimationListener() {  
				public void onAnimationEnd(Animation an) { 
					_topbar.setVisibility(View.INVISIBLE);
					_isTopbarIn = false;
				}  
				public void onAnimationRepeat(Animation an) {}  
				public void onAnimationStart(Animation an) {}  
			});  
			this._topbar.startAnimation(anim);
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	/**
	 * Failed and cancelled loads neither count nor change the display.
	 */
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// 每完成一張圖，累加進度百分比
		this.mTotal += this.mAliquots;
		// Completion is also detected by count because rounded shares can sum below 100; for
		// example, 3 × 33.33 = 99.99.
		this.mCount++;
		Log.v(LOGTAG,"mTotal: "+mTotal);
		// The pattern keeps at most two decimals and groups thousands. Parsing it back yields the
		// rounded value, and if parsing fails format_value stays 0, so only the count check can
		// end the progress.
		DecimalFormat df = new DecimalFormat("###,###,###.##"); 
		String temStr = df.format(mTotal);
		float format_value = 0;
		try {
			format_value = Float.parseFloat(temStr);
		}catch(NumberFormatException nfe) {
		   
		}
		 
		// Once complete, later callbacks just keep the complete icon shown.
		if (isDownCompleted) {
			this._txtProgress.setVisibility(View.GONE);
			this._loProgress.setVisibility(View.GONE);
			this._imgComplete.setVisibility(View.VISIBLE);
		}
		else if (format_value >=100 || ( this.mCount == this._summary.getPages().size() ) ) {
			this._txtProgress.setText("100%");
			this._loProgress.setVisibility(View.GONE);
			this._imgComplete.setVisibility(View.VISIBLE);
			isDownCompleted = true;
		}
		else {
			// Intermediate value; with 3 pages, the second completion shows "66.66%".
			this._txtProgress.setText(temStr+"%");
			isDownCompleted = false;
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	private void clearImageLoaderCache() {
		// Clears both MyApp's image loader cache and pending tasks and the Universal Image Loader
		// memory cache.
		MyApp.getImageLoader().clearCache();
		MyApp.getImageLoader().clearTasks();
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().getMemoryCache().clear();
	}

	@Override
	public void onDoubleTap(MotionEvent e) {
		// Double tap toggles the bar based on the state recorded when the last animation ended.
		this.slideTopbar(!this._isTopbarIn);
	}
	
	/**
	 * position is the article index passed from onPageClicked. The task loads the section for the
	 * controller's current page, which onPageClicked sets before starting it.
	 */
	private class GoSectionTask extends AsyncTask<Integer, Void, AppException> {

		private int position;
		@Override
		protected AppException doInBackground(Integer... params) {  
			AppException e = null;
			position=params[0];
			Logger.d("GoSectionTask","doInBackground");
            try {
            	String url = MyApp.getController().getCurrentPage().getSource();
            	// Takes the source file name without its extension; for example, ".../p01.xml"
            	// gives "p01".
            	String name = url.substring(url.lastIndexOf('/')+1,url.length());
            	name = name.substring(0,name.lastIndexOf('.'));
            	SectionMLVO section = MyApp.getController().loadSection(ASummaryActivity.this, name,  MyApp.getController().getCurrentPage());
            	
            	// A null section becomes AppException 115. Otherwise the section is stored in the
            	// controller for the next screen.
            	if ( section == null ) {
            		e = new AppException(115, "無法取得資料");
            	}
            	else {
            		MyApp.getController().setCurrentSection(section);
            	}
            } 
			catch (AppException ee) {
				e = ee;
			}

			return e;
		}  
		  
		@Override
		protected void onPostExecute(AppException result) {
			
			Logger.d("GoSectionTask","onPostExecute");
			// Dismisses the progress dialog that onPageClicked opened.
			if (_dialog != null ) {
				_dialog.dismiss();
				_dialog = null;
			}
			if (result != null) {
				DialogFactory.popSummaryPageErrorAlert(ASummaryActivity.this, result,selClickArea).show();
			}
			else {		
				// The bundle is used only when ASectionActivity is opened.
				Bundle bundle = new Bundle();
				bundle.putString("pid", ASummaryActivity.this._issue.getProductID());
				bundle.putInt("position", position);
				bundle.putString("date", ASummaryActivity.this._summary.getIssueDate());
				bundle.putString("product_type", ASummaryActivity.this._issue.getProductType());
				MyApp.getController().getCurrentSection();
				String showType = MyApp.getController().getCurrentPage().getArticleList().get(position).getClipping().getShowItem();
				String _wurl = MyApp.getController().getCurrentPage().getArticleList().get(position).getURI();
				// DU / DV 類型以內嵌網頁顯示，其餘進入版面頁
				if(showType.equals("DU")|| showType.equals("DV")){
					mAdWebView.getSettings().setJavaScriptEnabled(true);
					Log.v("ASummaryActivity", "position: "+position);
					
					// AdWebClient keeps link navigation inside this web view and routes SSL errors
					// to a dialog.
					mAdWebView.setWebViewClient(new AdWebClient());
					mAdWebView.getSettings().setSupportZoom(true);
					mAdWebView.getSettings().setUseWideViewPort(true);
				    mAdWebView.getSettings().setBuiltInZoomControls(true);
				    mAdWebView.getSettings().setJavaScriptEnabled(true);
				    mAdWebView.getSettings().setDisplayZoomControls(false);
				    mAdWebView.getSettings().setLoadWithOverviewMode(true);
				    mAdWebView.loadUrl(_wurl);
				    // Closing blanks and stops the page, clears history, detaches the layout from
				    // fr, makes the top bar and nav buttons clickable again and hides the click
				    // area.
				    close.setOnClickListener(new View.OnClickListener() {  
						 public void onClick(View v) {  
							 mAdWebView.loadUrl("");
							 mAdWebView.stopLoading();
							 mAdWebView.clearHistory();
							 mAdWebView.removeAllViews();
							 mAdWebView.destroyDrawingCache();
							 fr.removeView(mAdWebLayout);
							 _topbar.setClickable(true);
							 mHome.setClickable(true);
							 mHelp.setClickable(true);
							 mNavList.setClickable(true);
							 mSetting.setClickable(true);
							 if(selClickArea != null){
								 selClickArea.setVisibility(View.INVISIBLE);
							 }
						 }
			        }); 
				    
				    // While the web layout sits over the page frame, the top bar and nav buttons
				    // are made unclickable and the gallery is hidden.
				    fr.addView(mAdWebLayout);
				    _topbar.setClickable(false);
				    _loSummaryGallery.setVisibility(View.INVISIBLE);
				    mHome.setClickable(false);
					mHelp.setClickable(false);
					mNavList.setClickable(false);
					mSetting.setClickable(false);
					// Both product-type branches send the same AppTracker event code "255" and the
					// same GAManager SendThirdPage call for the article.
					if(MyApp.getController().getCurrentIssue().getProductType().equals("Magazine")){
						AppTracker.send(
							ASummaryActivity.this,
							"255",
							MyApp.getController().getCurrentIssue().getName(),
							MyApp.getController().getCurrentPage().getPageID(),
							MyApp.getController().getCurrentPage().getArticleList().get(position).getItemID(),
							"",
							MyApp.getController().getCurrentIssue().getDate()
					    );
						
						GAManager.getInstance().SendThirdPage(MyApp.getController().getCurrentIssue().getName(),
								MyApp.getController().getCurrentIssue().getDate(),
								MyApp.getController().getCurrentPage().getArticleList().get(position).getTitle(),
								MyApp.getController().getCurrentPage().getPageID(),
								MyApp.getController().getCurrentPage().getPageNo(),
								MyApp.getController().getCurrentPage().getPageName());
					}else{
						AppTracker.send(
								ASummaryActivity.this,
								"255",
								MyApp.getController().getCurrentIssue().getName(),
								MyApp.getController().getCurrentPage().getPageID(),
								MyApp.getController().getCurrentPage().getArticleList().get(position).getItemID(),
								"",
								MyApp.getController().getCurrentIssue().getDate()
							);
						
						GAManager.getInstance().SendThirdPage(MyApp.getController().getCurrentIssue().getName(),
								MyApp.getController().getCurrentIssue().getDate(),
								MyApp.getController().getCurrentPage().getArticleList().get(position).getTitle(),
								MyApp.getController().getCurrentPage().getPageID(),
								MyApp.getController().getCurrentPage().getPageNo(),
								MyApp.getController().getCurrentPage().getPageName());
					}
						
				}else{
					// Other show types open ASectionActivity with the product ID, article
					// position, issue date and product type.
					Intent intent = new Intent();
		            intent.setClass(ASummaryActivity.this, ASectionActivity.class);    
		            intent.putExtras(bundle);
					ASummaryActivity.this.startActivity(intent);
				}
			}
		}
	}

	@Override
	public boolean onPageClicked(PageVO page, int position,ImageView mClickArea) {
		boolean success = true;
		if ( page.getSource() == null || page.getSource().length() == 0 ) {
			Logger.w(LOGTAG, "onPageClicked page has null xml source->" + page);
			success = false;
		}
		else {
			if (_dialog == null) {
				_dialog = DialogFactory.popSimpleProgressDialog(this);
				_dialog.show();
			}
			this.selClickArea = mClickArea;
			MyApp.getController().setCurrentPage(page);
			new GoSectionTask().execute(position);
		}
		return success;
	}

	@Override
	public boolean onPageIsAdWebChecked(PageVO page, int position,ImageView mClickArea) {
		boolean success = true;
		if ( page.getSource() == null || page.getSource().length() == 0 ) {
			Logger.w(LOGTAG, "onAdWebDialogClosed page has null xml source->" + page);
			success = false;
		}
		else {
			this.selClickArea = mClickArea;
			String showType = MyApp.getController().getCurrentPage().getArticleList().get(position).getClipping().getShowItem();
			if(showType.equals("DU")|| showType.equals("DV")){
				success = true;
			}else{
				success = false;
			}
		}
		return success;
	}
	
	private class AdWebClient extends WebViewClient {  
	     
	    @Override  
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	    	// Loads every link in the same view, and returning true stops the default handling.
	    	view.loadUrl(url);  
	        return true;
	    }  
	  
	    @Override  
	    public void onPageFinished(WebView view, String url) { 
	    }  
	  
	    @Override  
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {  
	    }
	    
	    @Override  
	    public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error){
	    	// The continue-or-cancel decision goes to a dialog from DialogFactory, which receives
	    	// the handler and the close button.
	    	Dialog alertDialog = DialogFactory.popWebOnReceivedSslErrorDialog(ASummaryActivity.this,handler,close);
			alertDialog.show();
	    }
	    
	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	        super.onReceivedError(view, errorCode, description, failingUrl);
	    }
	} 
}
