package com.ad.wrapper;

import rx.functions.Action1;

/**
 * Error handler: the input must be a Throwable, which is forwarded to AdManager.rethrow.
 */
final class BannerInit115ErrorAction implements Action1 {
    private static final BannerInit115ErrorAction instance = new BannerInit115ErrorAction();

    private BannerInit115ErrorAction() {
    }

    public static Action1 create() {
        return instance;
    }

    @Override
    public void call(Object input) {
        AdManager.rethrow((Throwable) input);
    }
}
