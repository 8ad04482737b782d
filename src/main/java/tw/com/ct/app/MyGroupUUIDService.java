package tw.com.ct.app;

import evrirex.groupuuid.GroupUUIDService;

/**
 * Group UUID service of this app: answers with the key stored under this app's group scheme.
 */
public class MyGroupUUIDService extends GroupUUIDService {

	@Override
	protected String getAppScheme() {
		// A fixed constant, so every instance answers under the same scheme.
		return MyApp.APPURL_SCHEME_MYAPP;
	}
}
