package com.ad.hardpromo;

import com.ssd.utils.Logger;

import java.util.Map;

import rx.subjects.SerializedSubject;

/**
 * Stand-in for the HardPromo module of the ad wrapper: it only starts, as nothing the app calls needs
 * more of it.
 */
public final class HardPromo {

    private HardPromo() {
    }

    static void init(SerializedSubject<Map<String, Object>, Map<String, Object>> events) {
        Logger.i("HardPromo", "stand-in started");
    }
}
