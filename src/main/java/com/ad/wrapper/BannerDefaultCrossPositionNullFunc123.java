package com.ad.wrapper;

import rx.functions.Func1;

/**
 * Shared adapter casting its input to String for Banner._lambda$null$123; a null input passes
 * unchanged.
 */
final class BannerDefaultCrossPositionNullFunc123 implements Func1 {
    private static final BannerDefaultCrossPositionNullFunc123 instance = new BannerDefaultCrossPositionNullFunc123();

    private BannerDefaultCrossPositionNullFunc123() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object input) {
        return Banner._lambda$null$123((String) input);
    }
}
