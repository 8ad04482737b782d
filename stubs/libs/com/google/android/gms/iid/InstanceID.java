// Stand-in for the push library's InstanceID, written for this build (the library is not served).
// The token is made once per install from a random UUID and kept in SharedPreferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

	private static final String PREFS = "instance_id_stand_in";
	private static final String KEY_TOKEN = "token";

	private static InstanceID sInstance;

	private final Context mContext;

	private InstanceID(Context context) {
		mContext = context;
	}

	public static synchronized InstanceID getInstance(Context context) {
		if (sInstance == null)
			sInstance = new InstanceID(context.getApplicationContext());
		return sInstance;
	}

	/** One token per install, whatever the entity and scope. */
	public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
		// This never throws or contacts a server, unlike the library's blocking token request.
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString(KEY_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_TOKEN, token).apply();
		}
		return token;
	}
}
