package com.ad.wrapper;

import rx.functions.Func1;

/**
 * Shared adapter casting its input to String for Banner._lambda$null$124; a null input passes
 * unchanged.
 */
final class BannerDefaultCrossPositionNullFunc124 implements Func1 {
    private static final BannerDefaultCrossPositionNullFunc124 instance = new BannerDefaultCrossPositionNullFunc124();

    private BannerDefaultCrossPositionNullFunc124() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object input) {
        return Banner._lambda$null$124((String) input);
    }
}
