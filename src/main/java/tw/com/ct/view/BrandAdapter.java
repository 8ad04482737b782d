/*
 * Adapts the controller's group list to a brand list, one row per group. The selected row, taken
 * from Issue2.getBrandListPosition, shows the group's colour logo on an arrow background; the
 * other rows show the mono logo on a transparent one. A logo URL is the group's logo base plus the
 * file name. It is passed to FrescoUtils.LoadUrl together with a drawable resource ID looked up by
 * group ID in one of two maps. Each getView call also stores that day's logo URLs for the brand
 * when not yet stored, and requests a cache download of any issue cover not yet saved, when the
 * network is up.
 */
package tw.com.ct.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.melmerio.anr.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.ct.app.FrescoUtils;
import tw.com.ct.app.MyApp;
import tw.com.ct.data.GroupVO;
import tw.com.ct.data.ItemVO;

public class BrandAdapter extends BaseAdapter {
	private ArrayList<GroupVO> GroupList = MyApp.getController().getGroupList();

	private Context mContext;
	/**
	 * Group ID to drawable resource ID, kept as a string, used beside the mono logo URL; a group
	 * ID missing from the map yields null.
	 */
	private Map<String, String> GroupLogo_BIdMap = new HashMap<String, String>();
	/**
	 * Group ID to drawable resource ID, kept as a string, used beside the colour logo URL of the
	 * selected row.
	 */
	private Map<String, String> GroupLogo_LIdMap = new HashMap<String, String>();

	public BrandAdapter(Context context) {
		mContext = context;
		GroupList = MyApp.getController().getGroupList();

		GroupLogo_BIdMap.put("CT", String.valueOf(R.drawable.logos_b_melmerio));
		GroupLogo_BIdMap.put("CTI", String.valueOf(R.drawable.logos_b_chinatimescom));
		GroupLogo_BIdMap.put("CM", String.valueOf(R.drawable.logos_b_commercialtimes));
		GroupLogo_BIdMap.put("CTW", String.valueOf(R.drawable.logos_b_ctweekly));
		GroupLogo_BIdMap.put("GIRL", String.valueOf(R.drawable.logos_b_ctwgirl));
		GroupLogo_BIdMap.put("GT", String.valueOf(R.drawable.logos_b_globaltimes));
		GroupLogo_BIdMap.put("CN", String.valueOf(R.drawable.logos_b_wantdaily));
		GroupLogo_BIdMap.put("CWK", String.valueOf(R.drawable.logos_b_wantweekly));
		GroupLogo_BIdMap.put("CMD", String.valueOf(R.drawable.logos_chinamedia_bw));

		GroupLogo_LIdMap.put("CT", String.valueOf(R.drawable.logos_l_melmerio));
		GroupLogo_LIdMap.put("CTI", String.valueOf(R.drawable.logos_l_chinatimescom));
		GroupLogo_LIdMap.put("CM", String.valueOf(R.drawable.logos_l_commercialtimes));
		GroupLogo_LIdMap.put("CTW", String.valueOf(R.drawable.logos_l_ctweekly));
		GroupLogo_LIdMap.put("GIRL", String.valueOf(R.drawable.logos_l_ctwgirl));
		GroupLogo_LIdMap.put("GT", String.valueOf(R.drawable.logos_l_globaltimes));
		GroupLogo_LIdMap.put("CN", String.valueOf(R.drawable.logos_l_wantdaily));
		GroupLogo_LIdMap.put("CWK", String.valueOf(R.drawable.logos_l_wantweekly));
		GroupLogo_LIdMap.put("CMD", String.valueOf(R.drawable.logos_chinamedia));
	}

	@Override
	public int getCount() {
		// A null or empty group list both give zero rows.
		return (GroupList != null && GroupList.size() > 0) ? GroupList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return GroupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is nothing to recycle; recycled rows reuse the
		// holder stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.brand_list_item, null);
			holder.draweeView_Brand = (SimpleDraweeView) convertView.findViewById(R.id.brand);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Background and logo are set on every call, because a recycled row may have been the
		// selected one before.
		if (position == Issue2.getBrandListPosition()) {
			convertView.setBackgroundResource(R.drawable.cti_arrow);

			String selUrl = GroupList.get(position).getLogoUrl() + GroupList.get(position).getColorLogo();
			String selImageRes = GroupLogo_LIdMap.get(GroupList.get(position).getGroupID());
			FrescoUtils.LoadUrl(holder.draweeView_Brand, selUrl, selImageRes);

		} else {
			convertView.setBackgroundResource(R.color.transparent);
			String url = GroupList.get(position).getLogoUrl() + GroupList.get(position).getMonoLogo();
			String imageRes = GroupLogo_BIdMap.get(GroupList.get(position).getGroupID());
			FrescoUtils.LoadUrl(holder.draweeView_Brand, url, imageRes);

		}
		// The drawee view is tagged with its current position.
		holder.draweeView_Brand.setTag(position);
		//以品牌與當日日期為檔名，記錄彩色與黑白 Logo 圖片 URL
		String GroupName = GroupList.get(position).getGroupID()
				+ "-" + GroupList.get(position).getName();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		String nowDateStr = dateFormat.format(new java.util.Date());
		String savedFileName = "Fresco-BrandLogo-" + GroupName + "-" + nowDateStr;
		// The file name carries the group ID, the group name and the yyyyMMdd date, so the write
		// happens at most once per brand per day. The content is the colour URL and the mono URL
		// joined by "|".
		if (!(MyApp.isHaveFile(savedFileName))) {
			String[] savedImgUrlStrAry = new String[2];
			String ColorLogoUrl = GroupList.get(position).getLogoUrl()
					+ GroupList.get(position).getColorLogo();
			String MonoLogoUrl = GroupList.get(position).getLogoUrl()
					+ GroupList.get(position).getMonoLogo();
			savedImgUrlStrAry[0] = ColorLogoUrl;
			savedImgUrlStrAry[1] = MonoLogoUrl;
			String mSperator = "|";
			String savedUrlString = MyApp.JoinString(savedImgUrlStrAry, mSperator);
			MyApp.saveFile(savedFileName, savedUrlString);
		}
		// Every issue of the group is checked against the "IssueCoverFresco" cache. A missing
		// cover is downloaded only when the network is available, and the check repeats each time
		// the row is bound.
		List<ItemVO> IssueList = GroupList.get(position).getItemList();
		for (ItemVO itemIssue : IssueList) {
			String coverUrl = itemIssue.getIssue().getCover();
			if (FrescoUtils.isIssueCoverFileExisted(mContext, "IssueCoverFresco", coverUrl) == false) {
				if(MyApp.isNetworkAvailable()) {
					ImagePipeline mImagePipeline = Fresco.getImagePipeline();
					FrescoUtils.DownloadIssueCoverImage2CacheFile(mContext, mImagePipeline, coverUrl);
				}
			}
		}

		return convertView;
	}

	/**
	 * Holds the row's drawee view so a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		SimpleDraweeView draweeView_Brand;
	}

}
