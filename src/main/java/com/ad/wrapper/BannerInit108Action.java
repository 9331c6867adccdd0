package com.ad.wrapper;

import android.util.Pair;

import rx.functions.Action1;

/**
 * Side-effect-only adapter passing a Pair to Banner.publishShowBanner; nothing is returned
 * downstream.
 */
final class BannerInit108Action implements Action1 {
    private static final BannerInit108Action instance = new BannerInit108Action();

    private BannerInit108Action() {
    }

    public static Action1 create() {
        return instance;
    }

    @Override
    public void call(Object input) {
        Banner.publishShowBanner((Pair) input);
    }
}
