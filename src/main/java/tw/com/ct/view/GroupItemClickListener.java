/*
 * Handles a tap on a group-list row. It stores the tapped position in Issue2, moves the highlight
 * to the tapped row, and reads the IssueVO that GroupAdapter put in the row thumbnail's tag. It
 * then fills the shared header views from that issue, loads the header cover, sends a GA
 * first-page event and sets the download marker. Finally it replaces the header image's click
 * handler, which shows a progress dialog and either adds a geo-IP subscription to the shared
 * CompositeSubscription or starts a GoSummaryTask.
 */
package tw.com.ct.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melmerio.anr.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaldano.android.app.App;
import com.zaldano.android.comp.DialogFactory;
import com.zaldano.android.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;

import rx.subscriptions.CompositeSubscription;

import tw.com.melmerio.anr.GAManager;
import tw.com.ct.app.FrescoUtils;
import tw.com.ct.app.MyApp;
import tw.com.ct.data.IssueVO;

public class GroupItemClickListener implements AdapterView.OnItemClickListener {
    private IssueVO issue;
    private Context mContext;
    private TextView IssueDate;
    private TextView IssueName;
    private SimpleDraweeView IssueImg;
    private ImageView Download;
    private Activity mActivity;
    private CompositeSubscription mCompositeSubscription = null;
    /**
     * Reused across taps and cleared at the start of each header click.
     */
    private ArrayList<String> mRegions = new ArrayList<>(5);

    public GroupItemClickListener(Context context, SimpleDraweeView issueImg, TextView issueDate, TextView issueName, ImageView download,
                                  Activity activity, CompositeSubscription compositeSubscription) {
        mContext = context;
        IssueImg = issueImg;
        IssueDate = issueDate;
        IssueName = issueName;
        Download = download;
        mActivity = activity;
        mCompositeSubscription = compositeSubscription;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Saved so that GroupAdapter's next getView highlights and mirrors this same row.
        Issue2.setGroupListCurPosition(i);

        // getChildCount only covers rows currently on screen; off-screen rows lose their highlight
        // when GroupAdapter rebinds them.
        for (int j = 0; j < adapterView.getChildCount(); j++) {
            adapterView.getChildAt(j).findViewById(R.id.group_item_img).setBackgroundResource(R.color.transparent);
        }
        view.findViewById(R.id.group_item_img).setBackgroundResource(R.color.group_item_select);
        issue = (IssueVO) view.findViewById(R.id.group_item_img).getTag();
        Logger.d("GroupItemClickListener", "group item issue cover ->" + issue.getCover());
        IssueDate.setText(issue.getDate());
        IssueName.setText(issue.getName());
        // Set before setFrescoDisplay, because that method reads the name and date back from these
        // tags for the GA event.
        IssueImg.setTag(R.id.issue_name, issue.getName());
        IssueImg.setTag(R.id.issue_date, issue.getDate());
        setFrescoDisplay(IssueImg, issue.getCover());
        IssueImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = DialogFactory.popSimpleProgressDialog(view.getContext());
                dialog.show();
                // Cleared so that regions from an earlier tap do not pile up.
                mRegions.clear();
                // A regions string such as "A,B" yields two entries. A null or empty string leaves
                // the list empty, which sends the tap to GoSummaryTask.
                if (!TextUtils.isEmpty(issue.getRegions()))
                    mRegions.addAll(Arrays.asList(issue.getRegions().split(",")));

                // The geo-IP path runs only when the network is up and the issue lists at least
                // one region; otherwise GoSummaryTask receives the same dialog.
                if (App.isNetworkAvailable() && mRegions.size() > 0) {
                    mCompositeSubscription.add(GetFreeGeoIpSubscription.getInstance().getFreeGeoIpSubscription(mActivity, dialog, issue, mRegions));
                } else {
                    new GoSummaryTask().execute(MyApp.getActivity(), issue, dialog);
                }
            }
        });
        String FileName;
        // Same name rule as GroupAdapter: newspapers append the end date, other types append the
        // last volume, which must exist.
        if (issue.getProductType().equals("Newspaper")) {
            FileName = issue.getName() + issue.getVolist().getEndDate();
        } else {
            FileName = issue.getName() + issue.getVolist().getVol().get(issue.getVolist().getVol().size() - 1);
        }
        String FrescoFileName = "Fresco-" + FileName;
        if (MyApp.isHaveFile(FileName) && MyApp.isHaveFile(FrescoFileName)) {
            Download.setVisibility(View.VISIBLE);
        } else {
            Download.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unlike GroupAdapter's version, this one always sends the GA event after loading.
     */
    private void setFrescoDisplay(SimpleDraweeView imageView, String url) {
        if (FrescoUtils.isIssueCoverFileExisted(mContext, "IssueCoverFresco", url)) {
            FrescoUtils.LoadFile(mContext, imageView, "IssueCoverFresco", url, R.drawable.bk_img_load);
        } else {
            FrescoUtils.LoadUrl(imageView, url, String.valueOf(R.drawable.bk_img_load));
        }
        GAManager.getInstance().SendFistPage((String) imageView.getTag(R.id.issue_name), (String) imageView.getTag(R.id.issue_date));
    }
}
