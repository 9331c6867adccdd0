package com.ad.wrapper;

import org.json.JSONObject;

import rx.functions.Func1;

/**
 * Captures a String, so each create call makes a new instance instead of sharing one.
 */
final class BannerParseAdSdkConfigFunc117 implements Func1 {
    private final String value;

    private BannerParseAdSdkConfigFunc117(String value) {
        this.value = value;
    }

    public static Func1 create(String value) {
        return new BannerParseAdSdkConfigFunc117(value);
    }

    @Override
    public Object call(Object input) {
        return Banner.arrayOf(this.value, (JSONObject) input);
    }
}
