package com.zaldano.android.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zaldano.android.comp.DialogFactory;

/**
 * Subclasses do their startup work in doInit, off the main thread, and continue in doSuccess on
 * the main thread once it finishes.
 */
public abstract class Splash extends Activity {
	private Dialog _dialog;
	private InitTask _task;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The dialog cannot be cancelled, so the user waits until the init task finishes.
		_dialog = DialogFactory.popSimpleProgressDialog(this);
		_dialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new task starts on a resume unless one is still running, so doInit must tolerate being
		// run more than once.
		if (_task == null || _task.getStatus() == AsyncTask.Status.FINISHED) {
			_task = new InitTask();
			_task.execute();
		}
	}

	/**
	 * Runs doInit() in the background and then either shows the error or
	 * calls doSuccess().
	 */
	private class InitTask extends AsyncTask<Void, Void, AppException> {
		protected AppException doInBackground(Void... arg0) {
			return Splash.this.doInit();
		}

		protected void onPostExecute(final AppException e) {
			// dismiss the progress dialog
			if (_dialog != null) {
				_dialog.dismiss();
				_dialog = null;
			}
			
			// handle ui based on exception
			if (e != null) {
				DialogFactory.popErrorAndClose(Splash.this, e).show();
			} else {
				Splash.this.doSuccess();
			}
		}
	}

	protected abstract AppException doInit();
	protected abstract void doSuccess();
	
}
