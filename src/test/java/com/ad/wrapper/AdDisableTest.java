/*
 * Checks what buying the no_ads pack does to a screen that already shows a banner. After launch,
 * MainActivity is set up and the test waits until its substrate holds a TextView banner. It keeps
 * a reference to that substrate before calling setPack, because the lookup afterwards returns
 * null. Ad state is then read through Event, along with the emptied substrate and a
 * DisableAdListener log line.
 */
package com.ad.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.widget.TextView;

import com.fendaro.VocalCoach.AppHost;
import com.fendaro.VocalCoach.MainActivity;
import com.fendaro.VocalCoach.shop.ShareStore;
import com.ssd.events.Event;
import com.ssd.utils.Substrate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdDisableTest {

    @Test
    public void buyingNoAdsRemovesTheBannerAndDisablesAds() throws Exception {
        AppHost.launch();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        AppHost.waitFor(() -> WrapperTest.child(WrapperTest.substrate(main), TextView.class) != null, 5000);
        // Held now because after setPack the substrate is no longer in the content view; the held
        // reference still lets the test see its children were removed.
        Substrate substrate = WrapperTest.substrate(main);
        assertFalse(Event.isAdDisabled());

        ShareStore.setPack("no_ads");
        assertTrue(Event.isAdDisabled());
        assertNull(WrapperTest.substrate(main));
        assertEquals(0, substrate.getChildCount());
        assertEquals(0, Event.getBannerHeight());
        assertFalse(Event.isInterstitialReady());
        // ShadowLog collects android.util.Log output, so this looks for an onAdDisabled message
        // under the DisableAdListener tag.
        assertTrue(ShadowLog.getLogsForTag("DisableAdListener").stream()
                .anyMatch(log -> log.msg.equals("onAdDisabled")));
        // A configuration change handled by the screen after that leaves the screen running.
        screen.configurationChange(new Configuration(main.getResources().getConfiguration()));
    }
}
