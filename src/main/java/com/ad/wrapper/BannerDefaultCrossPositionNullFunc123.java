package com.ad.wrapper;

import java.util.Objects;

import rx.functions.Func1;

/**
 * Shared adapter casting its input to String for Objects.nonNull; a null input passes
 * unchanged.
 */
final class BannerDefaultCrossPositionNullFunc123 implements Func1 {
    private static final BannerDefaultCrossPositionNullFunc123 instance = new BannerDefaultCrossPositionNullFunc123();

    private BannerDefaultCrossPositionNullFunc123() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public Object call(Object input) {
        return Objects.nonNull((String) input);
    }
}
