/*
 * Stateless Func1 that passes each emitted item, uncast and of any type, to Banner.toShowBanner
 * and returns the result.
 */
package com.ad.wrapper;

import rx.functions.Func1;

final class ObjectFunc56 implements Func1
{
    private static final ObjectFunc56 instance = new ObjectFunc56();

    private ObjectFunc56()
    {
    }

    public static Func1 create()
    {
        return instance;
    }

    @Override
    public Object call(Object arg0)
    {
        return Banner.toShowBanner(arg0);
    }
}
