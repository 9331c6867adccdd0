/*
 * Turns lifecycle events into session events: only the first activity_on_create yields
 * session_start, while every resume and pause yields app_foreground and app_background.
 */
package com.ad.wrapper.analytic;

import com.ad.wrapper.Rx;

/**
 * Publishes the session events that the event log shows.
 */
public class Analytic {
    private static final String TAG = "SSDLOG-Analytic";

    public static void init() {
        Rx.subscribe("activity_on_create").take(1).subscribe(event -> Rx.publish("session_start", TAG));
        Rx.subscribe("activity_on_resume").subscribe(event -> Rx.publish("app_foreground", TAG));
        Rx.subscribe("activity_on_pause").subscribe(event -> Rx.publish("app_background", TAG));
    }
}
