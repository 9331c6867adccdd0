/*
 * Func1 that passes the Activity captured by create and each incoming item, cast to Activity, to
 * Banner.isSameActivity and returns its result; every create call builds a new instance.
 */
package com.ad.wrapper;

import android.app.Activity;

import rx.functions.Func1;

final class ActivityCheckFunc implements Func1
{
    private final Activity activity;

    private ActivityCheckFunc(Activity activity)
    {
        this.activity = activity;
    }

    public static Func1 create(Activity activity)
    {
        return new ActivityCheckFunc(activity);
    }

    @Override
    public Object call(Object arg0)
    {
        return Banner.isSameActivity(activity, (Activity) arg0);
    }
}
