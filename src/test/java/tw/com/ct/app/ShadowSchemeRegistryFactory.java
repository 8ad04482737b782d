package tw.com.ct.app;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for https through DefaultHttpClient. Inside Robolectric the platform's
 * org.apache.http.conn.ssl.SSLSocketFactory (android-all) replaces httpclient 4.5's; it is a legacy
 * LayeredSocketFactory, not the SchemeSocketFactory that httpclient's default registry expects
 * (IncompatibleClassChangeError). Registered through Scheme's legacy constructor, which wraps it, it
 * works as on a device: the JVM's default TLS context (javax.net.ssl.trustStore) and host name check.
 */
@Implements(value = SchemeRegistryFactory.class, isInAndroidSdk = false)
public class ShadowSchemeRegistryFactory {
	/**
	 * Replaces httpclient's default registry, which cannot take the platform's SSLSocketFactory,
	 * so DefaultHttpClient reaches https hosts.
	 */
	@Implementation
	protected static SchemeRegistry createDefault() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		// The (name, factory, port) constructor accepts the legacy socket factory and wraps it;
		// the (name, port, factory) form needs a SchemeSocketFactory.
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return registry;
	}
}
