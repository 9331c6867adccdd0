package com.ad.wrapper;

import org.json.JSONObject;

import rx.functions.Func1;

/**
 * Shared stateless adapter casting its input to JSONObject for
 * Banner._lambda$parseAdSdkConfig$116.
 */
final class BannerParseAdSdkConfigFunc116 implements Func1 {
    private static final BannerParseAdSdkConfigFunc116 instance = new BannerParseAdSdkConfigFunc116();

    private BannerParseAdSdkConfigFunc116() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object input) {
        return Banner._lambda$parseAdSdkConfig$116((JSONObject) input);
    }
}
