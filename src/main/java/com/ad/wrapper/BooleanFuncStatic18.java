/*
 * Stateless Func1 that returns Banner.isVisible for each emitted Boolean; a non-Boolean item fails
 * the cast with ClassCastException. Single shared instance.
 */
package com.ad.wrapper;

import rx.functions.Func1;

final class BooleanFuncStatic18 implements Func1
{
    private static final BooleanFuncStatic18 instance = new BooleanFuncStatic18();

    private BooleanFuncStatic18()
    {
    }

    public static Func1 create()
    {
        return instance;
    }

    @Override
    public Object call(Object arg0)
    {
        return Banner.isVisible((Boolean) arg0);
    }
}
