package com.zaldano.android.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Query part of a URL built from a map: k=v&k=v, keys and values URL-encoded as UTF-8.
 */
public class QueryString {

	private final String query;

	public QueryString(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Order follows the map's iteration order. A null key or value throws, and spaces
			// become "+".
			sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		}
		// An empty map gives an empty query.
		query = sb.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return query;
	}
}
