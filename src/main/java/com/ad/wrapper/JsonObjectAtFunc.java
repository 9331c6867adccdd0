/*
 * Func1 that looks up each emitted Integer index in the JSONArray captured by create;
 * optJSONObject yields null, not an exception, for an out-of-range index or non-object entry.
 */
package com.ad.wrapper;

import org.json.JSONArray;

import rx.functions.Func1;

final class JsonObjectAtFunc implements Func1
{
    private final JSONArray array;

    private JsonObjectAtFunc(JSONArray array)
    {
        this.array = array;
    }

    public static Func1 create(JSONArray array)
    {
        return new JsonObjectAtFunc(array);
    }

    @Override
    public Object call(Object arg0)
    {
        return array.optJSONObject((Integer) arg0);
    }
}
