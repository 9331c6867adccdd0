/*
 * Stateless Func1 that casts each incoming item to Activity and returns Banner.resumedPair for it;
 * create always hands back one shared instance.
 */
package com.ad.wrapper;

import android.app.Activity;

import rx.functions.Func1;

final class ActivityGroupFunc implements Func1
{
    private static final ActivityGroupFunc instance = new ActivityGroupFunc();

    private ActivityGroupFunc()
    {
    }

    public static Func1 create()
    {
        return instance;
    }

    @Override
    public Object call(Object arg0)
    {
        return Banner.resumedPair((Activity) arg0);
    }
}
