/*
 * Lazily created singleton that reads am_project.txt from assets once and keeps its inner_id
 * string.
 */
package com.ssd.ssdconfigsparser;

import android.content.Context;

import com.ssd.utils.AssetsUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Reads the project config the app ships (am_project.txt).
 */
public final class BuildsParser {

    private static BuildsParser instance;

    private final String innerId;

    private BuildsParser(Context context) throws IOException, JSONException {
        innerId = new JSONObject(AssetsUtils.getAllFileData(context, "am_project.txt")).getString("inner_id");
    }

    /**
     * Synchronized, so concurrent first calls parse only once. A failure leaves instance null, so
     * the next call retries, and once the instance exists later contexts are ignored.
     */
    public static synchronized BuildsParser getInstance(Context context) throws IOException, JSONException {
        if (instance == null) {
            instance = new BuildsParser(context);
        }
        return instance;
    }

    /**
     * The app's id for the promo server.
     */
    public String getInnerId() {
        return innerId;
    }
}
