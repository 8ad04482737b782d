/*
 * One news item as text fields plus its authors and text segments. SectionHTMLHelper shows any
 * item with a non-blank ItemPath as a photo whose segments form the caption. Only when there is no
 * path does it show an item of type "DN" as text. All strings start as "" and both lists start
 * empty.
 */
package tw.com.ct.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One news item of a section article; Type "DN" is text, an ItemPath marks a photo.
 */
public class NewsItemVO implements Serializable {
	/**
	 * Pinned so serialized items stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 8829506274915364013L;
	private String Type;
	private String Clipping;
	private String ArtCode;
	private String ItemPath;
	private String ItemID;
	private String Summary;
	private String KeyWords;
	/**
	 * Authors and Segments have getters only. They are filled by adding to the returned lists,
	 * which are the live instances, not copies.
	 */
	private ArrayList<String> Authors;
	private ArrayList<SegmentVO> Segments;

	public NewsItemVO() {
		Type = "";
		Clipping = "";
		ArtCode = "";
		ItemPath = "";
		ItemID = "";
		Summary = "";
		KeyWords = "";
		Authors = new ArrayList<String>();
		Segments = new ArrayList<SegmentVO>();
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public void setClipping(String clipping) {
		Clipping = clipping;
	}

	public void setArtCode(String artCode) {
		ArtCode = artCode;
	}

	public String getItemPath() {
		return ItemPath;
	}

	public void setItemPath(String itemPath) {
		ItemPath = itemPath;
	}

	public String getItemID() {
		return ItemID;
	}

	public void setItemID(String itemID) {
		ItemID = itemID;
	}

	public String getSummary() {
		return Summary;
	}

	public void setSummary(String summary) {
		Summary = summary;
	}

	public String getKeyWords() {
		return KeyWords;
	}

	public void setKeyWords(String keyWords) {
		KeyWords = keyWords;
	}

	public ArrayList<String> getAuthors() {
		return Authors;
	}

	public ArrayList<SegmentVO> getSegments() {
		return Segments;
	}
}
