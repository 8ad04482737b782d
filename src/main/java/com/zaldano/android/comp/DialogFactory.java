/*
 * Builds dialogs without showing them, so callers must call show() themselves. The error dialogs
 * take their title from AppException.getTitle and their message from getAppMessage, so the cause
 * text never appears in them. The two progress dialogs both use the "updating" string and differ
 * only in their indeterminate and cancelable flags.
 */
package com.zaldano.android.comp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.widget.ImageView;

import cn.com.melmerio.anr.R;

import com.zaldano.android.app.AppException;

public class DialogFactory {
	public static Dialog popInfoDialog( Context context, String title, String message){
		return new AlertDialog.Builder(context).setTitle(title)
		.setMessage(message).setPositiveButton(R.string.ok,
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog,
		                    int whichButton) {
		            	// The OK button only cancels the dialog.
		            	dialog.cancel();
		            }
		        }).create();
	}
        /**
         * 
         * @param context
         * @param e exception
         * @param okListener should include dialog.cancel() if canceling
         */
	public static Dialog popErrorAlert( Context context, final AppException e, DialogInterface.OnClickListener okListener){
		// Unlike the other builders, this one gives the OK action to the caller's listener.
		return new AlertDialog.Builder(context).setTitle(e.getTitle())
		.setMessage(e.getAppMessage()).setPositiveButton(R.string.ok,
				okListener).create();
	}
	
    public static Dialog popSummaryPageErrorAlert( Context context, final AppException e, final ImageView selClickArea){
		return new AlertDialog.Builder(context).setTitle(e.getTitle())
		.setMessage(e.getAppMessage()).setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
	                    // Hides the given image view before closing the dialog; a null view is
	                    // skipped.
	                    if(selClickArea != null)
	            		  	selClickArea.setVisibility(View.INVISIBLE);
	                    dialog.cancel();
                    }
                }).create();
	}
	
	public static Dialog popWebOnReceivedSslErrorDialog(Context context, final SslErrorHandler handler, final ImageView close) {
		String title = context.getString(R.string.title_web_received_ssl_error);
		String message = context.getString(R.string.msg_web_received_ssl_error);
		return new AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(R.string.btn_confirm_txt,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	// Confirm lets the WebView continue despite the SSL error; cancel stops
                    	// the load and then triggers the optional close view.
                    	handler.proceed();
                    	dialog.cancel();
                    }
                })
        .setNegativeButton(R.string.btn_cancel_txt,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	handler.cancel();
                    	dialog.cancel();
                    	// callOnClick runs the view's click listener directly, so the close action
                    	// runs after the load has been cancelled.
                    	if(close!=null)
                    		close.callOnClick();
                    }
                }).create();
	}
	
	public static Dialog popErrorAndClose( final Activity activity, AppException e){
		return new AlertDialog.Builder(activity).setTitle(e.getTitle())
        .setMessage(e.getAppMessage()).setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                        // OK finishes the activity that shows the dialog, as Splash relies on when
                        // its init fails.
                        activity.finish();
                    }
                }).create();
	}
	
	public static Dialog popProgressDialog( Context context){
		ProgressDialog progressDialog = new ProgressDialog(context);
    	progressDialog.setMessage(context.getString(R.string.updating));
    	// Shows a spinner with no progress value, which the user may close with back.
    	progressDialog.setIndeterminate(true);
    	progressDialog.setCancelable(true);
		return progressDialog;
	}
	
	public static Dialog popSimpleProgressDialog( Context context){
		ProgressDialog progressDialog = new ProgressDialog(context);
    	progressDialog.setMessage(context.getString(R.string.updating));
    	progressDialog.setIndeterminate(false);
    	// Cannot be closed with back or by touching outside, so the caller must dismiss it, as
    	// Splash does when its task ends.
    	progressDialog.setCancelable(false);
		return progressDialog;
	}
}
