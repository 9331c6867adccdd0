/*
 * Combines two RxJava values through Banner.resumedActivity with one shared Func2 instance.
 */
package com.ad.wrapper;

import android.app.Activity;

import rx.functions.Func2;

final class BannerInit101Func implements Func2 {
    private static final BannerInit101Func instance = new BannerInit101Func();

    private BannerInit101Func() {
    }

    public static Func2 create() {
        return instance;
    }

    @Override
    public Object call(Object first, Object second) {
        // The first argument is cast to Void, so only null passes; the second must be an Activity.
        return Banner.resumedActivity((Void) first, (Activity) second);
    }
}
