/*
 * Checks the device's country through a geo-IP web service before opening an issue's summary, and
 * blocks reading when that country is outside the allowed regions. The object must come from
 * getInstance, which also creates the shared OkHttpClient the request uses. The request runs on an
 * IO thread in an RxJava chain, and its result is handled on the main thread. A successful lookup
 * with a country not in regions dismisses the dialog and shows a read-limit prompt; an error or
 * any other outcome starts GoSummaryTask.
 */
package tw.com.ct.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaldano.android.app.AppException;
import com.zaldano.android.comp.DialogFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import tw.com.ct.app.MyApp;
import tw.com.ct.data.GeoIpVO;
import tw.com.ct.data.IssueVO;

public class GetFreeGeoIpSubscription
{

    private static GetFreeGeoIpSubscription instance;
    private static OkHttpClient sOkHttpClient;

    public Subscription getFreeGeoIpSubscription(Activity activity, Dialog dialog, IssueVO issue, ArrayList<String> regions) {
        Observable<String> hasContainObservable = Observable.just(issue.getRegions());
        return hasContainObservable
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, GeoIpVO>() {
                    @Override
                    public GeoIpVO call(String s) {
                        GeoIpVO vo = null;
                        try {
                            // Performs a blocking GET and parses the JSON body into GeoIpVO; a
                            // non-2xx status becomes AppException carrying that status code and an
                            // IOException becomes AppException(100), and both reach onError.
                            Response response = sOkHttpClient.newCall(new Request.Builder()
                                    .url("http://ws.newsapp.example/WS/DevicePhone.asmx/Getfreegeoip")
                                    .build()).execute();

                            if (response == null)
                                Observable.error(new AppException(100));

                            String responseString = response.body().string();

                            if (response.isSuccessful()) {

                                Gson gson = new Gson();
                                vo = gson.fromJson(responseString, GeoIpVO.class);
                            } else
                                throw Exceptions.propagate(new AppException(response.code()));

                        } catch (IOException e) {
                            throw Exceptions.propagate(new AppException(100));
                        }
                        return vo;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GeoIpVO>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed lookup does not block reading: the summary opens as if the
                        // region check had passed.
                        new GoSummaryTask().execute(MyApp.getActivity(), issue, dialog);
                    }

                    @Override
                    public void onNext(GeoIpVO geoIpVO) {

                        // Blocking needs all three: a success status, a non-empty country code and
                        // no match in regions; the prompt lists the issue's own regions string.
                        if (geoIpVO.getStatus().equals("success") && !TextUtils.isEmpty(geoIpVO.getData().getCountry_code()) && !ignoreRegionCaseSensitiveMatch(geoIpVO.getData().getCountry_code(), regions)) {

                            dialog.dismiss();
                            DialogFactory.popInfoDialog(activity, activity.getString(cn.com.melmerio.anr.R.string.issue_limit_read_prompt, issue.getRegions()), null).show();
                        } else {
                            new GoSummaryTask().execute(MyApp.getActivity(), issue, dialog);
                        }

                    }
                });
    }

    /**
     * Compares ignoring case, so tw matches TW; an empty list matches nothing, so any located
     * country is then blocked.
     */
    private boolean ignoreRegionCaseSensitiveMatch(String region, ArrayList<String> regions){
        for(String regionString : regions){
            if(regionString.equalsIgnoreCase(region))
                return true;
        }
        return false;
    }

    /**
     * The first call creates both the instance and the client, with 6-second connect, write and
     * read timeouts.
     */
    public static GetFreeGeoIpSubscription getInstance() {

        if (instance == null) {
            instance = new GetFreeGeoIpSubscription();
            sOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(6, TimeUnit.SECONDS)
                    .writeTimeout(6, TimeUnit.SECONDS)
                    .readTimeout(6, TimeUnit.SECONDS)
                    .build();
        }
        return instance;
    }
}
