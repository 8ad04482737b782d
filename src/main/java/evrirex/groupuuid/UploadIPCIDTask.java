/*
 * Posts this device's details and token to a registration endpoint off the main thread. Then, on
 * the main thread, it saves the token when the server answers with a true "Result". doInBackground
 * reads its inputs from positional params and keeps the context, token and scheme in fields that
 * onPostExecute uses later. The string passed between the two steps is either the server reply or
 * an error message.
 */
package evrirex.groupuuid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadIPCIDTask extends AsyncTask<Object, Void, String> {
    private final String APPNAME = "AppName";
    private final String APPVER = "AppVersion";
    private final String DEVTOKEN = "DeviceToken";
    private final String DEVNAME = "DeviceName";
    private final String DEVMODEL = "DeviceModel";
    private final String DEVVER = "DeviceVersion";
    private final String URL = "https://ws.example/API/RegAppInfo.ashx";
    /**
     * Set in doInBackground and read in onPostExecute. AsyncTask runs the two in that order.
     */
    private String devToken = "";
    private String mAppScheme = "";
    private Context mContext;

    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    @Override
    @SuppressLint("NewApi")
    protected String doInBackground(Object... params) {
        // Params must be a Context, the token String and the scheme String, in that order. Any
        // other types make the casts fail with ClassCastException.
        mContext = ((Context) params[0]);

        String appName = (String)mContext.getApplicationInfo().loadLabel(mContext.getPackageManager());

        // Stays empty if the package lookup fails, and the upload then goes ahead with an empty
        // version.
        String appVersion = "";
        try {
            appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        devToken = ((String)params[1]);
        mAppScheme = ((String)params[2]);

        String devName = Build.MANUFACTURER;
        String devModel = Build.MODEL;
        String devVersion = Build.VERSION.RELEASE;

        String result = ""; //{"Result":true} OR {"Result":false}
        // A null input skips the network call and yields a reply that onPostExecute reads as a
        // failure, so nothing is saved.
        if (mAppScheme == null || appName == null || devToken == null || devModel == null || devVersion == null || mAppScheme == null) {
             //means invalid data
             result = "{\"Result\":false}";
        } else {
            try {
                JSONObject jObject = new JSONObject();
                jObject.put(APPNAME, appName);
                jObject.put(APPVER, appVersion);
                jObject.put(DEVTOKEN, devToken);
                jObject.put(DEVMODEL, devModel);
                jObject.put(DEVNAME, devName);
                jObject.put(DEVVER, devVersion);

                // The server receives a JSON array holding one object, for example
                // [{"AppName":...,"DeviceToken":...}].
                JSONArray jArray = new JSONArray();
                jArray.put(jObject);

                RequestBody body = RequestBody.create(JSON, jArray.toString());
                Request request = new Request.Builder()
                        .url(URL)
                        .post(body)
                        .build();
                OkHttpClient client = new OkHttpClient();
                // execute blocks until the response arrives. This is workable only because it runs
                // on the background thread.
                Response response = client.newCall(request).execute();
                result = response.body().string();
            } catch (Throwable e) {
                e.printStackTrace();
                // The message may be null (taken as the text "null") or plain text. Neither parses
                // as JSON, so onPostExecute logs a JSONException and saves nothing.
                result = String.valueOf(e.getMessage());
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            // Throws JSONException if the key is absent, which ends in the catch with nothing
            // saved.
            boolean uploadSucess = jsonObject.getBoolean("Result");
            Log.v("UploadIPCIDTask", uploadSucess + "");

            if (uploadSucess) {
                WMDevices.saveWMAppKey(mContext, mAppScheme, devToken);
                WMDevices.saveWMAppKey(mContext, WMDevices.UPLOAD_SUCCESS, true);
                Log.v("UploadIPCIDTask", "has key and upload sucess");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
