/*
 * Stateless Action1 that casts each emitted item to a Map and passes it to Banner.setCrossEnabled;
 * create returns one shared instance.
 */
package com.ad.wrapper;

import java.util.Map;

import rx.functions.Action1;

final class MapActionStatic9 implements Action1
{
    private static final MapActionStatic9 instance = new MapActionStatic9();

    private MapActionStatic9()
    {
    }

    public static Action1 create()
    {
        return instance;
    }

    @Override
    public void call(Object arg0)
    {
        Banner.setCrossEnabled((Map) arg0);
    }
}
