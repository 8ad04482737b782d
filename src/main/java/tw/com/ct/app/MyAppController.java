/*
 * Keeps the app's reading state (the selected issue, page, section and summary plus their file
 * names) and passes most loading to the DAO returned by MyApp.getDAO(). init is meant to run at
 * startup: it may send a start log, then loads the issue list and fails if none was ever obtained.
 * The current issue and current date are static, so every instance and the static getters see the
 * same values, while the other state belongs to one instance. Login state, user ID, purchase
 * rights and purchase history are kept in app settings, the last two as JSON strings that are
 * parsed back into lists on demand. Media lookups go through the DAO and their JSON replies are
 * parsed into SectionVideoVO lists.
 */
package tw.com.ct.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import com.zaldano.android.app.App;
import com.zaldano.android.app.AppException;
import com.zaldano.android.util.Logger;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.ct.data.AuthItem;
import tw.com.ct.data.GroupVO;
import tw.com.ct.data.IssueVO;
import tw.com.ct.data.LaunchItemVO;
import tw.com.ct.data.NewsItemVO;
import tw.com.ct.data.PageSummaryVO;
import tw.com.ct.data.PageVO;
import tw.com.ct.data.SectionArticleVO;
import tw.com.ct.data.SectionMLVO;
import tw.com.ct.data.SectionVideoVO;
import tw.com.ct.data.SubscribeOrder;
import tw.com.ct.view.ReceiveLogQueryStr;

public class MyAppController {
    private static final String LOGTAG = "MyAppController";
    /**
     * Stays null until a DAO load returns a list, and a later failed load does not clear it.
     */
    ArrayList<IssueVO> issues = null;
    /**
     * Static, so the instance setter changes the value that every caller of the static getter
     * sees.
     */
    private static IssueVO currentIssue;
    /**
     * Set only in loadIssues, from the date of the first issue in the loaded list.
     */
    private static String currentDate;

    private PageVO currentPage;
    private SectionMLVO currentSection;
    private PageSummaryVO currentSummary;

    private String currSummaryFileName;
    private String currSectionFileName;

    public PageVO getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(PageVO currentPage) {
        this.currentPage = currentPage;
    }

    public SectionMLVO getCurrentSection() {
        return currentSection;
    }

    public void setCurrentSection(SectionMLVO currentSection) {
        this.currentSection = currentSection;
    }

    public static IssueVO getCurrentIssue() {
        return currentIssue;
    }

    public void setCurrentIssue(IssueVO currentIssue) {
        MyAppController.currentIssue = currentIssue;
    }

    public PageSummaryVO getCurrentSummary() {
        return currentSummary;
    }

    public void setCurrentSummary(PageSummaryVO currentSummary) {
        this.currentSummary = currentSummary;
    }

    public String getCurrentSummaryFileName() {
        return currSummaryFileName;
    }

    public void setCurrentSummaryFileName(String summaryFileName) {
        this.currSummaryFileName = summaryFileName;
    }

    public String getCurrentSectionFileName() {
        return currSectionFileName;
    }

    public void setCurrentSectionFileName(String sectionFileName) {
        this.currSectionFileName = sectionFileName;
    }

    public MyAppController() {
    }

    /**
     * 初始化動作，建議在App啟動開始後呼叫
     * 
     * @param act
     *            目前生效的Activity
     * @throws AppException
     */
    public void init(Activity act) throws AppException {
        // The start log is sent only when the network is up and the preference key exists; its
        // value is today's date formatted as year-month-day.
        if (App.isNetworkAvailable()
                && MyApp.isPreferenceKeyExist(MyApp.APPURL_SCHEME_MYAPP)) {
            new ReceiveLogQueryStr(MyApp.getActivity(),
                    "START", "SourceDate",
                    new SimpleDateFormat("yyyy-MM-dd").format(new Date(System
                            .currentTimeMillis()))).send();
        }
        // loadIssues overwrites issues only on success, so the exception below fires only when no
        // load, this one or an earlier one, has ever succeeded.
        loadIssues(act);
        if (issues == null)
            throw new AppException(115,
                    "很抱歉！沒辦法下載您要的資料，請檢查網路後重試。");
    }

    public void validateCache() {
        MyApp.getDAO().validateCache(3);
    }

    /**
     * 執行預先快取的動作
     * 
     * @param url
     *            要快取的檔案路徑
     * @return 成功開啟回傳true，否則回傳false
     */
    public boolean preloadIfNotCached(String url) {
        // MyContentProvider.openFile reads this exact query as a preload: it makes sure the file
        // is in the cache but returns no descriptor.
        final String query = "?preload";
        boolean alreadyCached;

        try {
            Uri uri = Uri.parse(url + query);
            ContentResolver resolver = MyApp.getAppContext()
                    .getContentResolver();
            resolver.openInputStream(uri);
            // Reaching this line means the provider found the file or fetched it, so true also
            // covers a download that just finished.
            alreadyCached = true;
        } catch (FileNotFoundException e) {
            // Any FileNotFoundException, including a failed download or a path that lands outside
            // the cache directory, becomes false rather than an error.
            alreadyCached = false;
            Logger.d(LOGTAG, "Preload error : " + e.getMessage());
        }

        return alreadyCached;
    }

