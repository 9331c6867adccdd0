package com.ad.wrapper;

import android.app.Activity;

import java.util.concurrent.Callable;

/**
 * Defers Banner.readAmProject until call(); it captures the
 * Activity, so each factory call makes a new instance.
 */
final class BannerDefaultCrossPositionCallable129 implements Callable {
    private final Activity activity;

    private BannerDefaultCrossPositionCallable129(Activity activity) {
        this.activity = activity;
    }

    public static Callable create(Activity activity) {
        return new BannerDefaultCrossPositionCallable129(activity);
    }

    @Override
    public Object call() throws Exception {
        return Banner.readAmProject(this.activity);
    }
}
