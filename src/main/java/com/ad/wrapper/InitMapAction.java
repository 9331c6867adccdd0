/*
 * Stateless Action1 that casts each emitted item to a Map and passes it to Banner.removeBanner;
 * create returns one shared instance.
 */
package com.ad.wrapper;

import java.util.Map;

import rx.functions.Action1;

final class InitMapAction implements Action1
{
    private static final InitMapAction instance = new InitMapAction();

    private InitMapAction()
    {
    }

    public static Action1 create()
    {
        return instance;
    }

    @Override
    public void call(Object arg0)
    {
        Banner.removeBanner((Map) arg0);
    }
}
