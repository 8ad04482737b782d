/*
 * Robolectric tests of the Fresco reader ASummaryPhotoActivity. Each test starts it with
 * ReaderFlow.open(0): the issue list is shown, its launch ad closed and the issue tapped, and the
 * reader is built from the intent that was started for result. The tests cover page order and
 * spreads in portrait and landscape, thumbnail navigation, download progress and the mark it
 * leaves on the issue list, date changes (including a date with no edition and the date already
 * shown), the summary ad, article taps and the home button. Picker answers and the return to the
 * issue list are delivered with f.started.intent.
 */
package tw.com.ct.view.summary_fresco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.com.melmerio.anr.R;
import standin.StandInServer;
import tw.com.ct.Waits;
import tw.com.ct.app.MyApp;
import tw.com.ct.data.PageVO;
import tw.com.ct.view.AdDialog;
import tw.com.ct.view.section.ASectionActivity;

@RunWith(RobolectricTestRunner.class)
public class IssueReaderTest {
	@Test
	public void headerTapOpensIssuePageByPageRightToLeftAndPrefetches() throws Exception {
		ReaderFlow f = ReaderFlow.open(0);
		// The issue list started the reader for result with request code 1000.
		assertEquals(1000, f.started.requestCode);
		ASummaryPhotoActivity a = f.get();
		// D01 reads right to left: the first page sits on the last item
		assertEquals("[A04,-] [A03,-] [A02,-] [A01,-]", f.spreads());
		assertEquals(3, a.mPager.getCurrentItem());
		// Position 2 in the thumbnail list is page A02, whose title is A2Politics.
		View thumb = a._gallery.getAdapter().getView(2, null, a._gallery);
		assertEquals("A2Politics", ((TextView) thumb.findViewById(R.id.txtTitle)).getText().toString());
		a._gallery.performItemClick(thumb, 2, 2);
		// Clicking that thumbnail turns the pager to item 2, the one whose first page is A02.
		assertTrue(f.shownImage().endsWith("/A02.png"));

		Waits.until(() -> a.isDownCompleted);
		// Once the download completes, the progress text reads 100%, the complete mark shows and
		// the progress layout is gone.
		assertEquals("100%", ((TextView) a.findViewById(R.id.txtProgress)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.imgComplete).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.loProgress).getVisibility());
		// back on the issue list, the issue shows its download mark
		shadowOf(f.home.get()).receiveResult(f.started.intent, Activity.RESULT_CANCELED, null);
		ReaderFlow.idle(300);
		assertEquals(View.VISIBLE, f.home.get().findViewById(R.id.download).getVisibility());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsSpreadsAlsoAfterADateChange() throws Exception {
		ReaderFlow f = ReaderFlow.open(0);
		// Four pages pair into three spreads, with A04 alone on the right of the first item and
		// A01 alone on the left of the last item, which is item 2.
		assertEquals("[-,A04] [A03,A02] [A01,-]", f.spreads());
		assertEquals(2, f.get().mPager.getCurrentItem());
		// the last page stays reachable after the reload
		f.changeTo(f.started.intent, new Intent().putExtra("select", "20240114"), "DailyA20240114");
		assertEquals("[-,A04] [A03,A02] [A01,-]", f.spreads());
		assertEquals(2, f.get().mPager.getCurrentItem());
		// The image path now carries the new date.
		assertTrue(f.shownImage().contains("/20240114/"));
	}

	@Test
	public void pageListShowsTheShownEditionUntilTheNewOneIsUp() throws Exception {
		ReaderFlow f = ReaderFlow.open(0);
		Object shown = f.get()._gallery.getAdapter().getItem(0);
		Object before = MyApp.getController().getCurrentSummary();
		shadowOf(f.get()).receiveResult(f.started.intent, Activity.RESULT_OK, new Intent().putExtra("select", "20240114"));
		// loaded in the background; its result has not reached the UI thread yet
		for (int i = 0; i < 1000 && MyApp.getController().getCurrentSummary() == before; i++)
			Thread.sleep(20);
		// The loop waits up to 1000 times 20 ms for the controller to switch summaries. The
		// gallery still returns the very same first item at that point.
		assertSame(shown, f.get()._gallery.getAdapter().getItem(0));
		// The saved Fresco-DailyA20240114 list marks the reload as finished, after which the
		// gallery shows the new date's images.
		Waits.until(() -> MyApp.isHaveFile("Fresco-DailyA20240114"));
		assertTrue(((PageVO) f.get()._gallery.getAdapter().getItem(0)).getPageImg().contains("/20240114/"));
	}

