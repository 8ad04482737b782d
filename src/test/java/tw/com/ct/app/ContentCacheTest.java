/*
 * Tests the cache content provider. Reading a cache URL downloads the page once, saves it under
 * product and date folders, and serves later reads from disk. A "?preload" read returns no stream.
 * A path that climbs out of the cache is refused. Data rows are stored and queried by date. setUp
 * deletes the whole cache directory, so each test begins with a first download. Downloads are
 * counted in the server's request log against a count taken at the start of each test.
 */
package tw.com.ct.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zaldano.android.app.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

import standin.StandInServer;
import tw.com.ct.config.Config;

@RunWith(RobolectricTestRunner.class)
public class ContentCacheTest {
	private static final String PAGE = "http://pad.newsapp.example/page/D01/20240113/A01.png";
	/**
	 * The exact log line one download of PAGE leaves on the server; downloads() counts matches of
	 * it.
	 */
	private static final String REQUEST = "GET pad.newsapp.example /page/D01/20240113/A01.png";

	private ContentResolver resolver;

	@Before
	public void setUp() {
		resolver = App.getAppContext().getContentResolver();
		MyApp.DeleteFile(new File(App.getCacheDirPath()));
	}

	/**
	 * The request log is not cleared between tests, so each test compares against its own starting
	 * count and never against zero.
	 */
	private static int downloads() {
		int n = 0;
		for (String r : StandInServer.requests()) {
			if (r.equals(REQUEST)) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Expected disk location: cache dir, then product and date folders, then the name
	 * Config.toCacheName gives PAGE.
	 */
	private static File cached() {
		return new File(App.getCacheDirPath() + "D01/20240113/" + Config.toCacheName(PAGE));
	}

	/**
	 * Reads the stream to the end in 4096-byte chunks; try-with-resources closes it even when an
	 * assertion fails.
	 */
	private byte[] read(Uri uri) throws Exception {
		try (InputStream in = resolver.openInputStream(uri)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	@Test
	public void downloadsOnceThenServesFromTheCache() throws Exception {
		Uri uri = Uri.parse(Config.toContentCacheURL(PAGE, "D01", "20240113"));
		// The URL puts product and date after the authority, then PAGE's host and path with
		// "http:" dropped.
		assertEquals("content://cn.com.melmerio.anr.provider/D01/20240113/pad.newsapp.example/page/D01/20240113/A01.png",
				uri.toString());
		int before = downloads();
		byte[] first = read(uri);
		assertEquals(before + 1, downloads());
		assertTrue(cached().isFile());
		// A second read returns the same bytes and leaves the download count unchanged, which
		// shows it came from the cached file.
		assertArrayEquals(first, read(uri));
		assertEquals(before + 1, downloads());
		// The downloaded bytes must equal the file the server publishes under the standin.data
		// directory's www tree.
		File served = new File(System.getProperty("standin.data"), "www/pad.newsapp.example/page/D01/20240113/A01.png");
		assertArrayEquals(Files.readAllBytes(served.toPath()), first);
	}

	@Test
	public void preloadOnlyDownloads() throws Exception {
		String url = Config.toContentCacheURL(PAGE, "D01", "20240113");
		int before = downloads();
		assertTrue(MyApp.getController().preloadIfNotCached(url));
		assertEquals(before + 1, downloads());
		assertTrue(cached().isFile());
		// A "?preload" read returns null instead of bytes, even though the file is now cached.
		assertNull(resolver.openInputStream(Uri.parse(url + "?preload")));
	}

	@Test
	public void pathLeavingTheCacheIsRefused() throws Exception {
		int before = downloads();
		try {
			// substring(6) keeps "/pad.newsapp.example/…", so the path starts with "/../..". The
			// open must throw FileNotFoundException and must not trigger a download.
			resolver.openInputStream(Uri.parse("content://" + Config.AUTHORITY + "/../.." + PAGE.substring(6)));
			fail("opened");
		} catch (FileNotFoundException expected) {
		}
		assertEquals(before, downloads());
	}

	@Test
	public void dataRowsByDate() throws Exception {
		ContentValues old = new ContentValues();
		old.put("date", "20240101");
		old.put("url", PAGE);
		old.put("cache_string", "old");
		// This row gives an explicit date; the next row leaves date out.
		resolver.insert(Config.ContentURI(null), old);
		ContentValues today = new ContentValues();
		today.put("url", PAGE);
		today.put("cache_string", "new");
		resolver.insert(Config.ContentURI(null), today);

		try (Cursor c = resolver.query(Config.ContentURI("20240101"), null, null, null, null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("old", c.getString(c.getColumnIndexOrThrow("cache_string")));
		}
		// Deleting by the older date removes exactly the one row inserted with it.
		assertEquals(1, resolver.delete(Config.ContentURI("20240101"), null, null));
		try (Cursor c = resolver.query(Config.ContentURI(null), null, null, null, null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			// The row inserted without a date got today's date from Config.NowDateString().
			assertEquals(Config.NowDateString(), c.getString(c.getColumnIndexOrThrow("date")));
		}
	}
}
