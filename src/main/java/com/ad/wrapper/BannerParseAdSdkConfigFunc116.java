/*
 * Serves as an RxJava filter predicate that keeps non-null JSONObject values, using one shared
 * instance.
 */
package com.ad.wrapper;

import java.util.Objects;

import org.json.JSONObject;

import rx.functions.Func1;

/**
 * Shared stateless adapter casting its input to JSONObject for
 * Objects.nonNull.
 */
final class BannerParseAdSdkConfigFunc116 implements Func1 {
    private static final BannerParseAdSdkConfigFunc116 instance = new BannerParseAdSdkConfigFunc116();

    private BannerParseAdSdkConfigFunc116() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public Object call(Object input) {
        // Yields Boolean true for any non-null JSONObject; a value of another type throws
        // ClassCastException instead of yielding false.
        return Objects.nonNull((JSONObject) input);
    }
}
