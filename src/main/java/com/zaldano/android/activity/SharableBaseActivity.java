package com.zaldano.android.activity;

import android.app.Activity;
import android.content.Intent;

import tw.com.ct.data.SectionMLVO;

/**
 * Activity base that can share an article text through the system chooser.
 */
public abstract class SharableBaseActivity extends Activity {

	public enum ShareDestination {
		Email, Facebook, Plurk
	}

	/**
	 * Sends title as subject and text followed by from; Email asks for a mail app.
	 */
	protected void doShare(Activity act, String title, String text, String from,
			ShareDestination dest) {
		// The subject is title; the body is text with from appended.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(dest == ShareDestination.Email ? "message/rfc822" : "text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// from is appended with no separator, so it must carry its own leading space or line
		// break.
		intent.putExtra(Intent.EXTRA_TEXT, text + from);
		// The chooser title is the enum constant name, for example "Facebook".
		act.startActivity(Intent.createChooser(intent, dest.name()));
	}

	/**
	 * As above, with the share link of the article at articleIndex added after the text.
	 */
	protected void doShare(Activity act, String title, String text, String from,
			SectionMLVO section, int articleIndex, ShareDestination dest) {
		// articleIndex must be a valid index into the section's articles, or get throws.
		String url = section.getArticles().get(articleIndex).getUrlshare();
		if (url != null && url.length() > 0) {
			// An empty or null share link leaves the text unchanged.
			text = text + "\n" + url;
		}
		doShare(act, title, text, from, dest);
	}
}
