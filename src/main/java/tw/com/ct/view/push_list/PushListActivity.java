/*
 * Shows the push notification history as a list fetched over HTTP each time the screen resumes.
 * onResume checks the network, shows a progress dialog and sends an asynchronous GET. The callback
 * parses the JSON array into PushListModel items on the OkHttp thread. It then binds them on the
 * UI thread through PushListAdapter, scrolls to the static selPosition, and saves the items'
 * source image URLs to a file when none exists for today's date. Every failure shows a dialog
 * whose OK button, like the cancel image and Back, goes through returnHome, which resets
 * selPosition to 0 and returns to Issue2.
 */
package tw.com.ct.view.push_list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.melmerio.anr.R;

import com.zaldano.android.comp.DialogFactory;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.ct.adapter.PushListAdapter;
import tw.com.ct.app.MyApp;
import tw.com.ct.data.PushListModel;
import tw.com.ct.view.Issue2;

public class PushListActivity extends Activity{
	private String Tag = "PushListActivity" ;
	private Context mContext ;
	private ListView mListView ;
	private ImageView mImgCancel ;
	
	Handler handler = new Handler();
	
	private PushListAdapter mListAdapter ;
	public List<PushListModel> list_Push ;
	private Dialog mSimpleProgressDialog ;
	
	/**
	 * Static, so the scroll target is shared by all instances. It is set from the "curPos" extra
	 * or reset to 0 by returnHome, and -1 means no scroll.
	 */
	public static int selPosition = -1 ;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features once content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE) ;		
			
		mContext = this ;
		setContentView(R.layout.activity_push_list);
		
		// Init must run first because Procevent attaches a listener to mImgCancel, which Init
		// looks up.
		Init();
		Procevent();
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

	private void Init(){	
		mListView = (ListView) findViewById(R.id.listview_push) ;
		mImgCancel = (ImageView) findViewById(R.id.img_cancel) ;
		
		list_Push = new ArrayList<>() ;
		if(getIntent() != null){					
			String curPos  = getIntent().getStringExtra("curPos") ;
			if(curPos != null){
				// curPos must be a decimal integer string; a negative value leaves selPosition as
				// it was.
				int selPos = Integer.parseInt(curPos) ;
				if(selPos >= 0){
					PushListActivity.setSelPos(selPos) ;
				}
			}
		}
	}
	
	/**
	 * Clears the list and points list_Push at a new empty ArrayList, so the adapter later receives
	 * a different list object. An already empty list is left untouched.
	 */
	private void initListData(){		
		if(list_Push.size() >0){
			list_Push.clear();
			list_Push = new ArrayList<>() ;
		}		
	} 
		
	private void Procevent() {
		mImgCancel.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {		
				returnHome() ;
			}
		});
	}
	
	public static void setSelPos(int position){
		selPosition = position ;
	}

	public void onResume() {
		super.onResume();
		RefreshLoadListData() ;
		
	};
	
	private void RefreshLoadListData(){	
		
		// Offline, no request is sent, and the dialog's OK button leaves the screen.
		if(MyApp.isNetworkAvailable()){
			showProgressDialog() ;
			HttpGetRequestList() ;	
			
		}else{
			String title = mContext.getResources().getString(R.string.title_network_err) ;
			String message = mContext.getResources().getString(R.string.msg_network_err) ;
	        openInfoDialog(mContext, title, message) ;
		}			
	}
	
	private void HttpGetRequestList(){
		// Single-element arrays let the anonymous callback write to these locals, which must be
		// effectively final.
		final String[] str_jsonArray_Result = {null} ;
		String http_Url = "http://ws.news.example/WS/DeviceApnsService.asmx/PushHistorySNS?appid=7&category=0" ;
		Request eventRequest = new Request.Builder()
									.url(http_Url)
									.get()
									.build() ;
				
		final String[] eventResponseStr = {null} ;				
		OkHttpClient client = new OkHttpClient() ;		
		// enqueue returns at once and the callback runs on an OkHttp worker thread, so all view
		// and dialog work below is posted with runOnUiThread.
		client.newCall(eventRequest).enqueue(new Callback() {
			
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				StateToGetHttpRequestErr() ;
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {		
				try {
					eventResponseStr[0] = response.body().string() ;
					Log.v("GetPushList", "response: " + eventResponseStr[0]) ;	
					
					// A body of "null" or "[]" is treated as a failure, so an empty history shows
					// the request error dialog rather than an empty list.
					if(!eventResponseStr[0].equals("null") && !eventResponseStr[0].equals("[]")){
						JSONArray jsonArray = new JSONArray(eventResponseStr[0]) ;						
						// The array is serialised back to text and given to the adapter, but only
						// when the adapter is first created.
						str_jsonArray_Result[0] = String.valueOf(jsonArray) ;
						// Emptying first keeps repeated onResume calls from appending duplicates.
						if(list_Push != null){
							initListData();		
						}							
						for(int i = 0 ; i < jsonArray.length() ; i ++) {
							// optJSONObject gives null for elements that are not objects, and any
							// item for which newInstance returns null is skipped.
							JSONObject jsObj = jsonArray.optJSONObject(i);	
							PushListModel modelItem = PushListModel.newInstance(jsObj) ;
							if(modelItem != null){
								list_Push.add(modelItem) ;
							}							
						}	

						runOnUiThread(new Runnable() {						
							@Override
							public void run() {	
								
								// The first response creates the adapter; later ones reuse it
								// through swapData with the freshly built list.
								if(mListAdapter == null){								
									mListAdapter = new PushListAdapter(mContext, PushListActivity.this, list_Push, str_jsonArray_Result[0]) ;				
									mListView.setAdapter(mListAdapter) ;					
								} else{	
									mListAdapter.swapData(list_Push);
									mListView.setAdapter(mListAdapter) ;		
								}
								
								if(selPosition >= 0){
									mListView.setSelection(selPosition);
								}
								
								  	//save today's image URL list if not saved yet
									String PushListName = "PushList" ;
									SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
									String nowDateStr = dateFormat.format(new Date()) ;
									
									// Gives "Fresco-PushList-" followed by eight date digits, so
									// at most one URL file is written per calendar day.
									String savedFileName = "Fresco-" + PushListName + "-" + nowDateStr ;
							   		boolean isFileExists = MyApp.isHaveFile(savedFileName) ; 
							   		if(!isFileExists){		 
							   			
							   			if(list_Push != null && list_Push.size() >0){
											  									  	
										  	String mSperator = "|" ;
										  	String[] savedImgUrlStrAry = new String[list_Push.size()] ;				
											for (int i = 0; i < list_Push.size(); i++) {
												PushListModel item = list_Push.get(i) ;
												String SourceImgUrl = item.getSourceImg() ;
												savedImgUrlStrAry[i] = SourceImgUrl ;
											}			
											
											// URLs are joined in list order with "|", so item i's
											// image URL is the i-th field of the saved text.
											String savedUrlString = MyApp.JoinString(savedImgUrlStrAry, mSperator) ;
											MyApp.saveFile(savedFileName, savedUrlString) ;
							   			}																				
							   		}
													
								// Only the success path closes the dialog here; the error path
								// closes it in StateToGetHttpRequestErr.
								closeProgressDialog() ;
							}
						});
					}else{
						StateToGetHttpRequestErr() ;
					}
				} catch (IOException e) {
					e.printStackTrace();					
					StateToGetHttpRequestErr() ;
					
				} catch (JSONException e) {
					e.printStackTrace();	
					StateToGetHttpRequestErr() ;
				}
				
			}	
		}) ;		
	}
	
	/**
	 * Called from the OkHttp thread, so it posts to the UI thread before touching dialogs.
	 */
	private void StateToGetHttpRequestErr(){
		runOnUiThread(new Runnable() {				
			@Override
			public void run() {
				String title = mContext.getResources().getString(R.string.title_network_err) ;
				String message = mContext.getResources().getString(R.string.msg_request_failure_err) ;
		        openInfoDialog(mContext, title, message) ;
		        closeProgressDialog() ;
			}
		}) ;	
	}
	
	
	private void showProgressDialog(){
		// Creating only when none is held keeps repeated refreshes from stacking dialogs.
		// closeProgressDialog nulls the field, so the next refresh builds a new one.
		if(mSimpleProgressDialog == null){
			mSimpleProgressDialog = DialogFactory.popSimpleProgressDialog(mContext) ;
			mSimpleProgressDialog.show() ;
		}	
	}
	

	private void closeProgressDialog(){
		if ((mSimpleProgressDialog != null) && mSimpleProgressDialog.isShowing()) {
			mSimpleProgressDialog.cancel(); 
			mSimpleProgressDialog = null ;
		}
	}
	
	
	public void onPause() {
		super.onPause();
		// Drops the loaded items; onResume fetches them again.
		initListData();
	};
	
	public void onStart() {
		super.onStart() ;
	}
	
	public void onStop() {
		super.onStop() ;
	}

    public void onDestroy(){
    	super.onDestroy() ;
		if(mListAdapter != null){
			initListData();
			mListAdapter.notifyDataSetChanged() ;
			mListAdapter = null ;
		}
    }
    
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch(keyCode){
			// Back leaves through returnHome, and the event is still passed to super afterwards.
			case KeyEvent.KEYCODE_BACK:
				returnHome() ;	
				break ;
		}	
		return super.onKeyUp(keyCode, event);
	}
    
    private void returnHome(){
		if(mListAdapter != null){
			initListData();
			mListAdapter.notifyDataSetChanged() ;
			mListAdapter = null ;
		}
		
		// With 0, the next open without a curPos extra scrolls to the top.
		setSelPos(0);		
		returnIssue2() ;
	}

    private void returnIssue2(){
   		Intent mIntent = new Intent(mContext, Issue2.class) ;		
   		// CLEAR_TOP with SINGLE_TOP reuses an existing Issue2 in the task and removes activities
   		// above it, and finish then closes this one.
   		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
   		startActivity(mIntent) ;
   		finish() ;
   	}
		
  
    /**
     * The dialog cannot be cancelled, so the user must press OK, which always leaves the screen
     * through returnHome.
     */
    public Dialog openInfoDialog(Context context,String title, String message){
    	return new AlertDialog.Builder(context).setTitle(title)
											  .setMessage(message)
										      .setPositiveButton(R.string.ok,
								                new DialogInterface.OnClickListener() {
										       public void onClick(DialogInterface dialog,
										           int whichButton) {
										               dialog.cancel() ;
										               returnHome() ; 
										           }
										       }).setCancelable(false).show();
	}
    
}
