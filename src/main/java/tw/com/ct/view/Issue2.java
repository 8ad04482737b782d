/*
 * Shows the main issue screen: a launch ad when one is due, a brand list, the issues of the
 * selected brand, and the cover, date and name of the selected issue. onCreate starts
 * GcmRegisterService when Google Play services are available, may pop an event prompt at most once
 * per day, and creates the subscription holder. onResume then calls redirect, which inflates the
 * layout for the current orientation and wires the ad, settings, push-list, brand and issue views;
 * it falls back to MySplash when no group list is loaded. Brand and issue positions live in static
 * fields, so the selection outlives recreation and is read by onResume to pick the issue shown on
 * top. Tapping a cover either starts a region lookup or goes straight to GoSummaryTask.
 */
package tw.com.ct.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.com.melmerio.anr.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.zaldano.android.app.App;
import com.zaldano.android.comp.DialogFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.subscriptions.CompositeSubscription;

import tw.com.GcmRegisterService;
import tw.com.melmerio.anr.GAManager;
import tw.com.ct.app.MyApp;
import tw.com.ct.broadcastreceiver.InnerReceiver;
import tw.com.ct.data.GroupVO;
import tw.com.ct.data.IssueVO;
import tw.com.ct.data.ItemVO;
import tw.com.ct.data.LaunchItemVO;
import tw.com.ct.form.CurrentEventStatus;
import tw.com.ct.view.push_list.PushListActivity;

public class Issue2 extends Activity implements GroupAdapter.IssueImgListener {
	/**
	 * 封面圖
	 */
	private SimpleDraweeView IssueImg;

	/**
	 * 刊別日期
	 */
	private TextView IssueDate;

	/**
	 * 刊別名稱
	 */
	private TextView IssueName;

	/**
	 * 底下的圖片轉盤
	 */
	private HorizontalListView GroupHLV;

	/**
	 * 設定選單
	 */
	private View mSettingLayout;
	/**
	 * Kept so that the next opening of the settings panel can remove the decoration it added
	 * before adding a fresh one; it starts null.
	 */
	private SettingItemDecoration mSettingDecoration;

	/**
	 * 本 Activity 自身
	 */
	private Issue2 mIssue2;

	/**
	 * Log
	 */
	private static final String LOGTAG = "Issue2";

	/**
	 * 選取的刊別
	 */
	private static IssueVO issue;

	private GoogleApiClient client;

	/**
	 * List Position
	 */
	private static int BRAND_LIST_CUR_POSITION = 0;
	/**
	 * Both positions are static, so they are shared by every instance and outlive recreation after
	 * a rotation; onResume and redirect use them as indexes into the group list and its item list,
	 * so they must stay within those lists.
	 */
	private static int GROUP_LIST_CUR_POSITION = 0;

	private BrandAdapter mBrandAdapter;

	private BrandItemClickListener mBrandItemClickListener;

	/**
	 * Registered in onStart and unregistered in onStop; null means no receiver is currently
	 * registered.
	 */
	private InnerReceiver mInnerReceiver;

	AsyncTask<Void, Void, Void> mRegisterTask;

	/**
	 * 廣告：開屏
	 */
	private ImageView AdClose, ImageAD;
	private RelativeLayout MainLayout, AdLayout;
	private VideoView VideoAD;
	/**
	 * Read once in onCreate; redirect uses it to choose the video or image for the launch ad,
	 * while onResume decides SHOW_AD from a fresh controller read.
	 */
	private LaunchItemVO LaunchItem;

	private CompositeSubscription mCompositeSubscription = null;
	/**
	 * Cleared and refilled by OnIssueImgClicked on each cover tap; the initial capacity of 5 is
	 * only a sizing hint.
	 */
	private ArrayList<String> mRegions = new ArrayList<>(5);


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.init(this);
		Log.v(LOGTAG, "oncreate");
		// Google Service導入
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		// The registration service is started only when Play services report SUCCESS; otherwise
		// the screen runs without it.
		if (resultCode == ConnectionResult.SUCCESS) {
			Intent intent = new Intent(this, GcmRegisterService.class);
			startService(intent);
		}
		LaunchItem = MyApp.getController().getLaunchItem();
		mIssue2 = this;
		init();
		// The layout is built by redirect() in onResume, which follows onCreate.

