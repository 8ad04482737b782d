package tw.com.ct.app;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zaldano.android.app.AppException;
import com.zaldano.android.net.NetHelper;
import com.zaldano.android.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import tw.com.ct.config.Config;

/**
 * The app's own image loader: reads images through the content cache off the UI thread and keeps
 * the decoded bitmaps in memory. Used from the UI thread only.
 */
public class MyImageLoader {
	private static final String LOGTAG = "MyImageLoader";

	/**
	 * Keyed by the content cache URI, so the same url under another pid or date is loaded again;
	 * entries stay until clearCache.
	 */
	private final HashMap<String, Bitmap> mCache = new HashMap<String, Bitmap>();
	/**
	 * Loads in flight, so clearTasks can cancel them; each task removes itself when it finishes or
	 * is cancelled.
	 */
	private final ArrayList<LoadTask> mTasks = new ArrayList<LoadTask>();

	/**
	 * Shows the image of url (cached under pid/date) in iv. With sampled true the image is decoded
	 * at half size.
	 */
	public void displayImage(String url, String pid, String date, ImageView iv, boolean sampled) {
		String uri = Config.toContentCacheURL(url, pid, date);
		Bitmap bmp = mCache.get(uri);
		if (bmp != null) {
			iv.setImageBitmap(bmp);
			return;
		}
		// 2 asks for half size, 1 for full size.
		LoadTask task = new LoadTask(uri, iv, sampled ? 2 : 1);
		mTasks.add(task);
		task.execute();
	}

	/** Drops the bitmaps kept in memory. */
	public void clearCache() {
		mCache.clear();
	}

	/** Cancels the loads not finished yet. */
	public void clearTasks() {
		for (LoadTask task : mTasks) {
			task.cancel(true);
		}
		mTasks.clear();
	}

	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		private final String uri;
		private final ImageView iv;
		private final int sampleSize;

		LoadTask(String uri, ImageView iv, int sampleSize) {
			this.uri = uri;
			this.iv = iv;
			this.sampleSize = sampleSize;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				return new NetHelper().downloadBitmap(uri, sampleSize);
			} catch (AppException e) {
				Logger.e(LOGTAG, "load failed " + uri + " - " + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			mTasks.remove(this);
			if (bmp != null) {
				mCache.put(uri, bmp);
				iv.setImageBitmap(bmp);
			}
		}

		/**
		 * A cancelled task gets this instead of onPostExecute, so its bitmap is neither cached nor
		 * shown.
		 */
		@Override
		protected void onCancelled() {
			mTasks.remove(this);
		}
	}
}
