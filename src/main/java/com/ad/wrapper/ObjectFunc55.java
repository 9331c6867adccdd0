/*
 * Stateless Func1 that passes each emitted item, uncast and of any type, to
 * Banner.toShowHardPromoBanner and returns its result.
 */
package com.ad.wrapper;

import rx.functions.Func1;

final class ObjectFunc55 implements Func1
{
    private static final ObjectFunc55 instance = new ObjectFunc55();

    private ObjectFunc55()
    {
    }

    public static Func1 create()
    {
        return instance;
    }

    @Override
    public Object call(Object arg0)
    {
        return Banner.toShowHardPromoBanner(arg0);
    }
}
