/*
 * Callback whose onAdDisabled Event.disableAd calls after switching ads off.
 */
package com.ssd.events;

public interface DisableAdListener {
    void onAdDisabled();

    void onAdDisableError(String error);
}
