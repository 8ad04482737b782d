/*
 * Lets the user pick one volume of an issue on a scrolling wheel, previews that volume's cover,
 * and hands the chosen volume back to the caller. The issue arrives as a serialized "issue" extra;
 * init fills the wheel from the issue's volume list and shows the issue cover, and a scroll
 * listener swaps the preview each time the wheel settles. Every cover url shown is collected in
 * mCoverUrlList. That list is seeded from a per-issue, per-day file when the screen starts and
 * written back to the file when the screen is left by close, back or submit. Without an issue in
 * the extras, the screen finishes right after creation.
 */
package tw.com.ct.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.melmerio.anr.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaldano.android.app.AppException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import tw.com.ct.app.FrescoUtils;
import tw.com.ct.app.MyApp;
import tw.com.ct.data.IssueVO;
import tw.com.ct.data.PageSummaryVO;

public class JournalWheelActivity extends Activity {

    /**
     * Set only by loadBundleData. init and the listeners read it without null checks, which holds
     * because onCreate finishes the screen when it stays null.
     */
    private IssueVO _issue = null;

    SimpleDraweeView _imgIssue;
    /**
     * Volume labels in wheel order, so a wheel index maps straight into this array.
     */
    String[] _listdata;

    WheelView _wheeljournal;

    ImageButton _btnSubmit;
    ArrayList<String> mCoverUrlList;

