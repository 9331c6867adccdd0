/*
 * Stateless Action1 that casts each emitted item to a JSONObject and hands it to
 * Banner.setAdSdkConfig; create returns one shared instance every time.
 */
package com.ad.wrapper;

import org.json.JSONObject;

import rx.functions.Action1;

final class JsonActionStatic6 implements Action1
{
    private static final JsonActionStatic6 instance = new JsonActionStatic6();

    private JsonActionStatic6()
    {
    }

    public static Action1 create()
    {
        return instance;
    }

    @Override
    public void call(Object arg0)
    {
        Banner.setAdSdkConfig((JSONObject) arg0);
    }
}
