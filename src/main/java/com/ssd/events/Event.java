/*
 * Stores the bus passed to init and publishes on it a map with "id" and "sender", the shape
 * Rx.publish builds. init must run first, since showInnerInApp calls onNext on the stored field.
 */
package com.ssd.events;

import java.util.HashMap;
import java.util.Map;

import rx.subjects.SerializedSubject;

/**
 * Publishes events of its own on the bus that it is given.
 */
public class Event {
    private static final String TAG = "SSDLOG-Event";
    private static SerializedSubject<Map<String, Object>, Map<String, Object>> events;

    public static void init(SerializedSubject<Map<String, Object>, Map<String, Object>> bus) {
        events = bus;
    }

    public static void showInnerInApp() {
        Map<String, Object> event = new HashMap<>();
        event.put("id", "show_inner_inapp");
        event.put("sender", TAG);
        events.onNext(event);
    }
}
