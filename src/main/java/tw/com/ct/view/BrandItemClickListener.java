/*
 * Handles taps on a brand list. It records the tapped position on Issue2 and redraws every visible
 * row with a clear background and its mono logo. It then gives the tapped row an arrow background
 * and its color logo, and passes that group's item list to a shared callback. Each logo is loaded
 * through FrescoUtils.LoadUrl with a URL built from the group's logo base plus a file name,
 * together with a local drawable id looked up by group ID. setCallbackListener must run before any
 * tap, because onItemClick calls the callback without a null check.
 */
package tw.com.ct.view;

import android.view.View;
import android.widget.AdapterView;

import cn.com.melmerio.anr.R;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tw.com.ct.Interface.GroupChangeCallback;
import tw.com.ct.app.FrescoUtils;
import tw.com.ct.app.MyApp;
import tw.com.ct.data.GroupVO;

public class BrandItemClickListener implements AdapterView.OnItemClickListener{
	/**
	 * Maps a group ID to its color logo drawable id, stored as a decimal string; an ID not listed
	 * here gives null.
	 */
	private Map<String, String> GroupLogoIdMap = new HashMap<String, String>();
	/**
	 * Uses the same group IDs as the color map, but points to the black or mono logo drawables.
	 */
	private Map<String, String> GroupLogo_blackIdMap = new HashMap<String, String>();
	/**
	 * Read once when the listener is built; both the row tags and the click position are used as
	 * indexes into this list.
	 */
	private ArrayList<GroupVO> GroupList = MyApp.getController().getGroupList();
	/**
	 * Static, so every instance shares one callback and the most recent setCallbackListener call
	 * wins.
	 */
	private static GroupChangeCallback mCallback;
	
	public BrandItemClickListener() {
		GroupLogoIdMap.put("CT", String.valueOf(R.drawable.logos_l_melmerio));
		GroupLogoIdMap.put("CTI", String.valueOf(R.drawable.logos_l_chinatimescom));
		GroupLogoIdMap.put("CM", String.valueOf(R.drawable.logos_l_commercialtimes));
		GroupLogoIdMap.put("CTW", String.valueOf(R.drawable.logos_l_ctweekly));
		GroupLogoIdMap.put("GIRL", String.valueOf(R.drawable.logos_l_ctwgirl));
		GroupLogoIdMap.put("GT", String.valueOf(R.drawable.logos_l_globaltimes));
		GroupLogoIdMap.put("CN", String.valueOf(R.drawable.logos_l_wantdaily));
		GroupLogoIdMap.put("CWK", String.valueOf(R.drawable.logos_l_wantweekly));
		GroupLogoIdMap.put("CMD", String.valueOf(R.drawable.logos_chinamedia));
		
		GroupLogo_blackIdMap.put("CT", String.valueOf(R.drawable.logos_b_melmerio));
		GroupLogo_blackIdMap.put("CTI", String.valueOf(R.drawable.logos_b_chinatimescom));
		GroupLogo_blackIdMap.put("CM", String.valueOf(R.drawable.logos_b_commercialtimes));
		GroupLogo_blackIdMap.put("CTW", String.valueOf(R.drawable.logos_b_ctweekly));
		GroupLogo_blackIdMap.put("GIRL", String.valueOf(R.drawable.logos_b_ctwgirl));
		GroupLogo_blackIdMap.put("GT", String.valueOf(R.drawable.logos_b_globaltimes));
		GroupLogo_blackIdMap.put("CN", String.valueOf(R.drawable.logos_b_wantdaily));
		GroupLogo_blackIdMap.put("CWK", String.valueOf(R.drawable.logos_b_wantweekly));
		GroupLogo_blackIdMap.put("CMD", String.valueOf(R.drawable.logos_chinamedia_bw));
	}
	
	public static void setCallbackListener(GroupChangeCallback callback) {
        mCallback = callback;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		Issue2.setBrandListCurPosition(position);
		// getChildCount counts only the row views currently attached, so rows scrolled off screen
		// are not reset here.
		for (int i = 0; i < parent.getChildCount(); i++) {
			parent.getChildAt(i).findViewById(R.id.brand_item).setBackgroundResource(R.color.transparent);
			SimpleDraweeView logoView = (SimpleDraweeView) parent.getChildAt(i).findViewById(R.id.brand);
			String logoUrl;
			String imageRes;
			// Each row's logo view carries its group index as a tag; the cast unboxes an Integer,
			// so a row without that tag throws.
			int groupIndex = (int) logoView.getTag();

			logoUrl = GroupList.get(groupIndex).getLogoUrl() + GroupList.get(groupIndex).getMonoLogo();
			imageRes = GroupLogo_blackIdMap.get(GroupList.get(groupIndex).getGroupID());
			FrescoUtils.LoadUrl(logoView, logoUrl, imageRes);
		}
		view.findViewById(R.id.brand_item).setBackgroundResource(R.drawable.cti_arrow);
		SimpleDraweeView brand = (SimpleDraweeView) view.findViewById(R.id.brand);

		String url;
		String imageRes;

		// The click position is used directly as a list index, so the adapter's order must match
		// GroupList's order.
		url = GroupList.get(position).getLogoUrl() + GroupList.get(position).getColorLogo();
		imageRes = GroupLogoIdMap.get(GroupList.get(position).getGroupID());
		FrescoUtils.LoadUrl(brand, url, imageRes);

		mCallback.ChangeCompelete(GroupList.get(position).getItemList());
	}

}
