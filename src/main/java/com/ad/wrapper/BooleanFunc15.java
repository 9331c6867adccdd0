/*
 * Stateless Func1 returning Banner.isVisible for each emitted Boolean; a non-Boolean item fails
 * the cast with ClassCastException. One shared instance.
 */
package com.ad.wrapper;

import rx.functions.Func1;

final class BooleanFunc15 implements Func1
{
    private static final BooleanFunc15 instance = new BooleanFunc15();

    private BooleanFunc15()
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
