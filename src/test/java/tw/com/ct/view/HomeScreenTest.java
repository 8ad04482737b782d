package tw.com.ct.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.com.melmerio.anr.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.meetme.android.horizontallistview.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import tw.com.ct.Waits;
import tw.com.ct.app.MyApp;
import tw.com.ct.data.GroupVO;
import tw.com.ct.view.summary_fresco.ASummaryPhotoActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	/**
	 * ANDROID_ID used by every test; the event page URL checked later carries it as its UUID.
	 */
	static final String DEVICE = "5a1d2e3f4b5c6d7e";

	@Before
	public void fresh() {
		// Static state on Issue2 and MyApp, so it is set here rather than on any activity.
		Issue2.setBrandListCurPosition(0);
		Issue2.setGroupListCurPosition(0);
		MyApp.AD_ALREADY_SHOW = false;
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, DEVICE);
	}

	/** Launches MySplash as Android does and opens Issue2 with the intent MySplash builds. */
	static Issue2 openHome() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Must run before the splash starts, because the app's cache wipe can remove the storage
		// root.
		keepStorageRoot();
		Robolectric.buildActivity(MySplash.class, launcher()).setup();
		// peek leaves the intent queued, so the next line can take it.
		Waits.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent it = shadowOf(app).getNextStartedActivity();
		assertEquals(Issue2.class.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(Issue2.class, it).setup().get();
	}

	/**
	 * Robolectric puts the app's external cache dir right under its storage root, so the app's cache
	 * wipe (parent of that dir) deletes the root, which a device keeps.
	 */
	static void keepStorageRoot() {
		// mkdirs recreates the root if a wipe removed it, and does nothing if it already exists.
		Environment.getExternalStorageDirectory().mkdirs();
	}

	static Intent launcher() {
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent for the package starts the activity declared as MAIN/LAUNCHER, here
		// MySplash, as tapping the app icon would.
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** Closes the launch ad and lets the home screen lay out. */
	static void closeAd(Issue2 home) {
		home.findViewById(R.id.close).performClick();
		frame();
	}

	static void frame() {
		// Moves main-looper time on by 100 ms, running posted and briefly delayed work such as
		// layout and click results.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static String text(Issue2 home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** The header shows url, or the cover file saved from it (FrescoUtils' "IssueCoverFresco"). */
	static boolean showsCover(Issue2 home, String url) {
		// The drawee controller's text includes its image URI; both the remote URL and the cache
		// file name are accepted, since the header may use either.
		String shown = String.valueOf(((SimpleDraweeView) home.findViewById(R.id.issue)).getController());
		return shown.contains(url) || shown.contains(tw.com.ct.config.Config.toCacheName(url));
	}

	static AlertDialog latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void startShowsTheIssueList() throws Exception {
		Issue2 home = openHome();
		assertEquals("DailyA", text(home, R.id.issue_name));
		assertEquals("20240115", text(home, R.id.issue_date));
		assertTrue(showsCover(home, "http://pad.newsapp.example/cover/D01/20240115.png"));
		assertEquals(2, ((ListView) home.findViewById(R.id.brand_list)).getAdapter().getCount());
		assertEquals(2, ((HorizontalListView) home.findViewById(R.id.group_hlv)).getAdapter().getCount());
	}

	@Test
	public void standInDownShowsErrorAndCloses() throws Exception {
		// a fresh process: no issue list loaded before
		Field controller = MyApp.class.getDeclaredField("controller");
		controller.setAccessible(true);
		controller.set(null, null);
		// With the server stopped, the list load fails; finally restarts it with the same
		// directories so later tests can reach it.
		StandInServer.stop();
		try {
			ActivityController<MySplash> splash = Robolectric.buildActivity(MySplash.class, launcher()).setup();
			// ProgressDialog is itself an AlertDialog, so waiting until the latest one is not a
			// ProgressDialog means the error dialog has replaced the loading one.
			Waits.until(() -> !(latestAlert() instanceof ProgressDialog));
			assertEquals("無資料", shadowOf(latestAlert()).getTitle());
			latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			frame();
			assertTrue(splash.get().isFinishing());
			// After the error, the splash finishes without starting Issue2.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			StandInServer.start(new File(System.getProperty("standin.data")),
					new File(System.getProperty("standin.run")));
		}
	}

	@Test
	public void splashLeftAndResumedDuringInitOpensHomeOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String load = "GET pad.newsapp.example /action/ipadcover1.xml";
		// A baseline count, so only loads made by this splash are counted.
		int loads = Collections.frequency(StandInServer.requests(), load);
		keepStorageRoot();
		// The splash is paused, stopped, restarted and resumed while its init is still running;
		// the test checks that this neither loads the list twice nor opens home twice.
		Robolectric.buildActivity(MySplash.class, launcher()).setup().pause().stop().restart().resume();
		Waits.until(() -> shadowOf(app).getNextStartedActivity() != null);
		// init tasks run one after another: this runs once any second one has finished
		CountDownLatch drained = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so the latch counts down only after
		// every task queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
		assertTrue(drained.await(20, TimeUnit.SECONDS));
		frame();
		// Exactly one more list load than the baseline, and the queue below holds no second Issue2
		// start.
		assertEquals(loads + 1, Collections.frequency(StandInServer.requests(), load));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void eventServiceErrorTextStillOpensHome() throws Exception {
		File data = Files.createTempDirectory("standin").toFile();
		// Links every data file except events.json into a temporary directory, so the server runs
		// on the same data minus the event file.
		for (File f : new File(System.getProperty("standin.data")).listFiles()) {
			if (!f.getName().equals("events.json")) { // CurrentEventStatus then answers 500 with text
				Files.createSymbolicLink(new File(data, f.getName()).toPath(), f.toPath());
			}
		}
		StandInServer.stop();
		try {
			StandInServer.start(data, new File(System.getProperty("standin.run")));
			// openHome itself asserts that Issue2 is started, so completing this call is the
			// check.
			openHome();
		} finally {
			StandInServer.stop();
			StandInServer.start(new File(System.getProperty("standin.data")),
					new File(System.getProperty("standin.run")));
		}
	}

	@Test
	public void launchImageAdIsReportedOnce() throws Exception {
		GoogleAnalytics ga = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication());
		// Baseline size of the sent-hit list, so only hits from this launch are counted.
		int before = ga.getSentHits().size();
		openHome();
		int ads = 0;
		for (Map<String, String> hit : ga.getSentHits().subList(before, ga.getSentHits().size())) {
			// "&cd" is the hit's screen name; launch-ad hits end with this suffix, and exactly one
			// must be sent.
			if (hit.get("&cd").endsWith("_蓋台廣告")) {
				ads++;
			}
		}
		assertEquals(1, ads);
	}

	@Test
	public void pickABrandShowsItsIssues() throws Exception {
		Issue2 home = openHome();
		closeAd(home);
		ListView brands = (ListView) home.findViewById(R.id.brand_list);
		// The second brand (position 1); its strip has a single issue, WeeklyM.
		brands.performItemClick(brands.getChildAt(1), 1, 1);
		frame();
		assertEquals(1, ((HorizontalListView) home.findViewById(R.id.group_hlv)).getAdapter().getCount());
		assertEquals("WeeklyM", text(home, R.id.issue_name));
		assertTrue(showsCover(home, "http://pad.newsapp.example/cover/M01/103.png"));
	}

	@Test
	public void pickAnIssueShowsItAndItsDownloadMark() throws Exception {
		Issue2 home = openHome();
		closeAd(home);
		HorizontalListView strip = (HorizontalListView) home.findViewById(R.id.group_hlv);
		View mark = home.findViewById(R.id.download);
		// Position 1 is DailyB, which has no saved files, so no download mark.
		strip.performItemClick(strip.getChildAt(1), 1, 1);
		assertEquals("DailyB", text(home, R.id.issue_name));
		assertTrue(showsCover(home, "http://pad.newsapp.example/cover/D02/20240115.png"));
		assertEquals(View.INVISIBLE, mark.getVisibility());
		// DailyA's newest summary saved, but not yet its images: still no mark
		MyApp.saveFile("DailyA20240115", "<PageSummary/>");
		strip.performItemClick(strip.getChildAt(0), 0, 0);
		assertEquals("DailyA", text(home, R.id.issue_name));
		assertEquals(View.INVISIBLE, mark.getVisibility());
		// With this Fresco-prefixed record saved next to the summary, selecting DailyA again shows
		// the mark.
		MyApp.saveFile("Fresco-DailyA20240115", "http://pad.newsapp.example/page/D01/20240115/A01.png");
		strip.performItemClick(strip.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, mark.getVisibility());
	}

	@Test
	public void launchAdCoversHomeUntilClosed() throws Exception {
		Issue2 home = openHome();
		assertEquals(View.VISIBLE, home.findViewById(R.id.adLayout).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.mainLayout).getVisibility());
		// Tapping the ad image opens its landing link with ACTION_VIEW; the ad stays until close
		// is tapped.
		home.findViewById(R.id.imgAd).performClick();
		Intent link = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://pad.newsapp.example/ad/landing.html", link.getDataString());
		home.findViewById(R.id.close).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.adLayout).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.mainLayout).getVisibility());
	}

	@Test
	@Config(qualifiers = "zh-rCN") // the zh-CN issue list carries a launch video too
	public void launchVideoPlaysThenTheImage() throws Exception {
		// Under the zh-CN qualifier the video plays first, and the main layout stays hidden until
		// the ad is closed.
		Issue2 home = openHome();
		VideoView video = (VideoView) home.findViewById(R.id.vvDisplayVideo);
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals("http://pad.newsapp.example/ad/launch.mp4", shadowOf(video).getVideoPath());
		assertEquals(View.GONE, home.findViewById(R.id.mainLayout).getVisibility());
		// Robolectric plays no video, so the test ends it by calling the completion listener.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(View.INVISIBLE, video.getVisibility());
		// imgAd carries the landing link as its tag once the image step is shown.
		assertEquals("http://pad.newsapp.example/ad/landing.html", home.findViewById(R.id.imgAd).getTag());
		assertEquals(View.VISIBLE, home.findViewById(R.id.adLayout).getVisibility());
	}

	/** Event popups shown so far (E01's title on the stand-in). */
	static int popups() {
		// Counts every shown dialog with the event's title, not just the latest, so repeated
		// popups are all seen.
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// String.valueOf keeps a dialog with a null title from throwing here.
			if (d instanceof AlertDialog && "Reader event".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void eventPopupOnceADayOpensTheEvent() throws Exception {
		Issue2 home = openHome();
		assertEquals(1, popups());
		latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 前往
		frame();
		Dialog event = ShadowDialog.getLatestDialog();
		assertTrue(event instanceof EventDialog);
		// The event page is loaded in the dialog's WebView with this device's ANDROID_ID as UUID.
		assertEquals("http://api.newsportal.example/Event/Event/E01?UUID=" + DEVICE,
				shadowOf((WebView) event.findViewById(R.id.wv_push)).getLastLoadedUrl());
		// A second open on the same day shows no new popup, so the count stays at 1.
		openHome();
		assertEquals(1, popups());
	}

	@Test
	public void eventPopupAtMostMaxNotifiTimes() throws Exception {
		for (int day = 0; day < 4; day++) { // E01's MaxNotifi is 3
			// Saving an earlier date makes each open count as a new day; the fourth open gets no
			// popup, so 3 are counted.
			MyApp.saveSetting("E01Date", "2024/01/01"); // last shown on an earlier day
			openHome();
		}
		assertEquals(3, popups());
	}

	@Test
	public void deviceThatJoinedGetsNoPopup() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "member-uuid-0001");
		openHome();
		assertEquals(0, popups());
	}

	@Test
	public void regionCheckBlocksOtherCountries() throws Exception {
		Issue2 home = openHome();
		closeAd(home);
		HorizontalListView strip = (HorizontalListView) home.findViewById(R.id.group_hlv);
		strip.performItemClick(strip.getChildAt(1), 1, 1); // DailyB, Regions JP,KR; stand-in answers TW
		home.findViewById(R.id.issue).performClick();
		// The prompt is built with DailyB's regions, which the dialog title must match exactly.
		String prompt = home.getString(R.string.issue_limit_read_prompt, "JP,KR");
		Waits.until(() -> latestAlert() != null && prompt.equals(String.valueOf(shadowOf(latestAlert()).getTitle())));
		// While the region prompt is up, no activity is started.
		assertNull(shadowOf(home).getNextStartedActivity());

		// DailyA, given Regions that include TW (any case): goes on to its summary
		GroupVO groupA = MyApp.getController().getGroupList().get(0);
		// Changes the region list in the loaded group list directly; "tw" in lower case must still
		// match.
		groupA.getItemList().get(0).getIssue().setRegions("JP,tw");
		strip.performItemClick(strip.getChildAt(0), 0, 0);
		home.findViewById(R.id.issue).performClick();
		Waits.until(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(ASummaryPhotoActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The summary XML of DailyA's issue was fetched on the way to the summary screen.
		assertTrue(StandInServer.requests().contains(
				"GET pad.newsapp.example /summary/D01/20240115/summary.xml"));
	}
}
