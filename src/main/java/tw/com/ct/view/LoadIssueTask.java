/*
 * Reloads issues off the UI thread, then updates the screen. doInBackground returns null on
 * success. When loadIssues returns null it returns a new AppException with code 115, and when
 * loadIssues throws it returns that exception. onPostExecute dismisses the progress dialog, then
 * shows an error alert or runs init and redirect with the current orientation.
 */
package tw.com.ct.view;

import android.app.Dialog;
import android.os.AsyncTask;

import com.zaldano.android.app.AppException;
import com.zaldano.android.comp.DialogFactory;
import com.zaldano.android.util.Logger;

import tw.com.ct.app.MyApp;

/**
 * Reloads the issue list (after a cache wipe) and rebuilds the issue screen.
 * execute(Dialog progress, Issue2 issue2).
 */
public class LoadIssueTask extends AsyncTask<Object, Void, AppException> {
	private static final String LOGTAG = "LoadIssueTask";
	private Dialog dialog;
	private Issue2 mIssue2;

	@Override
	protected AppException doInBackground(Object... params) {
		// The parameters must come in the order progress dialog, then Issue2; any other order
		// makes these casts throw.
		dialog = (Dialog) params[0];
		mIssue2 = (Issue2) params[1];
		try {
			if (MyApp.getController().loadIssues(mIssue2) == null) {
				return new AppException(115, "很抱歉！沒辦法下載您要的資料，請檢查網路後重試。");
			}
		} catch (AppException e) {
			return e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(AppException result) {
		Logger.d(LOGTAG, "result: " + result);
		dialog.dismiss();
		if (result != null) {
			DialogFactory.popErrorAlert(mIssue2, result, null).show();
		} else {
			// same rebuild as Issue2.onActivityResult(1000)
			mIssue2.init();
			mIssue2.redirect(mIssue2.getResources().getConfiguration().orientation);
		}
	}
}
