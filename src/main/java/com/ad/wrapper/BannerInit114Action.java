package com.ad.wrapper;

import rx.functions.Action1;

/**
 * Side-effect-only adapter handing untyped input to Banner.dismissPopup without a cast.
 */
final class BannerInit114Action implements Action1 {
    private static final BannerInit114Action instance = new BannerInit114Action();

    private BannerInit114Action() {
    }

    public static Action1 create() {
        return instance;
    }

    @Override
    public void call(Object input) {
        Banner.dismissPopup(input);
    }
}
