/*
 * Stateless Action0 that takes no argument and only calls Banner.hideForExcludedClass when run;
 * create returns one shared instance.
 */
package com.ad.wrapper;

import rx.functions.Action0;

final class NullStepAction implements Action0
{
    private static final NullStepAction instance = new NullStepAction();

    private NullStepAction()
    {
    }

    public static Action0 create()
    {
        return instance;
    }

    @Override
    public void call()
    {
        Banner.hideForExcludedClass();
    }
}
