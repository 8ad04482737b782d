package tw.com;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.zaldano.android.app.App;
import com.zaldano.android.util.Logger;

import java.io.IOException;

/**
 * Gets the push token once and keeps it in the preferences; later starts reuse the stored token.
 */
public class GcmRegisterService extends IntentService {
	private static final String TAG = "GcmRegisterService";

	// sender id (project number) the token is issued for
	private static final String SENDER_ID = "000000000000";
	// preference key of the push token
	public static final String PREF_PUSH_TOKEN = "push_token";

	public GcmRegisterService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Any stored non-empty token ends the job; this service never refreshes it.
		String token = App.getStrSetting(PREF_PUSH_TOKEN, "");
		if (token.length() > 0) {
			Logger.d(TAG, "push token already registered");
			return;
		}
		try {
			// getToken blocks on the network; IntentService runs this on its worker thread.
			token = InstanceID.getInstance(this).getToken(SENDER_ID,
					GoogleCloudMessaging.INSTANCE_ID_SCOPE);
			App.saveSetting(PREF_PUSH_TOKEN, token);
			Logger.d(TAG, "push token registered");
		} catch (IOException e) {
			Logger.e(TAG, "push token failed: " + e.getMessage());
		}
	}
}
