/*
 * Robolectric test of the cross-promo module started on its own. Starting the splash screen must
 * post once to the promo server and cache three png files and one mp4 under hex names. It must
 * also save one banner list and one video list in the "promo" preferences and let the main screen
 * show the banner image. Afterwards it stops the server and calls syncCache directly, expecting
 * the cached list to be announced.
 */
package com.ad.crosspromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.ad.wrapper.WrapperTest;
import com.ad.wrapper.Wrapper;
import com.fendaro.VocalCoach.AppHost;
import com.fendaro.VocalCoach.MainActivity;
import com.fendaro.VocalCoach.SplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrossPromoTest {

    /**
     * Written from whichever thread publishes and read by the polling test thread, hence
     * synchronized.
     */
    private static final List<String> senders = Collections.synchronizedList(new ArrayList<>());

    static {
        // Registered when the class loads, so every promo_* event from the app start is recorded
        // as "id sender".
        Wrapper.events.filter(e -> String.valueOf(e.get("id")).startsWith("promo_"))
                .subscribe(e -> senders.add(e.get("id") + " " + e.get("sender")));
    }

    private static int cached(Activity activity, String extension) {
        // Uses the internal cache when there is no external one. Only names of 40 lower-case hex
        // digits plus the extension are counted.
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        return dir.listFiles((d, n) -> n.matches("[0-9a-f]{40}\\." + extension)).length;
    }

    @Test
    public void syncCachesTheCreativesAndWithoutABannerNetworkTheScreenShowsThePromoBanner() throws Exception {
        // No banner network: only the cross-promo module starts.
        PromoServerStandIn server = AppHost.start(CacheCrossPromo.class);
        MainActivity.latch = 0;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The waits compare whole "id sender" strings, so a changed sender name breaks them.
        AppHost.waitFor(() -> senders.contains("promo_banner_available Rx Trenshot@Sync")
                && senders.contains("promo_interstitial_available Rx Trenshot@Sync"), 10000);
        // posts() counts the requests the server received, and exactly one is expected.
        assertEquals(1, server.posts());
        // Each creative lands in the cache under its hash.
        assertEquals(3, cached(splash, "png"));
        assertEquals(1, cached(splash, "mp4"));
        JSONObject saved = new JSONObject(splash.getSharedPreferences("promo", Context.MODE_PRIVATE)
                .getString("cache", null));
        assertEquals(1, saved.getJSONArray("banners").length());
        assertEquals(1, saved.getJSONArray("video").length());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls for up to 10 s until an ImageView appears in the main screen's substrate.
        AppHost.waitFor(() -> WrapperTest.child(WrapperTest.substrate(main), ImageView.class) != null, 10000);
        assertTrue(senders.contains("promo_banner_loaded CacheCrossPromo"));

        // The next start reads the persisted list back before any answer.
        server.stop();
        // Cleared so the next wait sees only events from the direct syncCache call.
        senders.clear();
        // Builds app json of the shape the module reads, with crosspromo_parameters holding url,
        // standard and video, pointing at the stopped server.
        Trenshot.syncCache(splash, new JSONObject("{\"crosspromo_parameters\":{\"url\":\"" + server.url()
                + "\",\"standard\":true,\"video\":true}}"));
        AppHost.waitFor(() -> senders.contains("promo_banner_available Rx Trenshot@Cache"), 5000);
    }
}
