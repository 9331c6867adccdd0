/*
 * Stateless Func1 that casts each emitted item to String and returns Banner.promoIdForPromo for
 * it; one shared instance.
 */
package com.ad.wrapper;

import rx.functions.Func1;

final class StringFunc66 implements Func1
{
    private static final StringFunc66 instance = new StringFunc66();

    private StringFunc66()
    {
    }

    public static Func1 create()
    {
        return instance;
    }

    @Override
    public Object call(Object arg0)
    {
        return Banner.promoIdForPromo((String) arg0);
    }
}