		CurrentEventStatus CES = null;
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null) {
			CES = (CurrentEventStatus) bundle.getSerializable("CES");
		}
		if(CES!=null) {
			MyApp.saveSetting("EventLink", CES.getURL());//存連結

			try {
				// Formatting today and parsing it back drops the time of day, so nowDate is
				// midnight and compares equal to a stored date of the same day.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
				String dateStr = sdf.format(new Date());
				java.util.Date nowDate = sdf.parse(dateStr);

				// Defaults to 1 so that an event never prompted before counts as due.
				int dateDiff = 1;

				String lastDate = MyApp.getStrSetting(CES.getNo() + "Date", "");
				if (!lastDate.equals("")) {
					java.util.Date dbDate = sdf.parse(lastDate);

					// compareTo gives only the sign, not a count of days: 1 when the stored day is
					// earlier, 0 for the same day, -1 when it is later.
					dateDiff = nowDate.compareTo(dbDate);
				}

				String strCheckHasEvent = MyApp.getStrSetting("HasEvent", "");

				// Example: if the prompt was shown today, the stored date equals nowDate, dateDiff
				// is 0 and nothing is shown; on the next day dateDiff is 1 and the prompt appears
				// again unless HasEvent contains "@".
				if (dateDiff > 0 && !strCheckHasEvent.contains("@")) {//判斷日期是不是同一天   是否有填過
					//參加dialog
					android.app.AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setTitle(CES.getPopTitle());
					// ANDROID_ID is sent to the event page as the UUID query parameter when the
					// user chooses 前往.
					final String UUID = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
					final CurrentEventStatus finalCES = CES;
					// The positive button is labeled 取消 and only dismisses; the negative button 前往
					// opens the event.
					dialog.setMessage(CES.getPopContent())
							.setCancelable(false)
							.setPositiveButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							})
							.setNegativeButton("前往", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									// Rewrites the URL on the CES object, so EventDialog gets the
									// base URL with "?UUID=" and the device id appended, while the
									// EventLink setting saved earlier keeps the URL without it.
									finalCES.setURL(finalCES.getURL()+"?UUID="+UUID);
									EventDialog eventDialog = new EventDialog(mIssue2, finalCES.getURL());
									eventDialog.show();
								}
							});
					AlertDialog alertDialog = dialog.create();
					alertDialog.show();

					// The show count and the date are written as soon as the dialog is shown,
					// whichever button is pressed later; this is what limits the prompt to one per
					// day.
					String EventNo = CES.getNo();
					MyApp.saveSetting(EventNo, MyApp.getIntSetting(EventNo, 0) + 1);
					MyApp.saveSetting(EventNo+"Date", new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Created last in onCreate, before onResume's redirect() passes it to GroupItemClickListener.
		mCompositeSubscription = new CompositeSubscription();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// recreate() asks the system to rebuild the activity; the lines after it still run on this
		// instance and lay it out for the new orientation.
		recreate();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.issue_h);
			init();
			redirect(Configuration.ORIENTATION_LANDSCAPE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.issues2);
			init();
			redirect(Configuration.ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onBackPressed() {
		// The back key first closes an open settings panel; only when the panel is hidden does the
		// activity finish.
		if (mSettingLayout.getVisibility() == View.VISIBLE) {
			mSettingLayout.setVisibility(View.GONE);
		} else {
			// Clearing the flag lets the launch ad show again the next time this screen is opened.
			MyApp.AD_ALREADY_SHOW = false;
			super.onBackPressed();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v(LOGTAG, "requestCode: " + requestCode);
		Log.v(LOGTAG, "resultCode:" + resultCode);
		// Only request code 1000 rebuilds the adapters and the layout for the current orientation;
		// other results are only logged.
		if (requestCode == 1000) {
			init();
			redirect(getResources().getConfiguration().orientation);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The null check keeps the receiver from being registered twice; onStop unregisters it
		// and resets the field so onStart can register again.
		if (mInnerReceiver == null) {
			mInnerReceiver = new InnerReceiver();
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			registerReceiver(mInnerReceiver, intentFilter);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mInnerReceiver != null) {
			try {
				unregisterReceiver(mInnerReceiver);
				// Reset only after a successful unregister, so a failed unregister leaves the
				// field set and onStart does not register a second receiver.
				mInnerReceiver = null;
				Log.e(LOGTAG, "mInnerReceiver Unregistered");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		Log.v(LOGTAG, "onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(LOGTAG, "onResume");
		// Records this screen's class name, "Issue2", as the current activity in MyApp.
		String currActivityName = getClass().getSimpleName();
		MyApp.setCurrentActivityName(currActivityName);
		MyApp.init(this);
		// SHOW_AD is true when the launch item has at least one video or image; redirect still
		// needs network and AD_ALREADY_SHOW false before it shows the ad.
		if ((MyApp.getController().getLaunchItem().getVideoList().size() > 0) || (MyApp.getController().getLaunchItem().getImageList().size() > 0))
			MyApp.SHOW_AD = true;
		else
			MyApp.SHOW_AD = false;
		// Runs on every resume, so the layout and every view field are rebuilt before the issue
		// fields below are read.
		redirect(getResources().getConfiguration().orientation);
		List<GroupVO> GroupList = MyApp.getController().getGroupList();
		if (GroupList != null && GroupList.size() != 0) {
			// The static brand position picks the group and the static group position picks the
			// item within it; both must be valid indexes or get() throws.
			issue = MyApp.getController().getGroupList().get(getBrandListPosition()).getItemList().get(getGroupListCurPosition()).getIssue();
			IssueImg.setImageURI(issue.getCover());
			IssueDate.setText(issue.getDate());
			IssueName.setText(issue.getName());
			// issue is static and is read when the tap happens, so the tap opens whatever issue is
			// stored at that moment.
			IssueImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Dialog dialog = DialogFactory.popSimpleProgressDialog(v.getContext());
					dialog.show();
					new GoSummaryTask().execute(MyApp.getActivity(), issue, dialog);
				}
			});
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is set in onCreate, so it is non-null here; clearing it unsubscribes any
		// region lookups added in OnIssueImgClicked.
		mCompositeSubscription.clear();
		MyApp.AD_ALREADY_SHOW = false;
	}

	protected void init() {
		// Creates a fresh adapter and listener on each call; redirect then binds these to the
		// newly inflated brand list.
		mBrandAdapter = new BrandAdapter(this);
		mBrandItemClickListener = new BrandItemClickListener();
	}

	protected void redirect(int orientation) {
		// For orientation values other than landscape and portrait, no layout is set here and the
		// views are looked up in the layout already in place.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

			setContentView(R.layout.issue_h);

		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

			setContentView(R.layout.issues2);

		}

		MainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		AdLayout = (RelativeLayout) findViewById(R.id.adLayout);
		ImageAD = (ImageView) findViewById(R.id.imgAd);
		VideoAD = (VideoView) findViewById(R.id.vvDisplayVideo);
		AdClose = (ImageView) findViewById(R.id.close);
		// All three conditions must hold; once the ad is closed or has finished, AD_ALREADY_SHOW
		// stays true until back is pressed or the activity is destroyed, so rotations and resumes
		// skip it.
		if (MyApp.SHOW_AD && MyApp.isNetworkAvailable() && !MyApp.AD_ALREADY_SHOW) {
			MainLayout.setVisibility(View.GONE);
			AdLayout.setVisibility(View.VISIBLE);
			// A video takes precedence: only the first video plays, and when it ends the first
			// image, if any, replaces it; with no image, the ad closes itself.
			if (LaunchItem.getVideoList().size() > 0) {
				VideoAD.setVideoPath(LaunchItem.getVideoList().get(0));    //設定影片路徑
				VideoAD.setFocusable(true);
				MediaController mc = new MediaController(this);    //建立MediaController物件
				VideoAD.setMediaController(mc);                    //設定MediaController
				VideoAD.setVisibility(View.VISIBLE);
				VideoAD.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer vmp) {
						if (LaunchItem.getImageList().size() > 0) {
							ImageLoader.getInstance().displayImage(LaunchItem.getImageList().get(0).getImgUrl(), ImageAD);
							// The tag carries the click-through URL that AdClick reads.
							ImageAD.setTag(LaunchItem.getImageList().get(0).getOutsideUrl());
							VideoAD.setVisibility(View.INVISIBLE);
						} else {
							// Sets the same flags as the close button, so later redirects skip the
							// ad.
							MyApp.SHOW_AD = false;
							MyApp.AD_ALREADY_SHOW = true;
							MainLayout.setVisibility(View.VISIBLE);
							AdLayout.setVisibility(View.GONE);
						}
					}
				});
				VideoAD.start();
			} else
			if (LaunchItem.getImageList().size() > 0) {
				ImageLoader.getInstance().displayImage(LaunchItem.getImageList().get(0).getImgUrl(), ImageAD);
				ImageAD.setTag(LaunchItem.getImageList().get(0).getOutsideUrl());
				// The analytics ad event is sent only on the image-only path, labeled 首頁 with
				// today's date as eight digits.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				String todayDate = sdf.format(new java.util.Date());
				GAManager.getInstance().SendAd("首頁", todayDate);
			}
			AdClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyApp.SHOW_AD = false;
					MyApp.AD_ALREADY_SHOW = true;
					close(v);
				}
			});
		} else {
			MainLayout.setVisibility(View.VISIBLE);
			AdLayout.setVisibility(View.GONE);
		}
		// The panel starts hidden on every layout rebuild, even if it was open before.
		mSettingLayout = findViewById(R.id.setting);
		mSettingLayout.setVisibility(View.GONE);
		ImageView SettingBtn = (ImageView) findViewById(R.id.option);

		SettingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The settings list, its adapter and decoration are rebuilt every time the panel
				// opens; the decoration of the last opening is removed first.
				if (mSettingLayout.getVisibility() == View.GONE || mSettingLayout.getVisibility() == View.INVISIBLE) {
					// The click only opens the panel; closing it is left to onBackPressed.
					mSettingLayout.setVisibility(View.VISIBLE);

					RecyclerView settingList = (RecyclerView) mSettingLayout.findViewById(R.id.setting_list);
					settingList.setLayoutManager(new LinearLayoutManager(mSettingLayout.getContext()));
					settingList.setAdapter(new SettingAdapter(mIssue2));
					// Without removing the old decoration, each opening would add one more
					// decoration to the same list.
					settingList.removeItemDecoration(mSettingDecoration);
					mSettingDecoration = new SettingItemDecoration(settingList.getContext());
					settingList.addItemDecoration(mSettingDecoration);

					String versionName = null;
					try {
						versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					// If the version name cannot be read, the version line keeps its layout text.
					if (!TextUtils.isEmpty(versionName)) {
						((TextView) mSettingLayout.findViewById(R.id.setting_VersionNameTextView)).setText(String.format(Locale.getDefault(), getString(R.string.txt_current_version), versionName));
					}

				}
			}
		});

		ImageView PushListBtn = (ImageView) findViewById(R.id.img_push_list);

		PushListBtn.setVisibility(View.VISIBLE);
		PushListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(v.getContext(), PushListActivity.class);
				// CLEAR_TOP brings an existing PushListActivity in the task forward and closes the
				// activities above it, instead of stacking another copy.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			}
		});

		/*
			最上層的 閱讀封面
		*/
		IssueImg = (SimpleDraweeView) findViewById(R.id.issue);
		IssueDate = (TextView) findViewById(R.id.issue_date);
		IssueName = (TextView) findViewById(R.id.issue_name);
		ImageView Download = (ImageView) findViewById(R.id.download);

		/*
			品牌列表
		*/
		ListView BrandList = (ListView) findViewById(R.id.brand_list);
		// init always sets the adapter before redirect runs, so the null branch only matters if
		// redirect is reached without init.
		if (mBrandAdapter == null) {
			mBrandAdapter = new BrandAdapter(this);
		} else {
			mBrandAdapter.notifyDataSetChanged();
		}
		BrandList.setAdapter(mBrandAdapter);
		BrandList.setOnItemClickListener(mBrandItemClickListener);
		BrandList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The list shows the stored brand position and scrolls to it.
		BrandList.setSelection(getBrandListPosition());
		BrandList.smoothScrollToPosition(getBrandListPosition());
		BrandList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				// Only updates the static brand position; the issue list below is not rebuilt
				// here.
				setBrandListCurPosition(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		/*
			底下刊別列表
		*/
		if (MyApp.getController().getGroupList() != null) {
			// Uses the items of the currently stored brand; an out-of-range position throws here.
			ArrayList<ItemVO> list_ItemVO = MyApp.getController().getGroupList().get(getBrandListPosition()).getItemList();
			GroupAdapter groupAdapter = new GroupAdapter(this, list_ItemVO, IssueImg, IssueDate, IssueName, Download, this);
			// The adapter and the click listener receive the same cover views, download icon and
			// this activity as image listener; the listener also gets the subscription holder.
			GroupItemClickListener groupItemClickListener = new GroupItemClickListener(this, IssueImg, IssueDate, IssueName, Download, this, mCompositeSubscription);
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				GroupHLV = (HorizontalListView) findViewById(R.id.group_hlv);
				// Sets a 40-pixel gap between issue thumbnails in the portrait carousel.
				GroupHLV.setDividerWidth(40);
				GroupHLV.setAdapter(groupAdapter);
				GroupHLV.setOnItemClickListener(groupItemClickListener);
				GroupHLV.setSelection(getGroupListCurPosition());
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				ListView GroupGrid = (ListView) findViewById(R.id.group_issuse);
				GroupGrid.setAdapter(groupAdapter);
				GroupGrid.setOnItemClickListener(groupItemClickListener);
				GroupGrid.setSelection(getGroupListCurPosition());
			}
		} else {
			// With no loaded group list the screen cannot be built, so it returns to MySplash,
			// clears the activities above it, and finishes this one.
			Log.e(LOGTAG, "getGroupList() error and return to MySplash");
			Intent intent = new Intent();
			intent.setClass(this, MySplash.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_SINGLE_TOP |
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}


	/**
	 * 關閉開屏廣告，顯示主頁面
	 */
	public void close(View v) {
		MainLayout.setVisibility(View.VISIBLE);
		AdLayout.setVisibility(View.GONE);
	}

	/**
	 * 點選開屏廣告後的動作，連結存放在 tag 中
	 */
	public void AdClick(View view) {
		// Only a non-empty String tag opens a view intent; a view without a tag does nothing.
		if ((view.getTag() instanceof String) && !view.getTag().equals("")) {
			Uri uri = Uri.parse((String) view.getTag());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}


	/**
	 * These static accessors share the positions across every instance; redirect and onResume read
	 * them as list indexes.
	 */
	public static void setBrandListCurPosition(int pos) {
		BRAND_LIST_CUR_POSITION = pos;
	}

	public static int getBrandListPosition() {
		return BRAND_LIST_CUR_POSITION;
	}

	public static void setGroupListCurPosition(int pos) {
		GROUP_LIST_CUR_POSITION = pos;
	}

	public static int getGroupListCurPosition() {
		return GROUP_LIST_CUR_POSITION;
	}

	/*
		在 GroupAdapter 點圖...Callback 回來
	*/
	@Override
	public void OnIssueImgClicked(IssueVO tempIssue) {
		// The progress dialog is passed on to whichever path runs next.
		Dialog dialog = DialogFactory.popSimpleProgressDialog(this);
		dialog.show();

		mRegions.clear();
		if (!TextUtils.isEmpty(tempIssue.getRegions())) {
			// Example: a regions value of "TW,HK" gives two entries, so a region lookup runs when
			// the network is up; an empty or null value leaves the list empty.
			mRegions.addAll(Arrays.asList(tempIssue.getRegions().split(",")));
		}

		// 有地區限制時先查詢所在地區
		if (App.isNetworkAvailable() && mRegions.size() > 0) {
			// Added to mCompositeSubscription so that the clear in onDestroy unsubscribes it.
			mCompositeSubscription.add(GetFreeGeoIpSubscription.getInstance().getFreeGeoIpSubscription(this, dialog, tempIssue, mRegions));

		} else {
			// With no network or no region limit, the summary task starts directly, using the
			// current activity held by MyApp.
			new GoSummaryTask().execute(MyApp.getActivity(), tempIssue,dialog);
		}
	}
}