    /**
     * Built in checkFile2CoverUrlList from the issue name and today's date, which keeps saved
     * lists apart per issue and per day.
     */
    private String savedFileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.journal_wheel);

        // Handlers are attached only after init succeeds, because they use the wheel, the button
        // and the issue that init sets up.
        if (!init()) {
            finish();
        } else
            setHandlers();
    }

    private boolean init() {
        if (!loadBundleData()) {
            return false;
        }

        ArrayList<String> vols = _issue.getVolist().getVol();

        _listdata = new String[vols.size()];
        for (int i = 0; i < vols.size(); i++) {
            _listdata[i] = vols.get(i);

        }
        _wheeljournal = (WheelView) findViewById(R.id.journal);
        _wheeljournal.setViewAdapter(new DateArrayAdapter(this, _listdata, 0));
        // Starts on the last volume, for example index 2 when the issue has three volumes.
        _wheeljournal.setCurrentItem(_listdata.length - 1);
        // Must run before setFrescoDisplay, which only records a url once mCoverUrlList exists.
        checkFile2CoverUrlList();
        _imgIssue = (SimpleDraweeView) findViewById(R.id.imgIssue);
        setFrescoDisplay(_imgIssue, _issue.getCover());

        _btnSubmit = (ImageButton) findViewById(R.id.btnSubmit);

        return true;
    }

    /**
     * Click handler named from the layout; it saves the url list before finishing, the same as
     * back and submit.
     */
    public void onClose(View v){
        saveCoverUrlAry2File();
        finish();
    }

    @Override
    public void onBackPressed() {
        saveCoverUrlAry2File();
        finish();
    }

    private void checkFile2CoverUrlList() {
// check if localfile exist, load it to mCoverUrlList
        mCoverUrlList = new ArrayList<String>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String nowDateStr = dateFormat.format(new Date());
        // For an issue named N this gives "Fresco-JournalWheel-N-" followed by the day as
        // yyyyMMdd. On a new day no such file exists yet, so the list starts empty.
        savedFileName = "Fresco-JournalWheel-" + _issue.getName() + "-" + nowDateStr;
        if (MyApp.isHaveFile(savedFileName)) {
            String strSavedImgUrls = null;
            try {
                strSavedImgUrls = MyApp.readFile(savedFileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (strSavedImgUrls != null) {
                // The bar is escaped because split takes a regex; "a|b" yields ["a", "b"].
                String mSperator = "\\|";
                String[] strAryPicsUrl = strSavedImgUrls.split(mSperator);
                if (strAryPicsUrl != null) {
                    if (strAryPicsUrl.length > 0) {
                        for (String picUrl : strAryPicsUrl) {
                            mCoverUrlList.add(picUrl);
                        }
                    }
                }
            }
        }
    }

    private void saveCoverUrlAry2File() {
        // An empty list writes nothing, so any file already saved for the day is left as it was.
        if ((mCoverUrlList != null) && (mCoverUrlList.size() > 0)) {
            String[] mCoverUrlArray = mCoverUrlList.toArray(new String[mCoverUrlList.size()]);
            // A literal bar here, which the escaped regex in checkFile2CoverUrlList splits on when
            // reading the file back.
            String mSperator = "|";
            String savedUrlString = MyApp.JoinString(mCoverUrlArray, mSperator);
            MyApp.saveFile(savedFileName, savedUrlString);
        }
    }

    public void onNothing(View v){

    }

    private void setFrescoDisplay(SimpleDraweeView mSimpleDraweeView, String url) {
        // remember each shown url once, so the list can be saved on exit
        if (mCoverUrlList != null) {
            // The linear scan compares by equals, so its cost grows with the number of covers seen
            // in this session.
            boolean isRepeated = false;
            if (mCoverUrlList.size() > 0) {
                for (String itemUrl : mCoverUrlList) {
                    if (itemUrl.equals(url)) {
                        isRepeated = true;
                        break;
                    }
                }
            }
            if (!isRepeated) {
                mCoverUrlList.add(url);
            }
        }
        // The shadow drawable's resource id is passed to FrescoUtils as a string along with the
        // url.
        FrescoUtils.LoadUrl(mSimpleDraweeView, url, String.valueOf(R.drawable.store_book_coverflow_shadow_2));
    }

    private void setHandlers() {
        _btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveCoverUrlAry2File();
                // The chosen volume goes back to the caller as the "select" extra, on the same
                // intent that started this screen; none when the issue has no volume.
                String select = _listdata.length > 0 ? _listdata[_wheeljournal.getCurrentItem()] : null;
                Intent intent = getIntent();
                intent.putExtra("select", select);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        OnWheelScrollListener wsl = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Re-sets the settled index with animation before reading it back to choose the
                // preview.
                _wheeljournal.setCurrentItem(wheel.getCurrentItem(), true);
                String select = _listdata[_wheeljournal.getCurrentItem()];
                // The issue's cover URL is a template: "YYYYMMDD" is replaced with the volume
                // label, so a label V puts V in that spot, and the result goes with the product id
                // and issue date to MyApp.toContentCacheURL.
                String url = MyApp.toContentCacheURL(_issue.getCoverURL().replace("YYYYMMDD", select), _issue.getProductID(), _issue.getDate());
                setFrescoDisplay(_imgIssue, url);
            }
        };
        _wheeljournal.addScrollingListener(wsl);
    }

    private boolean loadBundleData() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // A missing or null "issue" leaves _issue null, and this method then reports failure.
            _issue = (IssueVO) bundle.getSerializable("issue");

            if (_issue != null)
                return true;
        }

        return false;
    }

    private class ChangeThumbTask extends AsyncTask<Void, Void, Void> {
        String imgUrl = null;
        String select = null;

        @Override
        protected Void doInBackground(Void... arg0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    select = _listdata[_wheeljournal.getCurrentItem()];
                }
            });
            if (select != null)
                try {
                    PageSummaryVO summary = MyApp.getController().loadSummary(JournalWheelActivity.this, _issue, select);
                    if (summary != null) {
                        // Takes the image of the summary's first page; an AppException from the
                        // lookup leaves imgUrl null, so nothing is shown.
                        imgUrl = summary.getPages().get(0).getPageImg();
                    }
                } catch (AppException e) {
                }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, so the cover view is updated from there.
            if (imgUrl != null)
                setFrescoDisplay(_imgIssue, imgUrl);
        }
    }

    /**
     * Draws each volume label at text size 24 in sans-serif, and getItem defers to the base
     * adapter.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {

        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            setTextSize(24);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }
    }

}
