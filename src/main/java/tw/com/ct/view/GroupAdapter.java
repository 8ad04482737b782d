/*
 * Feeds a list of ItemVO entries into rows that each show one issue cover thumbnail, and mirrors
 * whichever row sits at Issue2's current group position into separate header views passed in by
 * the constructor: the large cover image, date, name and download marker. The constructor
 * registers the adapter with BrandItemClickListener as its GroupChangeCallback. When
 * ChangeCompelete delivers a new list, the position goes back to 0 and the list redraws, so the
 * first item becomes the highlighted one. Each time the highlighted row is bound, a GA first-page
 * event is sent, and the header image's click handler is pointed at the IssueImgListener.
 */
package tw.com.ct.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melmerio.anr.R;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import tw.com.melmerio.anr.GAManager;
import tw.com.ct.Interface.GroupChangeCallback;
import tw.com.ct.app.FrescoUtils;
import tw.com.ct.app.MyApp;
import tw.com.ct.data.IssueVO;
import tw.com.ct.data.ItemVO;

public class GroupAdapter extends BaseAdapter implements GroupChangeCallback {

    private final String TAG = "GroupHLVAdapter";
    /**
     * Issue of the highlighted row, kept for the header click handler; the handler reads this
     * field when tapped, so it reports the issue from the most recent bind of the highlighted row.
     */
    private IssueVO tempIssue;
    public Context mContext;
    private ArrayList<ItemVO> ItemList;
    private TextView IssueDate;
    private TextView IssueName;
    private SimpleDraweeView IssueImg;
    private ImageView Download;
    /**
     * Receives header image taps; set once in the constructor.
     */
    private IssueImgListener mIssueImgListener = null;

    public interface IssueImgListener{
        public void OnIssueImgClicked(IssueVO issueVO);
    }

    public GroupAdapter(Context context, ArrayList<ItemVO> mItemList, SimpleDraweeView issueImg, TextView issueDate, TextView issueName, ImageView download, IssueImgListener issueImgListener) {
        mContext = context;
        ItemList = mItemList;
        BrandItemClickListener.setCallbackListener(this);
        IssueImg = issueImg;
        IssueDate = issueDate;
        IssueName = issueName;
        Download = download;
        mIssueImgListener = issueImgListener;
    }

    @Override
    public int getCount() {
        return ItemList.size();
    }

    @Override
    public Object getItem(int i) {
        return ItemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change when ChangeCompelete swaps in a new list.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // View holder pattern: a recycled row keeps its thumbnail reference in its tag, so
        // findViewById runs only when a row is first inflated.
        Viewholder vh = null;
        if (null == view) {
            vh = new Viewholder();
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.group_hlv, null);
            vh.Issue = (SimpleDraweeView) view.findViewById(R.id.group_item_img);
            view.setTag(vh);
        } else {
            vh = (Viewholder) view.getTag();
        }
        IssueVO issueVO = ((ItemVO) getItem(i)).getIssue();
        String url = issueVO.getCover();
        // Only the row at the shared position updates the header views; every other row just
        // clears its highlight.
        if (i == Issue2.getGroupListCurPosition()) {
            tempIssue = ((ItemVO) getItem(i)).getIssue();
            IssueDate.setText(tempIssue.getDate());
            IssueName.setText(tempIssue.getName());
            // These tags must be set before setFrescoDisplay below, because sendGAData reads the
            // name and date back from them.
            IssueImg.setTag(R.id.issue_name, issueVO.getName());
            IssueImg.setTag(R.id.issue_date, issueVO.getDate());
            vh.Issue.setBackgroundResource(R.color.group_item_select);
            setFrescoDisplay(IssueImg, url, "IssueImg");
            String FileName;
            // The download check needs a file name made from the issue name plus a suffix.
            // Newspapers use the volume list's end date; other types use the last element of the
            // volume list, so a name "Mag" whose list ends in 12 gives "Mag12" and "Fresco-Mag12".
            // Non-newspaper issues need a non-empty volume list, because size() - 1 would
            // otherwise be -1.
            if (tempIssue.getProductType().equals("Newspaper")) {
                FileName = tempIssue.getName() + tempIssue.getVolist().getEndDate();
            } else {
                FileName = tempIssue.getName() + tempIssue.getVolist().getVol().get(tempIssue.getVolist().getVol().size() - 1);
            }
            String FrescoFileName = "Fresco-" + FileName;
            // The marker shows only when both the plain file and its "Fresco-" counterpart exist.
            if (MyApp.isHaveFile(FileName) && MyApp.isHaveFile(FrescoFileName)) {
                Download.setVisibility(View.VISIBLE);
            } else {
                Download.setVisibility(View.INVISIBLE);
            }
            IssueImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mIssueImgListener.OnIssueImgClicked(tempIssue);
                }
            });
        } else {
            // Recycled rows may still carry the highlight colour from another position, so each
            // non-selected row resets it.
            vh.Issue.setBackgroundResource(R.color.transparent);
        }

        // GroupItemClickListener reads this tag back to find which issue a tapped row holds.
        vh.Issue.setTag(issueVO);
        setFrescoDisplay(vh.Issue, url, "IssueGroup");
        return view;
    }

    /**
     * Loads the cover from the local "IssueCoverFresco" store when a cached copy exists, otherwise
     * from the URL, with bk_img_load as the placeholder in both cases. Only the "IssueImg" flag
     * sends a GA event, so row thumbnails never report one.
     */
    private void setFrescoDisplay(SimpleDraweeView imageView, String url, String Flag) {
        if (FrescoUtils.isIssueCoverFileExisted(mContext, "IssueCoverFresco", url)) {
            FrescoUtils.LoadFile(mContext, imageView, "IssueCoverFresco", url, R.drawable.bk_img_load);
        } else {
            FrescoUtils.LoadUrl(imageView, url, String.valueOf(R.drawable.bk_img_load));
        }
        if (Flag.equals("IssueImg")) {
            sendGAData(imageView);
        }
    }

    private void sendGAData(SimpleDraweeView imageView) {
        GAManager.getInstance().SendFistPage((String) imageView.getTag(R.id.issue_name), (String) imageView.getTag(R.id.issue_date));
    }

    private static class Viewholder {
        SimpleDraweeView Issue;
    }

    @Override
    public void ChangeCompelete(ArrayList<ItemVO> itemList) {
        ItemList = itemList;
        Issue2.setGroupListCurPosition(0);
        notifyDataSetChanged();

    }
}
