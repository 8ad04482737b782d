/*
 * Shows one article of a section as HTML in a WebView. load records the section, article index,
 * pid and issue date, then starts LoadBrowserTask. That task collects matching media for each news
 * item, builds the page with SectionHTMLHelper and loads it, or shows an error dialog. refresh
 * reloads the last built HTML without rebuilding it. Both tasks load into the WebView, so
 * onCreateView must have run before either one finishes.
 */
package tw.com.ct.view.section;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.com.melmerio.anr.R;

import com.zaldano.android.app.AppException;
import com.zaldano.android.comp.DialogFactory;
import com.zaldano.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

import tw.com.ct.app.MyApp;
import tw.com.ct.data.NewsItemVO;
import tw.com.ct.data.SectionArticleVO;
import tw.com.ct.data.SectionMLVO;
import tw.com.ct.data.SectionVideoVO;
import tw.com.ct.helper.SectionHTMLHelper;
import tw.com.ct.view.pageslide.MediaSlideshowActivity;

@SuppressLint("SetJavaScriptEnabled")
public class SectionPage extends Fragment {
	private static final String LOGTAG = "SectionPage";
	/**
	 * Index of the shown article in the section's article list; it is also the last part of the
	 * slideshow file name.
	 */
	public int _curPosition;

	private SectionHTMLHelper _htmlHelper = new SectionHTMLHelper();
	/**
	 * Media matched to the current article's news items; load clears it, the background task fills
	 * it, and it is then passed to the HTML helper.
	 */
	private ArrayList<SectionVideoVO> _videos = new ArrayList<SectionVideoVO>();

	private Activity parentAct;
	private WebView _wvBrowser;
	private SectionMLVO _section;
	private ProgressBar _loadingIndicator;
	private int _fontSize;
	private String _htmlString;
	private String _pid;
	private String _issueDate;
	
	public SectionPage() {

	}

	/**
	 * Stores the size so onCreateView can apply it later, and applies it at once when the WebView
	 * already exists.
	 */
	public void setFontSize(int fsize) {
		_fontSize = fsize;
		if (_wvBrowser != null) {
			_wvBrowser.getSettings().setDefaultFontSize(fsize);
		}
	}

	public int getFontSize() {
		return _fontSize;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.section_page, container, false);

		_wvBrowser = (WebView) rootView.findViewById(R.id.wvBrowser);
		_wvBrowser.setVerticalScrollBarEnabled(false);
		// JavaScript, DOM storage and pinch zoom are switched on, and the zoom buttons are hidden.
		_wvBrowser.getSettings().setDomStorageEnabled(true);
		_wvBrowser.getSettings().setAllowContentAccess(true);
		_wvBrowser.getSettings().setBuiltInZoomControls(true);
		_wvBrowser.getSettings().setDisplayZoomControls(false);
		_wvBrowser.getSettings().setSupportZoom(true);
		_wvBrowser.getSettings().setJavaScriptEnabled(true);
		_wvBrowser.setWebViewClient(new SectionWebClient());
		_wvBrowser.getSettings().setDefaultFontSize(_fontSize);

		_loadingIndicator = (ProgressBar) rootView
				.findViewById(R.id.loadingIndicator);

		return rootView;
	}

	/**
	 * Reloads the last built HTML as it is; if no build has run yet, that string is still null.
	 */
	public void refresh() {
		new RefreshBrowserTask().execute();
	}

	public void load(Activity act, SectionMLVO section, int position,
			String pid, String date) {
		parentAct = act;
		_section = section;
		_curPosition = position;
		_pid = pid;
		_issueDate = date;
		// The task appends to this list, so it is emptied for each new article.
		_videos.clear();

		// An index outside the article list throws here; a null entry just loads nothing.
		SectionArticleVO article = _section.getArticles().get(_curPosition);

		if (article != null) {
			new LoadBrowserTask().execute(article);
		}
	}

	private class SectionWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 使用url來區分點選不同的照片
			// 0~: 照片list的順序
			// http://: 開啟系統預設瀏覽器
			if (url.startsWith("http")) {
				// 開啟外部連結
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				startActivity(browserIntent);
			} else {
				// 預覽照片
				Bundle bundle = new Bundle();
				bundle.putSerializable("medialist",
						_htmlHelper.getMediaList());

				// Example: paper P, page name N, issue date D, pid 7, page ID 3 and position 2
				// give PND-7-3-2.
				String mediaFileName = _section.getPaper()
						+ _section.getPageName() + _issueDate + "-" + _pid
						+ "-" + _section.getPageID() + "-" + _curPosition;
				bundle.putString("filename", mediaFileName);

				// The slideshow start index is the text after the last slash, so .../4 gives 4;
				// with no slash past the first character, no position is put.
				int i = url.lastIndexOf('/');
				if (i > 0)
					bundle.putInt("position", Integer.valueOf(url.substring(i + 1)));

				Intent intent = new Intent();
				intent.setClass(parentAct, MediaSlideshowActivity.class);
				intent.putExtras(bundle);

				startActivity(intent);
			}

			// Returning true means the WebView never follows the link itself.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			_loadingIndicator.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}
	}

	/**
	 * Does no background work; onPostExecute just reloads the stored HTML on the UI thread.
	 */
	private class RefreshBrowserTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			_wvBrowser.loadDataWithBaseURL(null, _htmlString, "text/html",
					"utf-8", "about:blank");
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}

	private class LoadBrowserTask extends
			AsyncTask<SectionArticleVO, Void, AppException> {
		SectionArticleVO article;
		@Override
		protected AppException doInBackground(SectionArticleVO... params) {
			AppException ex = null;
			article = params[0];
			Log.v(LOGTAG, "Article Size: " + article.getNewsItems().size());
			// For each news item, asks the controller for media by issue date, page ID and item
			// ID, and keeps only entries whose item ID equals the news item's.
			for (int i = 0; i < article.getNewsItems().size(); i++) {
				NewsItemVO ni = article.getNewsItems().get(i);

				Log.v(LOGTAG, "ItemID: " + ni.getItemID());

				// 只有在此版面有影像的新聞才讀取影像
				List<SectionVideoVO> vlist = MyApp.getController()
						.queryForMedia(parentAct, _section.getIssueDate(),
								_section.getPageID(), ni.getItemID());
				if (vlist != null && vlist.size() > 0) {
					for (int j = 0; j < vlist.size(); j++) {
						Log.v(LOGTAG, "Video ItemID: " + vlist.get(j).getItemID());
						if(ni.getItemID().equals(vlist.get(j).getItemID())){
							_videos.add(vlist.get(j));
							Logger.d(LOGTAG, "Add video " + vlist.get(j).getLocation());
						}
					}
					
				}
			}

			// An AppException from building is returned to onPostExecute instead of being thrown,
			// and _htmlString keeps its earlier value.
			try {
				// 連結網頁字串
				_htmlString = _htmlHelper.getHtmlString(_section,
						_pid, _issueDate, _curPosition, SectionPage.this._videos);
			} catch (AppException e) {
				ex = e;
				e.printStackTrace();
			}

			return ex;
		}

		@Override
		protected void onPostExecute(AppException result) {
			// Runs on the UI thread: a failure shows an error dialog; otherwise the HTML loads
			// with no base URL and about:blank as the history URL.
			if (result != null) {
				DialogFactory.popErrorAlert(parentAct, result, null).show();
			} else {

				_wvBrowser.loadDataWithBaseURL(null, _htmlString, "text/html",
						"utf-8", "about:blank");

			}
		}
	}
}
