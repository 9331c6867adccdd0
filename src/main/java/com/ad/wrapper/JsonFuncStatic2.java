/*
 * Stateless Func1 that casts each emitted item to a JSONObject and returns Banner.projectTypeOf
 * for it; create returns one shared instance every time.
 */
package com.ad.wrapper;

import org.json.JSONObject;

import rx.functions.Func1;

final class JsonFuncStatic2 implements Func1
{
    private static final JsonFuncStatic2 instance = new JsonFuncStatic2();

    private JsonFuncStatic2()
    {
    }

    public static Func1 create()
    {
        return instance;
    }

    @Override
    public Object call(Object arg0)
    {
        return Banner.projectTypeOf((JSONObject) arg0);
    }
}
