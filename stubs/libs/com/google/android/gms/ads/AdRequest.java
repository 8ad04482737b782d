// Stand-in for the ads library's AdRequest, written for this build (the library is not served).
// Carries nothing: no ads are requested.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
