/*
 * Both dates start as "" and Vol as an empty list, so a part that was never filled reads as blank
 * rather than null. Vol has no setter; entries are appended to the list that getVol returns and
 * keep the order in which they were added.
 */
package tw.com.ct.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Editions of an issue: StartDate/EndDate (yyyyMMdd) for a newspaper, Vol entries (newest last)
 * otherwise.
 */
public class VolListVO implements Serializable {
	private static final long serialVersionUID = -7704219016218316415L;
	private String StartDate;
	private String EndDate;
	private ArrayList<String> Vol;

	public VolListVO() {
		StartDate = "";
		EndDate = "";
		Vol = new ArrayList<String>();
	}

	public String getStartDate() {
		return StartDate;
	}

	public void setStartDate(String startDate) {
		StartDate = startDate;
	}

	public String getEndDate() {
		return EndDate;
	}

	public void setEndDate(String endDate) {
		EndDate = endDate;
	}

	public ArrayList<String> getVol() {
		return Vol;
	}
}
