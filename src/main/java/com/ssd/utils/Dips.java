/*
 * Converts between dp and pixels using the display density, rounding to the nearest int.
 */
package com.ssd.utils;

import android.content.Context;

public final class Dips {

    private Dips() {
    }

    private static float density(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int pixelsToIntDips(float pixels, Context context) {
        return Math.round(pixels / density(context));
    }

    public static int dipsToIntPixels(float dips, Context context) {
        // For example, 50 dp at density 1.5 gives 75 px.
        return Math.round(dips * density(context));
    }
}
