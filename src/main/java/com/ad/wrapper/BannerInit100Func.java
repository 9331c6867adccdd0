package com.ad.wrapper;

import android.app.Activity;

import rx.functions.Func1;

/**
 * Shared stateless adapter passing an Activity to Banner.resumeOfPaused; it keeps no per-call
 * state.
 */
final class BannerInit100Func implements Func1 {
    private static final BannerInit100Func instance = new BannerInit100Func();

    private BannerInit100Func() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public Object call(Object input) {
        return Banner.resumeOfPaused((Activity) input);
    }
}
