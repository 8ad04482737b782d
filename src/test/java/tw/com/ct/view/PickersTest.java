/*
 * Robolectric tests for the two issue pickers that the reader opens from its setting button: a
 * date wheel for a daily issue and a volume wheel for a magazine. Each of the first two tests
 * opens a ReaderFlow, clicks btnSetting and builds the picker from the intent the reader started
 * for a result. It then reads the wheels and the cover through items and cover, moves a wheel with
 * dragToFirst and submits. The result intent goes back through ReaderFlow.changeTo, and the test
 * checks the page the reader then loads. The third test builds the volume picker straight from an
 * IssueVO that has no volumes.
 */
package tw.com.ct.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import cn.com.melmerio.anr.R;
import kankan.wheel.widget.WheelView;
import standin.StandInServer;
import tw.com.ct.data.IssueVO;
import tw.com.ct.view.summary_fresco.ReaderFlow;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
	@Test
	public void dateWheelOffersTheIssueDatesAndReloadsTheReader() throws Exception {
		ReaderFlow f = ReaderFlow.open(0);
		// Gives the device a fixed ANDROID_ID before the reader reloads and sends its read log.
		Settings.Secure.putString(f.get().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-picker");
		f.get().findViewById(R.id.btnSetting).performClick();
		// The picker is started for a result, and this same request intent is later passed to
		// changeTo together with the picker's result.
		ShadowActivity.IntentForResult ir = shadowOf(f.get()).getNextStartedActivityForResult();
		Activity p = Robolectric.buildActivity(DateWheelActivity.class, ir.intent).setup().get();
		assertEquals("2024年", items(p, R.id.year));
		assertEquals("1月", items(p, R.id.month));
		assertEquals("13日 14日 15日", items(p, R.id.day));
		// Index 2 is the last of the three days, so the wheel opens on the issue's current date,
		// 15, and not on the first row.
		assertEquals(2, ((WheelView) p.findViewById(R.id.day)).getCurrentItem());
		assertTrue(cover(p).contains("http://pad.newsapp.example/cover/D01/20240115.png"));

		// After the drag the day wheel rests on row 0, which is day 13, and the cover follows the
		// wheel without a submit.
		dragToFirst(p, R.id.day);
		assertTrue(cover(p).contains("http://pad.newsapp.example/cover/D01/20240113.png"));
		p.findViewById(R.id.btnSubmit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		Intent result = shadowOf(p).getResultIntent();
		// The picked date comes back as an undashed yyyyMMdd string in the "select" extra.
		assertEquals("20240113", result.getStringExtra("select"));
		f.changeTo(ir.intent, result, "DailyA20240113");
		assertEquals("http://pad.newsapp.example/page/D01/20240113/A01.png", f.shownImage());
		// the read log names the picked date
		List<String> log = StandInServer.records("receivelog");
		// The newest receivelog record carries the picked date in dashed form, although the picker
		// returned it without dashes.
		assertEquals("2024-01-13", new JSONObject(log.get(log.size() - 1)).getString("SourceDate"));
	}

	@Test
	public void journalWheelOffersTheVolumesAndReloadsTheReader() throws Exception {
		ReaderFlow f = ReaderFlow.open(1);
		// M01 reads left to right: the first page on the first item
		assertEquals("[P01,-] [P02,-]", f.spreads());
		assertEquals("http://pad.newsapp.example/page/M01/103/P01.png", f.shownImage());
		f.get().findViewById(R.id.btnSetting).performClick();
		ShadowActivity.IntentForResult ir = shadowOf(f.get()).getNextStartedActivityForResult();
		Activity p = Robolectric.buildActivity(JournalWheelActivity.class, ir.intent).setup().get();
		// The wheel lists the three volumes, and the cover shows 103, the volume the reader had
		// open.
		assertEquals("101 102 103", items(p, R.id.journal));
		assertTrue(cover(p).contains("http://pad.newsapp.example/cover/M01/103.png"));

		dragToFirst(p, R.id.journal);
		// Once volume 101 is picked, its cover is requested through the app's content provider
		// URI, and no longer by its http address as for 103.
		assertTrue(cover(p).contains("content://cn.com.melmerio.anr.provider/M01/20240110/pad.newsapp.example/cover/M01/101.png"));
		p.findViewById(R.id.btnSubmit).performClick();
		Intent result = shadowOf(p).getResultIntent();
		assertEquals("101", result.getStringExtra("select"));
		f.changeTo(ir.intent, result, "WeeklyM101");
		assertEquals("http://pad.newsapp.example/page/M01/101/P01.png", f.shownImage());
	}

	@Test
	public void journalWheelOpensForAnIssueWithoutVolumes() throws Exception {
		IssueVO issue = new IssueVO();
		issue.setName("WeeklyM");
		issue.setCover("http://pad.newsapp.example/cover/M01/103.png");
		// The issue has only a name and a cover, so the wheel has nothing to list.
		Activity p = Robolectric.buildActivity(JournalWheelActivity.class, new Intent().putExtra("issue", issue)).setup().get();
		// With zero adapter rows, items joins nothing and returns an empty string.
		assertEquals("", items(p, R.id.journal));
		p.findViewById(R.id.btnSubmit).performClick();
		// Submitting an empty wheel still sets a result intent, but it has no "select" extra.
		assertNull(shadowOf(p).getResultIntent().getStringExtra("select"));
	}

	/**
	 * Asks the wheel's adapter for each row's view, with no recycled view and no parent, and joins
	 * the texts with single spaces. For example, three day rows give "13日 14日 15日".
	 */
	private static String items(Activity p, int id) {
		WheelView w = (WheelView) p.findViewById(id);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < w.getViewAdapter().getItemsCount(); i++)
			sb.append(i == 0 ? "" : " ").append(((TextView) w.getViewAdapter().getItem(i, null, null)).getText());
		return sb.toString();
	}

	/**
	 * The Fresco controller's string form includes the URI it loads, so callers check it with
	 * contains and not with equals.
	 */
	private static String cover(Activity p) {
		return String.valueOf(((SimpleDraweeView) p.findViewById(R.id.imgIssue)).getController());
	}

	/** A slow drag downwards, far enough to stop on the first row. */
	private static void dragToFirst(Activity p, int id) {
		WheelView w = (WheelView) p.findViewById(id);
		long t = SystemClock.uptimeMillis();
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Thirty moves, 50 ms and 20 px apart, take the finger from y=10 to y=610 over 1.5 s,
		// slowly enough that the wheel tracks the finger and does not fling.
		for (int i = 1; i <= 30; i++)
			w.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 10, 10 + i * 20, 0));
		// A last move at 2000 ms stays at y=610, so the finger rests before the up event and is
		// released with little speed.
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 10, 610, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, 10, 610, 0));
		// Lets the wheel finish settling on its row and run its listeners, such as the cover
		// update, before the caller asserts.
		ReaderFlow.idle(500);
	}
}
