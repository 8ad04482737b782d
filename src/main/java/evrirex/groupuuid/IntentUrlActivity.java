/*
 * Asks another app in the wmapp family to register this one. It opens a deep link in the first
 * wmappNNN scheme, other than its own, that some installed activity can handle.
 */
package evrirex.groupuuid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class IntentUrlActivity {
    private final String TAG = this.getClass().getName();
    private final String APPURL_HOST_REGISTER = "wmappregister";

    public IntentUrlActivity() {
    }

    public boolean intent(Context context, String myAppScheme) {
        boolean app_installed = false;

        ArrayList<String> app_url_schemes = WMDevices.getAppUrlSchemes();
        for (String scheme : app_url_schemes) {
            if(scheme.equals(myAppScheme))
                continue;

            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(scheme+"://"+APPURL_HOST_REGISTER+"/"+myAppScheme));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Skips schemes that no installed activity handles, so that startActivity below does
            // not throw ActivityNotFoundException.
            if(intent.resolveActivity(context.getPackageManager()) == null)
                continue;

            Log.d(TAG, scheme+" is installed");

            // Needed because context may be a non-Activity context, and starting an activity from
            // one needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("packageName", context.getPackageName());
            intent.putExtras(bundle);
            context.startActivity(intent);

            app_installed = true;
            break;
        }

        return app_installed;
    }
}
