package tw.com.ct.app;

import android.app.Activity;
import android.net.Uri;

import com.zaldano.android.app.App;
import com.zaldano.android.app.AppException;
import com.zaldano.android.net.NetHelper;
import com.zaldano.android.net.QueryString;
import com.zaldano.android.util.Logger;
import com.zaldano.android.util.XMLLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

import tw.com.ct.config.Config;
import tw.com.ct.data.GroupVO;
import tw.com.ct.data.IssueVO;
import tw.com.ct.data.LaunchItemVO;
import tw.com.ct.data.PageSummaryVO;
import tw.com.ct.data.PageVO;
import tw.com.ct.data.SectionMLVO;
import tw.com.ct.parser.IssuesHandler;
import tw.com.ct.parser.PageHandler;
import tw.com.ct.parser.SectionHandler;

/**
 * Loads the issue list, edition summaries, sections and media queries. Summaries and sections
 * are read through MyContentProvider, which downloads and caches them per product and date.
 */
public class MyDAO {
	private static final String LOGTAG = "MyDAO";

	private static final String ISSUES_URL = "http://pad.newsapp.example/action/ipadcover1.xml";
	private static final String ISSUES_URL_CN = "http://pad.newsapp.example/action/ipadcover2.xml";

	private LaunchItemVO launchItem;
	private ArrayList<GroupVO> groupList;

	public LaunchItemVO getLaunchItem() {
		return launchItem;
	}

	public void setLaunchItem(LaunchItemVO launchItem) {
		this.launchItem = launchItem;
	}

	public ArrayList<GroupVO> getGroupList() {
		return groupList;
	}

	public void setGroupList(ArrayList<GroupVO> groupList) {
		this.groupList = groupList;
	}

	/**
	 * Downloads and parses the issue list; keeps its groups and launch item. Null when it could
	 * not be downloaded or holds no issue or no group list (the controller then reports 115).
	 */
	public ArrayList<IssueVO> loadIssues(Activity act) throws AppException {
		Locale locale = Locale.getDefault();
		String url = ISSUES_URL;
		// Only zh with country CN reads the second list; every other locale, including other zh
		// ones, reads the first.
		if ("zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry())) {
			url = ISSUES_URL_CN;
		}
		String xml;
		try {
			xml = new NetHelper().doHttpGet(url);
		} catch (AppException e) {
			Logger.e(LOGTAG, "loadIssues failed - " + e.getMessage());
			// A failed download returns null, but a parse failure throws AppException.
			return null;
		}
		IssuesHandler handler = new IssuesHandler();
		XMLLoader.parse(xml, handler);
		// Groups and launch item are replaced even when null is returned below.
		groupList = handler.getGroupList();
		launchItem = handler.getLaunchItem();
		ArrayList<IssueVO> issues = handler.getIssueList();
		if (issues == null || issues.isEmpty() || groupList == null) {
			return null;
		}
		return issues;
	}

	/**
	 * The summary of the newest edition: EndDate for a newspaper, else the last Vol.
	 */
	public PageSummaryVO loadSummary(Activity act, IssueVO issue) throws AppException {
		String date;
		if ("Newspaper".equals(issue.getProductType())) {
			// Non-newspaper issues need a non-empty Vol list, or get(size - 1) throws.
			date = issue.getVolist().getEndDate();
		} else {
			ArrayList<String> vols = issue.getVolist().getVol();
			date = vols.get(vols.size() - 1);
		}
		return loadSummary(act, issue, date);
	}

	/**
	 * The summary of one edition (date = yyyyMMdd or a Vol). Also kept as the private file
	 * issue name + date. Null when nothing was parsed.
	 */
	public PageSummaryVO loadSummary(Activity act, IssueVO issue, String date) throws AppException {
		// Every "YYYYMMDD" in the summary URL is replaced by date.
		String url = issue.getSummaryURL().replace("YYYYMMDD", date);
		String fileName = issue.getName() + date;
		String xml;
		// The saved file is read only when offline. Online, or offline with no saved file, the
		// read goes through the content provider.
		if (!App.isNetworkAvailable() && MyApp.isHaveFile(fileName)) {
			try {
				xml = MyApp.readFile(fileName);
			} catch (IOException e) {
				throw new AppException(104, e.getMessage());
			}
		} else {
			xml = readContent(Config.toContentCacheURL(url, issue.getProductID(), date));
		}

		PageHandler handler = new PageHandler();
		XMLLoader.parse(xml, handler);
		PageSummaryVO summary = handler.getPageSummary();
		if (summary == null) {
			Logger.w(LOGTAG, "no summary in " + url);
			return null;
		}
		// Saved only after a successful parse, so unreadable xml never replaces a good saved copy.
		MyApp.saveFile(fileName, xml);
		// The date becomes the version that loadSection uses as the cache date.
		summary.setVersion(date);
		MyApp.getController().setCurrentSummaryFileName(fileName);
		return summary;
	}

