/*
 * Stateless Action1 that casts each emitted item to Activity and passes it to Banner.makeUp;
 * create returns one shared instance, never a new one.
 */
package com.ad.wrapper;

import android.app.Activity;

import rx.functions.Action1;

final class ActivityMakeUpAction implements Action1
{
    private static final ActivityMakeUpAction instance = new ActivityMakeUpAction();

    private ActivityMakeUpAction()
    {
    }

    public static Action1 create()
    {
        return instance;
    }

    @Override
    public void call(Object arg0)
    {
        Banner.makeUp((Activity) arg0);
    }
}
