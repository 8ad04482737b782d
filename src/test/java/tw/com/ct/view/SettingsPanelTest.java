/*
 * Robolectric tests for the settings panel that opens from the home screen's option button. Each
 * test resets state through HomeScreenTest.fresh, opens the home screen, opens the panel with
 * openPanel and taps rows with tapRow. Row 1 shows the instructions dialog, rows 2 and 3 load
 * event pages in an EventDialog, and the action button of row 0 clears the cache. The cache test
 * rewrites a served issue list file on disk before clearing and puts its earlier bytes back in a
 * finally block. The offline test removes the active network, so the rows and the clear button
 * show alerts instead.
 */
package tw.com.ct.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.ct.view.HomeScreenTest.DEVICE;
import static tw.com.ct.view.HomeScreenTest.closeAd;
import static tw.com.ct.view.HomeScreenTest.frame;
import static tw.com.ct.view.HomeScreenTest.keepStorageRoot;
import static tw.com.ct.view.HomeScreenTest.latestAlert;
import static tw.com.ct.view.HomeScreenTest.openHome;
import static tw.com.ct.view.HomeScreenTest.text;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import cn.com.melmerio.anr.R;

import com.viewpagerindicator.LinePageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.StandInServer;
import tw.com.ct.Waits;
import tw.com.ct.app.MyApp;
import tw.com.ct.data.GroupVO;

@RunWith(RobolectricTestRunner.class)
public class SettingsPanelTest {
	@Before
	public void fresh() {
		// fresh is an instance method of HomeScreenTest, so a throwaway instance runs the same
		// reset that the home screen tests use.
		new HomeScreenTest().fresh();
	}

	/** Opens the panel from the home screen's option button; the rows of its list. */
	static RecyclerView openPanel(Issue2 home) {
		closeAd(home);
		home.findViewById(R.id.option).performClick();
		// Runs pending UI work, so the panel's list has laid out its rows before callers index
		// them.
		frame();
		return (RecyclerView) home.findViewById(R.id.setting_list);
	}

	static void tapRow(RecyclerView list, int row) {
		// getChildAt counts the rows that are laid out, so row is a position on screen, and the
		// click goes to each row's main_layout.
		list.getChildAt(row).findViewById(R.id.main_layout).performClick();
		frame();
	}

	private static String eventUrl() {
		// Fails unless the newest dialog is an EventDialog, then returns the URL its wv_push
		// WebView last loaded.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof EventDialog);
		return shadowOf((WebView) d.findViewById(R.id.wv_push)).getLastLoadedUrl();
	}

	@Test
	public void panelShowsVersionInstructionsCampaignAbout() throws Exception {
		Issue2 home = openHome();
		RecyclerView list = openPanel(home);
		assertEquals(View.VISIBLE, home.findViewById(R.id.setting).getVisibility());
		assertEquals("目前版本：2.6.0", text(home, R.id.setting_VersionNameTextView));
		// The panel has five rows, of which the tests tap rows 0 to 3.
		assertEquals(5, list.getChildCount());

		tapRow(list, 1);
		Dialog intro = ShadowDialog.getLatestDialog();
		assertTrue(intro instanceof IntroDialog);
		ViewPager pages = (ViewPager) intro.findViewById(R.id.intro_recycler_view);
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(View.VISIBLE, intro.findViewById(R.id.indicator).getVisibility());
		assertTrue(intro.findViewById(R.id.indicator) instanceof LinePageIndicator);
		intro.findViewById(R.id.ok).performClick();
		// The ok button dismisses the instructions dialog.
		assertFalse(intro.isShowing());

		tapRow(list, 2);
		// The campaign page gets the device id as its UUID query parameter.
		assertEquals("http://api.newsportal.example/Event/Event/E01?UUID=" + DEVICE, eventUrl());
		tapRow(list, 3);
		assertEquals("http://api.newsportal.example/Event/Event/about.html", eventUrl());
	}

