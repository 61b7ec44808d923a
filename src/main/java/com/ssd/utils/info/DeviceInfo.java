/*
 * Reads the screen width in pixels, the tablet class and ANDROID_ID.
 */
package com.ssd.utils.info;

import android.content.Context;
import android.provider.Settings;

public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isTablet(Context context) {
        // A smallest width of 600 dp or more counts as a tablet, in either orientation.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
