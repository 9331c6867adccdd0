/*
 * Runs a rewarded-video flow over named Rx event channels. The constructor subscribes to load,
 * show, close, fail and promo events, tracks in a BehaviorSubject whether a network ad is loaded,
 * and publishes a combined readiness flag on "rewarded_ready". Each "show_rewarded" request is
 * throttled, held back by the GDPR policy when needed, and sent to the first available source in
 * the order network, promo, hard. Close events and repeated failure ticks request a reload using
 * the activity held by the stored AdInstance. All state is static, so the instance from
 * getInstance must exist before start is called.
 */
package com.ad.wrapper;

import com.ssd.utils.Logger;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.OnErrorNotImplementedException;
import rx.subjects.BehaviorSubject;

public class RewardedVideo {
    private final static String SENDER = "inner";
    private final static String TAG = "SSDLOG-Wrapper-rv";
    private static volatile RewardedVideo instance = null;
    /**
     * Double-checked creation means the constructor runs at most once, so its subscriptions are
     * attached once. Later calls ignore their argument and return the existing instance, and a
     * constructor exception is rethrown wrapped in a RuntimeException.
     */
    public static RewardedVideo getInstance(AdInstance adInstance) {
        if (instance == null) {
            synchronized (Banner.class) {
                try {
                    if (instance == null) instance = new RewardedVideo(adInstance);
                }catch (Exception e){
                    throw new RuntimeException(e);
                }
            }
        }
        return instance;
    }

    /**
     * Static and set by the constructor; start and the reload subscriber read currentActivity from
     * it.
     */
    private static AdInstance adInstance;

    /**
     * These channels are subscribed at class load, before any instance exists, while the two promo
     * channels below are subscribed only in the constructor.
     */
    private static Observable<Map<String, Object>> rewardedLoaded = Rx.subscribe("rewarded_loaded");
    private static Observable<Void> rewardedRequested = Rx.subscribeVoid("rewarded_requested");
    private static Observable<Map<String, Object>> rewardedClosed = Rx.subscribe("rewarded_closed");
    private static Observable<Map<String, Object>> rewardedShown = Rx.subscribe("rewarded_shown");
    private static Observable<Map<String, Object>> rewardedFailed = Rx.subscribe("rewarded_failed");
    private static Observable<Map<String, Object>> rewardedRewarded = Rx.subscribe("rewarded_rewarded");

    private static Observable<Map<String, Object>> rewardedPromoClosed;
    private static Observable<Map<String, Object>> rewardedPromoShown;

    /**
     * Starts false and is set true by a "rewarded_loaded" event and false by a "rewarded_shown"
     * event, so at first readiness depends only on promo and hard availability.
     */
    private static BehaviorSubject<Boolean> isReady = BehaviorSubject.create(false);

