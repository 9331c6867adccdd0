/*
 * Stateless Func1 that casts each emitted item to Activity and returns Banner.attachedPair for it;
 * create returns one shared instance every time.
 */
package com.ad.wrapper;

import android.app.Activity;

import rx.functions.Func1;

final class InitActivityFunc implements Func1
{
    private static final InitActivityFunc instance = new InitActivityFunc();

    private InitActivityFunc()
    {
    }

    public static Func1 create()
    {
        return instance;
    }

    @Override
    public Object call(Object arg0)
    {
        return Banner.attachedPair((Activity) arg0);
    }
}
