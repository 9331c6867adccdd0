/*
 * Stateless Action1 that casts each emitted value to Long and passes it to Banner.logRefreshWait;
 * create returns one shared instance.
 */
package com.ad.wrapper;

import rx.functions.Action1;

final class LongAction50 implements Action1
{
    private static final LongAction50 instance = new LongAction50();

    private LongAction50()
    {
    }

    public static Action1 create()
    {
        return instance;
    }

    @Override
    public void call(Object arg0)
    {
        Banner.logRefreshWait((Long) arg0);
    }
}
