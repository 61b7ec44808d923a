package com.ad.wrapper;

import android.app.Activity;
import android.util.Log;

import com.ssd.events.Event;
import com.ssd.utils.AssetsUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

public final class Wrapper {

    private static final String TAG = "Wrapper";

    public static final SerializedSubject<Map<String, Object>, Map<String, Object>> events =
            PublishSubject.<Map<String, Object>>create().toSerialized();

    private static boolean created;

    private Wrapper() {
    }

    /**
     * Every screen calls this; only the first call starts the banner and each module, the way
     * Banner.init starts, and publishes the app's json and, when shipped, ad_sdk_config.txt.
     */
    public static synchronized void create(Activity activity, String json, Class<?>... modules) {
        if (created) {
            return;
        }
        created = true;
        // Event listens to the bus from its first use: it must hear what the modules publish as they start.
        Event.isAdDisabled();
        Banner.init(events);
        for (Class<?> module : modules) {
            try {
                Method init = module.getDeclaredMethod("init", SerializedSubject.class);
                init.setAccessible(true);
                init.invoke(null, events);
            } catch (ReflectiveOperationException e) {
                Log.w(TAG, "module " + module.getName() + " not started", e);
            }
        }
        try {
            Rx.publish("app_json", TAG, "value", new JSONObject(json));
        } catch (JSONException e) {
            Log.w(TAG, "app json unreadable", e);
        }
        try {
            if (Arrays.asList(activity.getAssets().list("")).contains("ad_sdk_config.txt")) {
                Rx.publish("ad_sdk_config_json", TAG, "value",
                        new JSONObject(AssetsUtils.getAllFileData(activity, "ad_sdk_config.txt")));
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, "ad_sdk_config.txt unreadable", e);
        }
    }
}
