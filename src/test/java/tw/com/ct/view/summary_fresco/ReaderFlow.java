package tw.com.ct.view.summary_fresco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import cn.com.melmerio.anr.R;
import tw.com.ct.Waits;
import tw.com.ct.app.MyApp;
import tw.com.ct.data.PageVO;
import tw.com.ct.view.Issue2;
import tw.com.melmerio.anr.GAManager;

/** The app's way into the reader, for tests: issue list loaded as MySplash does, home screen, header tap. */
public final class ReaderFlow {
	public ActivityController<Issue2> home;
	public ShadowActivity.IntentForResult started;
	public ActivityController<ASummaryPhotoActivity> reader;

	/** brand 0 = GroupA (D01 newspaper, right to left), 1 = GroupB (M01 magazine, left to right). */
	public static ReaderFlow open(int brand) throws Exception {
		// These are static flags, reset so that each flow starts with no ad shown yet;
		// summaryAdShowsOnce counts on this.
		MyApp.AD_SUMMARY_SHOW = false;
		MyApp.AD_ALREADY_SHOW = false;
		ReaderFlow f = new ReaderFlow();
		f.home = Robolectric.buildActivity(Issue2.class);
		GAManager.getInstance().initGoogleAnalytics(RuntimeEnvironment.getApplication());
		MyApp.getController().init(f.home.get());
		// Set before setup(), so the home screen is created on this brand's first group.
		Issue2.setBrandListCurPosition(brand);
		Issue2.setGroupListCurPosition(0);
		f.home.setup();
		f.home.get().findViewById(R.id.close).performClick(); // the launch ad
		f.home.get().findViewById(R.id.issue).performClick();
		ShadowActivity sh = shadowOf(f.home.get());
		Waits.until(() -> sh.peekNextStartedActivityForResult() != null);
		f.started = sh.getNextStartedActivityForResult();
		// Cleared so a test's own peek at started activities sees only starts that happen later.
		sh.clearNextStartedActivities();
		// Robolectric does not launch started activities, so the reader is built from the captured
		// intent.
		f.reader = Robolectric.buildActivity(ASummaryPhotoActivity.class, f.started.intent).setup();
		idle(300);
		return f;
	}

	public ASummaryPhotoActivity get() {
		return reader.get();
	}

	/** The picker's answer comes back; waits until the reader has reloaded (its preload list saved). */
	public void changeTo(Intent pickerIntent, Intent result, String fileName) throws Exception {
		shadowOf(get()).receiveResult(pickerIntent, Activity.RESULT_OK, result);
		Waits.until(() -> MyApp.isHaveFile("Fresco-" + fileName));
		idle(300);
	}

	/** Every pager item's pages, e.g. "[A04,-] [A03,A02]". */
	public String spreads() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < get().mAdapter.getCount(); i++) {
			SummaryPhotoPage p = (SummaryPhotoPage) get().mAdapter.getItem(i);
			sb.append(i == 0 ? "[" : " [").append(id(p.getPage1())).append(',').append(id(p.getPage2())).append(']');
		}
		return sb.toString();
	}

	/** Image of the first page on the current pager item. */
	public String shownImage() {
		SummaryPhotoPage p = (SummaryPhotoPage) get().mAdapter.getItem(get().mPager.getCurrentItem());
		// A landscape spread can have no first page (for example "[-,A04]"), so page 2 is used
		// then.
		return (p.getPage1() != null ? p.getPage1() : p.getPage2()).getPageImg();
	}

	private static String id(PageVO p) {
		return p == null ? "-" : p.getPageID();
	}

	/** Taps the shown page image at a fraction of its size. */
	public void tap(String pageId, float fx, float fy) {
		View v = null;
		for (Fragment f : get().getFragmentManager().getFragments()) {
			PageVO p = ((SummaryPhotoPage) f).getPage1();
			if (p != null && p.getPageID().equals(pageId) && f.getView() != null)
				v = f.getView().findViewById(R.id.summaryPhotoPage1).findViewById(R.id.imgPhotoPage);
		}
		long t = SystemClock.uptimeMillis();
		// If no attached fragment shows pageId, v stays null and this line throws
		// NullPointerException. For example, fx 0.5 and fy 0.75 on an 800×1200 view give (400,
		// 900).
		float x = v.getWidth() * fx, y = v.getHeight() * fy;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up at the same point 40 ms apart make a tap; the 400 ms idle lets the
		// click handling run.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
		idle(400);
	}

	public static void idle(long ms) {
		// Advances the paused main looper's clock by ms and runs every task that falls due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
