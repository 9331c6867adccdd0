package com.ad.wrapper;

import android.util.Pair;

import rx.functions.Action1;

/**
 * Side-effect-only adapter passing a Pair to Banner.setPosition; nothing is returned
 * downstream.
 */
final class BannerMakeUpAction126 implements Action1 {
    private static final BannerMakeUpAction126 instance = new BannerMakeUpAction126();

    private BannerMakeUpAction126() {
    }

    public static Action1 create() {
        return instance;
    }

    @Override
    public void call(Object input) {
        Banner.setPosition((Pair) input);
    }
}
