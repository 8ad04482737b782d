/*
 * Holds process-wide app state in static fields, set when the Application is created and read
 * through static getters by the rest of the code. onCreate configures the shared ImageLoader,
 * stores the instance and application context, and restores a screen size saved in preferences.
 * init(Activity) and onConfigurationChanged then replace width, height and density with live
 * display values. Device identifiers and the cache path are computed on first request and kept in
 * static fields. Every settings helper reads or writes one private SharedPreferences file named
 * "Preference".
 */
package com.zaldano.android.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.zaldano.android.util.Logger;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.UUID;

import tw.com.ct.app.MyApp;

public class App extends Application {

	private static final int GA_DISPATCH_PERIOD = 30;
	private static final boolean GA_IS_DRY_RUN = false;
	public static final String PLURK_API_KEY = "YOUR_PLURK_API_KEY";
	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	private static final String LOGTAG = "App";

	/**
	 * Set in onCreate; getAppContext and the other getters that go through getInstance need it, so
	 * they must not run before the Application has been created.
	 */
	private static App instance = null;
	private static Context context = null;
	private static String deviceID = null;
	private static String uuID = null;
	private static String cacheDir = null;
	private static float density;
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	/**
	 * Holds the last value read by detectOrientation; getOrientation refreshes it before returning
	 * it.
	 */
	private static int orientation;
	public static final int CACHE_DAYS = 1;
	private static Activity mActivity;
	/**
	 * -1 means not yet computed; getDeviceSizeType fills it on its first call and keeps it for the
	 * rest of the process.
	 */
	private static int deviceType = -1;
	private static final String TRACKING_PREF_KEY = "trackingPreference";

	@Override
	public void onLowMemory() {
		Logger.d(LOGTAG, "On Low Memory called!");
		// Clears the image loader's caches and queued tasks and the ImageLoader memory cache
		// before the event reaches the superclass.
		MyApp.getImageLoader().clearCache();
		MyApp.getImageLoader().clearTasks();
		ImageLoader.getInstance().clearMemoryCache();
		super.onLowMemory();
	}

	@Override
	public void onCreate() {
		initImageLoader(getApplicationContext());

		// Initialize settings
		super.onCreate();
		instance = this;
		context = getApplicationContext();
		detectOrientation();
		// Starts from the sizes stored under "screen_height" and "screen_width", 0 if none were
		// saved; setDisplayMetrics later overwrites them with live values.
		screenHeight = getIntSetting("screen_height", 0);
		screenWidth = getIntSetting("screen_width", 0);
	}

	public static void initImageLoader(Context context) {
		// Configures the singleton ImageLoader: thread priority two below normal, one cached size
		// per image in memory, MD5-named disk files capped at 50 MB, newest requests served first
		// (LIFO), and debug logging.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Called by the system when the device configuration changes while your
	 * component is running. Overriding this method is totally optional!
	 * 
	 * This is called on the main thread so be sure to keep everything you
	 * execute here lightweight!
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Runs after the superclass has applied the new configuration, so the re-read size and
		// orientation match the rotated display.
		setDisplayMetrics();
		detectOrientation();
	}

	public static void init(Activity act) {
		// Until this runs, the width, height and density getters return stored values or zero
		// rather than the current display.
		mActivity = act;
		setDisplayMetrics();
	}

	public static Activity getActivity() {
		return mActivity;
	}

	public static int getDeviceSizeType(Activity act) {
		// Masking screenLayout with SCREENLAYOUT_SIZE_MASK leaves one SCREENLAYOUT_SIZE_*
		// constant; the value from the first call is reused on later calls, whatever activity is
		// passed.
		if (deviceType == -1)
			deviceType = act.getResources().getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK;
		return deviceType;
	}

	public static void setDisplayMetrics() {
		WindowManager wm = (WindowManager) getAppContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		// widthPixels and heightPixels follow the current orientation, so width and height swap on
		// rotation.
		wm.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		density = metrics.density;
	}

