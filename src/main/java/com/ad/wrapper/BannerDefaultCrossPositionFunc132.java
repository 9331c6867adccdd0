/*
 * Lets an RxJava pipeline map each JSONObject through Banner.defaultCrossPositionOf with one
 * reused Func1 instance.
 */
package com.ad.wrapper;

import org.json.JSONObject;

import rx.functions.Func1;

/**
 * Shared adapter casting its input to JSONObject for
 * Banner.defaultCrossPositionOf.
 */
final class BannerDefaultCrossPositionFunc132 implements Func1 {
    private static final BannerDefaultCrossPositionFunc132 instance = new BannerDefaultCrossPositionFunc132();

    private BannerDefaultCrossPositionFunc132() {
    }

    /**
     * Never allocates; every caller gets the same instance built when the class loads.
     */
    public static Func1 create() {
        return instance;
    }

    @Override
    public Object call(Object input) {
        return Banner.defaultCrossPositionOf((JSONObject) input);
    }
}
