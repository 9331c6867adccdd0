/*
 * Lets an RxJava pipeline map each JSONObject through Banner.bannerPositionOf with one reused
 * Func1 instance.
 */
package com.ad.wrapper;

import org.json.JSONObject;

import rx.functions.Func1;

/**
 * Shared adapter casting its input to JSONObject for Banner.bannerPositionOf.
 */
final class BannerBannerPositionFunc121 implements Func1 {
    private static final BannerBannerPositionFunc121 instance = new BannerBannerPositionFunc121();

    private BannerBannerPositionFunc121() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public Object call(Object input) {
        // A non-null input of another type throws ClassCastException here.
        return Banner.bannerPositionOf((JSONObject) input);
    }
}
