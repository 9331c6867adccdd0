/*
 * Wires the cross-promo ad feature to named events on a shared bus, all from a static initializer
 * that runs when the class loads. The first created activity, the banner-type flag and the app
 * JSON together trigger a single cache sync, and that first activity also fixes the cache
 * directory. Later "show" events either build a banner WebView over a cached image or start
 * VideoActivity on the latest resumed activity. makeBannerWebView relies on these subscriptions
 * having set cacheDir and the banner size fields first.
 */
package com.ad.crosspromo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ad.wrapper.Rx;
import com.ad.wrapper.Wrapper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public final class CacheCrossPromo extends Wrapper {
    private static final String TAG = "promo";
    private static File cacheDir;
    /**
     * Banner size in dp, not pixels: 320x50 for the standard type, otherwise 728x90. toPixelUnits
     * converts it.
     */
    private static int bannerWidth, bannerHeight;

    /**
     * share lets the several chains below reuse one upstream subscription instead of each
     * subscribing separately.
     */
    private static final Observable<Map<String, Object>> adDisabled =
            Rx.subscribe("ad_disabled").share();

    private static final Observable<Activity> onResume =
            Rx.subscribe("activity_on_resume", Activity.class).share();

    private static final Observable<Activity> onCreate =
            Rx.subscribeToLifecycle("activity_on_create").share();

    private static final Observable<Boolean> isStandardBanner = Rx.subscribe("is_standard_banner_type")
            .map(x->x.get("value"))
            .cast(Boolean.class);

    private static final Observable<Integer> setSkipInterval = Rx.subscribe("skip_interval")
            .map(x->x.get("value"))
            .cast(Integer.class);

    private static Integer skipInterval = 5000;
    static
    {
        // zip pairs the first value from each of the three streams. take(1) means the cache is
        // synced once per class load even if these events repeat.
        Observable.zip(isStandardBanner, onCreate, Rx.subscribe("app_json", JSONObject.class),
                (isStandardBanner, context, appJson)-> {
            Map<String, Object> map = new HashMap<>();
            map.put("isStandardBanner", isStandardBanner);
            map.put("context", context);
            map.put("appJson", appJson);
            return map;
        })
                .take(1)
                .subscribe(map -> PartnerPromo.syncCache((Activity)
                                map.get("context"),
                        (JSONObject) map.get("appJson"),
                        (Boolean) map.get("isStandardBanner")),
                        error -> error.printStackTrace());

        // Prefers the external cache directory and falls back to the internal one when the
        // external one is null.
        onCreate.take(1)
                .map(context -> context.getExternalCacheDir() != null
                        ? context.getExternalCacheDir() : context.getCacheDir())
                .subscribe(path -> cacheDir = path);

        isStandardBanner.subscribe(isStandardBanner ->{
            if (isStandardBanner) {
                bannerWidth = 320;
                bannerHeight = 50;
            } else {
                bannerWidth = 728;
                bannerHeight = 90;
            }

            // Skip-interval updates are only picked up after a banner-type value has arrived.
            // Until then the default 5000 is what VideoActivity receives.
            setSkipInterval.subscribe(v-> skipInterval = v);
        });

        // A banner is built once a show request and the first true availability have both arrived,
        // and the show stream ends as soon as availability turns false. flatMap unwraps the banner
        // JSON source, and observeOn moves WebView creation to the UI thread as Android requires.
        // withLatestFrom drops any result that arrives before an activity has resumed.
        Observable.combineLatest(Rx.subscribe("show_promo_banner")
                        .takeUntil(Rx.subscribe("promo_banner_available", Boolean.class)
                                .filter(aval -> !aval)),
                Rx.subscribe("promo_banner_available", Boolean.class)
                        .filter(ava -> ava)
                        .take(1), (unused, unused2) -> PartnerPromo.getBannerJson())
                .flatMap(o -> o)
                .observeOn(AndroidSchedulers.mainThread())
                .withLatestFrom(onResume, (json, activity) -> makeBannerWebView(json, activity))
                .takeUntil(adDisabled)
                .subscribe(v -> Rx.publish("promo_banner_loaded", "promo", "value", v),
                        error -> error.printStackTrace());

        Rx.subscribe("show_promo_interstitial").withLatestFrom(onResume, (unused, context) ->
                Pair.create(context, new Intent(context, VideoActivity.class)))
                .takeUntil(adDisabled)
                .subscribe(pair -> {
                    Bundle b = new Bundle();
                    b.putBoolean("rewarded", false);
                    b.putInt("skip_interval", skipInterval);
                    pair.second.putExtra("Bundle", b);
                    pair.first.startActivity(pair.second);
                }, error -> error.printStackTrace());

        // Unlike the interstitial chain, rewarded requests are not ended by ad_disabled. Both
        // chains pass the rewarded flag and skip interval to VideoActivity inside a "Bundle"
        // extra.
        Rx.subscribe("show_promo_rewarded").withLatestFrom(onResume, (unused, context) ->
                Pair.create(context, new Intent(context, VideoActivity.class)))
                .subscribe(pair -> {
                    Bundle b = new Bundle();
                    b.putBoolean("rewarded", true);
                    b.putInt("skip_interval", skipInterval);
                    pair.second.putExtra("Bundle", b);
                    pair.first.startActivity(pair.second);
                }, error -> error.printStackTrace());
    }

    /**
     * Returns a map holding the promo id and a WebView that shows the cached image named by
     * image_hash.
     */
    static Map<String, Object> makeBannerWebView(JSONObject jo, Activity activity) {
        Map<String, Object> bannerParams = new HashMap<>();

        final String marketUrl = jo.optString("market_url");
        final String image = jo.optString("image_hash");

        WebView webView = new WebView(activity);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        String url = String.format("file://%s/%s", cacheDir.toString(), image);
        webView.loadUrl(url);
        webView.setOnTouchListener((v, event) -> {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(marketUrl)));
            }
            // Returning false leaves the event unconsumed, so the WebView still receives it. The
            // store link opens on each press down.
            return false;
        });

        // For example, 320x50 dp at density 2.0 becomes 640x100 pixels.
        int currentBannerWidth = CacheCrossPromo.toPixelUnits(bannerWidth, activity);
        int currentBannerHeight = CacheCrossPromo.toPixelUnits(bannerHeight, activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                currentBannerWidth,
                currentBannerHeight);

        webView.setLayoutParams(lp);
        // The promo id is the image name up to its first dot, so "a1.png" gives "a1". A name
        // without a dot is used whole.
        String promoId = image.split("\\.")[0];
        bannerParams.put("promo_id", promoId);
        bannerParams.put("view", webView);
        return bannerParams;
    }

    private static int toPixelUnits(int dipUnit, Context c){
        float density = c.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, so 50 dp at density 1.5 gives 75.
        return Math.round(dipUnit * density);
    }
}
