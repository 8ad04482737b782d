/*
 * A serializable record of one page: about a dozen string fields plus a list of PageArticleVO
 * entries. The constructor sets every string to "" and the list to a new empty ArrayList, so
 * getters do not return null unless a setter stored null. Getters and setters pass values straight
 * through without copying or checking.
 */
package tw.com.ct.data;

import java.io.Serializable;
import java.util.ArrayList;

public class PageVO implements Serializable {
	/**
	 * Serialized data carries this number, and objects written under a different value fail to
	 * deserialize, so change it only when old serialized pages may be dropped.
	 */
	private static final long serialVersionUID = 6363956412196291052L;
	private String IssueDate;
	private String PageID;
	private String PageSpread;                      
	private String UpdIssueTime;                      
	private String PageNo;                      
	private String PageName;                      
	private String PageImg;                      
	private String ThumbImg;                      
	private String Source;                      
	private String ClipPath;                      
	private String PhotoPath;
	private ArrayList<PageArticleVO> articleList;
	
	public PageVO() {
		IssueDate="";
		PageID="";
		PageSpread="";
		UpdIssueTime="";
		PageNo="";
		PageName="";
		PageImg="";
		ThumbImg="";
		Source="";
		ClipPath="";
		PhotoPath="";
		articleList=new ArrayList<PageArticleVO>();
	}

	public String getIssueDate() {
		return IssueDate;
	}

	public void setIssueDate(String issueDate) {
		IssueDate = issueDate;
	}

	public String getPageID() {
		return PageID;
	}

	public void setPageID(String pageID) {
		PageID = pageID;
	}

	public String getPageSpread() {
		return PageSpread;
	}

	public void setPageSpread(String pageSpread) {
		PageSpread = pageSpread;
	}

	public String getUpdIssueTime() {
		return UpdIssueTime;
	}

	public void setUpdIssueTime(String updIssueTime) {
		UpdIssueTime = updIssueTime;
	}

	public String getPageNo() {
		return PageNo;
	}

	public void setPageNo(String pageNo) {
		PageNo = pageNo;
	}

	public String getPageName() {
		return PageName;
	}

	public void setPageName(String pageName) {
		PageName = pageName;
	}

	public String getPageImg() {
		return PageImg;
	}

	public void setPageImg(String pageImg) {
		PageImg = pageImg;
	}

	public String getThumbImg() {
		return ThumbImg;
	}

	public void setThumbImg(String thumbImg) {
		ThumbImg = thumbImg;
	}

	public String getSource() {
		return Source;
	}

	public void setSource(String source) {
		Source = source;
	}

	public String getClipPath() {
		return ClipPath;
	}

	public void setClipPath(String clipPath) {
		ClipPath = clipPath;
	}

	public String getPhotoPath() {
		return PhotoPath;
	}

	public void setPhotoPath(String photoPath) {
		PhotoPath = photoPath;
	}

	/**
	 * Returns the live list, so adding or removing entries through the result changes this page's
	 * articles.
	 */
	public ArrayList<PageArticleVO> getArticleList() {
		return articleList;
	}

	/**
	 * Keeps the caller's list itself, not a copy, and accepts null, which undoes the empty-list
	 * default.
	 */
	public void setArticleList(ArrayList<PageArticleVO> articleList) {
		this.articleList = articleList;
	}
}
