/*
 * RecyclerView adapter for a settings list whose row titles are read from string resources when
 * the adapter is built. Only row 0 shows an action button, which is wired to CleanCacheListener.
 * Tapping a row dispatches on the position stored in its tag: 1 opens the intro dialog, 2 the
 * event page built from the "EventLink" saved by MySplash, 3 the about page, 4 AccountActivity.
 * Rows 2 and 3 show a connection-failure alert instead when the network is down.
 */
package tw.com.ct.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.melmerio.anr.R;

import tw.com.ct.app.MyApp;

public class SettingAdapter extends RecyclerView.Adapter {

    /**
     * Static, so every adapter and every other reader share the last array assigned; the
     * constructor replaces these four titles with five, making getItemCount return 5.
     */
    public static String ItemName[] = {"清除快取", "使用說明", "參加活動", "關於我們"};
    private Issue2 mIssue2;

    public SettingAdapter(Issue2 i2) {
        mIssue2 = i2;
        String DeleteCache = mIssue2.getString(R.string.title_delete_cache);
        String UseInstruction = mIssue2.getString(R.string.title_use_instructions);
        String Campaign = mIssue2.getString(R.string.title_campaign);
        String AbousUs = mIssue2.getString(R.string.title_abous_us);
        String Account = mIssue2.getString(R.string.title_account);

        ItemName = new String[]{DeleteCache, UseInstruction, Campaign, AbousUs, Account};
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_item, parent, false);
        return new SettingItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        SettingItemViewHolder itemHolder = (SettingItemViewHolder) holder;

        // Holders are recycled, so the else branch must hide the button and clear its text, or a
        // row bound after row 0 could keep its button.
        if (position == 0) {
            itemHolder.mSwitch.setVisibility(View.GONE);
            itemHolder.ActionButton.setVisibility(View.VISIBLE);
            itemHolder.ActionButton.setText(mIssue2.getString(R.string.title_delete_action));
            itemHolder.ActionButton.setOnClickListener(new CleanCacheListener(mIssue2));
        } else {
            itemHolder.mSwitch.setVisibility(View.GONE);
            itemHolder.ActionButton.setVisibility(View.GONE);
            itemHolder.ActionButton.setText("");
        }

        itemHolder.ItemTittle.setText(ItemName[position]);
        // The position is stored in the tag and read back in the listener; row 0 matches none of
        // the branches, so tapping its body does nothing.
        itemHolder.MainLayout.setTag(position);
        itemHolder.MainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialogBuilder;
                alertDialogBuilder = new AlertDialog.Builder(v.getContext());

                if ((Integer) v.getTag() == 1) {//使用說明
                    IntroDialog introDialog = new IntroDialog(v.getContext());
                    introDialog.show();
                } else if ((Integer) v.getTag() == 2) {//參加活動
                    String eventURL = MyApp.getStrSetting("EventLink", "");
                    String eventStatus = MyApp.getStrSetting(
                            "Event Status", "");

                    if (MyApp.isNetworkAvailable()) {
                        String UUID = Settings.Secure.getString(v.getContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        // The device id is appended as a query; with no saved link, the URL is
                        // only "?UUID=" followed by the id.
                        eventURL += "?UUID=" + UUID;


                        Log.v("eventURL", "" + eventURL);
                        EventDialog ed = new EventDialog(v.getContext(), eventURL);
                        ed.show();
                    } else {
                        // Offline, an alert with a single close button replaces the page.
                        String title = mIssue2.getString(R.string.title_connect_fail);
                        String msg = mIssue2.getString(R.string.msg_connect_fail);
                        String btn_close_txt = mIssue2.getString(R.string.btn_close_txt);

                        alertDialogBuilder.setTitle(title).setCancelable(false)
                                .setMessage(msg).setPositiveButton(btn_close_txt,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                } else if ((Integer) v.getTag() == 3) {//關於我們
                    if (MyApp.isNetworkAvailable()) {
                        EventDialog ed = new EventDialog(v.getContext(), "http://api.newsportal.example/Event/Event/about.html");
                        ed.show();
                    } else {
                        String title = mIssue2.getString(R.string.title_connect_fail);
                        String msg = mIssue2.getString(R.string.msg_connect_fail);
                        String btn_close_txt = mIssue2.getString(R.string.btn_close_txt);

                        alertDialogBuilder.setTitle(title).setCancelable(false)
                                .setMessage(msg).setPositiveButton(btn_close_txt,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                } else if ((Integer) v.getTag() == 4) {//會員帳號
                    // Starts AccountActivity from the Issue2 activity passed to the constructor.
                    mIssue2.startActivity(new Intent(mIssue2, AccountActivity.class));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return ItemName.length;
    }

    /**
     * Looks up the row's views once per inflated item, so onBindViewHolder only sets their state.
     */
    private class SettingItemViewHolder extends RecyclerView.ViewHolder {
        private TextView ItemTittle;
        private Button ActionButton;
        private CheckBox mSwitch;
        private View MainLayout;

        private SettingItemViewHolder(View itemView) {
            super(itemView);
            MainLayout = itemView.findViewById(R.id.main_layout);
            ItemTittle = (TextView) itemView.findViewById(R.id.item_tittle);
            ActionButton = (Button) itemView.findViewById(R.id.action_btn);
            mSwitch = (CheckBox) itemView.findViewById(R.id.switch1);
        }
    }
}
