/*
 * Stateless Func1 returning Banner.toVoid for each emitted Boolean; any non-Boolean item fails the
 * cast with ClassCastException. One shared instance.
 */
package com.ad.wrapper;

import rx.functions.Func1;

final class BooleanFunc16 implements Func1
{
    private static final BooleanFunc16 instance = new BooleanFunc16();

    private BooleanFunc16()
    {
    }

    public static Func1 create()
    {
        return instance;
    }

    @Override
    public Object call(Object arg0)
    {
        return Banner.toVoid((Boolean) arg0);
    }
}
