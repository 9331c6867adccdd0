/*
 * Stateless Action1 that casts each emitted item to a Map and passes it to
 * Banner.setHardPromoBannerId; create returns one shared instance.
 */
package com.ad.wrapper;

import java.util.Map;

import rx.functions.Action1;

final class MapLogAction implements Action1
{
    private static final MapLogAction instance = new MapLogAction();

    private MapLogAction()
    {
    }

    public static Action1 create()
    {
        return instance;
    }

    @Override
    public void call(Object arg0)
    {
        Banner.setHardPromoBannerId((Map) arg0);
    }
}
