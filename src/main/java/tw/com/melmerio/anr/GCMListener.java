/*
 * Turns each incoming GCM message into a system notification. Tapping it opens PushNotifyActivity
 * when the app's process is in the foreground, or MySplash otherwise. The body text comes from the
 * alert field, and an optional url field is forwarded as an extra. isAppRunning picks the target
 * by process importance. isAppRunning2, with getRecentUsagePackageName, hasModule and hasEnable,
 * is a separate check based on usage stats that compares the most recently used package with this
 * app.
 */
package tw.com.melmerio.anr;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.List;
import java.util.Random;

import tw.com.ct.view.MySplash;
import tw.com.ct.view.push_list.PushNotifyActivity;

public class GCMListener extends GcmListenerService {
	
	private static final String TAG = "GCMListener";

	@Override
	public void onMessageReceived(String from, Bundle data) {
		Log.v(TAG, "onMessageReceived");
		Log.v(TAG, "from: " + from);
		String title = getString(R.string.app_name);
		// Either key may be absent, which gives null.
		String message = data.getString("alert");
		String uri=data.getString("url");
		Intent in;
		if (isAppRunning()) {
			in = new Intent(getApplicationContext(), PushNotifyActivity.class);
			Log.e(TAG,"isAppRunning() = true");
		} else {
			in = new Intent(getApplicationContext(), MySplash.class);
			// CLEAR_TOP together with SINGLE_TOP reuses an existing MySplash at the top of the
			// stack instead of stacking another one.
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Log.e(TAG,"isAppRunning() = false");
		}
			if(uri!=null&&!"".equals(uri)){
				in.putExtra("url", uri);
			}
		Long wTime = System.currentTimeMillis();
		// A unique action per message keeps this Intent from matching earlier ones. Because of
		// that, FLAG_UPDATE_CURRENT with request code 0 does not overwrite the extras of a
		// notification already on screen.
		in.setAction(Long.toString(wTime));
		// Only the static field is cancelled here. The local variable declared next has the same
		// name but is a separate value.
		if (GCMListener.pendingIntent != null) {
			GCMListener.pendingIntent.cancel();
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, in,
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this);
		builder.setDefaults(Notification.DEFAULT_VIBRATE);
		Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon2);

		builder.setAutoCancel(true).setSmallIcon(R.drawable.icon2)
				.setLargeIcon(largeIcon).setWhen(System.currentTimeMillis())
				.setTicker(title).setContentTitle(title).setContentText(message)
				.setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MAX)
				.setContentIntent(pendingIntent);
		NotificationManager notificationManager = (NotificationManager) 
				getSystemService(NOTIFICATION_SERVICE);
		// A random id keeps each message as its own notification instead of replacing the last
		// one.
		notificationManager.notify(new Random().nextInt(), builder.build());
	}

	public static PendingIntent pendingIntent = null;

	// 查看應用是否啟動
	private boolean isAppRunning() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// The task list holds only this app's own tasks, so the process importance is inspected.
		// The app counts as running only when its activity is in front.
		List<ActivityManager.RunningAppProcessInfo> processesInfo = am.getRunningAppProcesses();
		// A null process list leads to the not-running result.
		if (processesInfo != null) {
			for (ActivityManager.RunningAppProcessInfo processInfo : processesInfo) {
				// 應用程式位於前景
				if (processInfo.processName.equals(getApplication().getPackageName())
						&& processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean isAppRunning2(Context context) {
		boolean result = false;

			// Usage stats are read only when the usage access settings screen exists and the query
			// yields records.
			if (hasModule(context) && hasEnable(context)) {
				try {
					final String packageName = getRecentUsagePackageName(context);
					result = packageName.equals(getApplication().getPackageName());
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		

		return result;
	}
	
	@SuppressLint("NewApi")
	public static String getRecentUsagePackageName(Context context) throws ClassNotFoundException {
		String topPackageName = null;
		final long endTime = System.currentTimeMillis();
		final UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

		if (usageStatsManager != null) {
			final List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, endTime);

			if ((stats != null) && !stats.isEmpty()) {
				UsageStats recentStat = null;

				for (final UsageStats usageStats : stats) {
					// The first stat is taken. A later stat replaces it only if its last-used time
					// is not in the future and is later than the current pick. With no stats, the
					// result is null.
					if ((recentStat == null) || ((usageStats.getLastTimeUsed() <= System.currentTimeMillis()) && (recentStat.getLastTimeUsed() < usageStats.getLastTimeUsed()))) {
						recentStat = usageStats;
					}
				}

				topPackageName = (recentStat == null) ? null : recentStat.getPackageName();
			}
		}

		return topPackageName;
	}

	public static boolean hasModule(Context context) {
		boolean isInstalled = false;
		try {
			PackageManager packageManager = context.getPackageManager();
			Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
			List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
			// True when some activity handles the usage access settings action. A
			// SecurityException leaves the result false.
			isInstalled = list.size() > 0;
		} catch (SecurityException e) {
		}
		return isInstalled;
	}

	@SuppressLint("NewApi")
	static boolean hasEnable(Context context) {
		long ts = System.currentTimeMillis();
		UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		@SuppressWarnings("ResourceType") List<UsageStats> queryUsageStats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, ts);
		// The query returns records only after usage access has been granted, so a non-empty list
		// is read as enabled.
		return queryUsageStats != null && !queryUsageStats.isEmpty();
	}


}
