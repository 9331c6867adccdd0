package com.ad.wrapper;

import android.app.Activity;

import rx.functions.Func1;

/**
 * Shared stateless adapter passing an Activity to Banner.toNull and returning its
 * result.
 */
final class BannerInit110Func implements Func1 {
    private static final BannerInit110Func instance = new BannerInit110Func();

    private BannerInit110Func() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public Object call(Object input) {
        return Banner.toNull((Activity) input);
    }
}
