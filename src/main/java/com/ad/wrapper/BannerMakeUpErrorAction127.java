package com.ad.wrapper;

import rx.functions.Action1;

/**
 * Error handler: the input must be a Throwable, which is forwarded to AdManager.rethrow.
 */
final class BannerMakeUpErrorAction127 implements Action1 {
    private static final BannerMakeUpErrorAction127 instance = new BannerMakeUpErrorAction127();

    private BannerMakeUpErrorAction127() {
    }

    public static Action1 create() {
        return instance;
    }

    @Override
    public void call(Object input) {
        AdManager.rethrow((Throwable) input);
    }
}
