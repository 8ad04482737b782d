package tw.com.ct.Interface;

import java.util.ArrayList;

import tw.com.ct.data.ItemVO;

/**
 * Told when another brand is picked: itemList holds the issues of that brand.
 */
public interface GroupChangeCallback {
	public void ChangeCompelete(ArrayList<ItemVO> itemList);
}
