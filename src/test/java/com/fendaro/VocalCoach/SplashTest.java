package com.fendaro.VocalCoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.fendaro.VocalCoach.shop.ShareStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void firstStart() throws Exception {
        MainActivity.latch = 0;
        AppHost.start();
    }

    /**
     * This is true only when both the timer and removeAdsBtn are visible, which the tests take as
     * the countdown having begun.
     */
    private static boolean counting(SplashActivity splash) {
        TextView timer = splash.findViewById(R.id.timer);
        return timer.getVisibility() == View.VISIBLE
                && splash.findViewById(R.id.removeAdsBtn).getVisibility() == View.VISIBLE;
    }

    @Test
    public void nothingOwnedCountsDownThenOpensTheMainMenu() throws Exception {
        AppHost.bindBilling();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.waitFor(() -> counting(splash), 5000);
        AppHost.waitFor(() -> ((TextView) splash.findViewById(R.id.timer)).getText().toString()
                .startsWith(splash.getString(R.string.timer_text)), 3000);
        // Nothing has been launched yet when counting starts. The 15000 wait below leaves room for
        // the whole countdown to run out.
        assertNull(AppHost.started(splash));
        AppHost.waitFor(() -> AppHost.started(splash) != null, 15000);
        assertEquals(MainActivity.class.getName(), AppHost.started(splash).getComponent().getClassName());
        // latch goes from 0 to 1 once MainActivity is reached, and no pack is recorded.
        assertEquals(1, MainActivity.latch);
        assertEquals("null", ShareStore.getPack());
    }

    @Test
    public void ownedFullPackIsRestoredAndGoesStraightOn() throws Exception {
        // With full_pack owned there is no countdown: a 5000 wait is enough, and ShareStore ends
        // holding the pack.
        AppHost.bindBilling().setOwned("full_pack");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.waitFor(() -> AppHost.started(splash) != null, 5000);
        assertEquals(MainActivity.class.getName(), AppHost.started(splash).getComponent().getClassName());
        assertEquals("full_pack", ShareStore.getPack());
    }

    @Test
    public void removeAdsButtonOpensTheMainMenuThenTheShopOnFullPack() throws Exception {
        AppHost.bindBilling();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.waitFor(() -> counting(splash), 5000);
        // The remove-ads button leads through MainActivity, which opens the shop with click 3 and
        // str MainActivity, the same extras ShopTest uses to buy the full pack.
        AppHost.click(splash, R.id.removeAdsBtn);
        MainActivity main = AppHost.next(splash);
        Intent shop = AppHost.started(main);
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(3, shop.getIntExtra("click", 0));
        assertEquals("MainActivity", shop.getStringExtra("str"));
    }

    @Test
    public void withoutBillingTheCountdownStillRuns() throws Exception {
        // There is no bindBilling call here, yet the countdown and an enabled remove-ads button
        // still appear.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.waitFor(() -> counting(splash), 5000);
        assertTrue(splash.findViewById(R.id.removeAdsBtn).isEnabled());
    }
}
