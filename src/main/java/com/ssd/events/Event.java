/*
 * Static facade that screens poll. Its static initializer subscribes to the bus and keeps banner
 * size, interstitial readiness and the last interstitial time in volatile fields. showInterstitial
 * and disableAd publish requests back onto the bus. The subscriptions only begin when the class is
 * first used, which is why Wrapper.create touches it before starting modules; earlier events are
 * not replayed, since the bus is a PublishSubject.
 */
package com.ssd.events;

import android.os.SystemClock;

import com.ad.wrapper.Rx;

/**
 * What the screens ask of the ad wrapper. It answers before Wrapper.create has run.
 */
public final class Event {

    // A standard phone banner until Banner reports the one it shows.
    private static volatile int bannerHeight = 50;
    private static volatile int bannerWidth = 320;
    private static volatile boolean interstitialReady;
    private static volatile long lastInterstitialShown;
    /**
     * Only disableAd sets this, and nothing here clears it. Once set, it hides a ready
     * interstitial from isInterstitialReady.
     */
    private static volatile boolean adDisabled;
    private static CrossListener crossListener;

    static {
        // The typed subscribe drops values of another type, so a Long height would be ignored.
        Rx.subscribe("banner_height", Integer.class).subscribe(h -> bannerHeight = h);
        Rx.subscribe("banner_width", Integer.class).subscribe(w -> bannerWidth = w);
        Rx.subscribeVoid("interstitial_loaded").subscribe(v -> interstitialReady = true);
        Rx.subscribeVoid("interstitial_shown").subscribe(v -> {
            interstitialReady = false;
            // elapsedRealtime keeps counting through sleep and wall-clock changes, so
            // timeAfterInterstitial measures real elapsed time.
            lastInterstitialShown = SystemClock.elapsedRealtime();
        });
    }

    private Event() {
    }

    /**
     * Only one listener is held, and each call replaces the previous one.
     */
    public static void setCrossListener(CrossListener listener) {
        crossListener = listener;
    }

    /**
     * The banner's cross runs the current screen's listener.
     */
    public static void showInnerInApp() {
        if (crossListener != null) {
            crossListener.onClicked();
        }
    }

    public static int getBannerHeight() {
        return bannerHeight;
    }

    public static int getBannerWidth() {
        return bannerWidth;
    }

    public static boolean isInterstitialReady() {
        return interstitialReady && !adDisabled;
    }

    public static void showInterstitial() {
        if (isInterstitialReady()) {
            // This only publishes the request. Readiness clears when an interstitial_shown event
            // arrives.
            Rx.publish("show_interstitial", "Event");
        }
    }

    /**
     * Seconds since the last interstitial was shown, 0 before any.
     */
    public static int timeAfterInterstitial() {
        if (lastInterstitialShown == 0) {
            return 0;
        }
        // Elapsed milliseconds are truncated to whole seconds, so 2,999 ms gives 2.
        return (int) ((SystemClock.elapsedRealtime() - lastInterstitialShown) / 1000);
    }

    public static boolean isAdDisabled() {
        return adDisabled;
    }

    public static void disableAd(DisableAdListener listener) {
        // The flag is set before publishing, so subscribers reading isAdDisabled already see true.
        // The listener must not be null.
        adDisabled = true;
        Rx.publish("ad_disabled", "Event");
        listener.onAdDisabled();
    }
}
