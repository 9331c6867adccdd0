/*
 * Stateless Func1 that passes each emitted item, uncast and of any type, to
 * Banner.toShowPromoBanner and returns its result.
 */
package com.ad.wrapper;

import rx.functions.Func1;

final class ObjectFunc54 implements Func1
{
    private static final ObjectFunc54 instance = new ObjectFunc54();

    private ObjectFunc54()
    {
    }

    public static Func1 create()
    {
        return instance;
    }

    @Override
    public Object call(Object arg0)
    {
        return Banner.toShowPromoBanner(arg0);
    }
}
