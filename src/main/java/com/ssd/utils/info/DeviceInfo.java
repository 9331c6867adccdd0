/*
 * Reads screen facts from the context's resources, so the values follow the current configuration.
 */
package com.ssd.utils.info;

import android.content.Context;

public class DeviceInfo {

    public static boolean isTablet(Context context) {
        // Smallest width ignores rotation, so a device gives the same answer in both orientations.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
