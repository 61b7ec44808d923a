package com.ad.analytiall_adapter;

import com.ssd.utils.Logger;

import java.util.Map;

import rx.subjects.SerializedSubject;

/**
 * Stand-in for the AnalytiallAdapter module of the ad wrapper: it only starts, as nothing the app calls needs
 * more of it.
 */
public final class AnalytiallAdapter {

    private AnalytiallAdapter() {
    }

    static void init(SerializedSubject<Map<String, Object>, Map<String, Object>> events) {
        Logger.i("AnalytiallAdapter", "stand-in started");
    }
}
