/*
 * Stateless Func1 that returns Banner.nextSwitchToInvisible for each emitted Boolean; a
 * non-Boolean item fails the cast with ClassCastException. Single shared instance.
 */
package com.ad.wrapper;

import rx.functions.Func1;

final class BooleanFuncStatic21 implements Func1
{
    private static final BooleanFuncStatic21 instance = new BooleanFuncStatic21();

    private BooleanFuncStatic21()
    {
    }

    public static Func1 create()
    {
        return instance;
    }

    @Override
    public Object call(Object arg0)
    {
        return Banner.nextSwitchToInvisible((Boolean) arg0);
    }
}
