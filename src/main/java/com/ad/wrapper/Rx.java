package com.ad.wrapper;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Publishes and subscribes to events on Wrapper.events. An event is a Map with "id", "sender"
 * and its data: one param is put under "value", more params are key/value pairs. A typed
 * subscription gets only the values of its type, so a null value reaches untyped ones alone.
 */
public class Rx {

    public static void publish(String id, String sender, Object... params) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("id", id);
        event.put("sender", sender);
        if (params.length == 1) {
            event.put("value", params[0]);
        } else {
            for (int i = 0; i + 1 < params.length; i += 2) {
                event.put((String) params[i], params[i + 1]);
            }
        }
        Wrapper.events.onNext(event);
    }

    public static Observable<Map<String, Object>> subscribe(String id) {
        return Wrapper.events.filter(event -> id.equals(event.get("id")));
    }

    public static <T> Observable<T> subscribe(String id, Class<T> clazz) {
        return subscribe(id).map(event -> event.get("value")).ofType(clazz);
    }

    public static Observable<Void> subscribeVoid(String id) {
        return subscribe(id).map(event -> (Void) null);
    }

    public static Observable<Activity> subscribeToLifecycle(String id) {
        return subscribe(id, Activity.class);
    }

    public static Observable<String> subscribePublisher(String id) {
        return subscribe(id).map(event -> (String) event.get("sender"));
    }

    public static <T> Observable<T> subscribeOnComputation(String id, Class<T> clazz) {
        return subscribe(id, clazz).observeOn(Schedulers.computation());
    }
}
