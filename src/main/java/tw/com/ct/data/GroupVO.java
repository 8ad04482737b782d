/*
 * One brand group: its number, name, id, four logo URLs and the items that belong to it. Every
 * string starts as "" and ItemList as an empty list, so looping over a new group finds no items
 * instead of failing.
 */
package tw.com.ct.data;

import java.util.ArrayList;

/**
 * A brand group of the issue list with its logos and items.
 */
public class GroupVO {
	private String No;
	private String Name;
	private String GroupID;
	private String LogoUrl;
	private String ColorLogo;
	private String MonoLogo;
	private String MiniLogo;
	/**
	 * getItemList returns this same list, not a copy, so adding to it changes the group.
	 * setItemList replaces the list, and a null passed there makes later loops over getItemList
	 * throw.
	 */
	private ArrayList<ItemVO> ItemList;

	public GroupVO() {
		No = "";
		Name = "";
		GroupID = "";
		LogoUrl = "";
		ColorLogo = "";
		MonoLogo = "";
		MiniLogo = "";
		ItemList = new ArrayList<ItemVO>();
	}

	public String getNo() {
		return No;
	}

	public void setNo(String no) {
		No = no;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getGroupID() {
		return GroupID;
	}

	public void setGroupID(String groupID) {
		GroupID = groupID;
	}

	public String getLogoUrl() {
		return LogoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		LogoUrl = logoUrl;
	}

	public String getColorLogo() {
		return ColorLogo;
	}

	public void setColorLogo(String colorLogo) {
		ColorLogo = colorLogo;
	}

	public String getMonoLogo() {
		return MonoLogo;
	}

	public void setMonoLogo(String monoLogo) {
		MonoLogo = monoLogo;
	}

	public void setMiniLogo(String miniLogo) {
		MiniLogo = miniLogo;
	}

	public ArrayList<ItemVO> getItemList() {
		return ItemList;
	}

	public void setItemList(ArrayList<ItemVO> itemList) {
		ItemList = itemList;
	}
}
