/*
 * Lets an RxJava pipeline map each String through Banner.jsonOf with one reused Func1 instance.
 */
package com.ad.wrapper;

import rx.functions.Func1;

/**
 * Shared adapter casting its input to String for
 * Banner.jsonOf.
 */
final class BannerDefaultCrossPositionFunc131 implements Func1 {
    private static final BannerDefaultCrossPositionFunc131 instance = new BannerDefaultCrossPositionFunc131();

    private BannerDefaultCrossPositionFunc131() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public Object call(Object input) {
        // A non-null input of another type throws ClassCastException here.
        return Banner.jsonOf((String) input);
    }
}
