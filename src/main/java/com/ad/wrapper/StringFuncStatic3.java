/*
 * Stateless Func1 that casts each emitted item to String and returns Banner.isUnityProject for it;
 * create returns one shared instance.
 */
package com.ad.wrapper;

import rx.functions.Func1;

final class StringFuncStatic3 implements Func1
{
    private static final StringFuncStatic3 instance = new StringFuncStatic3();

    private StringFuncStatic3()
    {
    }

    public static Func1 create()
    {
        return instance;
    }

    @Override
    public Object call(Object arg0)
    {
        return Banner.isUnityProject((String) arg0);
    }
}
