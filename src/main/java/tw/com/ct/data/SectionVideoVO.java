/*
 * One video returned by the media query, kept as text: article id, title, location, content,
 * publish time, weight and item id, each starting as "". SectionHTMLHelper renders Title, Location
 * and Content. A Location that does not start with "http" is shown as plain text, not as a link.
 */
package tw.com.ct.data;

/**
 * A video found by the media query for a news item.
 */
public class SectionVideoVO {
	private String ArticleID;
	private String Title;
	private String Location;
	private String Content;
	private String PublishDatetime;
	/**
	 * Weight is kept as the raw text received; nothing in this class compares or orders by it.
	 */
	private String Weight;
	private String ItemID;

	public SectionVideoVO() {
		ArticleID = "";
		Title = "";
		Location = "";
		Content = "";
		PublishDatetime = "";
		Weight = "";
		ItemID = "";
	}

	public void setArticleID(String articleID) {
		ArticleID = articleID;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getLocation() {
		return Location;
	}

	public void setLocation(String location) {
		Location = location;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public void setPublishDatetime(String publishDatetime) {
		PublishDatetime = publishDatetime;
	}

	public void setWeight(String weight) {
		Weight = weight;
	}

	public String getItemID() {
		return ItemID;
	}

	public void setItemID(String itemID) {
		ItemID = itemID;
	}
}
