/*
 * Turns named event streams from Rx into BehaviorSubject state that decides when an interstitial
 * may be shown and which source shows it. Network, promo and hard-promo flags, plus rewarded
 * availability, are mirrored into subjects. A seconds counter, restarted by "restart_timer", is
 * compared with DELAY to set timerPassed. DELAY is read from am_project.txt on the first activity
 * creation and can be replaced by "set_interstitial_delay". Each call to init adds a complete new
 * set of subscriptions.
 */
package com.ad.wrapper;

import android.app.Activity;

import com.ssd.utils.AssetsUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.OnErrorNotImplementedException;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

class AdManager {
    private static final String AD_MANAGER = "AdManager";
    private static final long REGLAMENT_DELAY = 60;
    /**
     * DELAY can be written on the io scheduler used by getDelayFromAmProject and is read in the
     * timer mapping, so volatile makes each thread see the newest value.
     */
    private static volatile long DELAY = REGLAMENT_DELAY;
    private static BehaviorSubject<Boolean> interstitialLoaded = BehaviorSubject.create(false);

    private static BehaviorSubject<Boolean> promoInterstitialAvailable = BehaviorSubject.create(false);
    private static BehaviorSubject<Boolean> hardPromoAvailable = BehaviorSubject.create(false);
    private static BehaviorSubject<Boolean> isReady = BehaviorSubject.create(false);
    private static BehaviorSubject<Boolean> isCommercialReady = BehaviorSubject.create(false);
    private static BehaviorSubject<Long> timer = BehaviorSubject.create(0L);
    /**
     * Starts true, so until the first restart readiness depends only on the loaded and available
     * flags.
     */
    private static BehaviorSubject<Boolean> timerPassed = BehaviorSubject.create(true);

    public static BehaviorSubject<Boolean> promoRewardedAvailable = BehaviorSubject.create(false);
    public static BehaviorSubject<Boolean> hardRewardedAvailable = BehaviorSubject.create(false);

