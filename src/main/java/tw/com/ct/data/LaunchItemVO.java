package tw.com.ct.data;

import java.util.ArrayList;

/**
 * Launch ads of the issue list: video URLs and ad images.
 */
public class LaunchItemVO {
	private ArrayList<String> videoList;
	private ArrayList<AdVO> imageList;

	public LaunchItemVO() {
		// Both lists start empty, never null, and keep add order; the getters return the lists
		// themselves.
		videoList = new ArrayList<String>();
		imageList = new ArrayList<AdVO>();
	}

	public void addVideo(String url) {
		videoList.add(url);
	}

	public void addAdImage(AdVO ad) {
		imageList.add(ad);
	}

	public ArrayList<String> getVideoList() {
		return videoList;
	}

	public ArrayList<AdVO> getImageList() {
		return imageList;
	}
}
