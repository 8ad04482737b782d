/*
 * Robolectric tests for push messages: token registration from the issue screen, the notification
 * GCMListener posts, where tapping it leads, and the push history list and pager. receive hands
 * GCMListener a bundle and returns the one notification, and tap sends that notification's content
 * intent and returns the activity it starts. startApp runs MySplash until it starts its next
 * screen, appIn sets how the device reports the app's task and process, and pagerIntent taps the
 * history list's second row. setUp marks push 1026 as read and clears the static MySplash.mDialog
 * and PushPagerActivity.mAdapter, which the tests wait on.
 */
package tw.com.ct.view.push_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;

import cn.com.melmerio.anr.R;
import tw.com.GcmRegisterService;
import tw.com.ct.Waits;
import tw.com.ct.adapter.PushListAdapter;
import tw.com.ct.app.MyApp;
import tw.com.ct.data.PushListModel;
import tw.com.ct.view.Issue2;
import tw.com.ct.view.MySplash;
import tw.com.melmerio.anr.GCMListener;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * The web page a push points to; receive sends it as the url extra, and the screens are
	 * expected to load it.
	 */
	private static final String PAGE = "http://pad.newsapp.example/push/1025.html";
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// PUSH_UID_LIST holds the uids of pushes already read. 1026 is the second history row,
		// whose title takes the read colour.
		MyApp.saveSetting(MyApp.PUSH_UID_LIST, "1026");
		// Cleared so that each test starts with no dialog or adapter left by an earlier one.
		MySplash.mDialog = null;
		PushPagerActivity.mAdapter = null;
	}

	@Test
	public void issueScreenRegistersOnceAndKeepsTheToken() throws Exception {
		// Empties the "Preference" shared preferences, so the issue screen starts with nothing
		// kept from earlier runs.
		app.getSharedPreferences("Preference", 0).edit().clear().commit();
		Intent home = startApp(new Intent(app, MySplash.class));
		// Play services missing: no registration
		assertEquals(null, shadowOf(Robolectric.buildActivity(Issue2.class, home).create().get()).getNextStartedService());
		installPlayServices();
		// register returns the token that GcmRegisterService saved under PREF_PUSH_TOKEN.
		String token = register(home);
		assertFalse(token.isEmpty());
		// a fresh token from the service would differ: the kept one must be reused
		app.getSharedPreferences("instance_id_stand_in", 0).edit().clear().commit();
		assertEquals(token, register(home));
	}

	@Test
	public void pushInBackgroundOpensTheSplashWithThePageThenHome() throws Exception {
		// The app has a task topped by Issue2, but its process is ranked as cached, so the app is
		// in the background.
		appIn(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
		Notification n = receive(PAGE);
		assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle());
		assertEquals("Breaking", shadowOf(n).getContentText());
		Intent tap = tap(n);
		// In the background, a tap leads to the splash screen rather than to the page itself.
		assertEquals(MySplash.class.getName(), tap.getComponent().getClassName());

		MySplash splash = Robolectric.buildActivity(MySplash.class, tap).setup().get();
		// The splash shows the push page in a dialog after its start-up, so the test waits for the
		// dialog to show.
		Waits.until(() -> MySplash.mDialog != null && MySplash.mDialog.isShowing());
		WebView web = MySplash.mDialog.findViewById(R.id.wv_push);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		// While the page dialog is open, the splash has not moved on; closing the dialog starts
		// Issue2.
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		MySplash.mDialog.findViewById(R.id.img_close).performClick();
		assertEquals(Issue2.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pushWithoutAWebPageGoesStraightHome() throws Exception {
		// A null url leaves no "url" extra in the tap intent at all.
		assertFalse(tap(receive(null)).hasExtra("url"));
		// A javascript: URL is not opened as a page: the splash goes straight to Issue2 and never
		// sets mDialog.
		assertEquals(Issue2.class.getName(), startApp(tap(receive("javascript:alert(1)"))).getComponent().getClassName());
		assertEquals(null, MySplash.mDialog);
	}

	@Test
	public void pushInFrontOpensTheNotifyScreenWhichReturnsHome() throws Exception {
		// In the foreground, a tap opens PushNotifyActivity over the app instead of the splash.
		appIn(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		Intent tap = tap(receive(PAGE));
		assertEquals(PushNotifyActivity.class.getName(), tap.getComponent().getClassName());

		// Two instances are built from the same tap intent: this one is closed with img_close, and
		// the next with the back key.
		PushNotifyActivity closed = Robolectric.buildActivity(PushNotifyActivity.class, tap).setup().get();
		assertEquals(PAGE, shadowOf((WebView) closed.findViewById(R.id.webview_push)).getLastLoadedUrl());
		assertScriptDialogsAnswered(closed.findViewById(R.id.webview_push));
		closed.findViewById(R.id.img_close).performClick();
		assertHome(closed);

		PushNotifyActivity backed = Robolectric.buildActivity(PushNotifyActivity.class, tap).setup().get();
		// A whole back press, key down then key up.
		backed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		backed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertHome(backed);
	}

	@Test
	public void pushHistoryListsTheItemsAndOpensTheTappedOne() throws Exception {
		Issue2 home = Robolectric.buildActivity(Issue2.class, startApp(new Intent(app, MySplash.class))).setup().get();
		home.findViewById(R.id.img_push_list).performClick();
		PushListActivity list = Robolectric.buildActivity(PushListActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ListView lv = list.findViewById(R.id.listview_push);
		Waits.until(() -> lv.getChildCount() == 3);

		View first = lv.getChildAt(0);
		assertEquals("Push news 1025", text(first, R.id.tv_push_title));
		assertEquals("2024-01-15", text(first, R.id.tv_push_date));
		assertEquals("08:05", text(first, R.id.tv_push_time));
		SimpleDraweeView icon = first.findViewById(R.id.img_push_icon);
		// The icon controller's string includes the picture URI of push 1025.
		assertTrue(icon.getController().toString().contains("push/1025.png"));
		// the row reused for a push without a picture drops the old one
		((PushListAdapter) lv.getAdapter()).getItemView(PushListModel.newInstance("1030",
				"2024-01-16 09:00:00", "No picture", "0", "DailyA", "", PAGE), first, lv, 0);
		// Binding a push with an empty picture into the same row clears the old icon instead of
		// keeping it.
		assertFalse(icon.getController().toString().contains("push/1025.png"));
		// Rebinds row 0 with its own item, so the checks below see push 1025 again.
		lv.getAdapter().getView(0, first, lv);
		int read = app.getColor(R.color.push_title_checked);
		// Row 1 is push 1026, marked read in setUp, so its title uses the read colour, while
		// unread row 0 does not.
		assertEquals(read, ((TextView) lv.getChildAt(1).findViewById(R.id.tv_push_title)).getCurrentTextColor());
		assertNotEquals(read, ((TextView) first.findViewById(R.id.tv_push_title)).getCurrentTextColor());

		first.findViewById(R.id.layout_push_item).performClick();
		// Tapping a row adds its uid to the read list.
		assertTrue(MyApp.getStrSetting(MyApp.PUSH_UID_LIST, "").contains("1025"));
		PushPagerActivity pager = Robolectric.buildActivity(PushPagerActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// The pager opens on the tapped row's position, here 0.
		assertEquals(0, ((ViewPager) pager.findViewById(R.id.pager_push)).getCurrentItem());
		// Page fragments create their WebViews later, so the test polls until page 0 has loaded
		// PAGE.
		Waits.until(() -> PAGE.equals(pageUrl(0)));
		assertScriptDialogsAnswered(PushPagerActivity.pageFragmentList.get(0).getView().findViewById(R.id.wvBrowser));
	}

	@Test
	public void pushPagerSwipesAndBackReturnsToTheListAtThatItem() throws Exception {
		PushPagerActivity pager = Robolectric.buildActivity(PushPagerActivity.class, pagerIntent()).setup().get();
		// pagerIntent tapped row 1, so page 1 carries push 1026.
		Waits.until(() -> "http://pad.newsapp.example/push/1026.html".equals(pageUrl(1)));

		((ViewPager) pager.findViewById(R.id.pager_push)).setCurrentItem(2);
		Waits.until(() -> "http://pad.newsapp.example/push/1024.html".equals(pageUrl(2)));
		pager.findViewById(R.id.img_push_back).performClick();
		Intent back = shadowOf(pager).getNextStartedActivity();
		assertEquals(PushListActivity.class.getName(), back.getComponent().getClassName());
		PushListActivity again = Robolectric.buildActivity(PushListActivity.class, back).setup().get();
		ListView lv2 = again.findViewById(R.id.listview_push);
		Waits.until(() -> lv2.getChildCount() == 3);
		// The back intent reopens the list with the row of the last page shown, 2, selected.
		assertEquals(2, lv2.getSelectedItemPosition());
	}

	@Test
	public void aSecondPagerShowsItsPagesInItself() throws Exception {
		Intent open = pagerIntent();
		// The first pager is left alive. The pages kept in the static pageFragmentList must belong
		// to the second pager, not the first.
		Robolectric.buildActivity(PushPagerActivity.class, open).setup();
		PushPagerActivity second = Robolectric.buildActivity(PushPagerActivity.class, open).setup().get();
		Waits.until(() -> "http://pad.newsapp.example/push/1026.html".equals(pageUrl(1)));
		assertEquals(second, PushPagerActivity.pageFragmentList.get(1).getActivity());
	}

	@Test
	public void pushHistoryOfflineShowsTheNetworkErrorAndLeadsHome() throws Exception {
		// With no active network the list cannot load.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PushListActivity list = Robolectric.buildActivity(PushListActivity.class,
				new Intent(app, PushListActivity.class)).setup().get();
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.msg_network_err), shadowOf(dialog).getMessage());
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the button click before checking that the list went home.
		shadowOf(Looper.getMainLooper()).idle();
		assertHome(list);
	}

	/** The launcher screen runs its start-up, then starts the issue screen: that intent. */
	private static Intent startApp(Intent launch) throws Exception {
		MySplash splash = Robolectric.buildActivity(MySplash.class, launch).setup().get();
		// MySplash starts its next screen only after its asynchronous start-up, so the test waits
		// for it.
		Waits.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity();
	}

	/** Opens the push list and taps its second row; the pager intent it starts. */
	private Intent pagerIntent() throws Exception {
		PushListActivity list = Robolectric.buildActivity(PushListActivity.class,
				new Intent(app, PushListActivity.class)).setup().get();
		ListView lv = list.findViewById(R.id.listview_push);
		Waits.until(() -> lv.getChildCount() == 3);
		lv.getChildAt(1).findViewById(R.id.layout_push_item).performClick();
		return shadowOf(list).getNextStartedActivity();
	}

	/** Creates the issue screen and runs the service it starts; the kept token. */
	private String register(Intent home) throws Exception {
		// Only create runs; the test asserts below that Issue2 starts GcmRegisterService at that
		// point.
		Issue2 issue = Robolectric.buildActivity(Issue2.class, home).create().get();
		Intent start = shadowOf(issue).getNextStartedService();
		assertEquals(GcmRegisterService.class.getName(), start.getComponent().getClassName());
		// handleIntent runs the service's work on this thread, so the token is saved when it
		// returns.
		Robolectric.buildIntentService(GcmRegisterService.class, start).create().handleIntent();
		return MyApp.getStrSetting(GcmRegisterService.PREF_PUSH_TOKEN, "");
	}

	/** The push service hands GCMListener a message; the notification it posts. */
	private Notification receive(String url) {
		Bundle data = new Bundle();
		data.putString("alert", "Breaking");
		data.putString("url", url);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling first lets the size check count only the notification for this message.
		nm.cancelAll();
		Robolectric.buildService(GCMListener.class).create().get().onMessageReceived("sender", data);
		assertEquals(1, shadowOf(nm).size());
		return shadowOf(nm).getAllNotifications().get(0);
	}

	/** The app's task (as the device lists it, front or not) and its process at that importance. */
	private void appIn(int importance) {
		// One running task, topped by Issue2, and one app process with the given importance, which
		// decide where a tap leads.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, Issue2.class);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = importance;
		ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		am.setTasks(Collections.singletonList(top));
		am.setProcesses(Collections.singletonList(process));
	}

	/** Taps the notification; the activity intent it starts. */
	private Intent tap(Notification n) throws Exception {
		// Sending the PendingIntent records the activity start on the application, where it is
		// read back.
		n.contentIntent.send();
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Play services and the Play Store as the 17.0.0 check wants them on the host: installed,
	 * new enough, signed with the certificate the library itself holds.
	 */
	private void installPlayServices() throws Exception {
		// Reads, through reflection, the certificate list that the Play services library keeps in
		// a static field; the bytes of the first entry become the Signature.
		Field certs = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
		certs.setAccessible(true);
		Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
		bytes.setAccessible(true);
		Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certs.get(null))[0]));
		for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
			PackageInfo p = new PackageInfo();
			p.packageName = name;
			// The largest version code passes any minimum version check.
			p.versionCode = Integer.MAX_VALUE;
			p.signatures = new Signature[] {google};
			shadowOf(app.getPackageManager()).installPackage(p);
		}
	}

	/** A page's confirm, prompt and before-unload go to the WebView's own dialog, which answers the script. */
	private static void assertScriptDialogsAnswered(WebView web) {
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// One result with a no-op handler serves all three calls.
		JsPromptResult result = new JsPromptResult(r -> { });
		// false from each handler means the client does not take the dialog over.
		assertFalse(chrome.onJsConfirm(web, PAGE, "Sure?", result));
		assertFalse(chrome.onJsPrompt(web, PAGE, "Name?", "", result));
		assertFalse(chrome.onJsBeforeUnload(web, PAGE, "Leave?", result));
	}

	private static String pageUrl(int i) {
		View v = PushPagerActivity.pageFragmentList.get(i).getView();
		// null until the fragment's view exists, so callers poll this inside Waits.until.
		return v == null ? null : shadowOf((WebView) v.findViewById(R.id.wvBrowser)).getLastLoadedUrl();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void assertHome(android.app.Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(Issue2.class.getName(), next.getComponent().getClassName());
		// Besides starting Issue2, the screen must also finish.
		assertTrue(from.isFinishing());
	}
}
