/*
 * Static helpers shared by the package: the list of wmappNNN deep-link schemes, a
 * package-installed check, the ANDROID_ID lookup, and reads and writes of one private
 * SharedPreferences file named "Preference". Both save overloads and getWMAppKEY use that same
 * file, so the per-scheme string keys and the boolean UPLOAD_SUCCESS flag sit side by side.
 */
package evrirex.groupuuid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.ArrayList;

public class WMDevices {
    private static String TAG = WMDevices.class.getSimpleName();
    private static int WM_APP_SIZE = 30;

    public static final String UPLOAD_SUCCESS = "upload success";

    public static ArrayList<String> getAppUrlSchemes() {
        ArrayList<String> app_url_schemes = new ArrayList<String>();
        // Produces 30 entries. %03d pads the index, so i = 7 gives "wmapp007" and i = 30 gives
        // "wmapp030".
        for (int i = 1; i <= WM_APP_SIZE; i++) {
            String res = String.format("wmapp%03d", i);
            app_url_schemes.add(res);
        }
        return app_url_schemes;
    }

    /**
     * The uri argument is looked up as a package name. An unknown package raises
     * NameNotFoundException and yields false.
     */
    public static boolean appInstalledOrNot(Context context, String uri) {
        PackageManager packageManager = context.getPackageManager();
        boolean app_installed = false;
        try
        {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            app_installed = false;
        }
        return app_installed;
    }

    public static String generateWMAppKEY(Context context){
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getWMAppKEY(Context appContext, String key) {
        SharedPreferences sp = appContext.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        // A missing key returns "", which callers treat as no key.
        return sp.getString(key, "");
    }

    @SuppressLint("CommitPrefEdits")
    public static void saveWMAppKey(Context appContext, String key, String value) {
        SharedPreferences sp = appContext.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        // commit writes synchronously before returning, and its success result is ignored.
        sp.edit().putString(key, value).commit();
    }

    @SuppressLint("CommitPrefEdits")
    public static void saveWMAppKey(Context appContext, String key, boolean value) {
        SharedPreferences sp = appContext.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).commit();
    }
}
