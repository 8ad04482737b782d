/*
 * Tests the controller, DAO and XML parsers against the server's sample data. It covers the issue
 * list with its groups and launch ad, issue XML without a group list, the failure code when the
 * server is down, page summary loading and saving, ad URLs in a summary, offline summary reads
 * from the saved file, and section loading. setUp creates a bare Activity and runs MyApp.init, so
 * MyApp.getController() and getDAO() are ready for each test.
 */
package tw.com.ct.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.zaldano.android.app.App;
import com.zaldano.android.app.AppException;
import com.zaldano.android.util.XMLLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import standin.StandInServer;
import tw.com.ct.data.ClippingVO;
import tw.com.ct.data.GroupVO;
import tw.com.ct.data.HeadLineVO;
import tw.com.ct.data.IssueVO;
import tw.com.ct.data.ItemVO;
import tw.com.ct.data.NewsItemVO;
import tw.com.ct.data.PageSummaryVO;
import tw.com.ct.data.PageVO;
import tw.com.ct.data.SectionArticleVO;
import tw.com.ct.data.SectionMLVO;
import tw.com.ct.parser.IssuesHandler;
import tw.com.ct.parser.PageHandler;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	private Activity act;
	private MyAppController controller;

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(Activity.class).create().get();
		MyApp.init(act);
		controller = MyApp.getController();
	}

	/**
	 * Reloads the issue list through init, then searches it for the product ID; an unknown ID
	 * fails the test with an AssertionError.
	 */
	private IssueVO issue(String pid) throws AppException {
		controller.init(act);
		for (IssueVO i : controller.getIssues()) {
			if (i.getProductID().equals(pid)) {
				return i;
			}
		}
		throw new AssertionError(pid);
	}

	@Test
	public void issueListLoadsFromTheServer() throws Exception {
		MyApp.getController().init(act);
		ArrayList<IssueVO> issues = MyApp.getController().getIssues();
		assertEquals("D01", issues.get(0).getProductID());
		assertEquals(3, issues.size());
		ArrayList<GroupVO> groups = MyApp.getDAO().getGroupList();
		assertEquals(2, groups.size());
		for (GroupVO g : groups) {
			for (ItemVO item : g.getItemList()) {
				// Every group item's getItem value matches the product ID of the IssueVO it links
				// to.
				assertEquals(item.getItem(), item.getIssue().getProductID());
			}
		}
		// assertSame shows that groups point at the very IssueVO objects in the issue list, not
		// copies.
		assertSame(issues.get(2), groups.get(1).getItemList().get(0).getIssue());
		assertEquals("http://pad.newsapp.example/ad/landing.html",
				MyApp.getController().getLaunchItem().getImageList().get(0).getOutsideUrl());
	}

	@Test
	public void issueListWithoutGroupListParsesWithNoGroups() throws Exception {
		IssuesHandler h = new IssuesHandler();
		XMLLoader.parse("<Resp Status=\"OK\" Code=\"0\" Message=\"\"><IssueList><Issue><ProductID>D01</ProductID>"
				+ "<VolList StartDate=\"20240101\" EndDate=\"20240115\"/></Issue></IssueList></Resp>", h);
		assertEquals("D01", h.getIssueList().get(0).getProductID());
		// An IssueList with no GroupList element leaves the group list null, not empty.
		assertNull(h.getGroupList());
	}

	@Test
	public void unreachableServerGives115() throws Exception {
		// Clearing issues makes init fetch again instead of reusing a list loaded earlier.
		controller.issues = null;
		StandInServer.stop();
		try {
			controller.init(act);
			fail("no AppException");
		} catch (AppException e) {
			assertEquals(115, e.getCode());
		} finally {
			// The finally block restarts the server with the standin.data and standin.run
			// directories, so later tests still have it after this test stops it.
			StandInServer.start(new File(System.getProperty("standin.data")),
					new File(System.getProperty("standin.run")));
		}
	}

	@Test
	public void summaryOfANewspaperDate() throws Exception {
		PageSummaryVO s = controller.loadSummary(act, issue("D01"), "20240114");
		assertEquals(4, s.getPages().size());
		// The second article on the first page; the expected string is its left, top, width and
		// height joined by spaces.
		ClippingVO box = s.getPages().get(0).getArticleList().get(1).getClipping();
		assertEquals("50 775 900 675",
				box.getLeft() + " " + box.getTop() + " " + box.getWidth() + " " + box.getHeight());
		assertEquals("DU", s.getPages().get(1).getArticleList().get(1).getClipping().getShowItem());
		assertEquals("20240114", s.getVersion());
		// The controller records the summary's file name, and reading that file finds the issue
		// date element, so the summary was written to disk.
		assertEquals("DailyA20240114", controller.getCurrentSummaryFileName());
		assertTrue(MyApp.readFile("DailyA20240114").contains("<IssueDate>20240114</IssueDate>"));
	}

	@Test
	public void summaryAdKeepsItsWholeImageAndLinkUrls() throws Exception {
		PageHandler h = new PageHandler();
		// The &amp; entities inside the Path and Url text must come back as a plain & with the
		// full query kept in each URL.
		XMLLoader.parse("<PageSummary><IssueDate>20240113</IssueDate><Launch>"
				+ "<Path>http://pad.newsapp.example/ad/summary.png?w=600&amp;h=800</Path>"
				+ "<Url>http://pad.newsapp.example/ad/landing.html?from=app&amp;id=7</Url></Launch></PageSummary>", h);
		assertEquals("http://pad.newsapp.example/ad/summary.png?w=600&h=800", h.getPageSummary().getAdVO().getImgUrl());
		assertEquals("http://pad.newsapp.example/ad/landing.html?from=app&id=7", h.getPageSummary().getAdVO().getOutsideUrl());
	}

	@Test
	public void offlineSummaryComesFromTheSavedFile() throws Exception {
		IssueVO d01 = issue("D01");
		controller.loadSummary(act, d01, "20240113");
		// The first load saved the summary file; wiping the cache and removing the active network
		// then leaves only that saved file to read.
		MyApp.DeleteFile(new File(App.getCacheDirPath()));
		shadowOf((ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		int before = StandInServer.requests().size();
		PageSummaryVO s = controller.loadSummary(act, d01, "20240113");
		assertEquals("20240113", s.getIssueDate());
		// An unchanged request count proves the second load made no server request.
		assertEquals(before, StandInServer.requests().size());
	}

	@Test
	public void sectionOfAPage() throws Exception {
		IssueVO d01 = issue("D01");
		PageSummaryVO s = controller.loadSummary(act, d01, "20240114");
		// The controller's current issue and summary are set before loadSection is called.
		controller.setCurrentIssue(d01);
		controller.setCurrentSummary(s);
		PageVO page = s.getPages().get(0);
		SectionMLVO section = controller.loadSection(act, "A01", page);
		assertEquals(2, section.getArticles().size());
		SectionArticleVO a = section.getArticles().get(0);
		HeadLineVO main = a.getHeadLines().get(0);
		assertEquals("C DailyA Front story 1", main.getTitleID() + " " + main.getValue());
		assertEquals("/clip/A01N1.png", a.getClipping().getValue());
		NewsItemVO text = a.getNewsItems().get(0);
		assertEquals("DN", text.getType());
		assertEquals("第二段 A01N1", text.getSegments().get(1).getValue());
		assertEquals("/photo/A01N1_1.png", a.getNewsItems().get(1).getItemPath());
		// The source base is the section's own folder on the server, ending in a slash.
		assertEquals("http://pad.newsapp.example/section/D01/20240114/", section.getSourceBase());
		// After loading, the controller's current section file name is the section code passed to
		// loadSection.
		assertEquals("A01", controller.getCurrentSectionFileName());
	}
}
