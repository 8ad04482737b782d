// Stand-in for the push library's GoogleCloudMessaging, written for this build (the library is not served).
// Only the token scope constant is used.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

	public static final String INSTANCE_ID_SCOPE = "GCM";

	private GoogleCloudMessaging() {
	}
}
