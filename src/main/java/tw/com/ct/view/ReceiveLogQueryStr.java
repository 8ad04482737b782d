/*
 * Builds the query string for a GET request to a remote log endpoint and sends it with NetHelper.
 * Fixed fields come first, then the caller's extra key/value pair.
 */
package tw.com.ct.view;

import android.content.Context;

import com.zaldano.android.app.AppException;
import com.zaldano.android.net.NetHelper;
import com.zaldano.android.net.QueryString;

import evrirex.groupuuid.WMDevices;

import java.util.HashMap;

import tw.com.ct.app.MyApp;

public class ReceiveLogQueryStr {

	QueryString mQueryString;

	public ReceiveLogQueryStr(Context context, String SourceID,
			String infokey, String infovalue) {

		String ProductID = "FBA10";

		String LogID = "01";
		// SourceID "START" gives LogID "02" and any other value gives "01"; a null SourceID throws
		// NullPointerException here.
		if(SourceID.equals("START")){
			LogID = "02";
		}

		String uuid = WMDevices.generateWMAppKEY(context);
        WMDevices.saveWMAppKey(context, MyApp.APPURL_SCHEME_MYAPP, uuid);
		String UUID = WMDevices.getWMAppKEY(context, MyApp.APPURL_SCHEME_MYAPP);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ProductID", ProductID);
		map.put("UserID", "");
		map.put("LogID", LogID);
		map.put("DeviceID", "");
		map.put("SourceID", SourceID);
		map.put("uuid", UUID);
		// Put last, so an infokey equal to a fixed key such as "uuid" replaces that value.
		map.put(infokey, infovalue);
		
		mQueryString = new QueryString(map);
	}
	
	public QueryString getQueryString() {
		return mQueryString;
	}
	
	public void send() {

		try {
			new NetHelper().doHttpGet("http://ws.newsportal.example/WS/iphone-app/ReceiveLog.aspx" + "?" + mQueryString);
		} catch (AppException e) {
			// A failed request is only printed, so send() never reports an error to its caller.
			e.printStackTrace();
		}
		
	}

}
