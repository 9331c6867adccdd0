/*
 * Stateless Action1 that casts each emitted item to String and passes it to Banner.setSdk; create
 * returns one shared instance.
 */
package com.ad.wrapper;

import rx.functions.Action1;

final class StringAction64 implements Action1
{
    private static final StringAction64 instance = new StringAction64();

    private StringAction64()
    {
    }

    public static Action1 create()
    {
        return instance;
    }

    @Override
    public void call(Object arg0)
    {
        Banner.setSdk((String) arg0);
    }
}
