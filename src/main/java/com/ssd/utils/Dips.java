/*
 * Converts between dips and pixels using the display density, rounding to the nearest int.
 */
package com.ssd.utils;

import android.content.Context;

public class Dips {

    public static int dipsToIntPixels(float dips, Context context) {
        // For example, 50 dips at density 2.0 gives 100 pixels, and 1.5 dips at 1.5 gives 2.25,
        // which rounds to 2.
        return Math.round(dips * context.getResources().getDisplayMetrics().density);
    }

    public static int pixelsToIntDips(float pixels, Context context) {
        return Math.round(pixels / context.getResources().getDisplayMetrics().density);
    }
}
