package com.ad.wrapper;

import rx.functions.Func1;

/**
 * Passes the input to Banner.isPopupShowing without a cast, so any type is accepted.
 */
final class BannerInit113Func implements Func1 {
    private static final BannerInit113Func instance = new BannerInit113Func();

    private BannerInit113Func() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public Object call(Object input) {
        return Banner.isPopupShowing(input);
    }
}
