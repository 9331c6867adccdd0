/*
 * Runs a cross-promotion ad module driven by events on the Rx event bus. It reads promo.json from
 * the app assets and publishes availability flags. It also builds ready-to-show banner WebViews
 * and launches PlayerActivity for interstitial and rewarded videos. A static initializer wires
 * every pipeline once, when the class is initialised. Interstitial and banner availability live in
 * BehaviorSubjects: they are seeded from SharedPreferences on the first created activity, saved on
 * each change and republished as bus events. The resolved promo list and a randomly chosen Promo
 * are held in subjects that onActivityResult refreshes after the player returns.
 */
package com.ad.hardpromo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ad.wrapper.Rx;
import com.ad.wrapper.Wrapper;
import com.ssd.utils.Logger;
import com.ssd.utils.SharedPreferenceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * Instances override only the two Wrapper callbacks; all other behaviour is static and starts when
 * the class is first initialised.
 */
public final class HardPromo extends Wrapper {

    /**
     * Preference file shared by both availability flags, stored under the two keys below.
     */
    private static final String AD_PREFERENCE = "amad_storage";
    private static final String AVAILABLE_STANDARD_BANNER = "available_standard_banner";
    private static final String AVAILABLE_INTERSTITIAL = "available_interstitial";

    /**
     * Shared so that the three pipelines that react to activity creation reuse one upstream
     * subscription.
     */
    private static Observable<Activity> onCreate = Rx.subscribeToLifecycle("activity_on_create").share();
    /**
     * Used only as a withLatestFrom source when building a banner, so a banner is built only after
     * a resumed activity has been seen.
     */
    private static final Observable<Activity> onResume = Rx.subscribe("activity_on_resume", Activity.class).share();

    /**
     * Passed as the sender argument of every Rx.publish here as well as used as the log tag.
     */
    static final String TAG = "inner";

