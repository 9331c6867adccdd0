/*
 * Downloads a promo list and its media into a cache folder on an IO thread, and keeps the items
 * whose files arrived in two volatile lists. getBannerJson and getInterstitialJson then pick one
 * item at random, or emit nothing while a list is empty. Both lists are empty until a syncCache
 * run fills them. When a sync ends, whether it succeeded or failed, availability and init events
 * are published on the Rx bus from the IO thread.
 */
package com.ad.crosspromo;

import android.app.Activity;

import com.ad.wrapper.Rx;
import com.ssd.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Keeps the partner promos whose files are in the cache folder, fetched from the promo server.
 */
final class PartnerPromo {
    private static final String TAG = "promo";
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Volatile because syncCache assigns these on an IO thread while the getters read them
     * elsewhere; each list is replaced whole and never changed in place.
     */
    private static volatile List<JSONObject> banners = Collections.emptyList();
    private static volatile List<JSONObject> videos = Collections.emptyList();

    /**
     * GETs the promo list at appJson's "promo_url", downloads each item's files from the list's
     * folder into the cache folder and keeps the items whose files all arrived, in place of the
     * ones kept before. Any failure of the list leaves nothing available.
     */
    static void syncCache(Activity activity, JSONObject appJson, Boolean isStandardBanner) {
        // Uses the external cache, falling back to the internal one when getExternalCacheDir
        // returns null because external storage is unavailable.
        File dir = activity.getExternalCacheDir() != null
                ? activity.getExternalCacheDir() : activity.getCacheDir();
        String bannerKey = isStandardBanner ? "promo_banner_320x50" : "promo_banner_728x90";

        Observable.fromCallable(() -> {
                    // Cleared first, so a failed sync leaves nothing available rather than the
                    // items of an earlier sync.
                    banners = videos = Collections.emptyList();
                    // HttpUrl.get throws on a missing or malformed url; fromCallable turns that
                    // into an error, like a failed GET or unparsable list.
                    HttpUrl url = HttpUrl.get(appJson.optString("promo_url"));
                    JSONObject promo = new JSONObject(get(url).body().string());
                    banners = download(promo.optJSONArray(bannerKey), url, dir, "image_hash");
                    videos = download(promo.optJSONArray("promo_video"), url, dir, "video_hash", "image_hash");
                    return promo;
                })
                .doOnError(e -> Logger.e(TAG, e))
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(Schedulers.io())
                .doOnTerminate(() -> {
                    Rx.publish("promo_banner_available", TAG, !banners.isEmpty());
                    Rx.publish("promo_video_available", TAG, !videos.isEmpty());
                    Rx.publish("promo_banner_init", TAG, !banners.isEmpty());
                    // These two init events carry no value and are published even when no video
                    // was cached.
                    Rx.publish("promo_interstitial_init", TAG);
                    Rx.publish("promo_rewarded_init", TAG);
                })
                .subscribe();
    }

    static Observable<JSONObject> getBannerJson() {
        return random(banners);
    }

    static Observable<JSONObject> getInterstitialJson() {
        return random(videos);
    }

    private static Observable<JSONObject> random(List<JSONObject> items) {
        // A new Random on each call; with three items, nextInt(3) picks index 0, 1 or 2.
        return items.isEmpty() ? Observable.empty()
                : Observable.just(items.get(new Random().nextInt(items.size())));
    }

    /**
     * The items whose files, named by the given keys, are downloaded from beside the list's url.
     */
    private static List<JSONObject> download(JSONArray items, HttpUrl url, File dir, String... keys) {
        // When the list key is absent, items is null, the loop never runs and the result is empty.
        List<JSONObject> cached = new ArrayList<>();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            try {
                // Every key of an item must download for it to be kept; when one fails, the item
                // is skipped, though files already written for it stay in dir.
                for (String key : keys) {
                    String name = item.optString(key);
                    // resolve reads the name relative to the list's url, so a name "a.png" is
                    // fetched from the list's folder and written as dir/a.png.
                    try (Response response = get(url.resolve(name));
                         BufferedSink sink = Okio.buffer(Okio.sink(new File(dir, name)))) {
                        sink.writeAll(response.body().source());
                    }
                }
                cached.add(item);
            } catch (IOException e) {
                Logger.e(TAG, e);
            }
        }
        return cached;
    }

    private static Response get(HttpUrl url) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        // A non-2xx response is closed before throwing, so its connection is released; the message
        // carries the url and status code.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException(url + ": " + response.code());
        }
        return response;
    }
}
