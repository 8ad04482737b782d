/*
 * Robolectric tests of the account screen for guests and members. Before each test, the app is
 * logged out, HomeScreenTest.fresh resets the home screen's state, and both the System and Secure
 * ANDROID_ID settings are set. Helpers reach AccountActivity either directly or through the
 * settings panel's account row. They sign in through LoginActivity with LoginTest.fill and tell
 * the guest view from the member view by the labels of loMember's buttons. Login state and saved
 * settings are held by MyApp across activities within a test, so the order of logins and logouts
 * in each test matters.
 */
package tw.com.ct.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.melmerio.anr.R;
import standin.StandInServer;
import tw.com.ct.Waits;
import tw.com.ct.app.MyApp;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The loMember button labels, in order, for a guest (two) and for a member (three); buttons()
	 * reads them in the same child order.
	 */
	private static final List<String> GUEST = Arrays.asList("登入", "註冊新帳號");
	private static final List<String> MEMBER = Arrays.asList("編輯個人資料", "修改密碼", "登出");

	@Before
	public void guest() {
		// a device's ANDROID_ID; Robolectric's Settings.System, which the app reads, keeps its own
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
		// Each test starts as a guest. fresh() then resets Issue2's list positions and the
		// launch-ad flag and sets the Secure ANDROID_ID.
		MyApp.getController().logout();
		new HomeScreenTest().fresh();
	}

	/** What LoginActivity keeps after a right login with "remember" ticked. */
	private static void loggedIn() {
		// Puts the login state and saved settings in place directly, with no login screen or
		// server call, so member screens can be opened at once.
		MyApp.getController().login();
		MyApp.getController().setUserID("tok-reader-0001");
		MyApp.saveSetting("user_mail", "reader@news.example");
		MyApp.saveSetting("user_account", "reader@news.example");
	}

	/** Taps the settings panel's account row, which opens the account screen. */
	private static AccountActivity fromPanel(Issue2 home, RecyclerView panel) {
		// Row 4 is the account row; one test checks its title. The started intent is recorded on
		// home, the activity that issued it.
		SettingsPanelTest.tapRow(panel, 4);
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(AccountActivity.class.getName(), i.getComponent().getClassName());
		// Building from the captured intent starts AccountActivity as Android would for that
		// start.
		return Robolectric.buildActivity(AccountActivity.class, i).setup().get();
	}

	/** Taps the guest screen's login button and signs in on the login screen it opens. */
	private static void signIn(AccountActivity guest, String mail, String password, boolean remember) throws Exception {
		((ViewGroup) guest.findViewById(R.id.loMember)).getChildAt(0).performClick();
		// With the guest view, child 0 of loMember is the login button, and its tap starts
		// LoginActivity.
		Intent i = shadowOf(guest).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
		// fill taps login and returns the activity; waiting on isFinishing means the post returned
		// a good login and the screen closed, since a wrong one keeps it open.
		Waits.until(LoginTest.fill(login, mail, password, remember)::isFinishing);
	}

	private static AccountActivity open() {
		return Robolectric.buildActivity(AccountActivity.class).setup().get();
	}

	private static List<String> buttons(Activity act) {
		ViewGroup lo = act.findViewById(R.id.loMember);
		List<String> texts = new ArrayList<>();
		// Every child of loMember is cast to Button, so a non-button child would throw
		// ClassCastException here.
		for (int i = 0; i < lo.getChildCount(); i++) {
			texts.add(((Button) lo.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static void listsShown(Activity act) throws Exception {
		// Both the rights list and the purchase history must be visible; they appear only after
		// their loads return, so this polls.
		Waits.until(() -> act.findViewById(R.id.loAuthItems).getVisibility() == View.VISIBLE
				&& act.findViewById(R.id.loAuthHistory).getVisibility() == View.VISIBLE);
	}

	/** Taps v and checks that the browser was opened on url. */
	private static Intent opensBrowser(Activity act, View v, String url) {
		v.performClick();
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), i.getComponent().getClassName());
		// The browser gets its page through the "url" extra, not through the intent's data.
		assertEquals(url, i.getStringExtra("url"));
		return i;
	}

	@Test
	public void guestSeesDeviceIdAndLoginAndRegister() {
		AccountActivity act = open();
		// Checked first, because concatenating a null ID would give the text "null" and the next
		// comparison could still pass.
		assertNotNull(MyApp.getDeviceID());
		assertEquals("裝置識別碼：" + MyApp.getDeviceID(), text(act, R.id.txtDeviceID));
		assertEquals(GUEST, buttons(act));
	}

	@Test
	public void panelRowOpensAccountWhereALoginWithoutRememberSeesItsRightsAndHistory() throws Exception {
		Issue2 home = HomeScreenTest.openHome();
		RecyclerView panel = SettingsPanelTest.openPanel(home);
		assertEquals("會員帳號", ((TextView) panel.getChildAt(4).findViewById(R.id.item_tittle)).getText().toString());
		AccountActivity guest = fromPanel(home, panel);
		assertEquals(GUEST, buttons(guest));
		// With remember unticked the login still succeeds, but user_account stays empty, as the
		// next line checks.
		signIn(guest, "reader@news.example", "secret123", false);
		assertEquals("", MyApp.getStrSetting("user_account", ""));
		// A new account screen opened from the same panel now shows the member view, because the
		// controller holds the login.
		AccountActivity act = fromPanel(home, panel);
		assertEquals(MEMBER, buttons(act));
		listsShown(act);
		assertEquals("DailyA", text(act, R.id.txtName));
		assertEquals("開始日：2024-01-01 到期日：2024-12-31", text(act, R.id.txtInfo));
		assertEquals("購買日期：2024-01-02", text(act, R.id.txtBuyInfo));
		assertTrue(StandInServer.requests().contains("GET ebook.news-portal.example /newsportal/api/GetUserBuyHistory"
				+ "?appKey=YOUR_BUY_HISTORY_APP_KEY&appId=YOUR_APP_ID&deviceId=" + MyApp.getDeviceID()
				+ "&userId=reader@news.example"));
	}

	@Test
	public void logoutHidesTheListsAndTheNextMemberSeesOnlyTheirOwn() throws Exception {
		loggedIn();
		Issue2 home = HomeScreenTest.openHome();
		RecyclerView panel = SettingsPanelTest.openPanel(home);
		AccountActivity act = fromPanel(home, panel);
		listsShown(act);
		((ViewGroup) act.findViewById(R.id.loMember)).getChildAt(2).performClick();
		// Logout switches the same activity to the guest buttons at once and hides both lists.
		assertEquals(GUEST, buttons(act));
		assertEquals(View.GONE, act.findViewById(R.id.loAuthItems).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.loAuthHistory).getVisibility());
		// A newly opened screen must not show the previous member's lists either.
		AccountActivity guest = fromPanel(home, panel);
		assertEquals(GUEST, buttons(guest));
		assertEquals(View.GONE, guest.findViewById(R.id.loAuthItems).getVisibility());
		// The second member's own rights show DailyB, not the first member's DailyA.
		signIn(guest, "second@news.example", "secret456", true);
		AccountActivity second = fromPanel(home, panel);
		Waits.until(() -> second.findViewById(R.id.loAuthItems).getVisibility() == View.VISIBLE);
		assertEquals("DailyB", text(second, R.id.txtName));
	}

	@Test
	public void pagesOpenInTheBrowserWhoseAlertShowsTheAppName() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		opensBrowser(login, login.findViewById(R.id.txtRegister), "http://sso.news.example/Android/addmember.aspx");
		opensBrowser(login, login.findViewById(R.id.txtResetPW), "http://sso.news.example/Android/forgotpass.aspx");
		AccountActivity guest = open();
		// For a guest, child 1 is the register button; its page is on a different host from the
		// login screen's register link.
		opensBrowser(guest, ((ViewGroup) guest.findViewById(R.id.loMember)).getChildAt(1),
				"http://sso.news-portal.example/Android/addmember.aspx");
		Intent copyright = opensBrowser(guest, guest.findViewById(R.id.btnCopyright),
				"http://24.news-portal.example/newsrss/copyright");
		// Turns the app into a member without the login screen; the next AccountActivity built
		// shows the member buttons.
		loggedIn();
		AccountActivity member = open();
		ViewGroup lo = member.findViewById(R.id.loMember);
		opensBrowser(member, lo.getChildAt(0), "http://sso.news-portal.example/Android/UpdateMemberChk.aspx");
		opensBrowser(member, lo.getChildAt(1), "http://sso.news-portal.example/Android/Updatepass.aspx");
		listsShown(member);

		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, copyright).setup().get();
		WebView wv = browser.findViewById(R.id.wvMain);
		assertEquals("http://24.news-portal.example/newsrss/copyright", shadowOf(wv).getLastLoadedUrl());
		boolean[] confirmed = {false};
		// JsResult's receiver is told whether the result was confirmed; the one-element array lets
		// the lambda write the flag.
		JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
		// Calls the chrome client's onJsAlert directly, as WebView would on a page alert; the app
		// answers with its own dialog titled with the app name.
		shadowOf(wv).getWebChromeClient().onJsAlert(wv, "http://24.news-portal.example/newsrss/copyright", "hi", result);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(browser.getString(R.string.app_name), shadowOf(d).getTitle().toString());
		assertEquals("hi", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets work posted by the button click run before the flag is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(confirmed[0]);
	}
}
