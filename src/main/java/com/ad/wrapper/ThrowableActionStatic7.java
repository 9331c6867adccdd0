/*
 * Stateless Action1 that casts each emitted item to Throwable and passes it to
 * Banner.logAdSdkConfigMissing; create returns one shared instance every time.
 */
package com.ad.wrapper;

import rx.functions.Action1;

final class ThrowableActionStatic7 implements Action1
{
    private static final ThrowableActionStatic7 instance = new ThrowableActionStatic7();

    private ThrowableActionStatic7()
    {
    }

    public static Action1 create()
    {
        return instance;
    }

    @Override
    public void call(Object arg0)
    {
        Banner.logAdSdkConfigMissing((Throwable) arg0);
    }
}
