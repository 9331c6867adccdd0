package com.ad.wrapper;

import org.json.JSONArray;

import rx.functions.Func1;

/**
 * Shared adapter casting its input to JSONArray, not JSONObject, for
 * Banner._lambda$parseAdSdkConfig$118.
 */
final class BannerParseAdSdkConfigFunc118 implements Func1 {
    private static final BannerParseAdSdkConfigFunc118 instance = new BannerParseAdSdkConfigFunc118();

    private BannerParseAdSdkConfigFunc118() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object input) {
        return Banner._lambda$parseAdSdkConfig$118((JSONArray) input);
    }
}