	public static App getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		// Falls back to the stored instance's context if the field has not been set yet.
		if (context == null) {
			context = getInstance().getApplicationContext();
		}
		return context;
	}

	public static String getDeviceID() {
		// Reads ANDROID_ID once and caches it; a null result is not cached, so the next call
		// queries again.
		if (deviceID == null)
			deviceID = Settings.System.getString(getAppContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
		return deviceID;
	}

	public static String getUUID(Activity act) {
		// Looks first in memory, then at the stored "device_uuid", then at ANDROID_ID. If
		// ANDROID_ID is null or equals the listed constant, a random UUID is used instead. The
		// chosen value is saved under "device_uuid", so later runs return the same one.
		if (uuID == null) {
			uuID = getStrSetting("device_uuid", null);
			if (uuID == null) {
				synchronized (App.class) {
					uuID = Settings.Secure.getString(act.getContentResolver(),
							Settings.Secure.ANDROID_ID);
					if (uuID == null || "9774d56d682e549c".equals(uuID)) {
						uuID = UUID.randomUUID().toString();
					}
				}
				Logger.d(LOGTAG, "Generated UUID:" + uuID);
				saveSetting("device_uuid", uuID);
			}
		}
		return uuID;
	}

	public static String getCacheDirPath() {
		if (cacheDir == null) {
			// The trailing slash lets callers append a file name directly.
			cacheDir = getInstance().getCacheDir().getAbsolutePath()
					+ "/appcache/";
		}
		return cacheDir;
	}

	public static boolean isSDCardPresent() {
		// True only when external storage is mounted read-write; a read-only mount counts as
		// absent.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public void detectOrientation() {
		orientation = this.getResources().getConfiguration().orientation;
	}

	public static int getOrientation() {
		// Re-reads the configuration on every call, so the result is current, but the instance
		// must already exist.
		getInstance().detectOrientation();
		return orientation;
	}

	public static float getDensity() {
		return density;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager conMgr = (ConnectivityManager) getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// getActiveNetworkInfo returns null when no network is active, and that case is reported
		// as unavailable.
		NetworkInfo netinfo = conMgr.getActiveNetworkInfo();

		if (netinfo != null)
			return netinfo.isConnectedOrConnecting();
		else
			return false;
	}

	// SHARE PREFERENCES
	public static boolean saveSetting(String key, String value) {
		SharedPreferences settings = getAppContext().getSharedPreferences(
				"Preference", Context.MODE_PRIVATE);
		// A null value is not stored and the method returns false; otherwise it returns the result
		// of the synchronous commit.
		if (value != null)
			return settings.edit().putString(key, value).commit();
		else
			return false;
	}

	public static boolean saveSetting(String key, int value) {
		SharedPreferences settings = getAppContext().getSharedPreferences(
				"Preference", Context.MODE_PRIVATE);
		// commit writes to disk synchronously and returns whether the write succeeded.
		return settings.edit().putInt(key, value).commit();
	}

	public static boolean saveSetting(String key, long value) {
		SharedPreferences settings = getAppContext().getSharedPreferences(
				"Preference", Context.MODE_PRIVATE);
		return settings.edit().putLong(key, value).commit();
	}

	public static boolean saveSetting(String key, boolean value) {
		SharedPreferences settings = getAppContext().getSharedPreferences(
				"Preference", Context.MODE_PRIVATE);
		return settings.edit().putBoolean(key, value).commit();
	}

	public static String getStrSetting(String key, String def) {
		SharedPreferences settings = getAppContext().getSharedPreferences(
				"Preference", Context.MODE_PRIVATE);
		// Returns def when the key is absent; a key stored under another type makes getString
		// throw ClassCastException.
		return settings.getString(key, def);
	}

	public static int getIntSetting(String key, int def) {
		SharedPreferences settings = getAppContext().getSharedPreferences(
				"Preference", Context.MODE_PRIVATE);
		return settings.getInt(key, def);
	}

	public static long getLongSetting(String key, long def) {
		SharedPreferences settings = getAppContext().getSharedPreferences(
				"Preference", Context.MODE_PRIVATE);
		return settings.getLong(key, def);
	}

	public static boolean getBooleanSetting(String key, boolean def) {
		SharedPreferences settings = getAppContext().getSharedPreferences(
				"Preference", Context.MODE_PRIVATE);
		return settings.getBoolean(key, def);
	}

	public static void deleteSetting(String key) {
		SharedPreferences settings = getAppContext().getSharedPreferences(
				"Preference", Context.MODE_PRIVATE);
		// Removing a key that is absent leaves the file unchanged, and the commit result is
		// ignored.
		settings.edit().remove(key).commit();
	}

	public static boolean isPreferenceKeyExist(String key) {
		SharedPreferences settings = getAppContext().getSharedPreferences(
				"Preference", Context.MODE_PRIVATE);
		// A key counts as existing only if its string value is non-null; otherwise it is removed
		// and false is returned.
		if (settings.contains(key))
			// check value is null or not
			if (null == settings.getString(key, null)) {
				Log.d("App", "bull UUID, removing!");
				settings.edit().remove(key).commit();
				return false;
			} else {
				Log.d("App", "UUID:" + settings.getString(key, null));
				return true;
			}
		else
			return false;
	}
}
