package com.ad.wrapper;

import android.util.Pair;

import rx.functions.Action1;

/**
 * Side-effect-only adapter: it casts the input to Pair and hands it to Banner.showPopup.
 */
final class BannerInit104Action implements Action1 {
    private static final BannerInit104Action instance = new BannerInit104Action();

    private BannerInit104Action() {
    }

    public static Action1 create() {
        return instance;
    }

    @Override
    public void call(Object input) {
        Banner.showPopup((Pair) input);
    }
}
