package com.ad.internet;

import com.ssd.utils.Logger;

import java.util.Map;

import rx.subjects.SerializedSubject;

/**
 * Stand-in for the InternetChecking module of the ad wrapper: it only starts, as nothing the app calls needs
 * more of it.
 */
public final class InternetChecking {

    private InternetChecking() {
    }

    static void init(SerializedSubject<Map<String, Object>, Map<String, Object>> events) {
        Logger.i("InternetChecking", "stand-in started");
    }
}
