package tw.com.ct.app;

import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.zaldano.android.app.App;
import com.zaldano.android.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tw.com.ct.config.Config;

/**
 * The application: app-wide flags, the lazy singletons (controller, DAO, image loader) and the
 * helpers for small private files in getFilesDir().
 */
public class MyApp extends App {
	private static final String LOGTAG = "MyApp";

	/** A launch ad (video or image) is available. */
	public static boolean SHOW_AD = false;
	/** The launch ad was shown on the issue screen. */
	public static boolean AD_ALREADY_SHOW = false;
	/** The summary ad dialog was shown. */
	public static boolean AD_SUMMARY_SHOW = false;

	/** This app's scheme in the app group; also the pref key of its device id. */
	public static final String APPURL_SCHEME_MYAPP = "wmapp007";
	/** Pref key of the "/"-joined uids of read pushes. */
	public static final String PUSH_UID_LIST = "push_uid_list";

	/**
	 * Plain statics, created on first use by the synchronized getters below.
	 */
	private static MyAppController controller;
	private static MyDAO dao;
	private static MyImageLoader imageLoader;
	private static String currentActivityName;

	@Override
	public void onCreate() {
		super.onCreate();
		// Fresco must be initialized before any drawee view is inflated.
		Fresco.initialize(this);
	}

	public static synchronized MyAppController getController() {
		if (controller == null) {
			controller = new MyAppController();
		}
		return controller;
	}

	public static synchronized MyDAO getDAO() {
		if (dao == null) {
			dao = new MyDAO();
		}
		return dao;
	}

	public static synchronized MyImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new MyImageLoader();
		}
		return imageLoader;
	}

	/** Simple name of the activity in front (set in onResume). */
	public static void setCurrentActivityName(String name) {
		currentActivityName = name;
	}

	public static String getCurrentActivityName() {
		return currentActivityName;
	}

	public static File getFile(String name) {
		return new File(getAppContext().getFilesDir(), name);
	}

	public static boolean isHaveFile(String name) {
		// Also true when name is a directory.
		return getFile(name).exists();
	}

	/** Creates or overwrites the private file name with text, UTF-8. */
	public static void saveFile(String name, String text) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(getFile(name));
			// Errors are logged, not thrown. Opening the stream has already emptied an existing
			// file.
			out.write(text.getBytes("UTF-8"));
			out.flush();
		} catch (IOException e) {
			Logger.e(LOGTAG, "saveFile " + name + " - " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** The whole private file name as UTF-8 text. */
	public static String readFile(String name) throws IOException {
		// A missing file throws FileNotFoundException.
		InputStream in = new FileInputStream(getFile(name));
		try {
			return readText(in);
		} finally {
			in.close();
		}
	}

	/** The rest of in as UTF-8 text (the caller closes in). */
	static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Reads to end of stream, so the whole content is held in memory.
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		return new String(bytes.toByteArray(), "UTF-8");
	}

	/** Deletes a file, or a folder with everything in it. */
	public static boolean DeleteFile(File f) {
		if (f == null || !f.exists()) {
			return false;
		}
		if (f.isDirectory()) {
			File[] children = f.listFiles();
			if (children != null) {
				for (File child : children) {
					// Children go first because File.delete fails on a non-empty folder. A child
					// that cannot be deleted makes the final delete return false.
					DeleteFile(child);
				}
			}
		}
		return f.delete();
	}

	/** Joins like TextUtils.join: a null part becomes the text "null". */
	public static String JoinString(String[] parts, String sep) {
		// {"a", null} joined with "|" gives "a|null"; DelFrescoSavedImgs skips such "null" parts.
		return TextUtils.join(sep, parts);
	}

	public static String toContentCacheURL(String url, String pid, String date) {
		return Config.toContentCacheURL(url, pid, date);
	}
}
