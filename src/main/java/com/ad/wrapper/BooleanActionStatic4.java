/*
 * Stateless Action1 that casts each emitted value to Boolean and passes it to Banner.setUnity;
 * create returns one shared instance, so callers share it.
 */
package com.ad.wrapper;

import rx.functions.Action1;

final class BooleanActionStatic4 implements Action1
{
    private static final BooleanActionStatic4 instance = new BooleanActionStatic4();

    private BooleanActionStatic4()
    {
    }

    public static Action1 create()
    {
        return instance;
    }

    @Override
    public void call(Object arg0)
    {
        Banner.setUnity((Boolean) arg0);
    }
}
