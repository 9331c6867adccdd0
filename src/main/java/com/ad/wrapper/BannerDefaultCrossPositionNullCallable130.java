package com.ad.wrapper;

import java.util.concurrent.Callable;

/**
 * Captures a String and defers Banner.parseJson until call(); each factory call makes a new
 * instance.
 */
final class BannerDefaultCrossPositionNullCallable130 implements Callable {
    private final String value;

    private BannerDefaultCrossPositionNullCallable130(String value) {
        this.value = value;
    }

    public static Callable create(String value) {
        return new BannerDefaultCrossPositionNullCallable130(value);
    }

    @Override
    public Object call() throws Exception {
        return Banner.parseJson(this.value);
    }
}