    static void init() {
        // take(1) means only the first init event matters, while later availability values still
        // pass; distinctUntilChanged drops repeated values.
        Observable.combineLatest(
                Rx.subscribe("promo_rewarded_init").take(1),
                Rx.subscribe("promo_video_available", Boolean.class),
                (o, available) -> available
        ).distinctUntilChanged().subscribe(o -> promoRewardedAvailable.onNext(o));

        Observable.combineLatest(
                Rx.subscribe("hard_rewarded_init"),
                Rx.subscribe("hard_promo_available", Boolean.class),
                (o, available) -> available
        ).distinctUntilChanged().subscribe(AdManager::setHardRewardedAvailable);

        // Replies with whatever network load state the subject holds at that moment.
        Rx.subscribe("is_commercial_loaded").subscribe(o -> Rx.publish("commercial_is_loaded", AD_MANAGER, interstitialLoaded.getValue()), AdManager::rethrow);

        Observable.merge(
                Rx.subscribe("interstitial_loaded").map(o -> true),
                Rx.subscribe("interstitial_shown").map(o -> false)
        ).subscribe(o -> interstitialLoaded.onNext(o), AdManager::rethrow);

        Observable<Activity> activityObservable = Rx.subscribe("activity_on_create", Activity.class).share();

        Observable<Map<String, Object>> adDisabled = Rx.subscribe("ad_disabled").share();
        // Completing the timer subject makes later onNext calls no-ops, which freezes timerPassed
        // and stops "interstitial_after_time".
        adDisabled.subscribe(o -> timer.onCompleted(), AdManager::rethrow);


        // The asset file is read only for the first activity, and any later
        // "set_interstitial_delay" value overwrites DELAY.
        Observable.merge(
                activityObservable
                        .take(1)
                        .concatMap((o) -> getDelayFromAmProject(o)),
                Rx.subscribe("set_interstitial_delay").map((o) -> o.get("value")).cast(Long.class)
        ).subscribe((o) -> {
            DELAY = o;
            Rx.publish("set_current_interstitial_delay", "value", o);
        }, AdManager::rethrow);

        Observable.combineLatest(Rx.subscribe("promo_interstitial_init"),
                Rx.subscribe("promo_video_available", Boolean.class),
                (obj, available) -> available)
                .subscribe(o -> {
                    promoInterstitialAvailable.onNext(o);
                }, AdManager::rethrow);

        Observable.combineLatest(Rx.subscribe("hard_interstitial_init"),
                Rx.subscribe("hard_promo_available", Boolean.class),
                (obj, available) -> available)
                .subscribe(o -> hardPromoAvailable.onNext(o), AdManager::rethrow);


        // skip(1) ignores the 0 seed. With DELAY 60, ticks 0 to 59 map to false and tick 60 maps
        // to true; distinctUntilChanged emits only these flips.
        timer.skip(1).map((o) -> o >= DELAY).distinctUntilChanged().subscribe(o -> timerPassed.onNext(o), AdManager::rethrow);
        timer.skip(1).subscribe((o) -> {
            Rx.publish("interstitial_after_time", AD_MANAGER, o);
        }, AdManager::rethrow);

        Observable.merge(
                Rx.subscribe("interstitial_closed"),
                Rx.subscribe("promo_interstitial_closed")
        ).subscribe((o) -> {
            Rx.publish("restart_timer", AD_MANAGER);
        }, AdManager::rethrow);

        Observable<Map<String, Object>> shown = Observable.merge(
                Rx.subscribe("interstitial_shown"),
                Rx.subscribe("promo_interstitial_shown")
        ).map(o -> null);

        // Marks the timer as not passed at once on a show, before any restart.
        shown.subscribe(o -> {
            timerPassed.onNext(false);
        }, AdManager::rethrow);

        // Counts seconds from 0 after each restart until an interstitial is shown
        Rx.subscribe("restart_timer").switchMap(o -> {
            // startWith(-1) plus one emits 0 immediately, then 1, 2 and so on each second.
            // switchMap drops the previous count on each restart.
            return Observable.interval(1, TimeUnit.SECONDS).startWith(-1L).map((l) -> l + 1).takeUntil(shown);
        }).subscribe((o) -> timer.onNext(o), AdManager::rethrow);


        // skip(1) suppresses the seeded false, so only real changes are published.
        isCommercialReady.skip(1).distinctUntilChanged().subscribe(o -> Rx.publish("commercial_interstitial_ready", AD_MANAGER, o), AdManager::rethrow);
        // With a=true, b=false and c=true, commercial readiness is false but isReady is true
        // through promo. skip(1) drops the combination built purely from seeds.
        Observable.combineLatest(timerPassed,
                interstitialLoaded.distinctUntilChanged(),
                Observable.combineLatest(promoInterstitialAvailable, hardPromoAvailable, (o1, o2) -> o1 || o2).distinctUntilChanged(),
                (a, b, c) -> {
                    isCommercialReady.onNext(a && b);
                    isReady.onNext(a && (b || c));
                    return new Object[]{"value", isReady.getValue(), "timer_passed", a, "commercial", b, "promo", c};
                }).skip(1)
                .distinctUntilChanged((arr) -> isReady.getValue())
                .subscribe((o) -> {
                    Rx.publish("interstitial_ready", AD_MANAGER, o);
                }, AdManager::rethrow);

        // Requests within 3 seconds of an accepted one are dropped, and handling ends after
        // "ad_disabled". When the policy must be shown, this request is filtered out and a new
        // "show_interstitial" is published 1 second after "policy_closed". Otherwise the request
        // continues only when isReady is true.
        Rx.subscribe("show_interstitial")
                .takeUntil(adDisabled)
                .throttleFirst(3000, TimeUnit.MILLISECONDS)
                .map(o -> isReady.getValue())
                .doOnNext(o -> {
                    if (GDPR.isNeedBasePolicyShow()) {
                        GDPR.showPolicy();
                        Rx.subscribe("policy_closed").take(1).delay(1, TimeUnit.SECONDS).subscribe((t) -> Rx.publish("show_interstitial", AD_MANAGER));
                    }
                })
                .filter(o -> !GDPR.isNeedBasePolicyShow())
                .filter(o -> GDPR.isClose())
                .filter(o -> o)
                .observeOn(AndroidSchedulers.mainThread())
                // Shows the first available source: network, then promo, then hard promo
                .concatMap((x) -> Observable
                        .concat(
                                Observable.just(interstitialLoaded.getValue()).filter(o -> o).doOnNext(o -> {
                                    Rx.publish("show_interstitial_network", AD_MANAGER);
                                }),
                                Observable.just(promoInterstitialAvailable.getValue()).filter(o -> o).doOnNext(o -> {
                                    Rx.publish("show_promo_interstitial", AD_MANAGER);
                                }),
                                Observable.just(hardPromoAvailable.getValue()).filter(o -> o).doOnNext(o -> {
                                    Rx.publish("show_hard_interstitial", AD_MANAGER);
                                })
                        )
                        .take(1)
                )
                .subscribe(o -> {
                }, AdManager::rethrow);
    }

    static void setHardRewardedAvailable(Boolean value) {
        hardRewardedAvailable.onNext(value);
    }

    /**
     * Throws instead of swallowing the error, so a failure in any of these streams is raised
     * rather than silently ending it.
     */
    static void rethrow(Throwable e){
        throw new OnErrorNotImplementedException(e);
    }


    /**
     * Reads the asset file, parses it as JSON and takes "interstitial_delay", falling back to 60
     * when the key is absent. An exception while reading or parsing becomes an error handled by
     * rethrow.
     */
    static Observable<Long> getDelayFromAmProject(Activity context) {
        return Observable.fromCallable(() -> AssetsUtils.getAllFileData(context, "am_project.txt"))
                .concatMap((string) -> Observable.fromCallable(() -> new JSONObject(string)))
                .map((jo) -> jo.optLong("interstitial_delay", REGLAMENT_DELAY))
                .subscribeOn(Schedulers.io());
    }
}
