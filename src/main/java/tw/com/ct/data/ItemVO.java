package tw.com.ct.data;

/**
 * One item of a group: a ProductID and the issue it was linked to.
 */
public class ItemVO {
	private String Item;
	/**
	 * Issue stays null until setIssue links one; Item starts as "".
	 */
	private IssueVO Issue;

	public ItemVO() {
		Item = "";
	}

	public String getItem() {
		return Item;
	}

	public void setItem(String item) {
		Item = item;
	}

	public IssueVO getIssue() {
		return Issue;
	}

	public void setIssue(IssueVO issue) {
		Issue = issue;
	}
}
