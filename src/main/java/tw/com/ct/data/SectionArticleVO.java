/*
 * Groups one section's content: a type, a group name, a share URL, one ClippingVO, and lists of
 * HeadLineVO and NewsItemVO. The constructor gives every field a non-null empty default.
 * indexOfItemID lets SectionMLVO find which article holds a given news item.
 */
package tw.com.ct.data;

import java.io.Serializable;
import java.util.ArrayList;

public class SectionArticleVO implements Serializable {
	private static final long serialVersionUID = -5216021887339538385L;
	private String Type;
	private String GroupName;
	private String Urlshare;
	private ClippingVO Clipping;
	private ArrayList<HeadLineVO> HeadLines;
	private ArrayList<NewsItemVO> NewsItems;
	
	public SectionArticleVO() {
		Type="";
		GroupName="";
		Urlshare="";
		Clipping=new ClippingVO();
		HeadLines=new ArrayList<HeadLineVO>();
		NewsItems=new ArrayList<NewsItemVO>();
	}
	
	/**
	 * Scans NewsItems linearly and returns the first matching position, or -1. For IDs
	 * ["a","b","b"], a search for "b" returns 1. Each item's getItemID() must be non-null because
	 * equals is called on it. A null argument simply matches nothing.
	 */
	public int indexOfItemID(String itemID){
		int index=-1;
		for(int i=0;i<NewsItems.size();i++){
			if(NewsItems.get(i).getItemID().equals(itemID)){
				index=i;
				break;
			}
		}
		
		return index;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String groupName) {
		GroupName = groupName;
	}

	public ClippingVO getClipping() {
		return Clipping;
	}

	public void setClipping(ClippingVO clipping) {
		Clipping = clipping;
	}

	public ArrayList<HeadLineVO> getHeadLines() {
		return HeadLines;
	}

	public void setHeadLines(ArrayList<HeadLineVO> headLines) {
		HeadLines = headLines;
	}

	public ArrayList<NewsItemVO> getNewsItems() {
		return NewsItems;
	}

	public void setNewsItems(ArrayList<NewsItemVO> newsItems) {
		NewsItems = newsItems;
	}

	public void setUrlshare(String urlshare) {
		Urlshare = urlshare;
	}

	public String getUrlshare() {
		return Urlshare;
	}

}
