package tw.com.ct.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldano.android.util.Logger;

import tw.com.ct.app.MyApp;
import tw.com.ct.view.Issue2;
import tw.com.ct.view.summary.ASummaryActivity;
import tw.com.ct.view.summary_fresco.ASummaryPhotoActivity;

/**
 * Registered at run time for ACTION_CLOSE_SYSTEM_DIALOGS. When the user leaves with the Home key,
 * clears the ad flag of the screen in front, as leaving with Back does, so its ad shows again.
 */
public class InnerReceiver extends BroadcastReceiver {
	private static final String TAG = "InnerReceiver";

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	public InnerReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
		// Any other reason, and a missing extra (null), leaves both flags alone.
		if (!SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason))
			return;

		// screens store getClass().getSimpleName() in onResume
		String name = MyApp.getCurrentActivityName();
		Logger.d(TAG, "home key on " + name);
		// Compares simple names, so the names stored by screens must be getSimpleName() values;
		// two screen classes with the same simple name would match alike.
		if (Issue2.class.getSimpleName().equals(name)) {
			MyApp.AD_ALREADY_SHOW = false;
		} else if (ASummaryPhotoActivity.class.getSimpleName().equals(name)
				|| ASummaryActivity.class.getSimpleName().equals(name)) {
			MyApp.AD_SUMMARY_SHOW = false;
		}
	}
}
