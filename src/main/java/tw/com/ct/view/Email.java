/*
 * Serializable Gson model holding an alert text and an email address under the JSON keys Alert and
 * Email; both fields start as empty strings.
 */
package tw.com.ct.view;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Email implements Serializable{

    @SerializedName("Alert")
    private String Alert = "";    
    @SerializedName("Email")
    private String Email = "";    
	

	public void setAlert(String _alert) {
		this.Alert = _alert;
	}

	public String getAlert() {
		return this.Alert;
	}

	public void setEmail(String _email) {
		this.Email = _email;
	}

	public String getEmail() {
		return this.Email;
	}

	
	
}
