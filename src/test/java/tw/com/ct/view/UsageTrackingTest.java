/*
 * Robolectric tests for the records the app sends when an issue is opened and when screens are
 * shown. setUp gives a bare Activity a fixed ANDROID_ID and initialises MyApp and its controller;
 * that loads the issue list, in which issue looks up a product ID. open runs GoSummaryTask as the
 * home screen does, waits for the summary activity to start and returns the single new receivelog
 * record. The second test checks the screen names that GAManager sends to Google Analytics and the
 * hit that AppTracker posts to the track records.
 */
package tw.com.ct.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;
import tw.com.ct.Waits;
import tw.com.ct.app.MyApp;
import tw.com.ct.app.tracking.AppTracker;
import tw.com.ct.data.IssueVO;
import tw.com.ct.view.summary_fresco.ASummaryPhotoActivity;
import tw.com.melmerio.anr.GAManager;

@RunWith(RobolectricTestRunner.class)
public class UsageTrackingTest {
	private Activity act;

	@Before
	public void setUp() throws Exception {
		act = Robolectric.buildActivity(Activity.class).create().get();
		// This ANDROID_ID comes back as the uuid field of the receive log.
		Settings.Secure.putString(act.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-usage");
		MyApp.init(act);
		// The controller must be initialised before issue() runs, since that is what fills
		// getIssues.
		MyApp.getController().init(act);
	}

	private IssueVO issue(String pid) {
		for (IssueVO i : MyApp.getController().getIssues()) {
			if (i.getProductID().equals(pid)) return i;
		}
		// An unknown product ID fails the test, with the ID as the message.
		throw new AssertionError(pid);
	}

	/** Opens the issue as the home screen does and returns the ReceiveLog hit it sent. */
	private JSONObject open(String pid) throws Exception {
		// The record count taken before opening is also the index of the record this open adds.
		int before = StandInServer.records("receivelog").size();
		new GoSummaryTask().execute(act, issue(pid), null);
		// GoSummaryTask works asynchronously, so the test waits until the summary screen has been
		// started.
		Waits.until(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
		assertEquals(ASummaryPhotoActivity.class.getName(),
				shadowOf(act).getNextStartedActivityForResult().intent.getComponent().getClassName());
		List<String> log = StandInServer.records("receivelog");
		// Exactly one new record per open; a second send would break the index used below.
		assertEquals(before + 1, log.size());
		return new JSONObject(log.get(before));
	}

	@Test
	public void openingAnIssueSendsTheUsageLog() throws Exception {
		JSONObject paper = open("D01");
		assertEquals("D01", paper.getString("SourceID"));
		assertEquals("2024-01-15", paper.getString("SourceDate"));
		assertEquals("dev-usage", paper.getString("uuid"));

		JSONObject magazine = open("M01");
		assertEquals("M01", magazine.getString("SourceID"));
		// A magazine reports its current volume, 103, as PeriodNum.
		assertEquals("103", magazine.getString("PeriodNum"));
	}

	@Test
	public void screenNamesReachAnalyticsAndHitsReachTheTrackingEndpoint() throws Exception {
		GAManager.getInstance().initGoogleAnalytics(act.getApplicationContext());
		// Hits sent before these calls are skipped; the four calls below add hits from this index
		// onward.
		int before = GoogleAnalytics.getInstance(act).getSentHits().size();
		GAManager.getInstance().SendFistPage("DailyA", "20240115");
		GAManager.getInstance().SendSecondPage("DailyA", "20240115", "A01", "A1", "Front");
		GAManager.getInstance().SendThirdPage("DailyA", "2024-01-15", "Title", "A01", "A1", "Front");
		GAManager.getInstance().SendAd("首頁", "20240115");
		List<String> names = new ArrayList<>();
		for (Map<String, String> hit : GoogleAnalytics.getInstance(act).getSentHits().subList(before, before + 4)) {
			// "&cd" is the screen-name parameter of an Analytics hit.
			names.add(hit.get("&cd"));
		}
		// The third call passes the date as 2024-01-15, but its screen name still reads 20240115,
		// so the dashes are dropped from the name.
		assertEquals(List.of("DailyA_20240115_封面", "DailyA_20240115_內頁_A01_A1_Front",
				"DailyA_20240115_內文_A01_A1_Front_Title", "首頁_20240115_蓋台廣告"), names);

		int hits = StandInServer.records("track").size();
		AppTracker.send(act, "2", "D01", "A01", "N001", "頭條 & more", "20240115");
		// AppTracker.send posts asynchronously, so the test waits for a new track record and reads
		// it at the old count.
		Waits.until(() -> StandInServer.records("track").size() > hits);
		JSONObject hit = new JSONObject(StandInServer.records("track").get(hits));
		assertEquals("2", hit.getString("type"));
		assertEquals("N001", hit.getString("itemId"));
		// A title with spaces and an ampersand arrives unchanged.
		assertEquals("頭條 & more", hit.getString("title"));
	}
}
