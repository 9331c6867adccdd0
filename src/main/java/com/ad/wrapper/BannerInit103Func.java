package com.ad.wrapper;

import android.util.Pair;

import rx.functions.Func1;

/**
 * Shared adapter casting its input to Pair for Banner.isBannerVisible; any other type throws
 * ClassCastException.
 */
final class BannerInit103Func implements Func1 {
    private static final BannerInit103Func instance = new BannerInit103Func();

    private BannerInit103Func() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public Object call(Object input) {
        return Banner.isBannerVisible((Pair) input);
    }
}
