/*
 * Sends screen-view hits to Google Analytics through one shared static Tracker.
 * initGoogleAnalytics must run first, because it creates the tracker that every Send method
 * reaches through sendScreenView. Each Send method builds an underscore-joined screen name that
 * starts with the product and the issue date, logs it, and sends it as the current screen.
 */
package tw.com.melmerio.anr;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * 
 *         Google Analytics Manager
 * 
 */
public class GAManager {
    private static final String LOGTAG = "GA";
    private static final String COVER = "封面";
    private static final String INSIDE_CONTENT = "內文";
    private static final String INSIDE_PAGE = "內頁";
    private static final String UNDER_LINE = "_";
    private static GAManager instance = null;
    private static Tracker tracker = null;

    /**
     * Created lazily on the first call and reused afterwards. The tracker is static, so it is
     * shared no matter which instance is used.
     */
    public static GAManager getInstance() {
        if (instance == null)
            instance = new GAManager();

        return instance;
    }


    /**
     * Calling this again replaces the tracker with a new one built from R.xml.tracker_config.
     */
    public void initGoogleAnalytics(Context ctx) {
        //Get a Tracker

        tracker = GoogleAnalytics.getInstance(ctx).newTracker(R.xml.tracker_config);
        // Enable Remarketing, Demographics & Interests reports
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableExceptionReporting(true);

        //Session management
        tracker.setSessionTimeout(300);//The timeout is specified in seconds.
    }

    /**
     * GA SendScreenView
     *
     * @param screenName
     */
    private void sendScreenView(String screenName) {
        // The screen name stays set on the tracker, so this hit and any later hits carry it.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Send Ad
     *
     * @param mProductName
     * @param mIssueDate
     */
    public void SendAd(String mProductName, String mIssueDate) {
        // The name has the form product_issueDate_ followed by a fixed label.
        StringBuilder adSb = new StringBuilder();
        adSb.append(mProductName).append(UNDER_LINE).append(mIssueDate)
                .append(UNDER_LINE).append("蓋台廣告");
        Log.v(LOGTAG, "AD : " + adSb.toString());
        sendScreenView(adSb.toString());
    }

    /**
     * GA SendFirstPage
     *
     * @param mProductName
     * @param mIssueDate
     */
    public void SendFistPage(String mProductName, String mIssueDate) {
        StringBuilder coverSb = new StringBuilder();
        coverSb.append(mProductName).append(UNDER_LINE).append(mIssueDate)
                .append(UNDER_LINE).append(COVER);
        Log.v(LOGTAG, "First Page: " + coverSb.toString());
        sendScreenView(coverSb.toString());
    }

    /**
     * GA SendSecondPage
     *
     * @param mProductName
     * @param mIssueDate
     * @param mSectionId
     * @param mPageNo
     * @param mSectionName
     */
    public void SendSecondPage(String mProductName, String mIssueDate, String mSectionId, String mPageNo, String mSectionName) {
        // The name has six parts: product, date, the INSIDE_PAGE label, section id, page number
        // and section name.
        StringBuilder secondSb = new StringBuilder();
        secondSb.append(mProductName).append(UNDER_LINE)
                .append(mIssueDate).append(UNDER_LINE).append(INSIDE_PAGE)
                .append(UNDER_LINE).append(mSectionId).append(UNDER_LINE)
                .append(mPageNo).append(UNDER_LINE).append(mSectionName);
        Log.v(LOGTAG, "Second Page: " + secondSb.toString());
        sendScreenView(secondSb.toString());
    }

    /**
     * GA SendThirdPage
     *
     * @param mProductName
     * @param mIssueDate
     * @param mTitle
     * @param mPageId
     * @param mPageNo
     * @param mSectionName
     */
    public void SendThirdPage(String mProductName, String mIssueDate, String mTitle, String mPageId,
                              String mPageNo, String mSectionName) {
        // Only this method strips hyphens from the issue date. An issue date in yyyy-MM-dd form
        // appears here as eight digits, but keeps its hyphens in the other screen names. The title
        // goes last.
        String mDate = mIssueDate.replace("-", "");
        StringBuilder thirdSb = new StringBuilder();
        thirdSb.append(mProductName).append(UNDER_LINE).append(mDate)
                .append(UNDER_LINE).append(INSIDE_CONTENT).append(UNDER_LINE)
                .append(mPageId).append(UNDER_LINE).append(mPageNo)
                .append(UNDER_LINE).append(mSectionName).append(UNDER_LINE)
                .append(mTitle);
        Log.v(LOGTAG, "Third Page: " + thirdSb.toString());
        sendScreenView(thirdSb.toString());
    }
}
