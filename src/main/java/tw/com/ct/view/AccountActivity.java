package tw.com.ct.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melmerio.anr.R;

import com.zaldano.android.app.AppException;
import com.zaldano.android.net.NetHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.ct.app.MyApp;
import tw.com.ct.data.AuthItem;
import tw.com.ct.data.SubscribeOrder;

public class AccountActivity extends Activity {
	TextView _txtName,_txtDeviceID;
	LinearLayout _loMember;
	Button _btnRegister,_btnLogin,_btnEditProfile,_btnChangePassword;
	/**
	 * Layout params taken from the btn1 button in the layout and reused for every button built in
	 * code, so they all size and place alike.
	 */
	ViewGroup.LayoutParams _btnLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_info);
		init();
	}
	
	private void init() {
		_txtName = (TextView)findViewById(R.id.txtName);
		_loMember = (LinearLayout)findViewById(R.id.loMember);
		_txtDeviceID = (TextView)findViewById(R.id.txtDeviceID);
		// The device ID is appended to whatever label text the layout already holds.
		_txtDeviceID.setText(_txtDeviceID.getText() + MyApp.getDeviceID());
		Button btn = (Button)findViewById(R.id.btn1);
		_btnLayout = btn.getLayoutParams();
		if(isLogin()){
			makeUserButtons();
		}else{
			makeGuestButtons();
		}

		Button btnCopyright  = (Button)findViewById(R.id.btnCopyright);
		btnCopyright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle(); 
				bundle.putString("url", "http://24.news-portal.example/newsrss/copyright");
				bundle.putInt("vid", R.layout.info_browser);
				Intent intent = new Intent();
				intent.setClass(AccountActivity.this, BrowserActivity.class);
				intent.putExtras(bundle); 
				AccountActivity.this.startActivity(intent);
			}
		});
				
		// Rights and purchases are loaded only for a signed-in member.
		if(isLogin()) {
			// A non-empty stored list is shown at once; an empty one starts a refresh whose result
			// is shown later from onPostExecute.
			ArrayList<AuthItem> authitems = MyApp.getController().loadUserAuth();
			if(authitems.size() == 0) {
				new RefreshUserAuthItemTask().execute();
			} else {
				showUserAuth(authitems);
			}
			
			ArrayList<SubscribeOrder> orders = MyApp.getController().loadBuyHistory();
			
			if(orders.size() == 0) {
				new RefreshOrderHistoryTask().execute();
			} else {
				showOrderHistory(orders);
			}
		}
	}
	
	private boolean isLogin(){
		return MyApp.getController().isLogin();
	}
	
	/**
	 * Gives every code-built button the same background, 20-unit text and left-centred gravity.
	 */
	private void initButton(Button btn){
		btn.setBackgroundResource(R.drawable.rounded_lite_bg);
		btn.setTextSize(20);
		btn.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
	}
	
	/**
	 * Clears _loMember first, so switching between user and guest rows replaces the buttons
	 * instead of appending to them. _btnLogin is reused here for the logout button.
	 */
	private void makeUserButtons(){
		_loMember.removeAllViews();
		// btn_edit_member
		_btnEditProfile = new Button(this);
		_btnEditProfile.setLayoutParams(_btnLayout);	
		_btnEditProfile.setText("\u7de8\u8f2f\u500b\u4eba\u8cc7\u6599");
		initButton(_btnEditProfile);
		_btnEditProfile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 
				Bundle bundle=new Bundle();  
				bundle.putString("url", "http://sso.news-portal.example/Android/UpdateMemberChk.aspx");
				
				Intent intent = new Intent();
				intent.setClass(AccountActivity.this, BrowserActivity.class);
				intent.putExtras(bundle); 
				AccountActivity.this.startActivity(intent);
				// Finishing means that when the account screen is opened again, it is rebuilt and
				// init reads the current login state afresh.
				AccountActivity.this.finish();
			}
		});
		_loMember.addView(_btnEditProfile);
		
		// btn_change_password
		_btnChangePassword = new Button(this);
		_btnChangePassword.setLayoutParams(_btnLayout);	
		_btnChangePassword.setText("\u4fee\u6539\u5bc6\u78bc");
		initButton(_btnChangePassword);
		_btnChangePassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 
				Bundle bundle=new Bundle();  
				bundle.putString("url", "http://sso.news-portal.example/Android/Updatepass.aspx");
				
				Intent intent = new Intent();
				intent.setClass(AccountActivity.this, BrowserActivity.class);
				intent.putExtras(bundle); 
				AccountActivity.this.startActivity(intent);
				AccountActivity.this.finish();
			}
		});
		_loMember.addView(_btnChangePassword);
		
		
		// btn login out
		_btnLogin = new Button(this);
		_btnLogin.setLayoutParams(_btnLayout);	
		_btnLogin.setText("\u767b\u51fa");
		initButton(_btnLogin);
		_btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Logout clears the stored lists and hides those on screen.
				 MyApp.getController().logout();
				 // The row switches to guest buttons without restarting the activity.
				 makeGuestButtons();
				 findViewById(R.id.loAuthItems).setVisibility(View.GONE);
				 findViewById(R.id.loAuthHistory).setVisibility(View.GONE);
			}
		});
		_loMember.addView(_btnLogin);
	}
	
	private void makeGuestButtons(){
		_loMember.removeAllViews();
		// btn login
		_btnLogin = new Button(this);
		_btnLogin.setLayoutParams(_btnLayout);	
		_btnLogin.setText("\u767b\u5165");
		initButton(_btnLogin);
		_btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The login screen replaces this one; coming back later creates a new
				// AccountActivity that checks login state again.
				Intent intent = new Intent();
				intent.setClass(AccountActivity.this, LoginActivity.class);
				AccountActivity.this.startActivity(intent);
				AccountActivity.this.finish();
			}
		});
		_loMember.addView(_btnLogin);
		
		// btn register
		_btnRegister = new Button(this);
		_btnRegister.setLayoutParams(_btnLayout);	
		_btnRegister.setText("\u8a3b\u518a\u65b0\u5e33\u865f");
		initButton(_btnRegister);
		_btnRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 
				Bundle bundle=new Bundle();  
				bundle.putString("url", "http://sso.news-portal.example/Android/addmember.aspx");
				
				Intent intent = new Intent();
				intent.setClass(AccountActivity.this, BrowserActivity.class);
				intent.putExtras(bundle); 
				AccountActivity.this.startActivity(intent);
				AccountActivity.this.finish();
			}
		});
		_loMember.addView(_btnRegister);
	}
	
	/**
	 * The first item fills the txtName/txtInfo views already in the layout. Each further item gets
	 * a new vertical row that copies loAuth's layout params and is appended to loAuthItems. For
	 * example, three items give the static row plus two added rows. An empty list returns early
	 * and leaves the section as it was.
	 */
	private void showUserAuth(ArrayList<AuthItem> authitems) {
		if(authitems.size() == 0)
			return;
		LinearLayout loAuthItems = (LinearLayout)findViewById(R.id.loAuthItems);
		LinearLayout lo;
		TextView tn,ti;
		LinearLayout loAuth = (LinearLayout)findViewById(R.id.loAuth);
		TextView txtName = (TextView)findViewById(R.id.txtName);
		TextView txtInfo = (TextView)findViewById(R.id.txtInfo);
		txtName.setText(authitems.get(0).getPublish_name());
		// The info line is a fixed label joined with the item's start date and then its end date.
		txtInfo.setText("\u958b\u59cb\u65e5\uff1a" + authitems.get(0).getStart_date() + " \u5230\u671f\u65e5\uff1a"+ authitems.get(0).getEnd_date());
		// The loop starts at 1 because item 0 already went into the static views.
		for(int i=1;i<authitems.size();i++) {
			lo = new LinearLayout(this);
			lo.setLayoutParams(loAuth.getLayoutParams());
			lo.setOrientation(LinearLayout.VERTICAL);
			lo.setBackgroundResource(R.drawable.rounded_lite_bg);
			lo.setPadding(15, 5, 0, 5);
			
			tn = new TextView(this);
			tn.setTextSize(20);
			tn.setTextColor(Color.rgb(0, 0, 0));
			tn.setText(authitems.get(i).getPublish_name());
			
			ti = new TextView(this);
			ti.setTextSize(16);
			ti.setTextColor(Color.rgb(48, 48, 48));
			ti.setText("\u958b\u59cb\u65e5\uff1a" + authitems.get(i).getStart_date() + " \u5230\u671f\u65e5\uff1a"+ authitems.get(i).getEnd_date());
			
			lo.addView(tn);
			lo.addView(ti);
			loAuthItems.addView(lo);
		}
		// The section becomes visible only after it has been filled.
		loAuthItems.setVisibility(View.VISIBLE);
	}
	

	
	/**
	 * Works the same way as showUserAuth for purchases. Item 0 fills txtBuyName/txtBuyInfo, and
	 * each later order becomes a row that copies loHistoryItem's params and is added to
	 * loAuthHistory, showing the product name and buy date.
	 */
	private void showOrderHistory(ArrayList<SubscribeOrder> orders) {
		if(orders.size() == 0)
			return;
		LinearLayout loAuthHistory = (LinearLayout)findViewById(R.id.loAuthHistory);
		LinearLayout lo;
		TextView tn,ti;
		LinearLayout loHistoryItem = (LinearLayout)findViewById(R.id.loHistoryItem);
		TextView txtName = (TextView)findViewById(R.id.txtBuyName);
		TextView txtInfo = (TextView)findViewById(R.id.txtBuyInfo);
		txtName.setText(orders.get(0).getProduct_name());
		txtInfo.setText("\u8cfc\u8cb7\u65e5\u671f\uff1a" + orders.get(0).getBuydate());
		for(int i=1;i<orders.size();i++) {
			lo = new LinearLayout(this);
			lo.setLayoutParams(loHistoryItem.getLayoutParams());
			lo.setOrientation(LinearLayout.VERTICAL);
			lo.setBackgroundResource(R.drawable.rounded_lite_bg);
			lo.setPadding(15, 5, 0, 5);
			
			tn = new TextView(this);
			tn.setTextSize(20);
			tn.setTextColor(Color.rgb(0, 0, 0));
			tn.setText(orders.get(i).getProduct_name());
			
			ti = new TextView(this);
			ti.setTextSize(16);
			ti.setTextColor(Color.rgb(48, 48, 48));
			ti.setText("\u8cfc\u8cb7\u65e5\u671f\uff1a" + orders.get(i).getBuydate());
			
			lo.addView(tn);
			lo.addView(ti);
			loAuthHistory.addView(lo);
		}
		loAuthHistory.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * doInBackground runs the GET off the UI thread and keeps the body in jsonString. It returns
	 * the caught AppException, or null on success, so that onPostExecute on the UI thread knows
	 * whether jsonString was set.
	 */
	private class RefreshUserAuthItemTask extends AsyncTask<Void, Void, AppException> {
		private String jsonString;
		@Override
		protected AppException doInBackground(Void... params) {
			AppException appEx = null;
			// The query passes the device ID, and the stored "user_mail" setting as userId, which
			// is an empty string when the setting is absent.
			String url = "http://ebook.news-portal.example/newsportal/api/GetUserAuthItem?appKey=YOUR_AUTH_ITEM_APP_KEY&appId=YOUR_APP_ID&deviceId=" + MyApp.getDeviceID() + "&userId=" + MyApp.getStrSetting("user_mail", "");
			
			try {
				jsonString = new NetHelper().doHttpGet(url);
			} catch (AppException e) {
				appEx = e;
			}
			
			return appEx;
		}
		
		@Override
		protected void onPostExecute(AppException result) {
			// The response is saved only if there was no exception, "status" equals "success" and
			// the "right" array is non-empty. The controller then parses the saved string through
			// loadUserAuth. A malformed response is ignored, leaving the section unchanged.
			if(result == null) {
				try {
					JSONObject jo = new JSONObject(jsonString);
					if(jo.getString("status").equals("success")) {
						JSONArray jos = jo.getJSONArray("right");
						if(jos.length() > 0) {
							MyApp.getController().saveUserAuth(jsonString);
							showUserAuth(MyApp.getController().loadUserAuth());
						}
					}
				} catch (JSONException e) {
					
				}
			}
		}
	}
	
	/**
	 * Same flow as RefreshUserAuthItemTask, but it calls GetUserBuyHistory and requires a
	 * non-empty "history" array before saving through saveBuyHistory and showing the result.
	 */
	private class RefreshOrderHistoryTask extends AsyncTask<Void, Void, AppException> {
		private String jsonString;
		@Override
		protected AppException doInBackground(Void... params) {
			AppException appEx = null;
			String url = "http://ebook.news-portal.example/newsportal/api/GetUserBuyHistory?appKey=YOUR_BUY_HISTORY_APP_KEY&appId=YOUR_APP_ID&deviceId=" + MyApp.getDeviceID() + "&userId=" + MyApp.getStrSetting("user_mail", "");
			
			try {
				jsonString = new NetHelper().doHttpGet(url);
			} catch (AppException e) {
				appEx = e;
			}
			
			return appEx;
		}
		
		@Override
		protected void onPostExecute(AppException result) {
			if(result == null) {
				try {
					JSONObject jo = new JSONObject(jsonString);
					if(jo.getString("status").equals("success")) {
						JSONArray jos = jo.getJSONArray("history");
						if(jos.length() > 0) {
							MyApp.getController().saveBuyHistory(jsonString);
							showOrderHistory(MyApp.getController().loadBuyHistory());
						}
					}
				} catch (JSONException e) {
					
				}
			}
		}
	}
	
}
