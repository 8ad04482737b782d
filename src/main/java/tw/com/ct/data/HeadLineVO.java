package tw.com.ct.data;

import java.io.Serializable;

/**
 * One headline of a section article; TitleID "C" is the main title.
 */
public class HeadLineVO implements Serializable {
	private static final long serialVersionUID = -3116785239437542092L;
	/**
	 * SectionHTMLHelper renders "C" as h1 and every other TitleID, including "", as h2.
	 */
	private String TitleID;
	private String Value;

	public HeadLineVO() {
		TitleID = "";
		Value = "";
	}

	public String getTitleID() {
		return TitleID;
	}

	public void setTitleID(String titleID) {
		TitleID = titleID;
	}

	public String getValue() {
		return Value;
	}

	public void setValue(String value) {
		Value = value;
	}
}
