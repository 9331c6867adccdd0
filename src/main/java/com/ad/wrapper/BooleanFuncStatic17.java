/*
 * Stateless Func1 that returns Banner.nextSwitchToVisible for each emitted Boolean; a non-Boolean
 * item fails the cast with ClassCastException. Single shared instance.
 */
package com.ad.wrapper;

import rx.functions.Func1;

final class BooleanFuncStatic17 implements Func1
{
    private static final BooleanFuncStatic17 instance = new BooleanFuncStatic17();

    private BooleanFuncStatic17()
    {
    }

    public static Func1 create()
    {
        return instance;
    }

    @Override
    public Object call(Object arg0)
    {
        return Banner.nextSwitchToVisible((Boolean) arg0);
    }
}
