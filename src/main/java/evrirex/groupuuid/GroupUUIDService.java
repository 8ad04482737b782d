/*
 * A bound service that subclasses complete by supplying an app scheme. It exposes the key stored
 * under that scheme to other apps through the IRemoteUUIDService binder.
 */
package evrirex.groupuuid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

public abstract class GroupUUIDService extends Service{

	private String mPackageName = "";
	private String mUUID = "";

	private final IRemoteUUIDService.Stub mBinder = new IRemoteUUIDService.Stub() {
		@Override
		public GroupUUID getGroupUUID() throws RemoteException {
			GroupUUID uuidObj = null;

			// An empty stored key yields null, not an object with an empty UUID.
			if(!mUUID.equals("")){
				uuidObj = new GroupUUID(mPackageName, mUUID);
			}
			return uuidObj;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();

		if (mUUID.equals(""))
		{
			// The key is read once per service creation, so a key saved later is not returned
			// until the service is created again.
			mUUID = WMDevices.getWMAppKEY(getApplicationContext(), getAppScheme());
		}

		mPackageName = getPackageName();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	protected abstract String getAppScheme();
}
