/*
 * Tries each listed package in turn, binding to its service and stopping at the first bind that is
 * accepted. When the connection arrives later, it calls the remote getGroupUUID, stores the device
 * ANDROID_ID under the caller's app scheme in shared preferences, and starts an UploadIPCIDTask
 * with it. The boolean that bindService returns means only that a bind request was accepted. The
 * UUID work happens afterwards, in the callback.
 */
package evrirex.groupuuid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

public class ConnectGroupService {
    private final String TAG = this.getClass().getName();

    private Context mContext;
    /**
     * Packages are tried in this order, and the first one that accepts the bind wins.
     */
    private String[] mPackageArray = {"com.melmerio.ctiapp","cc.nexdoor.ct.activity"};
    private boolean mHasGroupUUIDService = false;
    private boolean isBindSuccess = false;
    private String mAppScheme = "";


    public ConnectGroupService (Context context){
        mContext = context;
    }

    public boolean bindService(String appScheme){

        mAppScheme = appScheme;

        for (int i = 0; i<mPackageArray.length; i++)
        {
            Intent intent = new Intent();
            intent.setPackage(mPackageArray[i]);


            // Context.bindService returns before onServiceConnected runs. So the assignments to
            // isBindSuccess inside the callback come too late to change this loop or the method's
            // result.
            isBindSuccess = mContext.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    try {
                        IRemoteUUIDService remoteUUIDService = IRemoteUUIDService.Stub.asInterface(service);
                        // The returned GroupUUID is not kept. Afterwards the local ANDROID_ID is
                        // used instead.
                        remoteUUIDService.getGroupUUID();
                        // the device's ANDROID_ID is used as the UUID
                        String UUIDtmp = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (UUIDtmp == null || UUIDtmp.isEmpty()) {
                            isBindSuccess = false;
                            Log.d(TAG, "Service connected ,but no UUID");
                        } else {
                            WMDevices.saveWMAppKey(mContext, mAppScheme, UUIDtmp);
                            // The arguments must be in the order the task reads them: context,
                            // token, scheme.
                            new UploadIPCIDTask().execute(mContext, UUIDtmp, mAppScheme);
                            Log.d(TAG, "get UUID: "+UUIDtmp);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        Log.e(TAG, "ERROR: " + e.getMessage());
                        isBindSuccess = false;
                    }
                    // The one call is done, so the binding is released.
                    mContext.unbindService(this);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE);
            if (isBindSuccess) {
                // Once set to true, this field is never reset, so a later call on the same
                // instance returns true even if no package binds.
                mHasGroupUUIDService = true;
                break;
            }
        }
        return mHasGroupUUIDService;
    }

}
