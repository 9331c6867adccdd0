/*
 * Stateless Action1 that casts each emitted item to String and passes it to Banner.setPromoId;
 * create returns one shared instance.
 */
package com.ad.wrapper;

import rx.functions.Action1;

final class StringAction67 implements Action1
{
    private static final StringAction67 instance = new StringAction67();

    private StringAction67()
    {
    }

    public static Action1 create()
    {
        return instance;
    }

    @Override
    public void call(Object arg0)
    {
        Banner.setPromoId((String) arg0);
    }
}
