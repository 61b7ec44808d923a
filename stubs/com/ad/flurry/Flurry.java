package com.ad.flurry;

import com.ssd.utils.Logger;

import java.util.Map;

import rx.subjects.SerializedSubject;

/**
 * Stand-in for the Flurry module of the ad wrapper: it only starts, as nothing the app calls needs
 * more of it.
 */
public final class Flurry {

    private Flurry() {
    }

    static void init(SerializedSubject<Map<String, Object>, Map<String, Object>> events) {
        Logger.i("Flurry", "stand-in started");
    }
}
