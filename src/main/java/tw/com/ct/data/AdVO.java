/*
 * Holds an ad's image URL and the URL it opens. Both start as empty strings, so the getters return
 * "" until they are set.
 */
package tw.com.ct.data;

/**
 * An ad image and the URL it opens.
 */
public class AdVO {
	private String ImgUrl;
	private String OutsideUrl;

	public AdVO() {
		ImgUrl = "";
		OutsideUrl = "";
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}

	public String getOutsideUrl() {
		return OutsideUrl;
	}

	public void setOutsideUrl(String outsideUrl) {
		OutsideUrl = outsideUrl;
	}
}
