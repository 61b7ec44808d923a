package com.ad.dummywrapper;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ad.wrapper.AdInstance;
import com.ad.wrapper.Banner;
import com.ad.wrapper.Rx;
import com.ssd.utils.Dips;

import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.SerializedSubject;

/**
 * Stand-in for an ad network: a plain placeholder banner of standard size for every banner_load,
 * and an interstitial that is always ready and shows as a plain placeholder message.
 */
public final class DummyWrapper {

    private static final String TAG = "DummyWrapper";

    private DummyWrapper() {
    }

    static void init(SerializedSubject<Map<String, Object>, Map<String, Object>> events) {
        Rx.subscribe(Banner.BANNER_LOAD, Activity.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(activity -> {
                    TextView banner = new TextView(activity);
                    banner.setText("Ad banner");
                    banner.setGravity(Gravity.CENTER);
                    banner.setTextColor(Color.WHITE);
                    banner.setBackgroundColor(Color.rgb(0x37, 0x47, 0x4F));
                    banner.setLayoutParams(new RelativeLayout.LayoutParams(
                            Dips.dipsToIntPixels(320, activity), Dips.dipsToIntPixels(50, activity)));
                    Rx.publish(Banner.BANNER_GET, TAG, "value", banner);
                    Rx.publish("banner_loaded", TAG, "value", banner);
                });

        Rx.subscribeVoid("show_interstitial").subscribe(v -> {
            Activity activity = AdInstance.getInstance(null).currentActivity;
            Toast.makeText(activity.getApplicationContext(), "Interstitial ad", Toast.LENGTH_SHORT).show();
            Rx.publish("interstitial_shown", TAG);
            Rx.publish("interstitial_loaded", TAG);
        });
        Rx.publish("interstitial_loaded", TAG);
    }
}
