/*
 * Bootstraps the ad layer. A static initializer builds the shared event subject and initializes
 * the event hub and the GDPR, AdManager, Analytic, Banner and Share classes. create() parses the
 * keys JSON and, in debug builds, attaches a one-time event logger. It then instantiates each
 * given Wrapper subclass reflectively, injects the Activity and keys, and registers the instance
 * for lifecycle callbacks. Finally it publishes the keys and, off the main thread, the parsed
 * ad_sdk_config.txt asset.
 */
package com.ad.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.ad.wrapper.analytic.Analytic;
import com.ssd.events.Event;
import com.ssd.utils.AssetsUtils;
import com.ssd.utils.Logger;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.OnErrorNotImplementedException;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

/**
 * Subclasses need a no-argument constructor reachable by reflection; activity and keysJson are set
 * only after construction, so they are still null inside the constructor.
 */
public abstract class Wrapper extends ActivityLifecycleListener {
    private static final String BUILD_TECH_VERSION = "build_tech_version";
    private static final String TAG = "SSDLOG-Wrapper";
    /**
     * Serialized so events published from several threads reach subscribers one at a time; as a
     * PublishSubject it gives late subscribers no earlier events.
     */
    public static SerializedSubject<Map<String, Object>, Map<String, Object>> events;
    /**
     * Keeps the debug logger from being attached twice when create runs more than once.
     */
    private static boolean rxLog;
    protected JSONObject keysJson;
    protected Activity activity;

    static {
        Wrapper.rxLog = false;
        // Built before Event.init, which receives it, and before the init calls that follow.
        Wrapper.events = new SerializedSubject<Map<String, Object>, Map<String, Object>>(PublishSubject.create());
        Event.init(Wrapper.events);
        GDPR.init();
        AdManager.init();
        Analytic.init();
        Banner.init();
        Share.init();
    }

    @SafeVarargs
    public static void create(final Activity activity, final String keysJsonString, final Class<? extends Wrapper>... wrapperClazz) {
        final boolean debug = getBuildConfigDebugValue(activity);
        if (debug && !Wrapper.rxLog) {
            // Example: an id such as banner_load_fail matches "fail" in the first group and logs
            // at error level. An id such as banner_click matches no keyword, so first() fails,
            // onErrorReturn emits the message and the subscriber logs it at debug level.
            Wrapper.rxLog = true;
            // Debug-only event log: the first keyword found in the event id picks the log level, otherwise debug level
            Wrapper.events.filter(e -> !e.get("id").equals("interstitial_after_time") && !e.get("id").equals("banner_width")
                    && !e.get("id").equals("banner_height"))
                    .concatMap(e -> Observable.just("[" + Thread.currentThread().getName() + "] " + e.get("sender") + ": ")
                            .concatWith(Observable.just((String) e.get("id")))
                            .concatWith(Observable.from(e.entrySet())
                                    .filter(kvp -> !kvp.getKey().equals("id"))
                                    .filter(kvp -> !kvp.getKey().equals("sender"))
                                    .map(kvp -> ", " + (kvp.getKey().equals("value") ? "" : kvp.getKey() + ": ") + kvp.getValue()))
                            .collect(StringBuilder::new, StringBuilder::append)
                            .map(StringBuilder::toString)
                            .concatMap(msg -> Observable.concat(
                                    Observable.just("fail", "error", "no_fill", "log")
                                            .filter(keyword -> ((String) e.get("id")).contains(keyword))
                                            .doOnNext(keyword -> Logger.e("Rx", msg)),
                                    Observable.just("loaded", "available", "ready", "shown", "session_start", "app_foreground",
                                            "app_background", "anal")
                                            .filter(keyword -> ((String) e.get("id")).contains(keyword))
                                            .doOnNext(keyword -> Logger.i("Rx", msg)),
                                    Observable.just("ad_enabled", "requested", "show", "init")
                                            .filter(keyword -> ((String) e.get("id")).contains(keyword))
                                            .doOnNext(keyword -> Logger.w("Rx", msg)),
                                    Observable.just("width", "height", "app_json", "activity_on")
                                            .filter(keyword -> ((String) e.get("id")).contains(keyword))
                                            .doOnNext(keyword -> Logger.v("Rx", msg)))
                                    .first()
                                    .ignoreElements()
                                    .onErrorReturn(th -> msg)))
                    .subscribe(msg -> Logger.d("Rx", msg), error -> {
                        // Errors in the logging chain are rethrown rather than dropped.
                        throw new OnErrorNotImplementedException("Rx log", error);
                    });
        }
        // Release builds use 8, above Log.ASSERT (7) and every other android.util.Log priority.
        Logger.setLogLevel(debug ? Log.VERBOSE : 8);
        // Stays null if keysJsonString is not valid JSON; the error is only printed, and the
        // wrappers below receive null keys.
        JSONObject keysJson = null;
        try {
            keysJson = new JSONObject(keysJsonString);
            Logger.d(TAG, "keysJson: " + keysJson.toString(2));
            if (keysJson.has(BUILD_TECH_VERSION)) {
                // getInt throws JSONException when the value is not an int; keysJson is already
                // assigned by then, so only this log line is lost.
                Logger.i(TAG, BUILD_TECH_VERSION + ": " + Integer.toString(keysJson.getInt(BUILD_TECH_VERSION)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (final Class<? extends Wrapper> clazz : wrapperClazz) {
            Wrapper instance = null;
            try {
                // If newInstance fails, instance stays null; with assertions disabled the assert
                // below passes and the next assignment throws NullPointerException.
                instance = clazz.newInstance();
            } catch (InstantiationException e2) {
                e2.printStackTrace();
            } catch (IllegalAccessException e3) {
                e3.printStackTrace();
            }
            assert instance != null;
            instance.activity = activity;
            instance.keysJson = keysJson;
            // The fields are set before registration, so lifecycle callbacks find them filled in.
            ActivityLifecycle.addActivityLifecycleListener(activity, instance);
            Logger.d(TAG, "Instantiated: " + clazz.getName());
        }
        assert keysJson != null;
        // Sent only after every listed wrapper has been created and registered.
        Rx.publish("app_json", TAG, keysJson);
        // Reads and parses on the IO scheduler and publishes on the main thread. A missing file or
        // invalid JSON becomes an empty stream, so no ad_sdk_config_json event is sent; create
        // returns before any of this finishes.
        Observable.fromCallable(() -> AssetsUtils.getAllFileData(activity, "ad_sdk_config.txt"))
                .concatMap(jsonString -> Observable.fromCallable(() -> new JSONObject(jsonString)))
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(adSdkConfigJson -> Rx.publish("ad_sdk_config_json", TAG, adSdkConfigJson), error -> {
                    throw new OnErrorNotImplementedException(error);
                });

    }

    /**
     * Looks up <package>.BuildConfig.DEBUG by reflection; a missing class or field, or denied
     * access, is printed and yields true.
     */
    private static Boolean getBuildConfigDebugValue(final Context context) {
        boolean ret = true;
        try {
            final Class<?> buildConfigClazz = Class.forName(context.getPackageName() + ".BuildConfig");
            final Field debugField = buildConfigClazz.getField("DEBUG");
            ret = (boolean) debugField.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e2) {
            e2.printStackTrace();
        } catch (IllegalAccessException e3) {
            e3.printStackTrace();
        }
        return ret;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Forwards each configuration change as an on_configuration_changed event carrying the new
        // Configuration.
        Rx.publish("on_configuration_changed", TAG, newConfig);
    }
}
