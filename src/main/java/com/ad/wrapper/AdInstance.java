/*
 * Process-wide singleton holding the screen in front, which ActivityLifecycle writes. It also
 * answers fixed banner settings: cross promo on, centered at the bottom.
 */
package com.ad.wrapper;

import android.app.Activity;
import android.content.Context;

/**
 * The wrapper's settings and the activity in front.
 */
public final class AdInstance {

    private static final AdInstance instance = new AdInstance();

    public volatile Activity currentActivity;

    private AdInstance() {
    }

    /**
     * The context is ignored, so null is accepted.
     */
    public static AdInstance getInstance(Context context) {
        return instance;
    }

    public boolean enableCross() {
        return true;
    }

    public String horizontalBannerPosition() {
        return "center";
    }

    public String verticalBannerPosition() {
        return "bottom";
    }
}
