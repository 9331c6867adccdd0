package com.ad.wrapper;

import rx.functions.Action1;

/**
 * Holds no state; any Throwable subtype or null passes the cast to AdManager.rethrow.
 */
final class ThrowableActionStatic11 implements Action1
{
    private static final ThrowableActionStatic11 instance = new ThrowableActionStatic11();

    private ThrowableActionStatic11()
    {
    }

    public static Action1 create()
    {
        return instance;
    }

    @Override
    public void call(Object arg0)
    {
        AdManager.rethrow((Throwable) arg0);
    }
}
