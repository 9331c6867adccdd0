/*
 * Stateless Action1 that casts each emitted item to a Map and passes it to
 * Banner.setPromoBannerId; one shared instance.
 */
package com.ad.wrapper;

import java.util.Map;

import rx.functions.Action1;

final class MapAction62 implements Action1
{
    private static final MapAction62 instance = new MapAction62();

    private MapAction62()
    {
    }

    public static Action1 create()
    {
        return instance;
    }

    @Override
    public void call(Object arg0)
    {
        Banner.setPromoBannerId((Map) arg0);
    }
}
