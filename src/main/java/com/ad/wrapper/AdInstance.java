/*
 * Holds one process-wide instance with the settings read once from the am_project.txt asset and
 * the activity last passed to getInstance. The first getInstance call builds it and starts
 * RewardedVideo with it; later calls only replace currentActivity.
 */
package com.ad.wrapper;

import android.app.Activity;

import com.ssd.utils.AssetsUtils;
import com.ssd.utils.Logger;

import org.json.JSONObject;

/**
 * The settings of am_project.txt and the current activity. Making the one instance starts the
 * rewarded video.
 */
public class AdInstance {
    private static final String TAG = "SSDLOG-AdInstance";
    private static AdInstance instance;

    public Activity currentActivity;
    /**
     * Starts as an empty object, so when the file cannot be read every getter returns its default.
     */
    private JSONObject amProject = new JSONObject();

    private AdInstance(Activity activity) {
        try {
            amProject = new JSONObject(AssetsUtils.getAllFileData(activity, "am_project.txt"));
        } catch (Exception e) {
            Logger.w(TAG, "am_project.txt not read: " + e);
        }
    }

    public static synchronized AdInstance getInstance(Activity activity) {
        // Decided inside the synchronized method, so RewardedVideo is started by exactly one
        // caller.
        boolean first = instance == null;
        if (first) {
            instance = new AdInstance(activity);
        }
        instance.currentActivity = activity;
        if (first) {
            // Started only after currentActivity is set, so it begins with an activity available.
            RewardedVideo.getInstance(instance).start();
        }
        return instance;
    }

    public boolean enableCross() {
        return amProject.optBoolean("enable_cross", false);
    }

    public String horizontalBannerPosition() {
        JSONObject position = amProject.optJSONObject("banner_position");
        // For {"banner_position":{"y":"top"}}, x is missing, so this gives "center" while the
        // vertical getter gives "top".
        return position == null ? "center" : position.optString("x", "center");
    }

    public String verticalBannerPosition() {
        JSONObject position = amProject.optJSONObject("banner_position");
        return position == null ? "bottom" : position.optString("y", "bottom");
    }
}
