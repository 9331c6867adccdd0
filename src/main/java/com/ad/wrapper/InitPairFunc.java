/*
 * Stateless Func2 that passes its first argument as a Boolean and its second as an Activity to
 * Banner.createdActivity; swapping the arguments throws ClassCastException.
 */
package com.ad.wrapper;

import android.app.Activity;

import rx.functions.Func2;

final class InitPairFunc implements Func2
{
    private static final InitPairFunc instance = new InitPairFunc();

    private InitPairFunc()
    {
    }

    public static Func2 create()
    {
        return instance;
    }

    @Override
    public Object call(Object arg0, Object arg1)
    {
        return Banner.createdActivity((Boolean) arg0, (Activity) arg1);
    }
}
