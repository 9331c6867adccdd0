/*
 * Maps each String in an RxJava stream through Substrate.HPosition.detectPosition with one shared,
 * stateless Func1 instance.
 */
package com.ad.wrapper;

import com.ssd.utils.Substrate;

import rx.functions.Func1;

final class BannerHorizontalPositionFunc implements Func1 {
    private static final BannerHorizontalPositionFunc instance = new BannerHorizontalPositionFunc();

    private BannerHorizontalPositionFunc() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public Object call(Object input) {
        // A non-null input of another type throws ClassCastException here.
        return Substrate.HPosition.detectPosition((String) input);
    }
}