	@Test
	public void recreatedReaderShowsItsPages() throws Exception {
		ReaderFlow f = ReaderFlow.open(0);
		f.reader.recreate();
		ReaderFlow.idle(300);
		StringBuilder shown = new StringBuilder();
		for (Fragment p : f.get().getFragmentManager().getFragments())
			shown.append(((SummaryPhotoPage) p).getPage1().getPageID())
					.append(p.getView().findViewById(R.id.summaryPhotoPage1).getVisibility() == View.VISIBLE ? " " : "? ");
		// After recreate, the fragments held are those for items 3 and 2, pages A01 and A02. A "?"
		// would mark a page view left hidden.
		assertEquals("A01 A02 ", shown.toString());
	}

	@Test
	public void dateWithoutAnEditionShowsAnErrorAndKeepsTheIssue() throws Exception {
		ReaderFlow f = ReaderFlow.open(0);
		// 20240112 has no edition, so an alert dialog shows while the 20240115 spreads and images
		// stay.
		shadowOf(f.get()).receiveResult(f.started.intent, Activity.RESULT_OK, new Intent().putExtra("select", "20240112"));
		// (the latest before it is GoSummaryTask's progress dialog, dismissed)
		Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("[A04,-] [A03,-] [A02,-] [A01,-]", f.spreads());
		assertEquals("http://pad.newsapp.example/page/D01/20240115/A01.png", f.shownImage());
	}

	@Test
	public void resubmittingTheShownDateKeepsItsOfflineCopy() throws Exception {
		ReaderFlow f = ReaderFlow.open(0);
		// Item 0 is moved to first, so the wait below can see the reload go back to item 3, where
		// the first page A01 sits.
		f.get().mPager.setCurrentItem(0);
		shadowOf(f.get()).receiveResult(f.started.intent, Activity.RESULT_OK, new Intent().putExtra("select", "20240115"));
		// the reload turns back to the first page
		Waits.until(() -> f.get().mPager.getCurrentItem() == 3);
		shadowOf(f.home.get()).receiveResult(f.started.intent, Activity.RESULT_CANCELED, null);
		ReaderFlow.idle(300);
		// The issue's download mark survives reloading the same date.
		assertEquals(View.VISIBLE, f.home.get().findViewById(R.id.download).getVisibility());
	}

	@Test
	public void summaryAdShowsOnce() throws Exception {
		ReaderFlow f = ReaderFlow.open(0);
		// ReaderFlow.open clears both ad flags, so opening the 20240115 summary shows no ad
		// dialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof AdDialog);
		// the 20240113 summary carries an ad: it shows when the reader comes back to the front
		f.changeTo(f.started.intent, new Intent().putExtra("select", "20240113"), "DailyA20240113");
		f.reader.pause().resume();
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad instanceof AdDialog && ad.isShowing());
		ad.findViewById(R.id.img_ad_close).performClick();
		assertFalse(ad.isShowing());
		f.reader.pause().resume();
		// A second return to the front creates no new dialog: the closed ad is still the latest.
		assertSame(ad, ShadowDialog.getLatestDialog());
	}

	@Test
	public void articleTapOpensItsArticleAndWebArticlesOverlay() throws Exception {
		ReaderFlow f = ReaderFlow.open(0);
		ASummaryPhotoActivity a = f.get();
		// The tap lands at half the width and three quarters of the height of A01's image and
		// opens that page's article 1 in ASectionActivity.
		f.tap("A01", 0.5f, 0.75f);
		Waits.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(ASectionActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(1, article.getIntExtra("position", -1));
		assertEquals("D01", article.getStringExtra("pid"));
		assertEquals("20240115", article.getStringExtra("date"));

		// A02's second article is a DU web article: it opens over the page and closes
		a.mPager.setCurrentItem(2);
		ReaderFlow.idle(300);
		// Item 2 holds A02. The tap here opens a web view over the page instead of starting an
		// activity, as the final null check shows.
		f.tap("A02", 0.5f, 0.75f);
		Waits.until(() -> a.findViewById(R.id.ad_webview) != null);
		assertEquals("http://pad.newsapp.example/news/D01/20240115/A02N2.html",
				shadowOf((WebView) a.findViewById(R.id.ad_webview)).getLastLoadedUrl());
		a.findViewById(R.id.webview_close).performClick();
		assertNull(a.findViewById(R.id.ad_webview));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void homeRefetchesCoversAndReturns() throws Exception {
		ReaderFlow f = ReaderFlow.open(0);
		Object groups = MyApp.getDAO().getGroupList();
		int before = StandInServer.requests().size();
		f.get().findViewById(R.id.btnNavHome).performClick();
		Waits.until(() -> f.get().isFinishing());
		// Only requests made after the click are searched for the cover list fetch.
		assertTrue(StandInServer.requests().subList(before, StandInServer.requests().size())
				.contains("GET pad.newsapp.example /action/ipadcover1.xml"));
		assertNotNull(MyApp.getDAO().getGroupList());
		// The group list is replaced by a new, non-null object.
		assertNotSame(groups, MyApp.getDAO().getGroupList());
	}
}
