package tw.com.ct.data;

import java.util.ArrayList;

/**
 * The pages of one edition (PageHandler). Version holds the edition date or Vol it was
 * loaded for; AdVO stays null without a Launch element.
 */
public class PageSummaryVO {
	private ArrayList<PageVO> Pages;
	private String IssueDate;
	private String Version;
	private AdVO adVO;

	public PageSummaryVO() {
		// Pages starts empty and has no setter; add through getPages, which returns the list
		// itself.
		Pages = new ArrayList<PageVO>();
		IssueDate = "";
		Version = "";
	}

	public ArrayList<PageVO> getPages() {
		return Pages;
	}

	public String getIssueDate() {
		return IssueDate;
	}

	public void setIssueDate(String issueDate) {
		IssueDate = issueDate;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public AdVO getAdVO() {
		return adVO;
	}

	public void setAdVO(AdVO adVO) {
		this.adVO = adVO;
	}
}
