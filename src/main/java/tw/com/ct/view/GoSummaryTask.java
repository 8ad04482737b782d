/*
 * Loads an issue's page summary off the main thread, records a read with the server, then opens
 * the summary viewer or shows the error. execute takes three arguments in this order: the
 * Activity, the IssueVO and a progress Dialog that is dismissed when the task ends. doInBackground
 * returns any AppException instead of throwing it. onPostExecute then either pops an error alert,
 * or stores the issue and summary on the controller and starts ASummaryPhotoActivity.
 */
package tw.com.ct.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.zaldano.android.app.App;
import com.zaldano.android.app.AppException;
import com.zaldano.android.comp.DialogFactory;
import com.zaldano.android.util.Logger;

import tw.com.ct.app.MyApp;
import tw.com.ct.data.IssueVO;
import tw.com.ct.data.PageSummaryVO;
import tw.com.ct.view.summary_fresco.ASummaryPhotoActivity;

/**
 * 進入速讀 Task。
 */
public class GoSummaryTask extends AsyncTask<Object, Void, AppException> {

    private Dialog dialog;
    private Activity mActivity;
    private IssueVO Issue;
    private PageSummaryVO summary;

    @Override
    protected AppException doInBackground(Object... params) {
        mActivity = (Activity) params[0];
        Issue = (IssueVO) params[1];
        dialog = (Dialog) params[2];

        try {

            // Newspapers load the summary for the volume list's end date; other products load the
            // last entry of the volume list.
            if (Issue.getProductType().equals("Newspaper")) {
                summary = MyApp
                        .getController()
                        .loadSummary(mActivity, Issue,
                                Issue.getVolist().getEndDate());
            } else {
                summary =
                        MyApp.getController()
                                .loadSummary(mActivity, Issue,
                                        Issue.getVolist().getVol().get(Issue.getVolist().getVol().size() - 1));
            }

            Logger.d("GoSummaryTask", "Summary  --> " + summary);

            if (summary == null) {
                // A null summary is reported as error 115, with a message asking the user to retry
                // later because of poor network quality.
                return new AppException(115, "偵測到可能是網路連線品質不良，無法完整下載資料，請稍後再試");
            }
            /* 記錄閱讀次數 */
            if (App.isNetworkAvailable() && summary != null) {

                if (Issue.getProductType().equals("Newspaper")) {
                    // The issue date in yyyyMMdd form is rewritten as yyyy-MM-dd and logged as
                    // SourceDate; other products log the summary version as PeriodNum.
                    String date = Issue.getDate().substring(0, 4) + "-"
                            + Issue.getDate().substring(4, 6) + "-"
                            + Issue.getDate().substring(6, 8);
                    new ReceiveLogQueryStr(MyApp.getActivity(),
                            Issue.getProductID(), "SourceDate", date).send();
                } else {
                    new ReceiveLogQueryStr(MyApp.getActivity(),
                            Issue.getProductID(), "PeriodNum",
                            summary.getVersion()).send();
                }
            }
        } catch (AppException e) {
            return e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(AppException result) {
        Log.v("GoSummaryTask", "result: " + result);

        // The dialog is dismissed on both success and error, before the alert or the viewer
        // appears.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // 有指定 error code
        if (result != null) {
            DialogFactory.popErrorAlert(mActivity, result, null).show();

            // 直接進入速讀
        } else {

            // The viewer gets its data from the controller, not the intent, so both must be set
            // before startActivityForResult; request code 1000 identifies the viewer's result in
            // the calling activity.
            MyApp.getController().setCurrentIssue(Issue);
            MyApp.getController().setCurrentSummary(summary);

            Intent intent = new Intent();

            intent.setClass(mActivity, ASummaryPhotoActivity.class);

            mActivity.startActivityForResult(intent, 1000);
        }
    }
}
