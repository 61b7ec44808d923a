package com.ad.vungle;

import com.ssd.utils.Logger;

import java.util.Map;

import rx.subjects.SerializedSubject;

/**
 * Stand-in for the Vungle module of the ad wrapper: it only starts, as nothing the app calls needs
 * more of it.
 */
public final class Vungle {

    private Vungle() {
    }

    static void init(SerializedSubject<Map<String, Object>, Map<String, Object>> events) {
        Logger.i("Vungle", "stand-in started");
    }
}
