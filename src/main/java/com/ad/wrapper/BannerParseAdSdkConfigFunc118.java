package com.ad.wrapper;

import java.util.Objects;

import org.json.JSONArray;

import rx.functions.Func1;

/**
 * Shared adapter casting its input to JSONArray, not JSONObject, for
 * Objects.nonNull.
 */
final class BannerParseAdSdkConfigFunc118 implements Func1 {
    private static final BannerParseAdSdkConfigFunc118 instance = new BannerParseAdSdkConfigFunc118();

    private BannerParseAdSdkConfigFunc118() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public Object call(Object input) {
        return Objects.nonNull((JSONArray) input);
    }
}