    /**
     * 載入所有可閱讀刊物
     * 
     * @param act
     * @throws AppException
     */
    public ArrayList<IssueVO> loadIssues(Activity act) throws AppException {
        ArrayList<IssueVO> results = MyApp.getDAO().loadIssues(act);
        // The launch item is fetched again on every call, even when the issue list comes back
        // null.
        this.launchItem = MyApp.getDAO().getLaunchItem();
        if (results != null) {
            issues = results;
            // currentDate comes from the first element, so a non-null result is expected to hold
            // at least one issue.
            currentDate = issues.get(0).getDate();
        }

        return results;
    }

    public ArrayList<GroupVO> getGroupList() {
        return MyApp.getDAO().getGroupList();
    }

    LaunchItemVO launchItem;

    public LaunchItemVO getLaunchItem() {
        return launchItem;
    }

    public ArrayList<IssueVO> getIssues() {
        return issues;
    }

    String status;
    String code;
    String message;

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public static String getCurrentDate() {
        return currentDate;
    }

    /**
     * 取得指定刊物在特定日期的總覽資料
     * 
     * @param act
     *            目前生效的Activity
     * @param issue
     *            指定的刊物
     * @param Date
     *            指定的日期
     * @return PageSummaryVO物件
     * @throws AppException
     */
    public PageSummaryVO loadSummary(Activity act, IssueVO issue, String Date)
            throws AppException {
        // Same DAO call as the two-argument overload, but with an explicit date in place of the
        // one currently in effect.
        return MyApp.getDAO().loadSummary(act, issue, Date);
    }

    /**
     * 取得指定刊物在目前生效的日期的總覽資料
     * 
     * @param act
     *            目前生效的Activity
     * @param issue
     *            指定的刊物
     * @return PageSummaryVO物件
     * @throws AppException
     */
    public PageSummaryVO loadSummary(Activity act, IssueVO issue)
            throws AppException {
        return MyApp.getDAO().loadSummary(act, issue);
    }

    /**
     * 取得指定的報紙分欄
     * 
     * @param act
     *            目前生效的Activity
     * @param fileName
     *            分欄的檔名，不包含副檔名與路徑(ex.news1)
     * @param page
     *            分欄所屬的頁面
     * @return SectionMLVO物件
     * @throws AppException
     */
    public SectionMLVO loadSection(Activity act, String fileName, PageVO page)
            throws AppException {
        return MyApp.getDAO().loadSection(act, fileName, page);
    }

    public void preloadSection(Activity act, String fileName, PageVO page) {
        try {
            String source = page.getSource();
            // The section name is taken from the page source: a source ending in
            // "/pages/news1.xml" gives "news1.xml" here, then "news1" once the extension is cut
            // below.
            String f = source.substring(source.lastIndexOf('/') + 1, source.length());
            SectionMLVO section = loadSection(act, f.substring(0,
                    f.lastIndexOf('.')), page);
            // Runs one media query per news item in every article of the section, all keyed by the
            // section's issue date and page ID.
            for (SectionArticleVO a : section.getArticles()) {
                for (NewsItemVO ni : a.getNewsItems())
                    preloadQueryForMedia(act, section.getIssueDate(),
                            section.getPageID(), ni.getItemID());
            }
        } catch (AppException e) {
            // An AppException is printed and swallowed, so a preload that fails ends quietly and
            // leaves any queries already made in place.
            e.printStackTrace();
        }
    }

    boolean islogin;

    public boolean isLogin() {
        // True if login() was called or if a non-empty user ID is stored in settings, so a saved
        // ID counts as logged in after a restart.
        return islogin ? islogin : getUserID().length() > 0;
    }

    public boolean login() {
        // Only sets the in-memory flag; nothing is persisted here.
        islogin = true;
        return islogin;
    }

    public void logout() {
        islogin = false;
        // Blanks the stored user ID, rights and history, so isLogin also stops relying on the
        // saved ID.
        setUserID("");
        saveUserAuth("");
        saveBuyHistory("");
    }

    private String userID;

    public String getUserID() {
        // Read once from the "user_id" setting and cached afterwards; setUserID updates both the
        // setting and this cache.
        if (userID == null) {
            userID = MyApp.getStrSetting("user_id", "");
        }
        return userID;
    }

    public void setUserID(String uid) {
        MyApp.saveSetting("user_id", uid);
        userID = uid;
    }

