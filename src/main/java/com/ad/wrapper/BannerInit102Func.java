package com.ad.wrapper;

import android.app.Activity;

import rx.functions.Func1;

/**
 * Shared stateless adapter passing an Activity to Banner.visiblePair and returning its
 * result.
 */
final class BannerInit102Func implements Func1 {
    private static final BannerInit102Func instance = new BannerInit102Func();

    private BannerInit102Func() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public Object call(Object input) {
        return Banner.visiblePair((Activity) input);
    }
}
