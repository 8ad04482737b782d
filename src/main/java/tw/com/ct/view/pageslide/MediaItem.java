package tw.com.ct.view.pageslide;

import java.io.Serializable;

/**
 * One slideshow picture: image URL (http or content://), caption (null = none) and link
 * (null = none).
 */
public class MediaItem implements Serializable {
	/**
	 * A fixed serialVersionUID; changing it makes previously serialized items fail to deserialize.
	 */
	private static final long serialVersionUID = 4470851913672204719L;
	private String imgUrl;
	private String description;
	private String link;

	/**
	 * No checks are made, so a null imgUrl is stored as given.
	 */
	public MediaItem(String imgUrl, String description, String link) {
		this.imgUrl = imgUrl;
		this.description = description;
		this.link = link;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}
}
