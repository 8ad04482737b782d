/*
 * Robolectric tests of group UUID sharing between this app and a sibling package. The first test
 * binds this app's own service and checks that it reports its package and the key stored under
 * MyApp's scheme. The second fakes a sibling service and checks that binding stores the device's
 * ANDROID_ID and uploads it. The third checks that the register intent goes to another app's
 * scheme. setUp wipes the "Preference" shared preferences, so every test starts with no stored key
 * and no upload flag.
 */
package evrirex.groupuuid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.StandInServer;
import tw.com.ct.Waits;
import tw.com.ct.app.MyApp;
import tw.com.ct.app.MyGroupUUIDService;

@RunWith(RobolectricTestRunner.class)
public class GroupUUIDTest {
	/**
	 * Package name the shadows use to register the sibling's service and register activity.
	 */
	private static final String SIBLING = "com.melmerio.ctiapp";
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("Preference", 0).edit().clear().commit();
	}

	/** What a sibling app gets: the package-only intent resolves to this app's service, which binds. */
	private IRemoteUUIDService bindOwnService() throws Exception {
		// Resolves an intent that names only the package, builds the matching service class by
		// reflection and calls onBind directly. The returned binder is then wrapped in the AIDL
		// proxy.
		Intent intent = new Intent().setPackage(app.getPackageName());
		ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
		@SuppressWarnings("unchecked")
		Class<GroupUUIDService> cls = (Class<GroupUUIDService>) Class.forName(ri.serviceInfo.name);
		IBinder binder = Robolectric.buildService(cls, intent).create().get().onBind(intent);
		return IRemoteUUIDService.Stub.asInterface(binder);
	}

	@Test
	public void serviceAnswersThePackageAndTheUUIDStoredUnderItsScheme() throws Exception {
		// With nothing saved yet, the service answers null rather than an empty GroupUUID.
		assertNull(bindOwnService().getGroupUUID());

		WMDevices.saveWMAppKey(app, MyApp.APPURL_SCHEME_MYAPP, "dev-42");
		GroupUUID g = bindOwnService().getGroupUUID();
		assertEquals(app.getPackageName(), g.getPackegeName());
		assertEquals("dev-42", g.getUUID());
	}

	@Test
	public void bindingASiblingStoresAndUploadsTheDeviceId() throws Exception {
		// The id is set by hand because Robolectric leaves ANDROID_ID unset, and the test expects
		// this value to be stored and registered.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		// the sibling answers with the same library's service
		IBinder sibling = Robolectric.buildService(MyGroupUUIDService.class).create().get().onBind(new Intent());
		// Makes bindService for the sibling package connect to that component and hand back the
		// binder built above.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setPackage(SIBLING),
				new ComponentName(SIBLING, SIBLING + ".GroupUUIDService"), sibling);

		assertTrue(new ConnectGroupService(app).bindService(MyApp.APPURL_SCHEME_MYAPP));
		// Waits.until runs the main looper until the upload flag turns true, and fails after about
		// 20 seconds.
		Waits.until(() -> app.getSharedPreferences("Preference", 0).getBoolean(WMDevices.UPLOAD_SUCCESS, false));

		assertEquals("a1b2c3d4", WMDevices.getWMAppKEY(app, MyApp.APPURL_SCHEME_MYAPP));
		// The server keeps the registration under the device id, along with the app's name and
		// version.
		Map<String, Object> reg = StandInServer.registeredApp("a1b2c3d4");
		assertEquals(app.getString(cn.com.melmerio.anr.R.string.app_name), reg.get("AppName"));
		assertEquals("2.6.0", reg.get("AppVersion"));
	}

	@Test
	public void registerIntentGoesToTheFirstOtherSchemeThatResolves() {
		IntentUrlActivity iua = new IntentUrlActivity();
		// Before any other app declares a matching scheme, intent() returns false.
		assertFalse(iua.intent(app, MyApp.APPURL_SCHEME_MYAPP));

		ComponentName reg = new ComponentName(SIBLING, SIBLING + ".RegisterActivity");
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addCategory(Intent.CATEGORY_BROWSABLE);
		f.addDataScheme("wmapp012");
		f.addDataScheme(MyApp.APPURL_SCHEME_MYAPP); // its own scheme is skipped
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(reg);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(reg, f);

		assertTrue(iua.intent(app, MyApp.APPURL_SCHEME_MYAPP));
		Intent sent = shadowOf(app).getNextStartedActivity();
		// The sent intent's data comes from the other app's scheme, and the packageName extra
		// names this app so the receiver knows who asked.
		assertEquals(Uri.parse("wmapp012://wmappregister/wmapp007"), sent.getData());
		assertEquals(app.getPackageName(), sent.getStringExtra("packageName"));
	}
}
