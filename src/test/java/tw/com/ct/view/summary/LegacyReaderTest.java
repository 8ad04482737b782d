package tw.com.ct.view.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		assertTrue((info.configChanges & ActivityInfo.CONFIG_ORIENTATION) != 0);

		// as GoSummaryTask does before it starts a reader
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MyApp.init(host);
		GAManager.getInstance().initGoogleAnalytics(host);
		MyApp.getController().init(host);
		IssueVO d01 = MyApp.getController().getIssues().get(0);
		MyApp.getController().setCurrentIssue(d01);
		MyApp.getController().setCurrentSummary(MyApp.getController().loadSummary(host, d01, d01.getVolist().getEndDate()));

		ASummaryActivity a = Robolectric.buildActivity(ASummaryActivity.class).setup().get();
		assertEquals(4, a.mAdapter.getCount());
		assertEquals(3, a.mPager.getCurrentItem());
		assertEquals("A01", ((SummaryPage) a.mAdapter.getItem(3)).getPagel().getPageID());
		Waits.until(() -> a.isDownCompleted);
	}
}
