/*
 * Stateless Func1 that casts each emitted item to a Map and returns Banner.viewOf for it; one
 * shared instance.
 */
package com.ad.wrapper;

import java.util.Map;

import rx.functions.Func1;

final class MapFunc63 implements Func1
{
    private static final MapFunc63 instance = new MapFunc63();

    private MapFunc63()
    {
    }

    public static Func1 create()
    {
        return instance;
    }

    @Override
    public Object call(Object arg0)
    {
        return Banner.viewOf((Map) arg0);
    }
}
