/*
 * Maps each Boolean in an RxJava stream through Banner.isInvisible with one shared Func1 instance.
 */
package com.ad.wrapper;

import rx.functions.Func1;

final class BannerInit111Func implements Func1 {
    private static final BannerInit111Func instance = new BannerInit111Func();

    private BannerInit111Func() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public Object call(Object input) {
        return Banner.isInvisible((Boolean) input);
    }
}
