/*
 * Holds every attribute of one publication as text, from cover and summary URLs to paper size,
 * together with its headlines and its edition list. All strings begin empty and both collections
 * are created in the constructor, so the getters return null only after a setter was given null.
 * Every nested type it holds is itself Serializable, which lets the whole object be written out as
 * one graph.
 */
package tw.com.ct.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One publication of the issue list (IssuesHandler). Serializable: it travels in a Bundle.
 * String fields start as "" because the handler appends text chunks to them.
 */
public class IssueVO implements Serializable {
	/**
	 * Pinned so instances serialized before a compatible field change can still be read back.
	 */
	private static final long serialVersionUID = 3482217745101392874L;
	private String No;
	private String Name;
	/**
	 * The date is kept as plain text; nothing here checks it against a date pattern.
	 */
	private String Date;
	private String Cover;
	private String Covertype;
	private String Type;
	private String Member;
	private String CoverURL;
	private String SummaryURL;
	private String Path;
	private String ProductID;
	/**
	 * Paper size stays as the text that was read. Any numeric use has to parse it and handle ""
	 * from an issue that had none.
	 */
	private String Papersize_width;
	private String Papersize_height;
	private String ProductType;
	private String UpdIssueTime;
	private String PadLogo;
	private String Regions;
	/**
	 * There is no setter. The list is filled by adding to what getHeadlineList returns, and the
	 * same instance lives as long as this issue.
	 */
	private ArrayList<String> HeadlineList;
	/**
	 * Starts as an empty VolListVO rather than null; setVolist swaps in the edition list built for
	 * this issue.
	 */
	private VolListVO Volist;

	public IssueVO() {
		No = "";
		Name = "";
		Date = "";
		Cover = "";
		Covertype = "";
		Type = "";
		Member = "";
		CoverURL = "";
		SummaryURL = "";
		Path = "";
		ProductID = "";
		Papersize_width = "";
		Papersize_height = "";
		ProductType = "";
		UpdIssueTime = "";
		PadLogo = "";
		Regions = "";
		HeadlineList = new ArrayList<String>();
		Volist = new VolListVO();
	}

	public String getNo() {
		return No;
	}

	public void setNo(String no) {
		No = no;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	public String getCover() {
		return Cover;
	}

	public void setCover(String cover) {
		Cover = cover;
	}

	public String getCovertype() {
		return Covertype;
	}

	public void setCovertype(String covertype) {
		Covertype = covertype;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getMember() {
		return Member;
	}

	public void setMember(String member) {
		Member = member;
	}

	public String getCoverURL() {
		return CoverURL;
	}

	public void setCoverURL(String coverURL) {
		CoverURL = coverURL;
	}

	public String getSummaryURL() {
		return SummaryURL;
	}

	public void setSummaryURL(String summaryURL) {
		SummaryURL = summaryURL;
	}

	public String getPath() {
		return Path;
	}

	public void setPath(String path) {
		Path = path;
	}

	public String getProductID() {
		return ProductID;
	}

	public void setProductID(String productID) {
		ProductID = productID;
	}

	public String getPapersize_width() {
		return Papersize_width;
	}

	public void setPapersize_width(String papersize_width) {
		Papersize_width = papersize_width;
	}

	public String getPapersize_height() {
		return Papersize_height;
	}

	public void setPapersize_height(String papersize_height) {
		Papersize_height = papersize_height;
	}

	public String getProductType() {
		return ProductType;
	}

	public void setProductType(String productType) {
		ProductType = productType;
	}

	public String getUpdIssueTime() {
		return UpdIssueTime;
	}

	public void setUpdIssueTime(String updIssueTime) {
		UpdIssueTime = updIssueTime;
	}

	public String getPadLogo() {
		return PadLogo;
	}

	public void setPadLogo(String padLogo) {
		PadLogo = padLogo;
	}

	public String getRegions() {
		return Regions;
	}

	public void setRegions(String regions) {
		Regions = regions;
	}

	/**
	 * Returns the live list, not a copy, so changes made through it show in this issue.
	 */
	public ArrayList<String> getHeadlineList() {
		return HeadlineList;
	}

	/**
	 * Never null unless setVolist was given null, so callers can read the dates or the Vol list
	 * directly.
	 */
	public VolListVO getVolist() {
		return Volist;
	}

	public void setVolist(VolListVO volist) {
		Volist = volist;
	}
}
