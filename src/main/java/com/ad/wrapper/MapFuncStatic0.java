/*
 * Stateless Func1 that casts each emitted item to a Map and returns Banner.toTrue for it; create
 * returns one shared instance.
 */
package com.ad.wrapper;

import java.util.Map;

import rx.functions.Func1;

final class MapFuncStatic0 implements Func1
{
    private static final MapFuncStatic0 instance = new MapFuncStatic0();

    private MapFuncStatic0()
    {
    }

    public static Func1 create()
    {
        return instance;
    }

    @Override
    public Object call(Object arg0)
    {
        return Banner.toTrue((Map) arg0);
    }
}
