package com.ad.wrapper;

import rx.functions.Action1;

/**
 * Error handler: the input must be a Throwable, which is forwarded to Banner._lambda$init$115.
 */
final class BannerInit115ErrorAction implements Action1 {
    private static final BannerInit115ErrorAction instance = new BannerInit115ErrorAction();

    private BannerInit115ErrorAction() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    public void call(Object input) {
        Banner._lambda$init$115((Throwable) input);
    }
}