	@Test
	public void clearCacheAsksWipesAndReloads() throws Exception {
		Issue2 home = openHome();
		RecyclerView list = openPanel(home);
		// A saved summary file that the cache clear must remove.
		MyApp.saveFile("DailyA20240115", "<PageSummary/>");
		// Issue list requests made so far, so the reload can be checked as exactly one more.
		int loads = issueListLoads();
		keepStorageRoot();
		// the stand-in serves a newer list with one more brand while the app reloads
		Path served = new File(System.getProperty("standin.data"), "www/pad.newsapp.example/action/ipadcover1.xml").toPath();
		byte[] original = Files.readAllBytes(served);
		// Every 20240115 becomes 20240116, and a ninth Group named GroupNew, holding item D02, is
		// added just before the closing GroupList tag.
		Files.write(served, new String(original, StandardCharsets.UTF_8).replace("20240115", "20240116").replace("</GroupList>",
				"<Group Logourl=\"http://pad.newsapp.example/logos/\" ColorLogo=\"CM_c.png\" MonoLogo=\"CM_m.png\" minilogo=\"CM_s.png\">"
				+ "<No>9</No><Name>GroupNew</Name><GroupID>CN</GroupID><ItemList><Item>D02</Item></ItemList></Group></GroupList>")
				.getBytes(StandardCharsets.UTF_8));
		// The finally block writes the file's earlier bytes back even when an assertion fails, so
		// later tests see the unchanged list.
		try {
			list.getChildAt(0).findViewById(R.id.action_btn).performClick();
			assertEquals("確定要清除快取？", String.valueOf(shadowOf(latestAlert()).getTitle()));
			// Confirming the alert wipes saved files first; the reload follows.
			latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			frame();
			assertFalse(MyApp.isHaveFile("DailyA20240115"));
			// After the confirm, the newest alert is the progress dialog, and its closing marks
			// the end of the reload.
			Dialog progress = latestAlert();
			Waits.until(() -> !progress.isShowing());
		} finally {
			Files.write(served, original);
		}
		assertEquals(loads + 1, issueListLoads());
		// the rebuilt home shows the reloaded list: its new brand, and brand 0 keeps its new date
		assertEquals("DailyA", text(home, R.id.issue_name));
		ListView brands = (ListView) home.findViewById(R.id.brand_list);
		// The appended GroupNew comes last in the brand list, which shows that the list was
		// rebuilt from the changed file.
		assertEquals("GroupNew", ((GroupVO) brands.getAdapter().getItem(brands.getAdapter().getCount() - 1)).getName());
		brands.performItemClick(brands.getChildAt(0), 0, 0);
		frame();
		// Brand 0 now shows the date written in place of 20240115.
		assertEquals("20240116", text(home, R.id.issue_date));
	}

	private static int issueListLoads() {
		int n = 0;
		for (String r : StandInServer.requests()) {
			// Each request record reads like "GET <host> <path>", so this prefix matches any
			// ipadcover file fetched from that host.
			if (r.startsWith("GET pad.newsapp.example /action/ipadcover")) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void offlineShowsConnectFail() throws Exception {
		Issue2 home = openHome();
		RecyclerView list = openPanel(home);
		// With no active network the app treats itself as offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Rows 2 and 3 each raise the connection-failure alert, which is dismissed so that the
		// next row's alert is the newest one.
		for (int row = 2; row <= 3; row++) {
			tapRow(list, row);
			assertEquals("連線失敗", String.valueOf(shadowOf(latestAlert()).getTitle()));
			latestAlert().dismiss();
		}
		list.getChildAt(0).findViewById(R.id.action_btn).performClick();
		// Offline, the clear button shows its own alert title instead of the clear confirmation.
		assertEquals("目前網路離線,不做清除暫存資料", String.valueOf(shadowOf(latestAlert()).getTitle()));
	}
}
