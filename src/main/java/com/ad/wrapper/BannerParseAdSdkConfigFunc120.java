/*
 * Binds one Activity to Banner.isEntryOf, so each JSONObject in a stream is passed along with that
 * Activity.
 */
package com.ad.wrapper;

import android.app.Activity;

import org.json.JSONObject;

import rx.functions.Func1;

final class BannerParseAdSdkConfigFunc120 implements Func1 {
    private final Activity activity;

    private BannerParseAdSdkConfigFunc120(Activity activity) {
        this.activity = activity;
    }

    /**
     * Allocates per call because the Activity is captured; the Activity stays reachable while the
     * Func1 is held.
     */
    public static Func1 create(Activity activity) {
        return new BannerParseAdSdkConfigFunc120(activity);
    }

    @Override
    public Object call(Object input) {
        return Banner.isEntryOf(this.activity, (JSONObject) input);
    }
}
