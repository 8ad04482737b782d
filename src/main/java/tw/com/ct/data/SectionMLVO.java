/*
 * Describes one page of sections: version, page and paper identifiers, issue date, page number and
 * name, and the list of SectionArticleVO it contains. Every string except sourceBase starts as "",
 * and sourceBase stays null until setSourceBase is called. indexOfItemID passes each lookup down
 * to the articles' own search.
 */
package tw.com.ct.data;

import java.io.Serializable;
import java.util.ArrayList;

public class SectionMLVO implements Serializable {
	private static final long serialVersionUID = -2535434389623554502L;
	private String Version;
	private String PageID;
	private String PageRef;
	private String Paper;
	private String IssueDate;
	private String PageNo;
	private String PageName;
	private ArrayList<SectionArticleVO> Articles;
	private String sourceBase;
	
	public SectionMLVO() {
		Version="";
		PageID="";
		PageRef="";
		Paper="";
		IssueDate="";
		PageNo="";
		PageName="";
		
		Articles=new ArrayList<SectionArticleVO>();
	}
	
	public void setSourceBase(String sourceBase) {
		this.sourceBase = sourceBase;
	}

	public String getSourceBase() {
		return sourceBase;
	}

	/**
	 * Returns the index of the article that contains the item, not the item's position within that
	 * article. If article 0 lacks "x" and article 1 holds it at position 3, the result is 1. When
	 * no article holds it, the result is -1.
	 */
	public int indexOfItemID(String itemID){
		int index=-1;
		for(int i=0;i<Articles.size();i++){
			if(Articles.get(i).indexOfItemID(itemID)>=0){
				index=i;
				break;
			}
		}
		
		return index;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public String getPageID() {
		return PageID;
	}

	public void setPageID(String pageID) {
		PageID = pageID;
	}

	public String getPageRef() {
		return PageRef;
	}

	public void setPageRef(String pageRef) {
		PageRef = pageRef;
	}

	public String getPaper() {
		return Paper;
	}

	public void setPaper(String paper) {
		Paper = paper;
	}

	public String getIssueDate() {
		return IssueDate;
	}

	public void setIssueDate(String issueDate) {
		IssueDate = issueDate;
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

	public ArrayList<SectionArticleVO> getArticles() {
		return Articles;
	}

	public void setArticles(ArrayList<SectionArticleVO> articles) {
		Articles = articles;
	}
}
