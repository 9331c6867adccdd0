/*
 * Stateless Func1 that casts each emitted item to a Map and returns
 * Banner.isCrossEnabledInAmProject for it; create returns one shared instance every time.
 */
package com.ad.wrapper;

import java.util.Map;

import rx.functions.Func1;

final class MapFuncStatic8 implements Func1
{
    private static final MapFuncStatic8 instance = new MapFuncStatic8();

    private MapFuncStatic8()
    {
    }

    public static Func1 create()
    {
        return instance;
    }

    @Override
    public Object call(Object arg0)
    {
        return Banner.isCrossEnabledInAmProject((Map) arg0);
    }
}
