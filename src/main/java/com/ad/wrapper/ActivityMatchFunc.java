/*
 * Func1 that hands the Activity captured by create, then each incoming item cast to Activity, to
 * Banner.isSameActivity and returns the answer; create allocates a fresh instance per call.
 */
package com.ad.wrapper;

import android.app.Activity;

import rx.functions.Func1;

final class ActivityMatchFunc implements Func1
{
    private final Activity activity;

    private ActivityMatchFunc(Activity activity)
    {
        this.activity = activity;
    }

    public static Func1 create(Activity activity)
    {
        return new ActivityMatchFunc(activity);
    }

    @Override
    public Object call(Object arg0)
    {
        return Banner.isSameActivity(activity, (Activity) arg0);
    }
}
