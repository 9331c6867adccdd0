package com.ad.wrapper;

import rx.functions.Action1;

/**
 * Holds no state; any Throwable or null is passed to AdManager.rethrow unchanged.
 */
final class InitThrowableAction implements Action1
{
    private static final InitThrowableAction instance = new InitThrowableAction();

    private InitThrowableAction()
    {
    }

    public static Action1 create()
    {
        return instance;
    }

    @Override
    public void call(Object arg0)
    {
        AdManager.rethrow((Throwable) arg0);
    }
}
