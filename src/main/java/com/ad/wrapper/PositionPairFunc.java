/*
 * Stateless Func2 that zips a Substrate.HPosition (first argument) and a Substrate.VPosition
 * (second) into an android.util.Pair, in that order, without calling Banner; a swapped argument
 * order throws ClassCastException.
 */
package com.ad.wrapper;

import android.util.Pair;

import com.ssd.utils.Substrate;

import rx.functions.Func2;

final class PositionPairFunc implements Func2
{
    private static final PositionPairFunc instance = new PositionPairFunc();

    private PositionPairFunc()
    {
    }

    public static Func2 create()
    {
        return instance;
    }

    @Override
    public Object call(Object arg1, Object arg2)
    {
        return Pair.create((Substrate.HPosition) arg1, (Substrate.VPosition) arg2);
    }
}
