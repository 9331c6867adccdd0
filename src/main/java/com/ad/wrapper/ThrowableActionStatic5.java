package com.ad.wrapper;

import rx.functions.Action1;

/**
 * Accepts a Throwable or null; any other type fails the cast before AdManager.rethrow runs.
 */
final class ThrowableActionStatic5 implements Action1
{
    private static final ThrowableActionStatic5 instance = new ThrowableActionStatic5();

    private ThrowableActionStatic5()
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