    private RewardedVideo(AdInstance adInstance){
        RewardedVideo.adInstance = adInstance;
        Logger.d(TAG, "Rewarded  initialization");


        rewardedPromoClosed = Rx.subscribe("promo_rewarded_closed");
        rewardedPromoShown = Rx.subscribe("promo_rewarded_shown");

        rewardedPromoShown.subscribe(x -> {
            Logger.d(TAG , "" + x);
            // A shown promo is re-announced under the generic "rewarded_shown" event with this
            // class as sender.
            Rx.publish("rewarded_shown", SENDER);
        }, e -> { throw new OnErrorNotImplementedException(e);});
        rewardedPromoClosed.subscribe(x -> {
            Logger.d(TAG , "" + x);
            // A closed promo always grants a reward of 3, then reports closed. Readiness after it
            // counts a loaded network ad, promo and hard availability.
            Rx.publish("rewarded_rewarded", SENDER, 3);
            Rx.publish("rewarded_closed", SENDER);
            Rx.publish("rewarded_ready", TAG, (isReady.getValue() || AdManager.promoRewardedAvailable.getValue()
                    || AdManager.hardRewardedAvailable.getValue()));
        }, e -> { throw new OnErrorNotImplementedException(e);});

        // throttleFirst keeps the first request in each 3-second window, so requests at 0 s, 1 s
        // and 3.5 s let through only 0 s and 3.5 s. Each kept request becomes "is any source
        // available", and share lets both subscribers below use one upstream subscription.
        Observable<Boolean> showObservable = Rx.subscribe("show_rewarded")
                .throttleFirst(3000, TimeUnit.MILLISECONDS)
                .map(i -> isReady.getValue()
                        || AdManager.promoRewardedAvailable.getValue()
                        || AdManager.hardRewardedAvailable.getValue())
                .share();

        // This only logs; the show chain below drops the same unavailable requests with filter(b
        // -> b).
        showObservable.filter(b -> !b).subscribe(i -> {
            Logger.w(TAG, "is not ready");
        }, e -> {throw new OnErrorNotImplementedException(e);});

        showObservable
                .doOnNext(x -> {
                    // When the policy must be shown first, the next filter drops this request, and
                    // "show_rewarded" is published again one second after the first
                    // "policy_closed" event.
                    if (GDPR.isNeedBasePolicyShow()) {
                        GDPR.showPolicy();
                        Rx.subscribe("policy_closed")
                                .take(1)
                                .delay(1, TimeUnit.SECONDS)
                                .subscribe(x1 -> {
                                    Rx.publish("show_rewarded", TAG);
                                });
                    }
                })
                .filter(ready -> !GDPR.isNeedBasePolicyShow())
                .filter(ready -> GDPR.isClose())
                .filter(b -> b)
                .observeOn(AndroidSchedulers.mainThread())
                .concatMap(x -> {
                    // concat with take(1) stops at the first flag that is true, so later sources
                    // are never announced. For example, with isReady false and promo true, only
                    // "show_promo_rewarded" is published. The flags are read when concatMap
                    // handles the request, and errors are logged and swallowed so later requests
                    // still flow.
                    return Observable.concat(
                            Observable.just(isReady.getValue())
                                    .filter(b -> b)
                                    .doOnNext(i -> {
                                        Rx.publish("show_rewarded_network", TAG);
                                    })
                            ,
                            Observable.just(AdManager.promoRewardedAvailable.getValue())
                                    .filter(available -> available)
                                    .doOnNext(i -> {
                                        Rx.publish("show_promo_rewarded", TAG);
                                    })
                            ,
                            Observable.just(AdManager.hardRewardedAvailable.getValue())
                                    .filter(available -> available)
                                    .doOnNext(i -> {
                                        Rx.publish("show_hard_rewarded", TAG);
                                    })
                    )
                            .take(1)
                            .doOnError(e -> {Logger.w("RX", "no reward");})
                            .onErrorResumeNext(Observable.empty());
                })
                .toCompletable()
                .subscribe(() -> {}, e -> {throw new OnErrorNotImplementedException(e);});


        Observable.merge(
                rewardedShown,
                rewardedClosed,
                rewardedFailed,
                rewardedRewarded,
                rewardedLoaded
        ).subscribe(i -> {
        }, e -> {throw new OnErrorNotImplementedException(e);});

        rewardedShown
                .subscribe(x -> {
                    // A shown ad is used up, so the network flag is cleared and the cleared value
                    // is published.
                    isReady.onNext(false);
                    Rx.publish("rewarded_ready", TAG, isReady.getValue());
                }, e -> {throw new OnErrorNotImplementedException(e);});


        // If neither promo nor hard is available now, skip(1) drops each stream's first emission,
        // and distinct lets only one later true through as ready. Otherwise readiness is published
        // at once.
        if(!AdManager.promoRewardedAvailable.getValue() && !AdManager.hardRewardedAvailable.getValue())
            Observable.merge(
                    AdManager.promoRewardedAvailable.skip(1).filter(aval -> aval),
                    AdManager.hardRewardedAvailable.skip(1).filter(aval -> aval)
            )
                    .distinct()
                    .subscribe(value -> {
                        Rx.publish("rewarded_ready", TAG, value);
                    }, e -> {throw new OnErrorNotImplementedException(e);});
        else
            Rx.publish("rewarded_ready", TAG, true);

        // A loaded network ad sets isReady, which is the first source the show chain tries.
        rewardedLoaded.subscribe(i -> {
            isReady.onNext(true);
            Rx.publish("rewarded_ready", TAG, true);
        }, e -> {throw new OnErrorNotImplementedException(e);});

        // Reload after close, and retry every 15 seconds after a failure until something loads
        Observable.merge(
                rewardedClosed,
                rewardedFailed.switchMap(v ->
                        Observable.interval(15, TimeUnit.SECONDS)
                                .takeUntil(rewardedLoaded)
                )
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    // switchMap restarts the 15-second timer on each failure. A failure at 0 s
                    // gives loads at 15 s, 30 s and so on, until a load event ends the timer.
                    Rx.publish("load_rewarded_network", TAG, adInstance.currentActivity);
                }, e -> {throw new OnErrorNotImplementedException(e);});
    }

    /**
     * Requests the first network load; this needs the constructor to have set adInstance.
     */
    public void start(){
        Rx.publish("load_rewarded_network", TAG, adInstance.currentActivity);
    }
}
