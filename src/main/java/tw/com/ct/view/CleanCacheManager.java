/*
 * Deletes the app's stored data, in order: the library cache directory, the image loader's disk
 * cache parent, the parent of the app cache directory, the image cache parent again, the parent of
 * the files directory and the parent of the external cache. Finally it deletes each entry in the
 * private file list. Nothing happens when the network is unavailable. When a parent directory or
 * the external cache is null, it is logged and skipped.
 */
package tw.com.ct.view;

import android.content.Context;
import android.util.Log;

import com.zaldano.android.app.App;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import tw.com.ct.app.MyApp;

public class CleanCacheManager {

	private String LOGTAG = "CleanCacheManager";
	/**
	 * Static, so every instance uses the context from whichever constructor ran most recently.
	 */
	public static Context mContext;
	
	public CleanCacheManager(Context cxt) {
		mContext = cxt;
	}

	public void deleteAppCacheDatas() {
		if(MyApp.isNetworkAvailable()) {
			MyApp.DeleteFile(new File(App.getCacheDirPath())); 
			MyApp.DeleteFile(ImageLoader.getInstance().getDiskCache().getDirectory().getParentFile());						
			// The parent of getCacheDir is normally the app's private data directory, so deleting
			// it also removes the files and cache subfolders.
			File CacheDir_ParentFile = mContext.getApplicationContext().getCacheDir().getParentFile();
			File FilesDir_ParentFile;
			File ExternalCacheDir_ParentFile;
			if (CacheDir_ParentFile != null) {
				MyApp.DeleteFile(mContext.getApplicationContext().getCacheDir().getParentFile().getAbsoluteFile()); 
				MyApp.DeleteFile(mContext.getApplicationContext().getCacheDir().getParentFile()); 
			}
			else {
				Log.e(LOGTAG, "CacheDir_ParentFile = null");
			}

			MyApp.DeleteFile(ImageLoader.getInstance().getDiskCache().getDirectory().getParentFile());						
			FilesDir_ParentFile = mContext.getApplicationContext().getFilesDir().getParentFile();							
			if (FilesDir_ParentFile != null) {	
				MyApp.DeleteFile(mContext.getApplicationContext().getFilesDir().getParentFile()); 
			}
			else {
				Log.e(LOGTAG, "FilesDir_ParentFile = null");
			}
			// getExternalCacheDir returns null when shared storage is not available, hence this
			// check before taking its parent.
			if (mContext.getApplicationContext().getExternalCacheDir() != null) {
				ExternalCacheDir_ParentFile = mContext.getApplicationContext().getExternalCacheDir().getParentFile();			
				if (ExternalCacheDir_ParentFile != null) {	
					MyApp.DeleteFile(mContext.getApplicationContext().getExternalCacheDir().getParentFile());
				}
				else {
					Log.e(LOGTAG, "ExternalCacheDir_ParentFile = null");
				}
			}
			else {
				Log.e(LOGTAG, "ExternalCacheDir = null");
			}
			
			// fileList names entries in the app's private files directory; each name is then
			// removed with deleteFile.
			if (App.getAppContext().fileList() != null  && App.getAppContext().fileList().length > 0) {
				// take the list once so deleting does not shift the indexes
				String[] fileNames = App.getAppContext().fileList();
				for (int i = 0; i < fileNames.length; i++) {
					Log.v("MySplash", "file: " + fileNames[i]);			
					String fileName = fileNames[i];							
					App.getAppContext().deleteFile(fileName);
				}		
			}															
			else {
				Log.e(LOGTAG, "getAppContext().fileList() = null");
			}
		}
	}
}
