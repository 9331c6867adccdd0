package com.ad.wrapper;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The policy gate of interstitials and rewarded videos.
 */
class GDPR {
    private static final String TAG = "SSDLOG-GDPR";
    private static BehaviorSubject<Boolean> needBasePolicyShow = BehaviorSubject.create(false);
    private static BehaviorSubject<Boolean> close = BehaviorSubject.create(true);

    static void init() {
        // A policy request asks for the base policy until the base policy is accepted; requests
        // after that (the register policy's) no longer do, as an acceptance is never taken back
        Rx.subscribe("policy_request", Boolean.class)
                .filter(request -> request)
                .takeUntil(Rx.subscribe("policy_accepted", String.class).filter(type -> type.equals("base")))
                .subscribe(needBasePolicyShow::onNext);
        Rx.subscribe("policy_accepted", String.class)
                .filter(type -> type.equals("base"))
                .subscribe(type -> needBasePolicyShow.onNext(false));

        // A policy screen is open from its request until it is accepted, fails or is closed
        Observable.merge(
                Rx.subscribe("show_policy_content_local").map(event -> false),
                Rx.subscribe("show_register_policy_content_local").map(event -> false),
                Rx.subscribe("policy_accepted").map(event -> true),
                Rx.subscribe("policy_error").map(event -> true),
                Rx.subscribe("policy_closed").map(event -> true)
        ).subscribe(close::onNext);
    }

    static boolean isNeedBasePolicyShow() {
        return needBasePolicyShow.getValue();
    }

    static void showPolicy() {
        Rx.publish("show_policy_content_local", TAG);
    }

    static boolean isClose() {
        return close.getValue();
    }
}
