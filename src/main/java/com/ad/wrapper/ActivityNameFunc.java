/*
 * Stateless Func1 that maps each emitted Activity to the result of Banner.holdsSubstrate; create
 * returns the same shared instance every time it is called.
 */
package com.ad.wrapper;

import android.app.Activity;

import rx.functions.Func1;

final class ActivityNameFunc implements Func1
{
    private static final ActivityNameFunc instance = new ActivityNameFunc();

    private ActivityNameFunc()
    {
    }

    public static Func1 create()
    {
        return instance;
    }

    @Override
    public Object call(Object arg0)
    {
        return Banner.holdsSubstrate((Activity) arg0);
    }
}
