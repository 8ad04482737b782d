package tw.com.ct;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the main looper until background work (AsyncTasks, threads, Rx) has made cond true. */
public final class Waits {
	private Waits() {
	}

	public static void until(Callable<Boolean> cond) throws Exception {
		// Fails after 20 s of wall time.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// The condition is checked right after each idle, so main-thread callbacks posted by
			// background work have already run.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
