/*
 * Shows one section's articles in the paging screen set up by SectionBaseActivity, and adds a
 * bottom bar of page dots plus share, clipping and font-size controls. onCreate reads the section
 * and starting page from the intent, then runs init(), setHandlers() and buildDots() in that
 * order. init() fills the view fields the other two use, and a configuration change repeats the
 * same three steps on the re-inflated layout. mCurrentPage is the article index shared with the
 * base class. The dots, share text, clip button and tracking call all read it, while page changes
 * and dot taps write it.
 */
package tw.com.ct.view.section;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.melmerio.anr.R;

import com.comscore.analytics.comScore;
import com.zaldano.android.activity.SharableBaseActivity;
import com.zaldano.android.app.App;
import com.zaldano.android.app.AppException;
import com.zaldano.android.comp.DialogFactory;

import java.util.ArrayList;

import tw.com.ct.app.MyApp;
import tw.com.ct.app.MyAppController;
import tw.com.ct.app.tracking.AppTracker;
import tw.com.ct.config.Config;
import tw.com.ct.data.NewsItemVO;
import tw.com.ct.data.SectionArticleVO;
import tw.com.ct.data.SectionMLVO;
import tw.com.ct.view.HelpActivity;
import tw.com.ct.view.MediaShowActivity;
import tw.com.ct.view.NativeShare;

public class ASectionActivity extends SectionBaseActivity {

	private static final String LOGTAG = "SectionActivity";

	/**
	 * Passed as the source line to each doShare() call from the share list.
	 */
	private final static String SHARE_FROM = "...From 翻爆App";

	private Activity mActivity;
	/**
	 * Refreshed only in onResume(); onPageChanged() reads this flag instead of checking the
	 * network on every page.
	 */
	boolean mIsNetworkAvailable;

	private LinearLayout _bottombar;
	private ImageView _imgLogo;

	/**
	 * One dot per article, in article order; entry 0 is the dot from the layout and each later one
	 * is created in buildDots().
	 */
	private ArrayList<ImageButton> _btnDots = new ArrayList<ImageButton>();

	private ImageButton _btnBack;
	private ImageButton _btnShare;
	private ImageButton _btnClip;
	private ImageButton _btnFsize;
	/**
	 * Mirrors the share panel's visibility as last set by slideShareMenu().
	 */
	private boolean _isShareMenuIn;

	private LinearLayout _loShare;
	private ListView _listShare;
	/**
	 * Order matters: the share list's click handler maps positions 0, 1 and 2 to Email, Facebook
	 * and Plurk.
	 */
	private String[] _shareItems = { "Email", "Facebook", "Plurk" };

	private LinearLayout _loFontSize;
	private ImageButton _btnFontIncrease;
	private ImageButton _btnFontDecrease;

	/**
	 * Read from the "product_type" extra; refreshClip() hides the clip button when it equals
	 * "Magazine".
	 */
	private String _product_type;