    /**
     * Per-instance bridge used by onActivityResult to re-pick a promo.
     */
    private RxBridge rxBridge = new RxBridge();
    public static final String PROMO_JSON = "promo.json";

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code counts: once the player started with this request code returns, a new
        // random promo is chosen for the next show.
        if (requestCode == RxBridge.PLAYER_ACTIVITY_REQUEST_CODE) {
            rxBridge.selectRandomPromo();
        }
    }

    /**
     * Plain holder that getPromoFromJSON fills field by field from one promo_video entry.
     */
    public static class Promo {

        int votes;
        String image;
        String video;
        String title;
        double rating;
        String market_url;


    }

    /**
     * Ends the banner-publishing pipeline on the first ad_disabled event.
     */
    private static final Observable<Map<String, Object>> adDisabled = Rx.subscribe("ad_disabled").share();


    /**
     * Seeded with null, so subscribers to randomPromoObservable see null until a promo has been
     * resolved.
     */
    private static BehaviorSubject<Promo> promoSubject = BehaviorSubject.create((Promo) null);
    public static Observable<Promo> randomPromoObservable = promoSubject.asObservable();

    /**
     * Holds the full list of promos whose video exists; it stays null until the interstitial
     * pipeline resolves a non-empty list.
     */
    private static BehaviorSubject<List<Promo>> promoListBehaviorSubject = BehaviorSubject.create((List<Promo>) null);

    //promo banner observables
    private static Observable<Map<String, Object>> bannerAdDisabled =                            //finalizing banner's subscribes, when discard ads
            Observable.merge(
                    Rx.subscribe("ad_disabled").take(1).share(),
                    Rx.subscribe("substrate_remove")
            );

    /**
     * The event value is read from its "value" key and cast to Boolean, so a non-Boolean value
     * becomes an error in this stream.
     */
    private static final Observable<Boolean> isStandardBanner =                                  //getting info about type of ad-network standard banner
            Rx.subscribe("is_standard_banner_type")
                    .map(HardPromo::extractValue)
                    .cast(Boolean.class)
                    .share();

    /**
     * Used as a takeUntil in the banner show pipeline, so only the first load yields a hard promo
     * banner.
     */
    private static Observable<Map<String, Object>> promoBannerLoaded =
            Rx.subscribe("promo_banner_loaded")
                    .takeUntil(bannerAdDisabled)
                    .share();

    //promo banner subjects
    private static BehaviorSubject<Boolean> availableStandardBanner = BehaviorSubject.create();
    /**
     * Not shared: each subscriber gets its own subscription to the app_json event.
     */
    private static Observable<JSONObject> appJson = Rx.subscribe("app_json", JSONObject.class);

    //interstitial subjects
    private static BehaviorSubject<Boolean> availableInterstitial = BehaviorSubject.create();


    /**
     * Holds the banner array chosen by getHardBannerJson; the show pipeline reads it on each show
     * request.
     */
    private static BehaviorSubject<JSONArray> standardBannerArray = BehaviorSubject.create();
    /**
     * Passed unchanged to PlayerActivity as "skip_interval" for both interstitial and rewarded
     * launches.
     */
    private static Integer skipInterval = 5000;


    /**
     * Context for the SharedPreferences writes; updated on each created and each resumed activity.
     */
    private static BehaviorSubject<Activity> lastActivity = BehaviorSubject.create();

    static {

        //interstitial activation
        Observable.combineLatest(
                onCreate.doOnNext((activity) -> {
                    // combineLatest emits only after an activity, the app JSON and an interstitial
                    // flag have all arrived, then again on any later change, so the promo list is
                    // rebuilt whenever the flag is republished.
                    lastActivity.onNext(activity);
                }),
                appJson,
                availableInterstitial,
                (activity, appJson, availableInterstitial) ->
                        Pair.create(activity, appJson)
        ).subscribe(pair ->
                Observable
                        .just("interstitial", "banner", "rewarded_video")
                        .flatMap(adType ->
                                Observable
                                        .just(String.valueOf(pair.second.optJSONObject("ad_nets").optJSONArray(adType)).contains("crosspromo"))
                                        .filter(exist -> exist)
                                        .map(exist -> adType.equals("banner") ? "standard" : adType)
                                        .map(type -> type.equals("rewarded_video") ? "video_android" : type)
                                        .map(type -> type.equals("interstitial") ? "video_android" : type)
                                        .doOnNext(ignored -> {
                                            // An ad type counts only if its ad_nets array text
                                            // contains "crosspromo". banner maps to standard, and
                                            // rewarded_video and interstitial both map to
                                            // video_android. The init events below are keyed on
                                            // the original ad type. A missing ad_nets object
                                            // throws here and, through onErrorResumeNext, ends
                                            // this run with no promo.
                                            if (adType.equals("rewarded_video")) {
                                                Rx.publish("hard_rewarded_init", TAG);
                                            }
                                        })
                                        .doOnNext(ignored -> {
                                            if (adType.equals("interstitial")) {
                                                Rx.publish("hard_interstitial_init", TAG);
                                            }
                                        })
                                        .doOnNext(type -> {
                                            if (type.equals("standard")) {
                                                // This event is one of the four inputs that banner
                                                // activation waits for.
                                                Rx.publish("hard_promo_banner_init", TAG, true);
                                            }
                                        })
                        )
                        .distinct()
                        .flatMap(ignored ->
                                RxUtils
                                        .Assets
                                        .getFileContent(pair.first,PROMO_JSON)

                        )
                        .concatMap(fileJson -> Observable.fromCallable(() -> new JSONObject(fileJson).optJSONArray("promo_video")))
                        .concatMap(promoJsonObjects ->
                                Observable.range(0, promoJsonObjects.length())
                                        .map(promoJsonObjects::optJSONObject)
                                        .concatMap(promoJsonObject ->
                                                RxUtils
                                                        .MediaPlayer
                                                        .videoExist(pair.first, promoJsonObject.optString("video"))
                                                        .filter(exist -> exist)
                                                        .doOnNext(exist -> Logger.v(TAG, "video: " + promoJsonObject.optString("video")))
                                                        .map(ignored -> promoJsonObject)
                                        )
                        )
                        .flatMap(HardPromo::getPromoFromJSON)
                        .toList()
                        .groupBy(l -> l.size() != 0)
                        .concatMap(listObservable -> listObservable.getKey()
                                ? listObservable
                                : Observable
                                .<List<Promo>>empty()
                                .doOnCompleted(() -> Logger.e(TAG, "Can't resolve promo"))
                        )
                        .doOnNext(response -> promoListBehaviorSubject.onNext(response))
                        .concatMap(promoList ->
                                RxUtils.randomIntObservable(promoList.size())
                                        .take(1)
                                        .map(promoList::get)
                        )
                        .onErrorResumeNext(Observable.empty())
                        .doOnNext(ignored -> {
                            // Each promo_video entry is kept only if its video exists, then
                            // becomes a Promo. An empty list logs "Can't resolve promo" and emits
                            // nothing. A non-empty list is stored and a random element is picked.
                            // getValue is non-null here because combineLatest already required a
                            // flag.
                            if (availableInterstitial.getValue()) {
                                Rx.publish("hard_promo_available", TAG, "value", true);
                            }
                        })
                        .subscribe(promo -> promoSubject.onNext(promo))
        );

        //banner activation
        Observable.combineLatest(
                onCreate,
                isStandardBanner,
                Rx.subscribe("hard_promo_banner_init"),
                availableStandardBanner,
                (activity, withStandardBanner, ignored, aval) ->
                        getHardBannerJson(activity, withStandardBanner)
                //result JSON. List of banners (if exist)
        )
                .doOnNext(bannerJson -> {
                    // Emits once an activity, the standard-banner flag, the banner init event and
                    // a banner flag are all present. Null covers a missing or unreadable asset,
                    // bad JSON or an absent array. take(1) after the filter means only the first
                    // usable array is stored and checked.
                    if (bannerJson == null) {
                        Log.i(TAG, "promo.json is missing or problems with reading");
                    }
                })
                .filter(bannerJson -> bannerJson != null)
                .doOnNext(rootJsonObject -> standardBannerArray.onNext(rootJsonObject))
                .take(1)
                .subscribe(HardPromo::publishStandardBannerIfAvailable);

        // Only the first created activity loads both flags, defaulting to true. Each load also
        // flows into the save and publish subscriptions below, which write through lastActivity.
        onCreate
                .take(1)
                .doOnNext(HardPromo::loadInterstitialAvailability)
                .doOnNext(HardPromo::loadStandardBannerAvailability)
                .subscribe();

        // Keeps lastActivity on the latest resumed activity, so later preference writes use a
        // current context.
        Rx.subscribeOnComputation("activity_on_resume", Activity.class)
                .subscribe(HardPromo::setLastActivity);


        // External video availability replaces the interstitial flag; the flag is then saved,
        // republished and re-run through the interstitial pipeline.
        Rx.subscribe("promo_video_available", Boolean.class)
                .subscribe(HardPromo::setInterstitialAvailability);

        // Saving happens before publishing for each value, the initial load from preferences
        // included.
        availableInterstitial
                .doOnNext(HardPromo::saveInterstitialAvailability)

                .subscribe(HardPromo::publishInterstitialAvailability);

        // External banner availability replaces the banner flag, which is then saved and
        // republished as hard_promo_banner_available.
        Rx.subscribe("promo_banner_available", Boolean.class)
                .subscribe(HardPromo::setStandardBannerAvailability);
        availableStandardBanner
                .doOnNext(HardPromo::saveStandardBannerAvailability)
                .subscribe(HardPromo::publishStandardBannerAvailability);


        //build and publish standard banner
        Observable.combineLatest(
                Rx.subscribe("show_hard_promo_banner"),
                Rx.subscribe("hard_promo_banner_available", Boolean.class),
                (show, available) -> available
        )
                .filter(available -> available)
                .observeOn(AndroidSchedulers.mainThread())
                .map(ignored -> standardBannerArray.getValue())     // take the stored banner array
                .filter(bannersInf -> bannersInf != null)           // none stored yet: storing it publishes the availability again
                .withLatestFrom(
                        onResume,
                        (bannersInf, currentActivity) ->
                                makeHardBannerWebView(bannersInf, currentActivity)          // build standard banner and hold him
                )
                .takeUntil(adDisabled)
                .takeUntil(promoBannerLoaded)                                 // publish hard promo only for the first load
                .subscribe(payload ->
                                Rx.publish("hard_promo_banner_loaded", TAG, "value", payload),
                        onError -> {
                            // Each show request while the latest banner availability is true
                            // builds a WebView with a random banner on the main thread. An error
                            // here only prints and ends the subscription, so no later banners are
                            // published.
                            onError.printStackTrace();
                        });


        // launch player on click show_hard_interstitial callback
        Rx.subscribe("show_hard_interstitial")
                .takeUntil(Rx.subscribe("ad_disabled"))
                .withLatestFrom(Rx.subscribe("hard_promo_available", Boolean.class), (click, available) -> available)
                .filter(available -> available)
                .withLatestFrom(Rx.subscribeToLifecycle("activity_on_resume"), (o, activity) -> Pair.create(activity, new Intent(activity, PlayerActivity.class)))
                .subscribe(pair -> {
                            // Runs only until the first ad_disabled event, and only when the
                            // latest hard_promo_available was true. Clicks that arrive before both
                            // withLatestFrom sources have emitted are dropped. The player is
                            // started from the latest resumed activity as non-rewarded.
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("rewarded", false);
                            bundle.putInt("skip_interval", skipInterval);
                            pair.second.putExtra("Bundle", bundle);
                            pair.first.startActivityForResult(pair.second, RxBridge.PLAYER_ACTIVITY_REQUEST_CODE);
                        }
                        ,
                        e -> e.printStackTrace());


        Rx.subscribe("show_hard_rewarded")
                .withLatestFrom(Rx.subscribe("hard_promo_available", Boolean.class), (click, available) -> available)
                .filter(available -> available)
                .withLatestFrom(Rx.subscribeToLifecycle("activity_on_resume"), (o, activity) -> Pair.create(activity, new Intent(activity, PlayerActivity.class)))
                .subscribe(pair -> {
                            // Same launch as the interstitial path but flagged rewarded; unlike
                            // that path, this subscription is not ended by ad_disabled.
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("rewarded", true);
                            bundle.putInt("skip_interval", skipInterval);
                            pair.second.putExtra("Bundle", bundle);
                            pair.first.startActivityForResult(pair.second, RxBridge.PLAYER_ACTIVITY_REQUEST_CODE);
                        }
                        ,
                        e -> e.printStackTrace());

    }


    /**
     * Inner class, so each bridge belongs to one HardPromo instance; it still publishes into the
     * shared static subjects.
     */
    class RxBridge {


        /**
         * Shared by both launch pipelines and onActivityResult to recognise the player's return.
         */
        static final int PLAYER_ACTIVITY_REQUEST_CODE = 228;

        /**
         * Because the list subject is a BehaviorSubject, an already-resolved list is used at once.
         * Each call makes a one-shot subscription that ends after publishing a single promo.
         */
        void selectRandomPromo() {
            promoListBehaviorSubject
                    .filter(list -> list != null)
                    .take(1)
                    .concatMap(this::randomPromoFrom)
                    .subscribe(this::publishPromo);
        }

        /**
         * The first value of RxUtils.randomIntObservable for the list size is used as the index.
         */
        Observable<Promo> randomPromoFrom(List<Promo> list) {
            return RxUtils.randomIntObservable(list.size()).take(1).map(list::get);
        }

        void publishPromo(Promo promo) {
            promoSubject.onNext(promo);
        }
    }

    /**
     * Returns null when the event map has no "value" key.
     */
    static Object extractValue(Map map) {
        return map.get("value");
    }

    static void setLastActivity(Activity activity) {
        lastActivity.onNext(activity);
    }


    /**
     * The array argument is ignored; getValue is non-null here because banner activation waits for
     * a banner flag.
     */
    static void publishStandardBannerIfAvailable(JSONArray jsonArray) {
        if (availableStandardBanner.getValue()) {
            Rx.publish("hard_promo_banner_available", TAG, true);
        }
    }

    /**
     * Defaults to true when nothing is stored, so a fresh install starts with interstitials
     * available.
     */
    static void loadInterstitialAvailability(Activity activity) {
        availableInterstitial.onNext(
                SharedPreferenceUtils
                        .getBoolean(
                                activity,
                                AD_PREFERENCE,
                                AVAILABLE_INTERSTITIAL,
                                true));

    }

    /**
     * Same default of true for the standard banner flag.
     */
    static void loadStandardBannerAvailability(Activity activity) {
        availableStandardBanner.onNext(
                SharedPreferenceUtils
                        .getBoolean(
                                activity,
                                AD_PREFERENCE,
                                AVAILABLE_STANDARD_BANNER,
                                true));

    }

    /**
     * Writes through lastActivity rather than the activity that triggered the change.
     */
    static void saveInterstitialAvailability(Boolean aVal) {
        SharedPreferenceUtils
                .putBoolean(
                        lastActivity.getValue(),
                        AD_PREFERENCE,
                        AVAILABLE_INTERSTITIAL,
                        aVal);
    }

    /**
     * Publishes under the "value" key, which the launch pipelines read as a Boolean.
     */
    static void publishInterstitialAvailability(Boolean aVal) {
        Rx.publish(
                "hard_promo_available",
                TAG,
                "value",
                aVal);

    }

    /**
     * Emitting here triggers the save, the republish and the interstitial pipeline.
     */
    static void setInterstitialAvailability(Boolean aval) {
        availableInterstitial.onNext(aval);
    }


    /**
     * Emitting here triggers the save and republish of the banner flag.
     */
    static void setStandardBannerAvailability(Boolean aVal) {
        availableStandardBanner.onNext(aVal);
    }

    /**
     * Writes the banner flag through lastActivity, as the interstitial save does.
     */
    static void saveStandardBannerAvailability(Boolean aVal) {
        SharedPreferenceUtils.putBoolean(lastActivity.getValue(), AD_PREFERENCE, AVAILABLE_STANDARD_BANNER, aVal);
    }

    /**
     * Feeds the show pipeline's hard_promo_banner_available input.
     */
    static void publishStandardBannerAvailability(Boolean aVal) {
        Rx.publish("hard_promo_banner_available", TAG, "value", aVal);

    }

    /**
     * Reads the whole promo.json asset in one read into a buffer sized by available(). A true flag
     * selects promo_banner_320x50, for example, and false selects promo_banner_728x90. An absent
     * array, an IO error or a JSON error yields null.
     */
    private static JSONArray getHardBannerJson(Activity activity, Boolean isStandardBanner) {
        JSONArray jsonBannerInf = null;
        try {
            InputStream input = activity.getBaseContext().getAssets().open(PROMO_JSON);
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            input.close();
            JSONObject bannerInf = new JSONObject(new String(buffer, "UTF-8"));
            jsonBannerInf = isStandardBanner
                    ? bannerInf.optJSONArray("promo_banner_320x50")
                    : bannerInf.optJSONArray("promo_banner_728x90");
        } catch (JSONException jExc) {
            jExc.printStackTrace();
        } catch (IOException ioExc) {
            ioExc.printStackTrace();
        }
        return jsonBannerInf;
    }

    /**
     * Fields are filled on the computation scheduler. Missing keys fall back to the org.json
     * defaults: 0 for votes, an empty string for the text fields and NaN for rating.
     */
    static Observable<Promo> getPromoFromJSON(JSONObject jo) {
        return Observable.just(new Promo())
                .subscribeOn(Schedulers.computation())
                .doOnNext(promo -> promo.votes = jo.optInt("votes"))
                .doOnNext(promo -> promo.image = jo.optString("image"))
                .doOnNext(promo -> promo.video = jo.optString("video"))
                .doOnNext(promo -> promo.title = jo.optString("title"))
                .doOnNext(promo -> promo.rating = jo.optDouble("rating"))
                .doOnNext(promo -> promo.market_url = jo.optString("market_url"));
    }

    /**
     * Returns a map with the promo id and the built WebView. A missing "img" or "market_url" makes
     * getString throw, so null is returned. An empty array makes nextInt throw, which is not
     * caught here.
     */
    static Map<String, Object> makeHardBannerWebView(JSONArray bannersInf, Activity currentActivity) {

        Map<String, Object> bannerParams = new HashMap<>();
        try {
            JSONObject ban = bannersInf.optJSONObject(new Random().nextInt(bannersInf.length()));
            String gif = ban.getString("img");
            String promoId = ban.optString("promo_id");
            if (promoId != null) {
                // Keeps the text before the first dot, so "abc.png" becomes "abc" and an empty id
                // stays empty.
                promoId = promoId.split("\\.")[0];
            } else {
                promoId = "error get promo_id";
            }
            String market_url = ban.getString("market_url");
            final WebView webView = new WebView(currentActivity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.loadUrl(gif);
            // Opens market_url on ACTION_DOWN; returning false lets the WebView still handle the
            // touch.
            webView.setOnTouchListener((view, motionEvent) -> {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    currentActivity
                            .startActivity(
                                    new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse(market_url)
                                    )
                            );
                }
                return false;
            });
            // Width and height are given in dp and converted to pixels; a missing value becomes 0.
            int currentBannerWidth = HardPromo.toPixelUnits(ban.optInt("w"), currentActivity);
            int currentBannerHeight = HardPromo.toPixelUnits(ban.optInt("h"), currentActivity);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(currentBannerWidth, currentBannerHeight);
            webView.setLayoutParams(lp);
            bannerParams.put("promo_id", promoId);
            bannerParams.put("view", webView);
            return bannerParams;
        } catch (JSONException jExc) {
            jExc.printStackTrace();
        }
        return null;
    }

    /**
     * Rounds dp times screen density, so 320 dp at density 2.0 gives 640 px and 50 dp at 1.5 gives
     * 75 px.
     */
    private static int toPixelUnits(int dipUnit, Context context) {
        return Math.round(dipUnit * context.getResources().getDisplayMetrics().density);
    }



}