    public void saveUserAuth(String users) {
        MyApp.saveSetting("user_auth", users);
    }

    public ArrayList<AuthItem> loadUserAuth() {
        ArrayList<AuthItem> auth = new ArrayList<AuthItem>();
        try {
            String userauth = MyApp.getStrSetting(
                    "user_auth", "");
            if (userauth != null) {
                // Expects an object whose "right" array holds entries with the seven string keys
                // read below; a missing key or malformed JSON throws JSONException.
                JSONObject obj = new JSONObject(userauth);
                JSONArray jos = obj.getJSONArray("right");
                for (int i = 0; i < jos.length(); i++) {
                    JSONObject o = jos.getJSONObject(i);
                    AuthItem item = new AuthItem();
                    item.setTarget_id(o.getString("target_id"));
                    item.setTarget_type(o.getString("target_type"));
                    item.setStart_date(o.getString("start_date"));
                    item.setEnd_date(o.getString("end_date"));
                    item.setTarget_name(o.getString("target_name"));
                    item.setPublish_id(o.getString("publish_id"));
                    item.setPublish_name(o.getString("publish_name"));
                    auth.add(item);
                }
            }
        } catch (JSONException e) {
            // Parse errors are printed, and the method returns whatever items were added before
            // the failure, which may be none.
            e.printStackTrace();
        }
        return auth;
    }

    public void saveBuyHistory(String history) {
        MyApp.saveSetting("buy_history", history);
    }

    public ArrayList<SubscribeOrder> loadBuyHistory() {
        ArrayList<SubscribeOrder> orders = new ArrayList<SubscribeOrder>();
        try {
            String buyhistory = MyApp.getStrSetting(
                    "buy_history", "");
            if (buyhistory != null) {
                // Expects an object with a "history" array of entries holding id, product_id,
                // product_name and buydate; failures behave as in loadUserAuth.
                JSONObject obj = new JSONObject(buyhistory);
                JSONArray jos = obj.getJSONArray("history");
                for (int i = 0; i < jos.length(); i++) {
                    JSONObject o = jos.getJSONObject(i);
                    SubscribeOrder item = new SubscribeOrder();
                    item.setId(o.getString("id"));
                    item.setProduct_id(o.getString("product_id"));
                    item.setProduct_name(o.getString("product_name"));
                    item.setBuydate(o.getString("buydate"));
                    orders.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orders;
    }
    
    public void preloadQueryForMedia(Activity act, String Date,
            String PageId, String PageRef){
        Logger.d("MyAppController", "date->"+Date+", pageId->"+PageId+", pageRef->"+PageRef);
        // Makes the same DAO call as queryForMedia but ignores the response and skips the network
        // check.
        MyApp.getDAO().queryForMedia(act, Date, PageId, PageRef);
    }

    public List<SectionVideoVO> queryForMedia(Activity act, String Date,
            String PageId, String PageRef) {
        Log.v(LOGTAG, "Date: " + Date);
        Log.v(LOGTAG, "PageId: " + PageId);
        Log.v(LOGTAG, "PageRef: " + PageRef);

        List<SectionVideoVO> medias = null;
        // Returns null with no network, with no response, with Returncode 0 or Total 0, with an
        // empty QueryDocs array, or on a JSON error; otherwise it returns one SectionVideoVO per
        // document.
        if (!App.isNetworkAvailable()) {
            return null;
        }
        String responseString = MyApp.getDAO().queryForMedia(act, Date, PageId,
                PageRef);
        if (responseString == null) {
            return null;
        }
        try {
            JSONObject response = new JSONObject(responseString);
            int returncode = response.getInt("Returncode");
            // A Returncode of 0 counts as no data here, just like a Total of 0.
            if (returncode == 0 || response.getInt("Total") == 0) {
                return null;
            }
            JSONArray results = response.getJSONArray("QueryDocs");
            if (results.length() == 0)
                return null;
            medias = new ArrayList<SectionVideoVO>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject o = results.getJSONObject(i);
                SectionVideoVO m = new SectionVideoVO();
                m.setArticleID(o.getString("ArticleID"));
                m.setTitle(o.getString("Title"));
                m.setLocation(o.getString("Location"));
                m.setContent(o.getString("Content"));
                m.setPublishDatetime(o.getString("PublishDatetime"));
                m.setWeight(o.getString("Weight"));
                m.setItemID(o.getString("ItemId"));

                medias.add(m);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A partial list is dropped, so callers get either every document or null.
            medias = null;
        }
        return medias;
    }

    /**
     * Kept apart from currentPage and read and written only through the two summary accessors
     * below.
     */
    public PageVO curPageVO;

    public void setSummaryCurPageVO(PageVO item) {
        this.curPageVO = item;
    }

    public PageVO getSummaryCurPageVO() {
        return this.curPageVO;
    }
}
