/*
 * Turns one reading hit into a query string of six URL-encoded parameters appended to the tracking
 * URL, then sends it from a new thread, so the caller never waits on the network. The whole URL is
 * built before any thread starts.
 */
package tw.com.ct.app.tracking;

import android.content.Context;

import com.zaldano.android.app.AppException;
import com.zaldano.android.net.NetHelper;
import com.zaldano.android.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tw.com.ct.config.Config;

/**
 * Reading hits: type "2" article page, "253" / "255" web article of a summary page. Sent as a GET
 * to Config.TRACKING_URL on a background thread; failures are only logged.
 */
public class AppTracker {
	private static final String LOGTAG = "AppTracker";

	public static void send(Context ctx, String type, String product, String pageId,
			String itemId, String title, String issueDate) {
		// Final so the anonymous Runnable below can capture it.
		final String url;
		try {
			url = Config.TRACKING_URL
					+ "?type=" + encode(type)
					+ "&product=" + encode(product)
					+ "&pageId=" + encode(pageId)
					+ "&itemId=" + encode(itemId)
					+ "&title=" + encode(title)
					+ "&issueDate=" + encode(issueDate);
		} catch (UnsupportedEncodingException e) {
			Logger.e(LOGTAG, "encode: " + e.getMessage());
			return;
		}
		// One new thread per hit, named after LOGTAG; nothing joins it or waits for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new NetHelper().doHttpGet(url);
					Logger.d(LOGTAG, "sent " + url);
				} catch (AppException e) {
					Logger.e(LOGTAG, "send failed: " + e.getMessage());
				}
			}
		}, LOGTAG).start();
	}

	/**
	 * Null becomes an empty value, so a missing field gives "&pageId=" and not "null". For
	 * example, "a b&c" encodes to "a+b%26c".
	 */
	private static String encode(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}
}
