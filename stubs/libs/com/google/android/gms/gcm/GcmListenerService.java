// Stand-in for the push library's GcmListenerService, written for this build (the library is not served).
// Nothing delivers pushes here; subclasses get onMessageReceived only when called directly.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onMessageReceived(String from, Bundle data) {
	}
}
