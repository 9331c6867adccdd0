/*
 * Stateless Action1 that casts each emitted item to Activity and passes it to
 * Banner.calcBannerType; create returns one shared instance.
 */
package com.ad.wrapper;

import android.app.Activity;

import rx.functions.Action1;

final class CalcTypeAction implements Action1
{
    private static final CalcTypeAction instance = new CalcTypeAction();

    private CalcTypeAction()
    {
    }

    public static Action1 create()
    {
        return instance;
    }

    @Override
    public void call(Object arg0)
    {
        Banner.calcBannerType((Activity) arg0);
    }
}
