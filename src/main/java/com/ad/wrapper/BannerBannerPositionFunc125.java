/*
 * Lets an RxJava pipeline map each JSONObject through Banner.positionOf with one reused Func1
 * instance.
 */
package com.ad.wrapper;

import org.json.JSONObject;

import rx.functions.Func1;

/**
 * Shared adapter casting its input to JSONObject for Banner.positionOf.
 */
final class BannerBannerPositionFunc125 implements Func1 {
    private static final BannerBannerPositionFunc125 instance = new BannerBannerPositionFunc125();

    private BannerBannerPositionFunc125() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public Object call(Object input) {
        // A non-null input of another type throws ClassCastException here.
        return Banner.positionOf((JSONObject) input);
    }
}
