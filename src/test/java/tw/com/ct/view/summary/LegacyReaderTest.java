/*
 * Robolectric tests of ASummaryActivity, the summary reader without Fresco. Each test opens it
 * through open() on the first issue's summary for that issue's end date. The tests check that the
 * activity handles orientation changes itself and that portrait shows the first page A01 on the
 * last item. They also check that a date picked in the picker reaches the receivelog records of
 * StandInServer, and that a landscape reload keeps three items with the last one current.
 */
package tw.com.ct.view.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import cn.com.melmerio.anr.R;
import standin.StandInServer;
import tw.com.ct.Waits;
import tw.com.ct.app.MyApp;
import tw.com.ct.data.IssueVO;
import tw.com.melmerio.anr.GAManager;

@RunWith(RobolectricTestRunner.class)
public class LegacyReaderTest {
	@Test
	public void oldReaderIsDeclaredAndOpensOnALoadedSummary() throws Exception {
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
				new ComponentName(RuntimeEnvironment.getApplication(), ASummaryActivity.class), 0);
		// A set CONFIG_ORIENTATION bit means a rotation calls onConfigurationChanged instead of
		// recreating the activity.
		assertTrue((info.configChanges & ActivityInfo.CONFIG_ORIENTATION) != 0);

		ASummaryActivity a = open();
		assertEquals(4, a.mAdapter.getCount());
		// Item 3 is the last of four and holds A01, so the pages run from the last item backwards.
		assertEquals(3, a.mPager.getCurrentItem());
		assertEquals("A01", ((SummaryPage) a.mAdapter.getItem(3)).getPage1().getPageID());
		Waits.until(() -> a.isDownCompleted);
	}

	@Test
	public void dateChangeLogsThePickedDate() throws Exception {
		ASummaryActivity a = open();
		Waits.until(() -> a.isDownCompleted);
		Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-legacy");
		a.findViewById(R.id.btnSetting).performClick();
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		// Records are counted first so the wait below ends only on a log written after the answer.
		int before = StandInServer.records("receivelog").size();
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("select", "20240113"));
		Waits.until(() -> StandInServer.records("receivelog").size() > before);
		List<String> log = StandInServer.records("receivelog");
		// The picker answered 20240113, and the log carries the same date with dashes, 2024-01-13.
		assertEquals("2024-01-13", new JSONObject(log.get(log.size() - 1)).getString("SourceDate"));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeDateChangeKeepsTheLastSpread() throws Exception {
		ASummaryActivity a = open();
		// In landscape the same four pages fill three items.
		assertEquals(3, a.mAdapter.getCount());
		// AsyncTasks then run on the calling thread, so the reload is done before the looper is
		// idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		a.findViewById(R.id.btnSetting).performClick();
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("select", "20240113"));
		shadowOf(a.getMainLooper()).idle();
		assertEquals(3, a.mAdapter.getCount());
		// Item 2 is still the last of the three items after the reload.
		assertEquals(2, a.mPager.getCurrentItem());
	}

	// as GoSummaryTask does before it starts a reader
	private static ASummaryActivity open() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MyApp.init(host);
		GAManager.getInstance().initGoogleAnalytics(host);
		MyApp.getController().init(host);
		IssueVO d01 = MyApp.getController().getIssues().get(0);
		MyApp.getController().setCurrentIssue(d01);
		MyApp.getController().setCurrentSummary(MyApp.getController().loadSummary(host, d01, d01.getVolist().getEndDate()));
		return Robolectric.buildActivity(ASummaryActivity.class).setup().get();
	}
}
