package tw.com.ct.view;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a title and URL as plain text through the system chooser.
 */
public class NativeShare {

	public NativeShare(Activity act, String url, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The text carries the title before the URL, so targets that ignore EXTRA_SUBJECT still
		// show it.
		intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
		act.startActivity(Intent.createChooser(intent, title));
	}
}
