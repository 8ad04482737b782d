package tw.com.ct.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.melmerio.anr.R;
import standin.StandInServer;
import tw.com.ct.Waits;
import tw.com.ct.app.MyApp;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void guest() {
		// Logs out so that no login from another test is carried over.
		MyApp.getController().logout();
	}

	private static LoginActivity login(String mail, String password, boolean remember) {
		return fill(Robolectric.buildActivity(LoginActivity.class).setup().get(), mail, password, remember);
	}

	/** Fills the login screen and taps its login button; the app posts over https. */
	static LoginActivity fill(LoginActivity act, String mail, String password, boolean remember) {
		((EditText) act.findViewById(R.id.edtAccount)).setText(mail);
		((EditText) act.findViewById(R.id.edtPassword)).setText(password);
		((CheckBox) act.findViewById(R.id.chkRemember)).setChecked(remember);
		// The tap only starts the post; the result comes later, so callers wait on finishing or on
		// a dialog.
		act.findViewById(R.id.btnLogin).performClick();
		return act;
	}

	@Test
	public void rightLoginKeepsTokenAndRememberedAccount() throws Exception {
		LoginActivity act = login("reader@news.example", "secret123", true);
		// Finishing is how the screen signals success; a failed login leaves it open.
		Waits.until(act::isFinishing);
		assertTrue(MyApp.getController().isLogin());
		assertEquals("tok-reader-0001", MyApp.getStrSetting("user_id", ""));
		assertEquals("reader@news.example", MyApp.getStrSetting("user_account", ""));
		// The body is form-encoded, so the mail's "@" is posted as %40.
		assertTrue(StandInServer.records("posts").stream().anyMatch(p -> p.contains("/publisher/api/authvalid")
				&& p.contains("mail=reader%40news.example&password=secret123")));
	}

	@Test
	public void wrongPasswordShowsError111() throws Exception {
		LoginActivity act = login("reader@news.example", "wrong", true);
		// The error dialog appears only once the failed answer has returned.
		Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("參數錯誤", shadowOf(d).getTitle().toString());
		assertEquals("帳號與密碼不符，請重新輸入！", shadowOf(d).getMessage().toString());
		assertFalse(act.isFinishing());
		assertFalse(MyApp.getController().isLogin());
		// Remember was ticked, but a failed login saves no account.
		assertEquals("", MyApp.getStrSetting("user_account", ""));
	}

	@Test
	public void chinesePasswordIsPostedAsUtf8() throws Exception {
		login("reader@news.example", "密碼", false);
		Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// This is the percent-encoded UTF-8 form of the password; another charset would give other
		// escapes, so this line is what checks the encoding, whatever the login result.
		assertTrue(StandInServer.records("posts").stream().anyMatch(p -> p.contains("password=%E5%AF%86%E7%A2%BC")));
	}
}
