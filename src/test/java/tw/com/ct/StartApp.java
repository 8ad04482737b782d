package tw.com.ct;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melmerio.anr.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (mvn -B test -Pstart), not a test: the host's part only. It launches the
 * manifest's launcher activity as Android would, lets the app's own code run, follows each
 * activity the app starts until the home screen (Issue2) is up, and writes every screen to
 * target/start/ as NN-Name.png and NN-Name.txt (the visible views: class, id, text), the log in
 * target/start/log.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	/**
	 * The walk ends at this class. It is matched by name, so renaming the class means updating
	 * this string.
	 */
	private static final String HOME = "tw.com.ct.view.Issue2";
	private final File dir = new File("target/start");
	private int shot;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// no native image code under Robolectric: Fresco decodes in Java
		Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.experiment().setNativeCodeDisabled(true).build());
		// Empties the output folder so files with other NN numbers from an earlier run do not mix
		// in.
		dir.mkdirs();
		for (File f : dir.listFiles()) {
			f.delete();
		}
		// Everything Robolectric logs from here on goes to log.txt.
		ShadowLog.stream = new PrintStream(new File(dir, "log.txt"), "UTF-8");
		// a device has an ANDROID_ID; Robolectric leaves it unset
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1d2e3f4b5c6d7e");
		// Starts from the manifest's launcher intent; each later pass uses the intent the previous
		// activity started.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			Activity act = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			// The home screen gets 5 s to load its data, other screens 300 ms.
			boolean home = act.getClass().getName().equals(HOME);
			settle(home ? 5000 : 300);
			write(act, "");
			if (home) {
				home(act);
				return;
			}
			// A null intent ends the loop and the run reports that the app closed before the home
			// screen.
			intent = next(app, act);
		}
		System.out.println("start: the app closed before " + HOME + "; see " + dir);
	}

	/** The next activity the app starts; null when it shows a dialog and closes instead. */
	private Intent next(Application app, Activity act) throws Exception {
		// Each screen gets up to 30 s to start the next activity or show an alert.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			Dialog last = ShadowDialog.getLatestDialog();
			// ProgressDialog is an AlertDialog subclass, so it is excluded: only a real alert
			// means the app stopped here.
			if (last instanceof AlertDialog && !(last instanceof ProgressDialog) && last.isShowing()) {
				settle(1000);
				write(act, "");
				return null;
			}
			// The sleep gives background threads time to work between looper idles.
			Thread.sleep(50);
		}
		throw new AssertionError(act.getClass().getSimpleName() + " started nothing");
	}

	/** After the home screen as first shown, the user closes the launch ad and the event popup. */
	private void home(Activity act) throws Exception {
		// Every dialog still showing is dismissed before the close view is clicked.
		for (Dialog d : shownDialogs()) {
			d.dismiss();
		}
		View close = act.findViewById(R.id.close);
		// The close view is optional: it is clicked only when it exists and is on screen.
		if (close != null && close.isShown()) {
			close.performClick();
		}
		settle(5000);
		write(act, "-home");
	}

	/** Lets ms pass, on the wall and on the main looper's clock (image fades), so background work comes in. */
	private void settle(long ms) throws Exception {
		// Runs at least one 100 ms step even for 0. Example: settle(300) makes about three steps,
		// each advancing the looper 100 ms and sleeping 100 ms.
		long end = System.currentTimeMillis() + ms;
		do {
			// Advances the looper's clock too, so delayed messages and animations run, not only
			// messages already due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		} while (System.currentTimeMillis() < end);
	}

	private List<Dialog> shownDialogs() {
		List<Dialog> shown = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// getShownDialogs also returns dialogs dismissed since; only those still showing are
			// written.
			if (d.isShowing()) {
				shown.add(d);
			}
		}
		return shown;
	}

	/** The activity's window, then each dialog shown over it. */
	private void write(Activity act, String suffix) throws Exception {
		// Example: the third screen, an Issue2 with suffix "-home", becomes 03-Issue2-home.
		String name = String.format("%02d-%s%s", ++shot, act.getClass().getSimpleName(), suffix);
		List<View> windows = new ArrayList<>();
		windows.add(act.getWindow().getDecorView());
		for (Dialog d : shownDialogs()) {
			windows.add(d.getWindow().getDecorView());
		}
		try (PrintWriter txt = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
			for (int i = 0; i < windows.size(); i++) {
				View root = windows.get(i);
				// The activity window becomes NN-Name.png; dialogs become NN-Name-dialog1.png,
				// -dialog2 and so on.
				String png = name + (i == 0 ? "" : "-dialog" + i) + ".png";
				txt.println("== " + (i == 0 ? act.getClass().getName() : "dialog " + i) + " -> " + png);
				dump(txt, root, "");
				draw(root, new File(dir, png));
			}
		}
		System.out.println("start: wrote " + new File(dir, name));
	}

	private void draw(View root, File png) throws Exception {
		// createBitmap throws for a zero size, so a window not yet laid out is skipped and gets no
		// PNG.
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// a first frame starts the image fade-ins, the second shows them done
		root.draw(new Canvas(bmp));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Cleared so the second frame is not drawn over the first.
		bmp.eraseColor(0);
		root.draw(new Canvas(bmp));
		try (OutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private void dump(PrintWriter txt, View v, String indent) {
		// Invisible and gone views are left out, along with their whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID) {
			try {
				line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (Exception e) {
				line.append(" #").append(Integer.toHexString(v.getId()));
			}
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			line.append(" \"").append(((TextView) v).getText()).append('"');
		}
		// Only plain ImageViews are flagged for a missing drawable; SimpleDraweeView is left out
		// of the check.
		if (v instanceof ImageView && !(v instanceof SimpleDraweeView) && ((ImageView) v).getDrawable() == null) {
			line.append(" (no image)");
		}
		txt.println(line);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(txt, g.getChildAt(i), indent + "  ");
			}
		}
	}
}
