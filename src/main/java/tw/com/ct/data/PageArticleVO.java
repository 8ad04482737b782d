/*
 * One article box on a summary page: its clipping geometry, id, title and URI, plus a show flag.
 * Clipping is created in the constructor and has no setter, so callers fill the box by calling
 * setters on getClipping().
 */
package tw.com.ct.data;

import java.io.Serializable;

/**
 * An article box on a summary page.
 */
public class PageArticleVO implements Serializable {
	/**
	 * Pinned so stored instances stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = -1208469342301750367L;
	private ClippingVO Clipping;
	private String CanShow;
	private String ItemID;
	private String Title;
	private String URI;

	public PageArticleVO() {
		Clipping = new ClippingVO();
		CanShow = "";
		ItemID = "";
		Title = "";
		URI = "";
	}

	public ClippingVO getClipping() {
		return Clipping;
	}

	public void setCanShow(String canShow) {
		CanShow = canShow;
	}

	public String getItemID() {
		return ItemID;
	}

	public void setItemID(String itemID) {
		ItemID = itemID;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getURI() {
		return URI;
	}

	public void setURI(String uRI) {
		URI = uRI;
	}
}
