/*
 * Stateless Func1 that returns Banner.isInvisible for each emitted Boolean; a non-Boolean item
 * fails the cast with ClassCastException. Single shared instance.
 */
package com.ad.wrapper;

import rx.functions.Func1;

final class BooleanFuncStatic14 implements Func1
{
    private static final BooleanFuncStatic14 instance = new BooleanFuncStatic14();

    private BooleanFuncStatic14()
    {
    }

    public static Func1 create()
    {
        return instance;
    }

    @Override
    public Object call(Object arg0)
    {
        return Banner.isInvisible((Boolean) arg0);
    }
}
