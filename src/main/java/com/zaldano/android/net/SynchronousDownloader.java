package com.zaldano.android.net;

import com.zaldano.android.app.AppException;
import com.zaldano.android.util.Logger;

import java.io.File;

/**
 * Downloads a file on the calling thread and keeps the last failure instead of throwing it.
 */
public class SynchronousDownloader {
	private static final String LOGTAG = "SynchronousDownloader";

	private Exception error;

	public SynchronousDownloader() {
	}

	/**
	 * Returns true when the file was saved as dir/fileName; on false, getError() tells why.
	 */
	public boolean downloadSaveFile(String url, String dir, String fileName) {
		// Cleared on every call, so getError describes only the last download.
		error = null;
		try {
			boolean saved = new NetHelper().downloadSaveFile(url, dir, fileName);
			if (!saved) {
				// A plain false result gets its own error, so getError is non-null whenever false
				// is returned.
				error = new AppException(111, "無法下載檔案：" + url);
			}
			return saved;
		} catch (AppException e) {
			Logger.e(LOGTAG, "downloadSaveFile failed - " + e.getMessage());
			error = e;
			// a partly written file would otherwise be served from the cache later
			new File(dir, fileName).delete();
			return false;
		}
	}

	public Exception getError() {
		return error;
	}
}
