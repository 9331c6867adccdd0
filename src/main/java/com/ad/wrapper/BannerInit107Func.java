package com.ad.wrapper;

import android.util.Pair;

import rx.functions.Func1;

/**
 * Shared adapter casting its input to Pair and returning the result of Banner.dropExcludedClass.
 */
final class BannerInit107Func implements Func1 {
    private static final BannerInit107Func instance = new BannerInit107Func();

    private BannerInit107Func() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public Object call(Object input) {
        return Banner.dropExcludedClass((Pair) input);
    }
}
