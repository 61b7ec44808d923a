/*
 * Checks Trenshot's crosspromo cache rules under Robolectric. syncCache gets parameters where only
 * standard is true, and the test polls the "promo" preferences until the saved cache holds a
 * banner_hash. It then checks that only the banner list got an entry and that one file reached the
 * cache directory. Next the test creates a.png and b.png itself, so both records have a file, and
 * feeds weight pairs through initSubjects, drawing with getBannerJson to see how weights steer
 * each pick. Last, checkExists is asked about a hash that climbs out of the cache directory.
 */
package com.ad.crosspromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.fendaro.VocalCoach.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TrenshotRulesTest {

    /**
     * Builds two records with hashes "a" and "b" whose files the test creates in the cache below;
     * only the weights vary, so each initSubjects call changes nothing but the odds.
     */
    private static JSONObject banners(int weightA, int weightB) throws Exception {
        return new JSONObject("{\"banners\":[{\"img\":\"http://127.0.0.1/a.png\",\"banner_hash\":\"a\",\"weight\":"
                + weightA + "},{\"img\":\"http://127.0.0.1/b.png\",\"banner_hash\":\"b\",\"weight\":" + weightB + "}]}");
    }

    private static String pick() {
        // Blocks on the single value getBannerJson emits and keeps only its banner_hash, so each
        // call is one separate draw.
        return Trenshot.getBannerJson().toBlocking().single().optString(Trenshot.BANNER_HASH);
    }

    @Test
    public void onlyFlaggedTypesAreFetchedPicksFollowTheWeightsAndNothingLeavesTheCache() throws Exception {
        // AppHost.start already runs Wrapper.create with all three types flagged; the syncCache
        // call below passes a narrower set for this check.
        PromoServerStandIn server = AppHost.start();
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Trenshot.syncCache(activity, new JSONObject("{\"crosspromo_parameters\":{\"url\":\"" + server.url()
                + "\",\"standard\":true,\"video\":false,\"interstitial\":false}}"));
        // The sync finishes off the test's own flow, so waitFor idles the main looper and sleeps
        // until the saved JSON contains banner_hash, failing after 10 seconds.
        AppHost.waitFor(() -> activity.getSharedPreferences("promo", Context.MODE_PRIVATE)
                .getString("cache", "").contains("banner_hash"), 10000);
        JSONObject saved = new JSONObject(activity.getSharedPreferences("promo", Context.MODE_PRIVATE)
                .getString("cache", null));
        // Only standard was true, so banners holds the one served record while video and
        // interstitial are saved as empty arrays.
        assertEquals(1, saved.getJSONArray("banners").length());
        assertEquals(0, saved.getJSONArray("video").length());
        assertEquals(0, saved.getJSONArray("interstitial").length());
        // The external cache directory is used when there is one, else the internal one; a single
        // file there means only the banner image was downloaded.
        File cache = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        assertEquals(1, cache.listFiles().length);

        // createNewFile returns false for an existing file, so these asserts also prove neither
        // name was already in the cache.
        assertTrue(new File(cache, "a.png").createNewFile());
        assertTrue(new File(cache, "b.png").createNewFile());
        Trenshot.initSubjects(banners(0, 3));
        // Weights 0 for "a" and 3 for "b": all twenty draws land on b, so a zero-weight record is
        // not picked while the other has weight.
        for (int i = 0; i < 20; i++) {
            assertEquals("b", pick());
        }
        Trenshot.initSubjects(banners(3, 0));
        for (int i = 0; i < 20; i++) {
            assertEquals("a", pick());
        }
        // Equal weights give each record its turn.
        Trenshot.initSubjects(banners(1, 1));
        Set<String> picked = new HashSet<>();
        for (int i = 0; i < 40; i++) {
            picked.add(pick());
        }
        // Forty draws with weights 1 and 1 must hit both hashes, giving a set of size two.
        assertEquals(2, picked.size());
        // With every weight 0 the last record is picked.
        Trenshot.initSubjects(banners(0, 0));
        assertEquals("b", pick());

        // A hash that points outside the cache counts as missing even when that file exists.
        assertTrue(new File(cache.getParentFile(), "outside.png").createNewFile());
        // "../outside" resolves next to the cache directory, where outside.png was just created,
        // yet the result is false; "a" gives true because a.png exists inside the cache.
        assertFalse(Trenshot.checkExists(Pair.create("http://127.0.0.1/x.png", "../outside")).toBlocking().value().second);
        assertTrue(Trenshot.checkExists(Pair.create("http://127.0.0.1/x.png", "a")).toBlocking().value().second);
    }
}
