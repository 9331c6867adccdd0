/*
 * Func1 that passes the Pair captured by create, plus each emitted item cast to Boolean, to
 * Banner.unlessExcluded; every create call builds a new instance.
 */
package com.ad.wrapper;

import android.util.Pair;

import rx.functions.Func1;

final class PairFilterFunc implements Func1
{
    private final Pair pair;

    private PairFilterFunc(Pair pair)
    {
        this.pair = pair;
    }

    public static Func1 create(Pair pair)
    {
        return new PairFilterFunc(pair);
    }

    @Override
    public Object call(Object arg0)
    {
        return Banner.unlessExcluded(pair, (Boolean) arg0);
    }
}
