/*
 * Stateless Action1 that casts each emitted item to an Android Configuration and passes it to
 * Banner.replaceCross; create returns one shared instance, and items of another type throw
 * ClassCastException.
 */
package com.ad.wrapper;

import android.content.res.Configuration;

import rx.functions.Action1;

final class ConfigurationActionStatic10 implements Action1
{
    private static final ConfigurationActionStatic10 instance = new ConfigurationActionStatic10();

    private ConfigurationActionStatic10()
    {
    }

    public static Action1 create()
    {
        return instance;
    }

    @Override
    public void call(Object arg0)
    {
        Banner.replaceCross((Configuration) arg0);
    }
}
