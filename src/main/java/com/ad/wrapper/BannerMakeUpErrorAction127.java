package com.ad.wrapper;

import rx.functions.Action1;

/**
 * Error handler: the input must be a Throwable, which is forwarded to Banner._lambda$makeUp$127.
 */
final class BannerMakeUpErrorAction127 implements Action1 {
    private static final BannerMakeUpErrorAction127 instance = new BannerMakeUpErrorAction127();

    private BannerMakeUpErrorAction127() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    public void call(Object input) {
        Banner._lambda$makeUp$127((Throwable) input);
    }
}
