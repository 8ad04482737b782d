/*
 * Shows an issue summary as a pager of page photos with a thumbnail gallery strip, and keeps the
 * page images cached on disk through Fresco. onCreate and onConfigurationChanged run init to bind
 * views, then PreloadPics to prefetch every page image while a percentage counter advances. The
 * image and thumbnail URLs are written to a "Fresco-" file named after the summary, so
 * DeletePreviousSummary can purge them once ChangeIssueDateTask has loaded another date. Tapping a
 * page area runs GoSectionTask, which either opens ASectionActivity or lays a web view over the
 * page for "DU"/"DV" items. Home and back fetch the issue list over OkHttp before finishing.
 */
package tw.com.ct.view.summary_fresco;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melmerio.anr.R;

import com.comscore.analytics.comScore;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaldano.android.app.AppException;
import com.zaldano.android.comp.AWebView;
import com.zaldano.android.comp.DialogFactory;
import com.zaldano.android.util.Logger;
import com.zaldano.android.util.XMLLoader;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tw.com.melmerio.anr.GAManager;
import tw.com.ct.app.FrescoUtils;
import tw.com.ct.app.MyApp;
import tw.com.ct.app.MyAppController;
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

public class ASummaryPhotoActivity extends SummaryPhotoBaseActivity {
	private static final String LOGTAG = "ASummaryActivity";
	
	private static final String IMAGE = "image"; 
	private static final String THUMB = "thumb"; 
	
	ViewGroup _topbar;
	private InnerReceiver mInnerReceiver;
	private SimpleDraweeView _imgLogo;
	private RelativeLayout layout_Canvas;
	private ViewGroup _loProgress;
	private ImageView _imgComplete;
	private TextView _txtProgress;
	private Dialog _dialog;
	private ImageButton mHome;
	private ImageButton mHelp;
	private ImageButton mNavList;
	private ImageButton mSetting;
	private ViewGroup _loSummaryGallery;
	private ProgressBar progressBar_Title;
	private RelativeLayout fr;
	private View mAdWebLayout;
	private AWebView mAdWebView;
	private ImageView close;
	private ImageAdapter _imageAdapter;
	
	private boolean _isTopbarIn;
	
	private static Context mContext;
	private ImageView selClickArea;
	
