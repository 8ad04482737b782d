/*
 * Signs a member in by posting the typed mail and password to an auth endpoint. On success it
 * marks the controller logged in and stores the returned token as the user id. The account field
 * is prefilled from a remembered setting, and two text links open BrowserActivity on the register
 * and password-reset pages and close this screen. The network call runs in LoginTask off the UI
 * thread. Any failure comes back as an AppException and is shown in an error dialog, while success
 * just finishes the screen.
 */
package tw.com.ct.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.melmerio.anr.R;

import com.zaldano.android.app.AppException;
import com.zaldano.android.comp.DialogFactory;
import com.zaldano.android.net.NetHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.ct.app.MyApp;

public class LoginActivity extends Activity {

    private EditText _edtAccount;
    private EditText _edtPassword;
    private CheckBox _chkRemember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.login);

        _edtAccount = (EditText) findViewById(R.id.edtAccount);
        _edtPassword = (EditText) findViewById(R.id.edtPassword);
        _chkRemember = (CheckBox) findViewById(R.id.chkRemember);

        // Fills the field with the remembered account, or with an empty string when none was
        // saved.
        if (MyApp.getStrSetting("user_account", "") != null)
            _edtAccount.setText(MyApp.getStrSetting("user_account", ""));

        ImageButton btnLogin = (ImageButton) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {

            // Each tap starts a new task, so repeated taps send repeated requests.
            @Override
            public void onClick(View v) {
                (new LoginTask()).execute();
            }

        });

        TextView txtRegister = (TextView) findViewById(R.id.txtRegister);
        txtRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();

                bundle.putString("url", "http://sso.news.example/Android/addmember.aspx");
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, BrowserActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });

        TextView txtResetPW = (TextView) findViewById(R.id.txtResetPW);
        txtResetPW.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://sso.news.example/Android/forgotpass.aspx");
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, BrowserActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Returns the token when the JSON reply has status "success". It returns null for an empty
     * object or any other status. A reply that is not valid JSON becomes AppException 104, and
     * exceptions from the post itself pass through to the caller.
     */
    private String newlogin(String user, String pw) throws AppException {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("mail", user));
        nameValuePairs.add(new BasicNameValuePair("password", pw));
        String result = new NetHelper()
                .doHttpPost("https://ebook.news.example/publisher/api/authvalid", nameValuePairs);
        try {
            JSONObject jo = new JSONObject(result);
            if (jo.length() > 0) {
                String status = jo.getString("status");
                if (status.equals("success")) {
                    return jo.getString("token");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new AppException(104,
                    "伺服器資料錯誤，請稍後再試！");
        }
        return null;
    }

    private class LoginTask extends AsyncTask<Void, Void, AppException> {

        /**
         * Returns null on success, or else the error to show. A null token becomes error 111,
         * which tells the user the mail and password do not match.
         */
        @Override
        protected AppException doInBackground(Void... arg0) {
            AppException error = null;
            try {
                String uid = newlogin(
                        _edtAccount.getText().toString(),
                        _edtPassword.getText().toString());
                if (uid != null) {
                    // The controller is marked as logged in first, then given the token as its
                    // user id.
                    MyApp.getController().login();
                    MyApp.getController().setUserID(uid);
                    // The signed-in mail names the member in the account queries; "remember" only
                    // keeps it to fill the account field next time. The password is not saved.
                    MyApp.saveSetting("user_mail", _edtAccount.getText().toString());
                    if (_chkRemember.isChecked())
                        MyApp.saveSetting("user_account", _edtAccount.getText().toString());
                } else
                    error = new AppException(111,
                            "帳號與密碼不符，請重新輸入！");
            } catch (AppException e) {
                error = e;
            }
            return error;
        }

        @Override
        protected void onPostExecute(AppException error) {
            // Runs on the UI thread, so the dialog and finish are both called there.
            if (error != null)
                DialogFactory.popErrorAlert(LoginActivity.this, error, null).show();
            else
                finish();
        }

    }

}
