package com.ad.gdpr;

import com.ad.wrapper.Rx;
import com.ssd.utils.Logger;

import org.json.JSONObject;

import okhttp3.HttpUrl;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fetches the policy from the app JSON's "gdpr_url" once, on the first app_json.
 */
class RetrofitSingleton {
    private static final String TAG = "SSDLOG-RetrofitSingleton";

    interface GDPRService {
        @GET
        Observable<String> getPolicy(@Url String url);
    }

    static void init() {
        // Any failure (no url, bad url, server down, bad JSON) publishes gdpr_error_response.
        Rx.subscribe("app_json", JSONObject.class)
                .take(1)
                .concatMap(json -> Observable.fromCallable(() -> json.getString("gdpr_url"))
                        .concatMap(url -> service(url).getPolicy(url))
                        .concatMap(body -> Observable.fromCallable(() -> new GDPRParams(body)))
                        .subscribeOn(Schedulers.io()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(params -> Rx.publish(GDPRHandler.GDPR_READY, TAG, params), error -> {
                    Logger.e(TAG, error);
                    Rx.publish(GDPRHandler.GDPR_ERROR_RESPONSE, TAG, String.valueOf(error));
                });
    }

    private static GDPRService service(String url) {
        // Retrofit needs a base URL; the full url is passed with @Url.
        return new Retrofit.Builder()
                .baseUrl(HttpUrl.get(url).resolve("/"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(GDPRService.class);
    }
}
