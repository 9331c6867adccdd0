package com.ad.wrapper;

import rx.functions.Action1;

/**
 * Error handler: the input must be a Throwable, which is forwarded to AdManager.rethrow.
 */
final class BannerInit109ErrorAction implements Action1 {
    private static final BannerInit109ErrorAction instance = new BannerInit109ErrorAction();

    private BannerInit109ErrorAction() {
    }

    public static Action1 create() {
        return instance;
    }

    @Override
    public void call(Object input) {
        AdManager.rethrow((Throwable) input);
    }
}
