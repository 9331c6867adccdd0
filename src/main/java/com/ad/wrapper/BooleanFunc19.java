/*
 * Stateless Func1 returning Banner.isInvisible for each emitted Boolean; a non-Boolean item fails
 * the cast with ClassCastException. One shared instance.
 */
package com.ad.wrapper;

import rx.functions.Func1;

final class BooleanFunc19 implements Func1
{
    private static final BooleanFunc19 instance = new BooleanFunc19();

    private BooleanFunc19()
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
