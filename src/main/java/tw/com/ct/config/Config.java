package tw.com.ct.config;

import android.net.Uri;

import com.zaldano.android.util.Logger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide settings and the helpers for the content cache URLs served by MyContentProvider.
 */
public class Config {
	private static final String LOGTAG = "Config";

	public static final String AUTHORITY = "cn.com.melmerio.anr.provider";

	/** Media (video) query for a news item. */
	public static final String MEDIA_QUERY_URL = "http://ws.newsportal.example/WS/iphone-app/QueryMedia.aspx";

	/** Tracking hits of AppTracker. */
	public static final String TRACKING_URL = "http://ws.newsportal.example/WS/iphone-app/Track.aspx";

	private static final String DATE_FORMAT = "yyyyMMdd";

	/**
	 * content://AUTHORITY/pid/date/host/path for an http URL; MyContentProvider rebuilds the
	 * http URL from the part after the date.
	 */
	public static String toContentCacheURL(String url, String pid, String date) {
		String rest = url.startsWith("http://") ? url.substring(7) : url;
		return "content://" + AUTHORITY + "/" + pid + "/" + date + "/" + rest;
	}

	/**
	 * Flat cache file name of a URL: MD5 hex of the URL plus the extension of its last path
	 * segment when that is plain letters and digits.
	 */
	public static String toCacheName(String url) {
		String path = url;
		// The query is cut only to find the extension; the hash covers the whole URL, so different
		// queries give different names.
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		String segment = path.substring(path.lastIndexOf('/') + 1);
		String ext = "";
		int dot = segment.lastIndexOf('.');
		if (dot >= 0) {
			String e = segment.substring(dot + 1);
			// Example: ".../pic.JPG?w=1" ends in ".JPG" and "a.tar.gz" keeps ".gz"; no dot, an
			// empty or over-eight-character extension, or other characters give no extension.
			if (e.length() > 0 && e.length() <= 8 && e.matches("[A-Za-z0-9]+")) {
				ext = "." + e;
			}
		}
		return md5Hex(url) + ext;
	}

	private static String md5Hex(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking keeps negative bytes to two hex digits; 16 digest bytes give 32
				// characters.
				sb.append(String.format(Locale.US, "%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Today as yyyyMMdd. */
	public static String NowDateString() {
		// A new formatter per call, since SimpleDateFormat is not thread-safe; Locale.US keeps
		// ASCII digits.
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
	}

	/** content://AUTHORITY/date, or content://AUTHORITY/date/&lt;date&gt; for one date. */
	public static Uri ContentURI(String date) {
		if (date == null) {
			return Uri.parse("content://" + AUTHORITY + "/date");
		}
		return Uri.parse("content://" + AUTHORITY + "/date/" + date);
	}

	/** Parses yyyyMMdd; null when the text is not such a date. */
	public static Date parseDate(String yyyyMMdd) {
		try {
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(yyyyMMdd);
		} catch (ParseException e) {
			Logger.e(LOGTAG, "parseDate failed - " + yyyyMMdd);
			return null;
		}
	}
}
