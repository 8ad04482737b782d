/*
 * Clears cached app data after the user confirms, but only while the network is available;
 * otherwise it shows a notice and does nothing. On confirm it shows a progress dialog and halts
 * ImageLoader, then deletes data through CleanCacheManager. It then sets up analytics again,
 * resumes ImageLoader and starts LoadIssueTask with the dialog and the Issue2 instance.
 */
package tw.com.ct.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.zaldano.android.comp.DialogFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import tw.com.melmerio.anr.GAManager;
import tw.com.ct.app.MyApp;

public class CleanCacheListener implements View.OnClickListener {
	private String LOGTAG = "CleanCacheListener";
	/**
	 * Set on each click so that the dialog button handlers, which run later, can reach the view's
	 * context.
	 */
	Context context;
	private Issue2 mIssue2;
	public CleanCacheListener(Issue2 is) {
		mIssue2 = is;
        }
    private CleanCacheManager mCleanCacheManager;

	@Override
	public void onClick(View v) {
		context = v.getContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());  
        builder.setTitle("確定要清除快取？")  
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {  
                public void onClick(DialogInterface dialog, int which) {  
                	Dialog _dialog = DialogFactory.popSimpleProgressDialog(context);
                	_dialog.show();
            		
                	// Pausing and stopping the loader before deletion keeps it from working in the
                	// cache directories while they are removed; it is resumed afterwards.
                	ImageLoader.getInstance().pause();
					ImageLoader.getInstance().stop();
					
                    mCleanCacheManager = new CleanCacheManager(context);
                    mCleanCacheManager.deleteAppCacheDatas();
                    
                    // Runs after deleteAppCacheDatas, which removes the parent folders of the
                    // app's cache and files directories.
                    GAManager.getInstance().initGoogleAnalytics(context.getApplicationContext());
                    ImageLoader.getInstance().resume();
                    // reload the issue data once the cache is gone
                    new LoadIssueTask().execute(_dialog, mIssue2);
                    // This toast appears right away, before LoadIssueTask has finished.
                    Toast.makeText(context, "清除成功", Toast.LENGTH_SHORT).show();
                }  
            })  
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
                public void onClick(DialogInterface dialog, int which) {  
                	
                }});  
             
        // The network is checked when the button is clicked, and deleteAppCacheDatas checks it
        // again before deleting anything.
        if(MyApp.isNetworkAvailable())
        	builder.create().show();  
        else {
        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());  
            alertDialog.setTitle("目前網路離線,不做清除暫存資料")  
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int which) {  
                    	dialog.dismiss();
                    }  
                })  
                ;  
                 
            alertDialog.create().show();  
        }
	}

}
