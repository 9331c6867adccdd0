/*
 * Stateless Func1 that casts each emitted item to String and returns Banner.hardPromoIdForInner
 * for it; one shared instance.
 */
package com.ad.wrapper;

import rx.functions.Func1;

final class StringFunc65 implements Func1
{
    private static final StringFunc65 instance = new StringFunc65();

    private StringFunc65()
    {
    }

    public static Func1 create()
    {
        return instance;
    }

    @Override
    public Object call(Object arg0)
    {
        return Banner.hardPromoIdForInner((String) arg0);
    }
}
