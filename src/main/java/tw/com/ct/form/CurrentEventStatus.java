/*
 * Carries one event notice as Gson reads it. The annotations map JSON keys, such as popTitle to
 * PopTitle, onto fields. No constructor sets defaults, so a key missing from the JSON leaves its
 * string field null and MaxNotifi at 0.
 */
package tw.com.ct.form;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CurrentEventStatus implements Serializable {

	@SerializedName("No")
	private String No;

	@SerializedName("URL")
	private String URL;

	@SerializedName("popTitle")
	private String PopTitle;

	@SerializedName("popContent")
	private String PopContent;

	/**
	 * An int, so a JSON value that is not numeric cannot be mapped here. An absent key leaves 0,
	 * which cannot be told apart from an explicit 0.
	 */
	@SerializedName("MaxNotifi")
	private int MaxNotifi;

	@SerializedName("StartDate")
	private String StartDate;

	@SerializedName("EndDate")
	private String EndDate;

	public void setNo(String No) {
		this.No = No;
	}

	public String getNo() {
		return No;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public String getURL() {
		return URL;
	}

	public void setPopTitle(String PopTitle) {
		this.PopTitle = PopTitle;
	}

	public String getPopTitle() {
		return PopTitle;
	}

	public void setPopContent(String PopContent) {
		this.PopContent = PopContent;
	}

	public String getPopContent() {
		return PopContent;
	}

	public void setMaxNotifi(int MaxNotifi) {
		this.MaxNotifi = MaxNotifi;
	}

	public int getMaxNotifi() {
		return MaxNotifi;
	}

	public void setStartDate(String StartDate) {
		this.StartDate = StartDate;
	}

	public String getStartDate() {
		return StartDate;
	}

	public void setEndDate(String EndDate) {
		this.EndDate = EndDate;
	}

	public String getEndDate() {
		return EndDate;
	}
}