	/**
	 * Chosen in init() from the screen size class; the step buttons clamp each change to the min
	 * and max.
	 */
	private int mDefaultFontSize;
	private int mMaxFontSize;
	private int mMinFontSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before loadBundleData() and init() because init() looks up its views
		// in it.
		setContentView(R.layout.section);
		mActivity = this;
		// Handlers and dots are wired only after init() has found the views; without a section
		// neither step runs.
		if (loadBundleData()) {
			if (init()) {
				setHandlers();
				buildDots();
			}
		} else {
			// Reached when the intent extras exist but yield no section.
			DialogFactory.popErrorAndClose(
					this,
					new AppException(115,
							"No Bundle data.")).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-runs the setup when no section is held; init() returns false while it is still missing.
		if (_section == null) {
			init();
		}
		mIsNetworkAvailable = App.isNetworkAvailable();
		comScore.onEnterForeground();
		comScore.enableAutoUpdate(300, false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The base class re-inflates the layout in this call, so init() must run after it to find
		// the new views, and buildDots() then builds dots on the fresh bottom bar.
		super.onConfigurationChanged(newConfig);
		if (init()) {
			setHandlers();
			buildDots();
			// at the same offset init() uses, so the pager still wraps both ways
			mPager.setCurrentItem(mCurrentPage + (mPageCount * 50));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		comScore.onExitForeground();
	}

	/**
	 * Opens HelpActivity, passing the help layout to show in the "dest" extra.
	 */
	public void onHelp(View v) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("dest", R.layout.help_section);
		intent.putExtras(b);
		intent.setClass(this, HelpActivity.class);
		startActivity(intent);
	}

	@Override
	protected boolean init() {
		// Without a section there is nothing to set up; onCreate has shown the error dialog.
		if (_section == null) {
			return false;
		}
		_btnClip = (ImageButton) findViewById(R.id.btnClip);
		super.init();

		_imgLogo = (ImageView) findViewById(R.id.imgLogo);
		_btnBack = (ImageButton) findViewById(R.id.btnBack);
		_btnShare = (ImageButton) findViewById(R.id.btnShare);
		_btnFsize = (ImageButton) findViewById(R.id.btnFsize);
		_bottombar = (LinearLayout) findViewById(R.id.bottombar);

		String urlString = Config.toContentCacheURL(MyApp.getController()
				.getCurrentIssue().getPadLogo(), "LOGO", "0");
		_imgLogo.setImageURI(Uri.parse(urlString));

		// Picks the font range by screen size class. For example, a LARGE screen gets a default of
		// 14 within 10 to 18, and any class below LARGE gets 12 within 8 to 16.
		int sizeType = MyApp.getDeviceSizeType(this);
		if (sizeType >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			mDefaultFontSize = 16;
			mMaxFontSize = 20;
			mMinFontSize = 12;
		} else if (sizeType == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			mDefaultFontSize = 14;
			mMaxFontSize = 18;
			mMinFontSize = 10;
		} else {
			mDefaultFontSize = 12;
			mMaxFontSize = 16;
			mMinFontSize = 8;
		}

		// A saved "font_size" setting takes precedence over the screen-based default.
		_fontSize = MyApp.getIntSetting("font_size", mDefaultFontSize);

		_loFontSize = (LinearLayout) findViewById(R.id.loFontsize);
		_btnFontIncrease = (ImageButton) findViewById(R.id.btnFontIncrease);
		_btnFontDecrease = (ImageButton) findViewById(R.id.btnFontDecrease);

		_loShare = (LinearLayout) findViewById(R.id.loShare);
		_listShare = (ListView) findViewById(R.id.listShare);
		_listShare.setAdapter(new ArrayAdapter<String>(this,
				R.layout.share_listitem, _shareItems));

		// Needs _product_type and the article at mCurrentPage, both set by loadBundleData().
		refreshClip();

		// The share panel always starts hidden after init().
		slideShareMenu(false);
		return true;
	}

	/**
	 * Prefers the controller's current section over the serialized "section" extra. Returns false
	 * only when extras exist and neither source gives a section; the other extras are copied even
	 * then.
	 */
	private boolean loadBundleData() {
		Bundle data = getIntent().getExtras();
		if (data != null) {
			_section = MyApp.getController().getCurrentSection();
			if (_section == null) {
				_section = (SectionMLVO) data.getSerializable("section");
			}
			_pid = data.getString("pid");
			_issueDate = data.getString("date");
			mCurrentPage = data.getInt("position");
			_product_type = data.getString("product_type");
			if (_section == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Saves under the same keys and values that loadBundleData() reads from the intent extras.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", mCurrentPage);
		outState.putString("date", _issueDate);
		outState.putString("product_type", _product_type);
		outState.putString("pid", _pid);
		outState.putSerializable("section", _section);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_FIRST_USER is handled. It carries an AppException in the "error" extra.
		switch (resultCode) {
		case RESULT_FIRST_USER:
			// the opened screen reported an error
			if (data != null) {
				AppException e = (AppException) data
						.getSerializableExtra("error");
				if (e != null) {
					DialogFactory.popErrorAlert(this, e, null).show();
				}
			}
			break;
		default:
			break;
		}
	}

	private void setHandlers() {
		_btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Shares the current article's share URL and first headline, falling back to a fixed site
		// URL or a fixed title when either is missing.
		_btnShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = _section.getArticles().get(mCurrentPage)
						.getUrlshare();
				if (url == null || url.equals("")) {
					url = "http://www.melmerio.com/";
				}
				String title = "";
				if (_section.getArticles().get(mCurrentPage).getHeadLines()
						.size() > 0) {
					title = _section.getArticles().get(mCurrentPage)
							.getHeadLines().get(0).getValue();
				} else {
					title = "中時電子報";
				}
				NativeShare share = new NativeShare(ASectionActivity.this, url,
						title);
			}
		});

		// Builds the clipping URL from the section's source base plus the article's clipping value
		// without its first character, then opens MediaShowActivity for a result that
		// onActivityResult() inspects.
		_btnClip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = Config.toContentCacheURL(
						_section.getSourceBase()
								+ _section.getArticles().get(mCurrentPage)
										.getClipping().getValue().substring(1),
						_pid, _issueDate);
				Bundle params = new Bundle();
				params.putString("url", url);
				params.putString("desc", "");
				Intent intent = new Intent();
				intent.setClass(ASectionActivity.this, MediaShowActivity.class);
				intent.putExtras(params);
				startActivityForResult(intent, 0);
			}
		});

		// Disables a step button that is already at its limit, then toggles the size panel between
		// visible and invisible.
		_btnFsize.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (_fontSize >= mMaxFontSize)
					_btnFontIncrease.setEnabled(false);
				else if (_fontSize <= mMinFontSize)
					_btnFontDecrease.setEnabled(false);
				_loFontSize
						.setVisibility((_loFontSize.getVisibility() == View.VISIBLE) ? View.INVISIBLE
								: View.VISIBLE);
			}
		});

		// refreshFont() runs before _fontSize is updated because it compares against the old size.
		// For example, on a LARGE screen at 17 a tap gives 18, reaches the max, disables this
		// button and saves 18.
		_btnFontIncrease.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int fsize = _fontSize + 1;
				if (fsize >= mMaxFontSize) {
					_btnFontIncrease.setEnabled(false);
					fsize = mMaxFontSize;
				}
				_btnFontDecrease.setEnabled(true);
				refreshFont(fsize);
				_fontSize = fsize;
				MyApp.saveSetting("font_size", fsize);
				_loFontSize.setVisibility(View.INVISIBLE);
			}
		});

		// Mirrors the increase handler: on a LARGE screen at 11 a tap gives 10, reaches the
		// minimum and disables this button.
		_btnFontDecrease.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int fsize = _fontSize - 1;
				if (fsize <= mMinFontSize) {
					_btnFontDecrease.setEnabled(false);
					fsize = mMinFontSize;
				}
				_btnFontIncrease.setEnabled(true);
				refreshFont(fsize);
				_fontSize = fsize;
				MyApp.saveSetting("font_size", fsize);
				_loFontSize.setVisibility(View.INVISIBLE);
			}
		});

		// Positions follow _shareItems; only the Facebook share also receives the section and
		// current page. The panel is hidden after any tap.
		_listShare.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					doShare(mActivity, getShareTitle(), getShareText(),
							SHARE_FROM,
							SharableBaseActivity.ShareDestination.Email);
				} else if (position == 1) {
					doShare(mActivity, getShareTitle(), getShareText(),
							SHARE_FROM, _section, mCurrentPage,
							SharableBaseActivity.ShareDestination.Facebook);
				} else if (position == 2) {
					doShare(mActivity, getShareTitle(), getShareText(),
							SHARE_FROM,
							SharableBaseActivity.ShareDestination.Plurk);
				}
				slideShareMenu(false);
			}
		});

	}

	/**
	 * Pushes a changed size to each cached page by article index, then lets the adapter store it
	 * and rebuild its pages; an unchanged size does nothing.
	 */
	private void refreshFont(int size) {
		if (size != _fontSize) {
			for (int i = 0; i < mPageCount; i++) {
				if (mAdapter.getSectionPage(i) != null) {
					mAdapter.getSectionPage(i).setFontSize(size);
				}
			}
			mAdapter.setFontSize(size);
		}
	}

	/**
	 * Joins each headline whose title id is "C", each followed by a space; an article with none
	 * gives an empty string.
	 */
	private String getShareTitle() {
		SectionArticleVO article = _section.getArticles().get(mCurrentPage);
		String result = "";
		for (int i = 0; i < article.getHeadLines().size(); i++) {
			if (article.getHeadLines().get(i).getTitleID().equals("C")) {
				result += article.getHeadLines().get(i).getValue() + " ";
			}
		}
		return result;
	}

	/**
	 * Uses only the first news item of type "DN" and joins all its segments with no separator;
	 * with no such item the text is empty.
	 */
	private String getShareText() {
		SectionArticleVO article = _section.getArticles().get(mCurrentPage);
		String result = "";
		for (int i = 0; i < article.getNewsItems().size(); i++) {
			NewsItemVO ni = article.getNewsItems().get(i);
			if (ni.getType().equals("DN")) {
				for (int j = 0; j < ni.getSegments().size(); j++) {
					result += ni.getSegments().get(j).getValue();
				}
				break;
			}
		}
		return result;
	}

	/**
	 * INVISIBLE hides the panel but keeps its space in the layout.
	 */
	private void slideShareMenu(boolean slidein) {
		if (slidein) {
			_loShare.setVisibility(View.VISIBLE);
			_isShareMenuIn = true;
		} else {
			_loShare.setVisibility(View.INVISIBLE);
			_isShareMenuIn = false;
		}
	}

	/**
	 * The layout's own dot becomes dot 0 and lends its layout params to the rest. Each dot's tag
	 * holds its article index for _dotlistener. The list is cleared first because this runs again
	 * after a configuration change.
	 */
	private void buildDots() {
		_btnDots.clear();
		ImageButton btnDot = (ImageButton) findViewById(R.id.btnDot);
		ViewGroup.LayoutParams params = btnDot.getLayoutParams();
		btnDot.setTag(0);
		btnDot.setOnClickListener(_dotlistener);
		_btnDots.add(btnDot);
		for (int i = 0; i < _section.getArticles().size(); i++) {
			if (i > 0) {
				ImageButton btn = new ImageButton(this);
				btn.setLayoutParams(params);
				btn.setTag(i);
				btn.setOnClickListener(_dotlistener);
				btn.setBackgroundResource(R.drawable.btn_dot);
				_bottombar.addView(btn);
				_btnDots.add(btn);
			}
		}
		refreshDots();
	}

	/**
	 * Marks only the dot whose index equals mCurrentPage as selected.
	 */
	private void refreshDots() {
		for (int i = 0; i < _btnDots.size(); i++) {
			if (i == mCurrentPage) {
				_btnDots.get(i).setSelected(true);
			} else {
				_btnDots.get(i).setSelected(false);
			}
		}
	}

	private void refreshClip() {
		// Magazines never show the clip button. Other products show it unless the current
		// article's clipping value is empty.
		_btnClip.setVisibility(_product_type.equals("Magazine")
				|| _section.getArticles().get(mCurrentPage).getClipping()
						.getValue().equals("") ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * pos is the raw pager position; mCurrentPage already holds the article index because the base
	 * listener sets it before calling this method.
	 */
	@Override
	public void onPageChanged(int pos) {
		// Sends a tracking event only with network access and only for articles with at least one
		// headline and one news item.
		refreshDots();
		refreshClip();
		if (mIsNetworkAvailable) {
			if (_section.getArticles().get(mCurrentPage) != null
					&& _section.getArticles().get(mCurrentPage).getHeadLines()
							.size() > 0
					&& _section.getArticles().get(mCurrentPage).getNewsItems()
							.size() > 0) {
				String pid = _section.getPaper();
				String pageId = _section.getPageID();
				String itemId = _section.getArticles().get(mCurrentPage)
						.getNewsItems().get(0).getItemID();
				String title = _section.getArticles().get(mCurrentPage)
						.getHeadLines().get(0).getValue();
				MyApp.getController();
				AppTracker.send(ASectionActivity.this, "2", pid, pageId, itemId,
						title, MyAppController.getCurrentIssue().getDate());
			}
		}
	}

	View.OnClickListener _dotlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the article index back from the dot's tag. Setting the pager to that article at
			// init()'s offset also triggers onPageSelected(), which refreshes the dots.
			mCurrentPage = Integer.parseInt(v.getTag().toString());
			mPager.setCurrentItem(mCurrentPage + (mPageCount * 50));
		}
	};

}