	/**
	 * The section of page (its Source), cached under the current issue and summary date. Null
	 * when nothing was parsed.
	 */
	public SectionMLVO loadSection(Activity act, String fileName, PageVO page) throws AppException {
		String source = page.getSource();
		// The cache date is the version of the current summary, so the summary of this issue has
		// to be loaded first.
		String uri = Config.toContentCacheURL(source,
				MyAppController.getCurrentIssue().getProductID(),
				MyApp.getController().getCurrentSummary().getVersion());
		String xml = readContent(uri);

		SectionHandler handler = new SectionHandler();
		XMLLoader.parse(xml, handler);
		SectionMLVO section = handler.getSectionML();
		if (section == null) {
			Logger.w(LOGTAG, "no section in " + source);
			return null;
		}
		// clip and photo paths are relative to the folder of the section file
		section.setSourceBase(source.substring(0, source.lastIndexOf('/') + 1));
		MyApp.getController().setCurrentSectionFileName(fileName);
		return section;
	}

	/**
	 * The media query answer (JSON) for a news item, or null when it failed.
	 */
	public String queryForMedia(Activity act, String date, String pageId, String pageRef) {
		// LinkedHashMap keeps the query order Date, PageId, PageRef.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("Date", date);
		params.put("PageId", pageId);
		params.put("PageRef", pageRef);
		String url = Config.MEDIA_QUERY_URL + "?" + new QueryString(params);
		try {
			return new NetHelper().doHttpGet(url);
		} catch (AppException e) {
			Logger.e(LOGTAG, "queryForMedia failed - " + e.getMessage());
			return null;
		}
	}

	/**
	 * Deletes cached editions (cache folders pid/date and data rows) older than today - days.
	 * A folder whose name is no yyyyMMdd date goes by its modification time.
	 */
	public void validateCache(int days) {
		Calendar limit = Calendar.getInstance();
		// With days = 7 the limit is seven days back; rows and folders of that day are kept.
		limit.add(Calendar.DAY_OF_MONTH, -days);
		// Locale.US gives ASCII digits, so text comparison of yyyyMMdd matches date order.
		String limitDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(limit.getTime());

		int rows = MyApp.getAppContext().getContentResolver().delete(Config.ContentURI(null),
				"date < ?", new String[] { limitDate });
		Logger.d(LOGTAG, "validateCache: " + rows + " rows before " + limitDate);

		File[] products = new File(App.getCacheDirPath()).listFiles();
		if (products == null) {
			return;
		}
		for (File product : products) {
			// Plain files in the cache folder list as null and are skipped.
			File[] dates = product.listFiles();
			if (dates == null) {
				continue;
			}
			for (File dateDir : dates) {
				String name = dateDir.getName();
				boolean old;
				// Only names of exactly eight digits are treated as dates.
				if (name.matches("\\d{8}")) {
					old = name.compareTo(limitDate) < 0;
				} else {
					// Other folders are compared with the limit, time of day included.
					old = dateDir.lastModified() < limit.getTimeInMillis();
				}
				if (old) {
					Logger.d(LOGTAG, "validateCache: delete " + dateDir.getAbsolutePath());
					MyApp.DeleteFile(dateDir);
				}
			}
		}
	}

	/** Reads a content cache URL as UTF-8 text. */
	private String readContent(String contentUrl) throws AppException {
		InputStream in = null;
		try {
			in = MyApp.getAppContext().getContentResolver().openInputStream(Uri.parse(contentUrl));
			// openInputStream can return null; that case also becomes AppException 104.
			if (in == null) {
				throw new AppException(104, "無法讀取：" + contentUrl);
			}
			// The stream is closed in finally, not by readText.
			return MyApp.readText(in);
		} catch (FileNotFoundException e) {
			Logger.e(LOGTAG, "not found " + contentUrl + " - " + e.getMessage());
			throw new AppException(104, e.getMessage());
		} catch (IOException e) {
			Logger.e(LOGTAG, "read failed " + contentUrl + " - " + e.getMessage());
			throw new AppException(104, e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
