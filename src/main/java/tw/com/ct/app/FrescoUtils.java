/*
 * Wraps the image pipeline for drawee loads, cover files, prefetch and eviction. Drawee loads
 * first set or clear the placeholder and then set the URI. A cover download fetches the encoded
 * bytes and writes them on one background thread to a temporary file. That file is renamed into
 * place, so a cover file either has all its bytes or does not exist. Downloads always go to the
 * IssueCoverFresco folder, so the existence check and LoadFile find them only when given that same
 * dirName.
 */
package tw.com.ct.app;

import android.content.Context;
import android.net.Uri;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zaldano.android.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tw.com.ct.config.Config;

/**
 * Fresco helpers: drawee loads with a placeholder, issue covers kept as files in
 * getFilesDir()/dirName, prefetch and eviction of pipeline images.
 */
public class FrescoUtils {
	private static final String LOGTAG = "FrescoUtils";
	private static final String ISSUE_COVER_DIR = "IssueCoverFresco";
	// cover files are written one at a time, off the UI thread
	private static final ExecutorService sFileExecutor = Executors.newSingleThreadExecutor();

	/**
	 * placeholderResId: a drawable id as text, or null for none.
	 */
	public static void LoadUrl(SimpleDraweeView v, String url, String placeholderResId) {
		// The text is read with Integer.parseInt, so non-numeric text throws
		// NumberFormatException; "0" also means no placeholder.
		setPlaceholder(v, placeholderResId == null ? 0 : Integer.parseInt(placeholderResId));
		v.setImageURI(url);
	}

	public static boolean isIssueCoverFileExisted(Context context, String dirName, String url) {
		File f = getCoverFile(context, dirName, url);
		// An empty file counts as missing.
		return f.isFile() && f.length() > 0;
	}

	public static void LoadFile(Context context, SimpleDraweeView v, String dirName, String url,
			int placeholderResId) {
		setPlaceholder(v, placeholderResId);
		v.setImageURI(Uri.fromFile(getCoverFile(context, dirName, url)));
	}

	/**
	 * Fetches the encoded cover through the pipeline and saves it for isIssueCoverFileExisted /
	 * LoadFile.
	 */
	public static void DownloadIssueCoverImage2CacheFile(Context context, ImagePipeline pipeline,
			final String url) {
		if (url.length() == 0) {
			return;
		}
		final File target = getCoverFile(context, ISSUE_COVER_DIR, url);
		// Encoded bytes are the image as served, not a decoded bitmap, so the file can be shown
		// again by URI.
		DataSource<CloseableReference<PooledByteBuffer>> dataSource =
				pipeline.fetchEncodedImage(ImageRequest.fromUri(url), context);
		// Callbacks run on sFileExecutor, so file writes never overlap.
		dataSource.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
			@Override
			protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> ds) {
				// Results that are not final are ignored; only the finished result is written.
				if (!ds.isFinished()) {
					return;
				}
				CloseableReference<PooledByteBuffer> ref = ds.getResult();
				if (ref == null) {
					return;
				}
				try {
					saveToFile(new PooledByteBufferInputStream(ref.get()), target);
				} catch (IOException e) {
					Logger.e(LOGTAG, "save cover failed: " + url + " " + e.getMessage());
				} finally {
					// Releases the pooled buffer on every path, including a failed write.
					CloseableReference.closeSafely(ref);
				}
			}

			@Override
			protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> ds) {
				Logger.e(LOGTAG, "fetch cover failed: " + url + " "
						+ (ds.getFailureCause() == null ? "" : ds.getFailureCause().getMessage()));
			}
		}, sFileExecutor);
	}

	public static void preLoadImageByFresco(Context context, ImagePipeline pipeline, String url) {
		// Downloads into the disk cache without decoding the image.
		pipeline.prefetchToDiskCache(ImageRequest.fromUri(url), context);
	}

	public static boolean checkFrescoImgInDiskCacheSource(Uri uri) {
		// Answers on the calling thread, so it may wait for the disk.
		return Fresco.getImagePipeline().isInDiskCacheSync(uri, ImageRequest.CacheChoice.DEFAULT);
	}

	/**
	 * joined: URLs separated by "|" (MyApp.JoinString); empty and "null" slots are skipped.
	 */
	public static void DelFrescoSavedImgs(String joined) {
		ImagePipeline pipeline = Fresco.getImagePipeline();
		// The bar is escaped because split takes a regex. For example, "a|null||b" evicts only a
		// and b.
		for (String url : joined.split("\\|")) {
			String u = url.trim();
			if (u.length() > 0 && !u.equals("null")) {
				// Removes the URI from the pipeline's memory and disk caches.
				pipeline.evictFromCache(Uri.parse(u));
			}
		}
	}

	private static void setPlaceholder(SimpleDraweeView v, int resId) {
		if (resId != 0) {
			v.getHierarchy().setPlaceholderImage(resId);
		} else {
			// a recycled view keeps no earlier placeholder
			v.getHierarchy().setPlaceholderImage(null);
		}
	}

	private static File getCoverFile(Context context, String dirName, String url) {
		// The file name comes from Config.toCacheName(url), inside getFilesDir()/dirName.
		return new File(new File(context.getFilesDir(), dirName), Config.toCacheName(url));
	}

	private static void saveToFile(InputStream in, File target) throws IOException {
		File dir = target.getParentFile();
		// Creates the folder when it is missing, and fails with IOException if it cannot.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		// written aside first, so a half-written cover is never taken as saved
		File tmp = new File(dir, target.getName() + ".tmp");
		FileOutputStream out = new FileOutputStream(tmp);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			// Both streams are closed even when a read or write throws.
			out.close();
			in.close();
		}
		// When the rename fails, the temporary file is deleted and the error is raised, so no
		// stray .tmp is left behind.
		if (!tmp.renameTo(target)) {
			tmp.delete();
			throw new IOException("cannot rename to " + target);
		}
	}
}
