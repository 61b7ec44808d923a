/*
 * Connects the cross-promo module to the bus. It waits until the first app json and the first
 * created activity have both arrived, then syncs the promo cache for them once. After that, each
 * show_promo_banner request builds a 320x50 dp image view from the cached banner file and
 * publishes it as promo_banner_loaded, but only when the file exists.
 */
package com.ad.crosspromo;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ad.wrapper.AdInstance;
import com.ad.wrapper.Rx;
import com.ssd.utils.Dips;

import org.json.JSONObject;

import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.SerializedSubject;

/**
 * The cross-promo module: syncs the promo cache and answers Banner's requests for a promo banner.
 */
public final class CacheCrossPromo {

    private static final String TAG = "CacheCrossPromo";

    private CacheCrossPromo() {
    }

    /**
     * Wrapper.create finds this method by reflection, by the name init with one SerializedSubject
     * parameter. Renaming it or changing that parameter leaves the module unstarted, and only a
     * warning is logged.
     */
    static void init(SerializedSubject<Map<String, Object>, Map<String, Object>> events) {
        // The first app json, with the first screen created.
        Observable.zip(
                Rx.subscribe("app_json", JSONObject.class).take(1),
                Rx.<Activity>subscribeToLifecycle("activity_on_create").take(1),
                (appJson, activity) -> Pair.create(activity, appJson))
                .subscribe(pair -> Trenshot.syncCache(pair.first, pair.second));

        // Nothing is published while no banner is cached.
        Rx.subscribeVoid("show_promo_banner")
                .concatMap(v -> Trenshot.getBannerJson())
                .concatMap(banner -> Trenshot.checkExists(
                        Pair.create(banner.optString("img"), banner.optString(Trenshot.BANNER_HASH))).toObservable())
                .filter(fileExists -> fileExists.second)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileExists -> {
                    // This is the screen most recently created or resumed, as recorded by
                    // ActivityLifecycle. getInstance ignores its argument, so passing null here is
                    // fine.
                    Activity activity = AdInstance.getInstance(null).currentActivity;
                    ImageView banner = new ImageView(activity);
                    banner.setScaleType(ImageView.ScaleType.FIT_XY);
                    // Decodes the image at the path that checkExists returned alongside its true
                    // flag.
                    banner.setImageBitmap(BitmapFactory.decodeFile(fileExists.first.getPath()));
                    // Converts 320x50 dp to pixels for this screen's density, so at density 2.0
                    // the view is 640x100 px.
                    banner.setLayoutParams(new RelativeLayout.LayoutParams(
                            Dips.dipsToIntPixels(320, activity), Dips.dipsToIntPixels(50, activity)));
                    // The sender is this class's tag, and the test waits for exactly
                    // "promo_banner_loaded CacheCrossPromo".
                    Rx.publish("promo_banner_loaded", TAG, "value", banner);
                }, Throwable::printStackTrace);
    }
}
