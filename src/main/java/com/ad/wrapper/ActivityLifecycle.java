/*
 * Static hooks that a screen calls from its own lifecycle callbacks. Each activity hook
 * republishes its callback as an activity_on_* event with the activity as value, which
 * Rx.subscribeToLifecycle can pick up. onCreate and onResume also record the activity as
 * AdInstance.currentActivity. onConfigurationChanged publishes the Configuration instead of an
 * activity.
 */
package com.ad.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Puts each lifecycle callback a screen forwards on the bus, with the activity as its value.
 */
public final class ActivityLifecycle {

    private static final String SENDER = "ActivityLifecycle";

    private ActivityLifecycle() {
    }

    private static void publish(String id, Activity activity) {
        Rx.publish(id, SENDER, "value", activity);
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        // Setting this before publishing means subscribers to activity_on_create already see this
        // screen as current.
        AdInstance.getInstance(activity).currentActivity = activity;
        publish("activity_on_create", activity);
    }

    public static void onStart(Activity activity) {
        publish("activity_on_start", activity);
    }

    public static void onResume(Activity activity) {
        // A screen coming back to the front becomes the current activity again.
        AdInstance.getInstance(activity).currentActivity = activity;
        publish("activity_on_resume", activity);
    }

    public static void onPause(Activity activity) {
        publish("activity_on_pause", activity);
    }

    public static void onStop(Activity activity) {
        publish("activity_on_stop", activity);
    }

    public static void onDestroy(Activity activity) {
        publish("activity_on_destroy", activity);
    }

    public static void onBackPressed(Activity activity) {
        publish("activity_on_back_pressed", activity);
    }

    /**
     * Only the activity goes on the event; the request code, result code and intent are not
     * included.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        publish("activity_on_activity_result", activity);
    }

    public static void onConfigurationChanged(Activity activity, Configuration configuration) {
        // The value is a Configuration, not an Activity, so a subscription typed to Activity
        // filters this event out.
        Rx.publish("on_configuration_changed", SENDER, "value", configuration);
    }
}