	private ImagePipeline mImagePipeline;
	private int totalCount;
	/**
	 * Sized to twice the page count by PreloadPics: the first half holds page images and the
	 * second half holds thumbnails, both at the page's index. For example, 3 pages give [img0,
	 * img1, img2, thumb0, thumb1, thumb2].
	 */
	private String savedImgUrlStrAry[];
	/**
	 * mTotal is the percentage shown so far. mAliquots is one page's share of 100, rounded to two
	 * decimals.
	 */
	private float mTotal = 0, mAliquots = 0;
	/**
	 * Number of pages counted as cached in the current Preload run; setLoadProgess compares it
	 * with totalCount.
	 */
	private int mCount = 0;
	private AdDialog mAdDialog;
	/**
	 * Summary file name taken when Preload runs. It names the URL list file, and
	 * ChangeIssueDateTask compares it with the controller's name to find the file to delete.
	 */
	private String currFileName;
	/**
	 * Becomes true when setLoadProgess reaches 100%. It is reset to false before the preload for a
	 * newly chosen date.
	 */
	public boolean isDownCompleted = false;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static mContext is set before init, which builds adapters that run with this
		// activity.
		mContext = this;
		if(init())
			PreloadPics();
		// With right-to-left reading the pager's last item holds the first pages, so the pager
		// starts there.
		if (!mLeft2right) mPager.setCurrentItem(mPageCount - 1);
	}
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Views are bound again after a configuration change, and the preload runs again. Pages
		// already in the disk cache are counted at once and not fetched.
		if(init())
			PreloadPics();
		int index = 0;
		if (mPager != null && mAdapter != null) {	
			mPageCount = mAdapter.getCount();
			PageVO curPageVO;
			// The page last picked in the gallery is kept in the controller; when it is set, the
			// pager returns to the item showing it.
			if((curPageVO = MyApp.getController().getSummaryCurPageVO())!= null){
				String pageImg = curPageVO.getPageImg();
				for (int pos = 0; pos < mPageCount; pos++) {
					// In landscape one pager item can hold two pages, so both halves are compared
					// by image URL. The first item containing the page wins.
					SummaryPhotoPage mSummaryPage = (SummaryPhotoPage) mAdapter.getItem(pos);
					PageVO page1 = mSummaryPage.getPage1();
					PageVO page2 = mSummaryPage.getPage2();
					String img1 = null;
					if (page1 != null) {
						img1 = page1.getPageImg();
					}
					String img2 = null;
					if (page2 != null) {
						img2 = page2.getPageImg();
					}
							
					if(img1 != null && img1.equals(pageImg)){
						index = pos;
						break;
					}
					else if(img2 != null && img2.equals(pageImg)){
						index = pos;
						break;
					}
				}
			}
			else{
				// No page has been picked, so the pager falls back to the reading start: first
				// item for left-to-right, last item otherwise.
				if(mLeft2right == true){
					index = 0;
				}
				else{
					index = mPageCount - 1;
				}
			}
			mPager.setCurrentItem(index);
			mCurrentPage = index;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The null check keeps the receiver from being registered twice. onStop clears it, so the
		// next onStart registers it again.
		if (mInnerReceiver == null) {
            mInnerReceiver = new InnerReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(mInnerReceiver, intentFilter);
		}
    }
	
	@Override 
	protected void onResume() {
		super.onResume();
		
		// Records this screen's class name in MyApp each time it comes to the front.
		String currActivityName = this.getClass().getSimpleName();
		MyApp.setCurrentActivityName(currActivityName);
		// A null _issue means the earlier init did not get through, so binding is tried again
		// here.
		if (_issue == null) init();
		// Removes any progress dialog that GoSectionTask left open when the section activity
		// started.
		if(_dialog != null){
			_dialog.dismiss();
			_dialog = null;
		}
		// The summary's ad is shown only when it has a non-empty image URL and
		// MyApp.AD_SUMMARY_SHOW is false. returnHome and onDestroy set that flag back to false.
		if (MyApp.getController().getCurrentSummary().getAdVO() != null) {
			if (MyApp.getController().getCurrentSummary().getAdVO().getImgUrl().length()
					> 0 && MyApp.AD_SUMMARY_SHOW == false) {
				AdVO adVO = MyApp.getController().getCurrentSummary().getAdVO();
				showAdDialog(adVO);				
			}
		}
	    comScore.onEnterForeground();
	    // Starts comScore's automatic updates with an interval of 300 while this screen is in
	    // front; onPause reports leaving the foreground.
	    comScore.enableAutoUpdate(300, false);
	}
	
    /**
     * Keeps at most one ad dialog. An existing one is cancelled if showing and dropped, and the
     * recursive call then takes the null branch and creates a fresh dialog.
     */
    private void showAdDialog(AdVO adVO) {
    	if (mAdDialog == null)
    	{
			mAdDialog = new AdDialog(this, adVO);
    		mAdDialog.show();
    	}
    	else if (mAdDialog != null) {
    		if (mAdDialog.isShowing())
    			mAdDialog.cancel();
    		mAdDialog = null;
    		showAdDialog(adVO);
    	}
	}
    
	@Override
	protected void onPause() {
		super.onPause();
	    comScore.onExitForeground();
	}

	@Override
	protected void onStop() {
		super.onStop();
	    // The receiver is nulled only after a successful unregister. IllegalArgumentException,
	    // thrown when it is not registered, is printed and ignored.
	    if(mInnerReceiver != null){
			try {
				unregisterReceiver(mInnerReceiver);
				mInnerReceiver = null;
				Log.e(LOGTAG,"mInnerReceiver Unregistered");
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
	    }
	}
	
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		// Clears the gallery selection and the ad flag so the next summary screen starts at its
		// default page and can show its ad.
		MyApp.getController().setSummaryCurPageVO(null);
		MyApp.AD_SUMMARY_SHOW = false;
	}
	
	public void onHelp(View v) {
		Intent intent = new Intent();
		intent.putExtra("dest", R.layout.help_summary);
		intent.setClass(this, HelpActivity.class);
		startActivity(intent);
	}
	
	public void nextPage(View v){
		// Called from the layout's button; it moves the pager through the base class.
		super.nextPage();
	}
	
	public void previousPage(View v){
		super.previousPage();
	}
	
	@Override 
	boolean init() {
		boolean success = false;
		if (super.init()) {
			layout_Canvas = (RelativeLayout) findViewById(R.id.loCanvas);
			_topbar = (ViewGroup) findViewById(R.id.topbar);
			_imgLogo = (SimpleDraweeView) findViewById(R.id.imgLogo);
			_loProgress = (ViewGroup) findViewById(R.id.loProgress);			
			_imgComplete = (ImageView) findViewById(R.id.imgComplete);
			_txtProgress = (TextView) findViewById(R.id.txtProgress);			
			mHome = ((ImageButton) findViewById(R.id.btnNavHome));
			mHelp = ((ImageButton) findViewById(R.id.btnHelp));
			mNavList = ((ImageButton) findViewById(R.id.btnNavList));
			mSetting = ((ImageButton) findViewById(R.id.btnSetting));
			progressBar_Title = (ProgressBar) findViewById(R.id.progress_small_title);
			fr = (RelativeLayout) findViewById(R.id.frmPage);
			// The ad web layout is inflated without a parent; GoSectionTask adds it to fr only
			// when a "DU"/"DV" item is opened.
			mAdWebLayout = getLayoutInflater().inflate(R.layout.ad_webview, null);			
			mAdWebView = (AWebView) mAdWebLayout.findViewById(R.id.ad_webview);
			close = (ImageView) mAdWebLayout.findViewById(R.id.webview_close);
			
			MyApp.getController();
			String urlString = Config.toContentCacheURL(MyAppController.getCurrentIssue().getPadLogo(), "LOGO", "0");
			_imgLogo.setImageURI(Uri.parse(urlString));
									
			_loSummaryGallery = (ViewGroup) findViewById(R.id.summaryGallery);
			_imageAdapter = new ImageAdapter(this);
			_gallery.setAdapter(_imageAdapter);
		
			_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PageVO curPage = (PageVO) _imageAdapter.getItem(position);
					MyApp.getController().setSummaryCurPageVO(curPage);
					int pagePos = 0;
					if (curPage != null) {	
						mPageCount = mAdapter.getCount();
						String pageImg = curPage.getPageImg();
						for (int pos = 0; pos < mPageCount; pos++) {
							SummaryPhotoPage mSummaryPage = (SummaryPhotoPage) mAdapter.getItem(pos);
							PageVO page1 = mSummaryPage.getPage1();
							PageVO page2 = mSummaryPage.getPage2();
							String img1 = null;
							if (page1 != null) {
								img1 = page1.getPageImg();
							}
							String img2 = null;
							if (page2 != null) {
								img2 = page2.getPageImg();
							}
							if(img1 != null && img1.equals(pageImg)){
								pagePos = pos;
								break;
							}
							else if(img2 != null && img2.equals(pageImg)){
								pagePos = pos;
								break;
							}
						}
					}									
					// For right-to-left reading the found index is mirrored. With 10 pager items
					// and a match at 2, the pager moves to item 7.
					if (mLeft2right == false) {
						mPager.setCurrentItem(mPageCount - 1 - pagePos);
						mCurrentPage = mPageCount - 1 - pagePos;
					}
					else {
						mPager.setCurrentItem(pagePos);
						mCurrentPage = pagePos;
					}
				}
			});
			// Starts the gallery at its first entry for left-to-right reading and at its last
			// entry otherwise.
			_gallery.setSelection(mLeft2right == true ? 0:_imageAdapter.getCount()-1);
		
			layout_Canvas.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(_loSummaryGallery.getVisibility() == View.VISIBLE){
						_loSummaryGallery.setVisibility(View.INVISIBLE);
					}
					if(mAdView.getVisibility() == View.VISIBLE){
						mAdView.setVisibility(View.INVISIBLE);						
					}
				}
			});			
			success = true;
		}
		return success;
	}
	
	public void onHome(View v) {
		returnHome();
	}
	
	public void onSetting(View v) {
		// The chooser receives the issue and the summary version. Newspapers get the date wheel
		// and other product types get the journal wheel.
		Bundle bundle = new Bundle();
		bundle.putSerializable("issue", _issue);
		bundle.putString("cachedate", _summary.getVersion());
		Intent intent = new Intent();
		if (_issue.getProductType().equals("Newspaper")) {
			intent.setClass(this, DateWheelActivity.class);
		}
		else {
			intent.setClass(this, JournalWheelActivity.class);	
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}
	
	
	/**
	 * Toggles the gallery and the ad view each on its own, so if only one is visible the two swap.
	 */
	public void onNavList(View v) {		
		_loSummaryGallery.setVisibility(_loSummaryGallery.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		mAdView.setVisibility(mAdView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
	}
	
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked. An OK result with a "select" extra loads that issue's
		// summary through ChangeIssueDateTask.
		switch (resultCode) {
		case RESULT_OK:
			String select = data.getStringExtra("select");
			if (select != null) 
				new ChangeIssueDateTask().execute(select);
			break;
		default:
			break;
		}
	}
   	
	@Override
	public void onBackPressed() {
		// The first back press only closes an open gallery; otherwise it leaves through
		// returnHome.
		if(_loSummaryGallery.getVisibility() == View.VISIBLE) {
			_loSummaryGallery.setVisibility(View.INVISIBLE);
		}
		else {
			returnHome();
		}
	}
	
	/**
	 * Picks the issue list XML by locale: language "zh" with country "CN" gets the second list and
	 * every other locale gets the first. The request is enqueued so it does not block the UI
	 * thread.
	 */
	public void returnHome()
	{
		MyApp.AD_SUMMARY_SHOW = false;
		Locale locale = Locale.getDefault();
		String lan = locale.getLanguage();
		String country = locale.getCountry();
		String issuelistUrl = "http://pad.newsapp.example/action/ipadcover1.xml";
		if (lan.equals("zh") && country.equals("CN"))
		{
			issuelistUrl = "http://pad.newsapp.example/action/ipadcover2.xml";
			
		}
		
		Request request = new Request.Builder().url(issuelistUrl).build();
		OkHttpClient client = new OkHttpClient();
		Call call = client.newCall(request);
	    call.enqueue(new Callback() 
	    {

			@Override
			public void onFailure(Call call, IOException e) {
				ASummaryPhotoActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						finish();		
					}
				});
			}

			@Override
			public void onResponse(final Call call, final Response response) throws IOException 
			{	
				String xmlString = response.body().string();
				
				// The parsed launch item and group list replace the DAO's copies. A parse failure
				// is printed and the activity still finishes.
				if (xmlString != null) 
				{
					IssuesHandler handler = new IssuesHandler();
					try 
					{
						XMLLoader.parse(xmlString , handler);
						MyApp.getDAO().setLaunchItem(handler.getLaunchItem());
						MyApp.getDAO().setGroupList(handler.getGroupList());
					}
					catch (AppException e) 
					{
						e.printStackTrace();
					}
				}	
				ASummaryPhotoActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						finish();		
					}
				});
			}
	    });
		
	}
	
	/**
	 * Slides the top bar vertically by its own height over 600 ms. Sliding in makes it visible as
	 * the animation starts; sliding out hides it at the end.
	 */
	private void slideTopbar(boolean slidein) {
		int dh =  _topbar.getHeight() * -1;
		if (slidein) {
			TranslateAnimation anim = new TranslateAnimation(0, 0, dh, 0);
			anim.setDuration(600);
			anim.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
					_topbar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// _isTopbarIn changes only when an animation ends, so a double tap during an
					// animation still toggles from the earlier state.
					_isTopbarIn = true;
				}
			});
			_topbar.startAnimation(anim);
		}
		else {
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, dh);
			anim.setDuration(600);
			anim.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					_topbar.setVisibility(View.INVISIBLE);
					_isTopbarIn = false;
				}
			});
			_topbar.startAnimation(anim);
		}
	}
	
	
    /**
     * Sizes the URL array for one image and one thumbnail per page, takes Fresco's pipeline, and
     * starts the prefetch. It must run after _summary holds the pages it should cache.
     */
    private void PreloadPics() {
  
  		int imageSize = _summary.getPages().size() * 2;
  		savedImgUrlStrAry = new String[imageSize];
  		mImagePipeline = Fresco.getImagePipeline();
      	Preload(IMAGE);
    }
    
    // Prefetches page images into Fresco's disk cache and records all image URLs to a file.
    private void Preload(String flag) {
    	mTotal = 0;
    	mCount = 0;
      	totalCount = _summary.getPages().size();
		// One page's share is rounded to two decimals. With 3 pages, 100/3 = 33.333 becomes
		// round(3333.33)/100 = 33.33.
		mAliquots = (float) (100.0 / (float) totalCount);
		mAliquots = (float) (Math.round(mAliquots * 100)) / 100;
        Log.v(LOGTAG, "mAliquots: " + mAliquots);
    	_txtProgress.setText("0%");
    	// A finished download shows only the complete icon. Otherwise the progress views are shown
    	// only when the network is available.
    	if(isDownCompleted){
        	_txtProgress.setVisibility(View.GONE);
        	_loProgress.setVisibility(View.GONE);
        	_imgComplete.setVisibility(View.VISIBLE);    		
    	}    	
    	else {
    		if (MyApp.isNetworkAvailable() == false) {    			
    			_loProgress.setVisibility(View.GONE);
    	    	_txtProgress.setVisibility(View.GONE);    			
    		}
    		else {		
    	    	_loProgress.setVisibility(View.VISIBLE);
    	    	_txtProgress.setVisibility(View.VISIBLE);
    		}
    		_imgComplete.setVisibility(View.GONE);
    	}
    	currFileName = MyApp.getController().getCurrentSummaryFileName();

		for (PageVO page : _summary.getPages()) {
			// Each page's position in the summary list decides both slots of the URL array.
			int index = _summary.getPages().indexOf(page);
    		String imgUrl = page.getPageImg();
    		savedImgUrlStrAry[index] = page.getPageImg();
    		savedImgUrlStrAry[_summary.getPages().size() + index] = page.getThumbImg();
    		if(imgUrl != null){
    			Uri imgUri = Uri.parse(imgUrl);	
    			// Pages already in the disk cache count as done at once. Others are prefetched at
    			// high priority, with a full network fetch allowed.
    			if(FrescoUtils.checkFrescoImgInDiskCacheSource(imgUri) == false){
    			    final ImageRequest mImageRequest = ImageRequestBuilder.newBuilderWithSource(imgUri)
    		        .setRequestPriority(Priority.HIGH)
    		        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
    		            .build();
    		        final DataSource<Void> loadImgDataSource = mImagePipeline.prefetchToDiskCache(mImageRequest, this);
    		        // Only a successful result advances the progress. Failures and cancellations
    		        // just close the data source, so the counter can stop below 100%.
    		        DataSubscriber<Void> loadImgSubscriber = new DataSubscriber<Void>() {

						@Override
						@SuppressLint("LongLogTag")
						public void onNewResult(DataSource<Void> dataSource) {	
							dataSource.getProgress();
							setLoadProgess();
							if (loadImgDataSource != null) {
						          loadImgDataSource.close();
							}
						}

						@Override
						public void onFailure(DataSource<Void> dataSource) {
							if (loadImgDataSource != null) {
						          loadImgDataSource.close();
							}
						}

						@Override
						public void onCancellation(DataSource<Void> dataSource) {
							if (loadImgDataSource != null) {
						          loadImgDataSource.close();
							}
						}

						@Override
						@SuppressLint("LongLogTag")
						public void onProgressUpdate(DataSource<Void> dataSource) {	
							dataSource.getProgress();
						}
   		    		};
   		          	// Callbacks run on the UI thread, so setLoadProgess can change views directly.
   		          	loadImgDataSource.subscribe(loadImgSubscriber, UiThreadImmediateExecutorService.getInstance());
    			}
    			else {
    				setLoadProgess();
    			}
    		}
		}
		// The URL list is written as soon as the loop has started the prefetches, without waiting
		// for them to finish. Thumbnails are recorded in it but are not prefetched here.
		String mSperator = "|";
		String savedUrlString = MyApp.JoinString(savedImgUrlStrAry,mSperator);
		String savedFileName = "Fresco-" + currFileName;
		MyApp.saveFile(savedFileName, savedUrlString);    	
    }
    
    /**
     * Adds one page's share and shows it with up to two decimals. With 3 pages the shown values
     * are 33.33, 66.66 and 99.99; the third call also makes mCount equal totalCount, so "100%" is
     * shown and the download is marked complete.
     */
    private void setLoadProgess(){
    	mTotal += mAliquots;
    	mCount++;
   		Log.v(LOGTAG, "mTotal: " + mTotal);
		DecimalFormat form = new DecimalFormat("###,###,###.##");
		String temStr = form.format(mTotal);
		
		float format_value = 0;
		// If the default locale formats with a decimal comma, parsing fails and format_value stays
		// 0. Completion then depends on mCount alone.
		try {
			format_value = Float.parseFloat(temStr);
		}
		catch (NumberFormatException e) {
		}
		if(isDownCompleted){
        	_txtProgress.setVisibility(View.GONE);
        	_loProgress.setVisibility(View.GONE);
        	_imgComplete.setVisibility(View.VISIBLE);    		
    	}    	
    	else{
    		if(format_value >= 100 || mCount == totalCount){
    			_txtProgress.setText("100%");
    			_loProgress.setVisibility(View.GONE);
    			_imgComplete.setVisibility(View.VISIBLE);
            	isDownCompleted = true;
    		}
    		else{
    			if (MyApp.isNetworkAvailable() == false) {    			
        			_loProgress.setVisibility(View.GONE);
        	    	_txtProgress.setVisibility(View.GONE);    			
        		}
        		else {		
        	    	_loProgress.setVisibility(View.VISIBLE);
        	    	_txtProgress.setVisibility(View.VISIBLE);
        		}	
    			_imgComplete.setVisibility(View.GONE);
		    	_txtProgress.setText(temStr+"%");	
            	isDownCompleted = false;
    		}    		
    	}    	
    }
    
    /**
     * A null name, which means the summary file name did not change, does nothing. Otherwise the
     * recorded image URLs are passed to FrescoUtils for removal, then the URL list file and the
     * summary file with that name are deleted if present.
     */
    private void DeletePreviousSummary(String delFileName){
  		if(delFileName != null){
  	  		String savedPreviousFileName = "Fresco-" + delFileName;
  			if(MyApp.isHaveFile(savedPreviousFileName) == true){
  				
  				String strSavedImgUrls = null;
  				try {
  					strSavedImgUrls = MyApp.readFile(savedPreviousFileName);
				} catch (Exception e) {
					e.printStackTrace();
				}
  				if(strSavedImgUrls != null){
	  				FrescoUtils.DelFrescoSavedImgs(strSavedImgUrls);				
  				} 				
  				
  				File savedPreviousFrescoFile = MyApp.getFile(savedPreviousFileName);
  				savedPreviousFrescoFile.delete();
  			}
  			
  			if(MyApp.isHaveFile(delFileName) == true){
  				File savedPreviousXmlFile = MyApp.getFile(delFileName);
  				savedPreviousXmlFile.delete();
  			}	
  		}

    }
    
   
	@Override
	public boolean onPageClicked(PageVO page, int position, ImageView mClickArea) {
		boolean handled = true;
		if (page.getSource() == null || page.getSource().length() == 0) {
			Logger.w(LOGTAG, "onPageClicked page has null xml source->" + page);
			handled = false;
		}
		else {
			if (_dialog == null) { 
				_dialog = DialogFactory.popSimpleProgressDialog(this);
				_dialog.show();
			}	
			// Kept so the error alert and the web overlay's close button can act on the tapped
			// area.
			selClickArea = mClickArea;
			MyApp.getController().setCurrentPage(page);
			new GoSectionTask().execute(position);
		}
		return handled;
	}
	
	@Override
	public boolean onPageIsAdWebChecked(PageVO page, int position, ImageView mClickArea) {
		// The show type comes from the article at position in the controller's current page, not
		// from the page argument. Only "DU" and "DV" count as web items.
		String showType;
		boolean isAdWeb = false;
		if (page.getSource() == null || page.getSource().length() == 0) {
			Logger.w(LOGTAG, "onAdWebDialogClosed page has null xml source->" + page);
			isAdWeb = false;
		}
		else {
			selClickArea = mClickArea;
			showType = MyApp.getController().getCurrentPage().getArticleList().get(position).getClipping().getShowItem();
			
			if((showType.equals("DU") || showType.equals("DV")))
				isAdWeb = true;
		}
		return isAdWeb;
	}
	
	@Override
	public boolean onPhotoPageOnDoubleTap() {
		// Double tap toggles the top bar; returning false reports the tap as not consumed.
		slideTopbar(!_isTopbarIn);
		return false;
	}
	
    /**
     * Loads every link inside the same web view instead of handing it to another app. SSL errors
     * are passed to a dialog that gets the handler and the overlay's close button.
     */
    private class AdWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
		 public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			 Dialog dialog = DialogFactory.popWebOnReceivedSslErrorDialog(ASummaryPhotoActivity.this, handler, close);
			  dialog.show();
		}	
		 @Override 
		 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    	super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}	
	
	/**
	 * Loads the section for the controller's current page off the UI thread. Errors are returned
	 * rather than thrown so onPostExecute can show them.
	 */
	private class GoSectionTask extends AsyncTask<Integer, Void, AppException> {
		private int position;
		
		@Override
		protected AppException doInBackground(Integer... args) {
			position = args[0];
			Logger.d("GoSectionTask", "doInBackground");
			AppException e = null;
			try {
				String url = MyApp.getController().getCurrentPage().getSource();
				// The section name is the last path segment without its extension, so
				// ".../A01.xml" becomes "A01".
				String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
				fileName = fileName.substring(0, fileName.lastIndexOf('.'));
				SectionMLVO section = MyApp.getController().loadSection(ASummaryPhotoActivity.this, fileName, MyApp.getController().getCurrentPage());
				if (section == null) {
					// A null section is turned into an AppException with code 115, so the UI path
					// below sees it like a loader error.
					e = new AppException(115, "無法取得資料");
				}
				else {
					MyApp.getController().setCurrentSection(section);
				}
			}
			catch (AppException ae) {
				e = ae;
			}
			return e;
		}

		@Override
		protected void onPostExecute(AppException result) {
			Logger.d("GoSectionTask", "onPostExecute");
			// The dialog is dismissed first and set to null, so onPageClicked creates a new one
			// for the next tap.
			if(_dialog != null){
				_dialog.dismiss();
				_dialog = null;
			}
			if (result != null) {
				DialogFactory.popSummaryPageErrorAlert(ASummaryPhotoActivity.this, result, selClickArea).show();
			}
			else {
				Bundle bundle = new Bundle();
				bundle.putString("pid", _issue.getProductID());
				bundle.putInt("position", position );
				bundle.putString("date", _summary.getIssueDate());
				bundle.putString("product_type", _issue.getProductType());
				MyApp.getController().getCurrentSection();
				String showType ;
				String uri;
				showType = MyApp.getController().getCurrentPage().getArticleList().get(position).getClipping().getShowItem();
				uri = MyApp.getController().getCurrentPage().getArticleList().get(position).getURI();
				// "DU"/"DV" items open over the page. The web view is configured and filled, the
				// layout is added to fr, the gallery is hidden and the top bar buttons are
				// disabled until the close button removes the overlay.
				if(showType.equals("DU")||showType.equals("DV"))
				{
					mAdWebView.getSettings().setJavaScriptEnabled(true);  
					Log.v(LOGTAG, "position: " + position);
					mAdWebView.setWebViewClient(new AdWebClient());
					mAdWebView.getSettings().setSupportZoom(true);
					mAdWebView.getSettings().setUseWideViewPort(true);
					mAdWebView.getSettings().setBuiltInZoomControls(true);
					mAdWebView.getSettings().setJavaScriptEnabled(true);
					mAdWebView.getSettings().setDisplayZoomControls(false);	
					mAdWebView.getSettings().setLoadWithOverviewMode(true);
					mAdWebView.loadUrl(uri);
					close.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// Close blanks and tears down the web view, detaches the layout,
							// enables the top bar buttons again and hides the tapped area.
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
					fr.addView(mAdWebLayout);
					_loSummaryGallery.setVisibility(View.INVISIBLE);
					_topbar.setClickable(false);
					mHome.setClickable(false);			
					mHelp.setClickable(false);
					mNavList.setClickable(false);
					mSetting.setClickable(false);
					// Both product types send the same tracking event "253" with issue, page and
					// item IDs; GAManager then receives the article title and page details.
					if(MyApp.getController().getCurrentIssue().getProductType().equals("Magazine")){
						AppTracker.send(ASummaryPhotoActivity.this, "253", 
								MyApp.getController().getCurrentIssue().getName(), MyApp.getController().getCurrentPage().getPageID(), 
								MyApp.getController().getCurrentPage().getArticleList().get(position).getItemID(),  "",
								MyApp.getController().getCurrentIssue().getDate());
					}
					else{
						AppTracker.send(ASummaryPhotoActivity.this, "253", 
						MyApp.getController().getCurrentIssue().getName(), MyApp.getController().getCurrentPage().getPageID(),
								MyApp.getController().getCurrentPage().getArticleList().get(position).getItemID(),  "",
								MyApp.getController().getCurrentIssue().getDate());
					}
					
					GAManager.getInstance().SendThirdPage(MyApp.getController().getCurrentIssue().getName(),
							MyApp.getController().getCurrentIssue().getDate(),
							MyApp.getController().getCurrentPage().getArticleList().get(position).getTitle(),
							MyApp.getController().getCurrentPage().getPageID(),
							MyApp.getController().getCurrentPage().getPageNo(), 
							MyApp.getController().getCurrentPage().getPageName());
				}
				else {
					// Other items open the section screen with product ID, position, issue date
					// and product type.
					Intent intent = new Intent();
					intent.setClass(ASummaryPhotoActivity.this, ASectionActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					
				}
			}
		}
	}	
	
    /**
     * Holds a recycled gallery row's views so getView does not look them up again.
     */
    private static class ViewHolder {
        TextView txtTitle;
        SimpleDraweeView imgView;
    }

	
	private class ImageAdapter extends BaseAdapter {
		private Context _context = null;

        private LayoutInflater _inflater;
		
		public ImageAdapter(Context context) {
			_context = context;
            _inflater = LayoutInflater.from(_context);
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
			// For right-to-left reading the row index is mirrored: with 5 pages, row 0 shows page
			// 4.
			if (mLeft2right == false) {
				position = getCount() - 1 - position;
			}
			ViewHolder holder;
			if(convertView == null){
	            convertView =  _inflater.inflate(R.layout.summary_gallery_fresco_item, null);
	            holder = new ViewHolder();
	            holder.txtTitle = ((TextView) convertView.findViewById(R.id.txtTitle));
	            holder.imgView = (SimpleDraweeView) convertView.findViewById(R.id.imgView);
	            convertView.setTag(holder);
            }
            else{
            	holder = (ViewHolder) convertView.getTag(); 
            }
			
        	PageVO page = _summary.getPages().get(position);
        	// Loads the thumbnail through FrescoUtils; the stub drawable's resource id is passed
        	// as a string placeholder.
        	FrescoUtils.LoadUrl(holder.imgView, page.getThumbImg(), String.valueOf(R.drawable.stub));
        	
            // The label is the page number followed by the page name, or the number alone when the
            // name is null.
            holder.txtTitle.setText(page.getPageNo() + (page.getPageName() == null ? "" : page.getPageName()));           
			return convertView;
		}
	}
	
	/**
	 * Loads the summary for the chosen value in the background and updates the controller.
	 * onPostExecute then purges the previous summary's cache and rebuilds the screen.
	 */
	private class ChangeIssueDateTask extends AsyncTask<String, Void, AppException> {
		String PerviousFileName;
		@Override
		protected AppException doInBackground(String... params) {
			AppException e = null;
			try {
				PageSummaryVO summary = MyApp.getController().loadSummary(ASummaryPhotoActivity.this, _issue,params[0]);
				if (summary != null) {
					// The old file name is kept for deletion only if loading changed the
					// controller's summary file name. Otherwise PerviousFileName stays null and
					// nothing is deleted.
					if (!currFileName.equals(MyApp.getController().getCurrentSummaryFileName()))
						PerviousFileName = currFileName;
					if (_issue.getProductType().equals("Newspaper")) {
						// Newspaper selections are read as an eight-digit YYYYMMDD value and sent
						// as YYYY-MM-DD. Other types send the summary version as the period
						// number.
						String date = params[0].substring(0,4) + "-"
								+ params[0].substring(4,6) + "-"
								+ params[0].substring(6,8);
						new ReceiveLogQueryStr(ASummaryPhotoActivity.this, _issue.getProductID(), "SourceDate", date).send();
					}
					else {
						new ReceiveLogQueryStr(ASummaryPhotoActivity.this, _issue.getProductID(), "PeriodNum", summary.getVersion()).send();
					}
					
					MyApp.getController().setCurrentIssue(_issue);
					MyApp.getController().setCurrentSummary(summary);
				}
				else {
					e = new AppException(115, "無法下載資料");
				}
			}
			catch (AppException ae) {
				e = ae;
			}
			return e;
		}
		
		@Override
		protected void onPostExecute(AppException result) {
			if (result != null) {
				DialogFactory.popErrorAlert(ASummaryPhotoActivity.this, result, 
						null).show();
			}
			else {
	    		// Order matters: the old images are purged before _summary is replaced and
	    		// preloading restarts with isDownCompleted cleared.
	    		DeletePreviousSummary(PerviousFileName);
				_summary = MyApp.getController().getCurrentSummary();
				_imageAdapter.notifyDataSetChanged();
	    		isDownCompleted = false;
	    		PreloadPics();
	        	
	        	if (!mIsLandscape) {
	        		mPageCount = _summary.getPages().size();
	        	}
	        	else{
		        	// Landscape pairs pages as pages / 2 + 1 items, so 9 pages give 5 and 10 pages
		        	// give 6; portrait uses one item per page.
		        	mPageCount = _summary.getPages().size() / 2 + 1;
	        	}
		        
		        // Starts the new summary at the reading start: first item for left-to-right, last
		        // item otherwise.
		        mCurrentPage = mLeft2right == true ? 0 : mPageCount-1;
		        		
				mAdapter.notifyDataSetChanged();
				mPager.setCurrentItem(mCurrentPage);
			}
		}
	}
}
