package com.fendaro.VocalCoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.fendaro.VocalCoach.shop.ShareStore;
import com.fendaro.VocalCoach.shop.Store;
import com.ssd.events.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * click is 0 for a plain visit. The full-pack test passes 3 and expects full_pack to be bought
     * as the shop opens.
     */
    private static Intent shop(int click) {
        return new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class)
                .putExtra("str", "MainActivity").putExtra("click", click);
    }

    private static String text(ShopActivity shop, int id) {
        return ((TextView) shop.findViewById(id)).getText().toString();
    }

    private static int drawable(ShopActivity shop, int id) {
        // getCreatedFromResId is Robolectric's record of the drawable resource behind the image,
        // so tests compare R.drawable ids rather than pixels.
        return shadowOf(((ImageView) shop.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static BillingServiceStandIn launchWithProducts() throws Exception {
        BillingServiceStandIn billing = AppHost.launch();
        // This only waits for productList to be non-null. The first test also waits for it to be
        // non-empty before reading titles.
        AppHost.waitFor(() -> Store.getInstance().productList != null, 5000);
        return billing;
    }

    @Test
    public void showsTheStoreTitlesAndPricesAndAnUnpaidBuyChangesNothing() throws Exception {
        launchWithProducts();
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, shop(0)).setup().get();
        AppHost.waitFor(() -> !Store.getInstance().productList.isEmpty(), 5000);
        assertEquals("Exercises pack ", text(shop, R.id.title1));
        assertEquals("$0.99", text(shop, R.id.price2));
        assertEquals("$2.49", text(shop, R.id.price3));
        assertEquals(View.GONE, shop.findViewById(R.id.noWifi).getVisibility());
        assertEquals(R.drawable.fon_price2, drawable(shop, R.id.fon3Price));

        AppHost.click(shop, R.id.btn2);
        AppHost.idle(500);
        assertEquals("null", ShareStore.getPack());
        assertTrue(shop.findViewById(R.id.btn2).isEnabled());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Intent back = AppHost.route(ShopActivity.class, shop(0), R.id.btnBack);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void withoutTheStoreShowsNoWifi() throws Exception {
        // This test uses AppHost.start instead of launch and expects the shop to hide titles and
        // show noWifi.
        MainActivity.latch = 0;
        AppHost.start();
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, shop(0)).setup().get();
        AppHost.idle(500);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.noWifi).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.title1).getVisibility());
    }

    @Test
    public void clickThreeBuysTheFullPackAndAnOwnedOneIsRestored() throws Exception {
        BillingServiceStandIn billing = launchWithProducts();
        billing.setOwned("full_pack");
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, shop(3)).setup().get();
        AppHost.waitFor(() -> ShareStore.getPack().equals("full_pack"), 5000);
        AppHost.waitFor(() -> !shop.findViewById(R.id.btn3).isEnabled(), 5000);
        // Owning full_pack also disables btn1 and marks fon1Price as owned, not only the full
        // pack's own row.
        assertFalse(shop.findViewById(R.id.btn1).isEnabled());
        assertEquals(R.drawable.fon_price_true, drawable(shop, R.id.fon1Price));
    }

    @Test
    public void noAdsOwnedInTheStoreIsRestoredAndTurnsAdsOff() throws Exception {
        BillingServiceStandIn billing = launchWithProducts();
        ActivityController<ShopActivity> controller = Robolectric.buildActivity(ShopActivity.class, shop(0)).setup();
        ShopActivity shop = controller.get();
        AppHost.idle(500);
        assertTrue(shop.findViewById(R.id.btn2).isEnabled());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.banner).getVisibility());

        // The item becomes owned only after the first resume. The pause and resume cycle is what
        // lets the shop see it.
        billing.setOwned("no_ads");
        controller.pause().resume();
        AppHost.waitFor(() -> !shop.findViewById(R.id.btn2).isEnabled(), 5000);
        assertEquals("no_ads", ShareStore.getPack());
        assertEquals(R.drawable.fon_price_true, drawable(shop, R.id.fon2Price));
        // An owned item hides its price. btn3 (full_pack) stays enabled because only no_ads is
        // owned.
        assertEquals(View.GONE, shop.findViewById(R.id.price2).getVisibility());
        assertTrue(shop.findViewById(R.id.btn3).isEnabled());
        // The short idle gives the banner time to hide; after that Event reports ads disabled.
        AppHost.idle(100);
        assertEquals(View.GONE, shop.findViewById(R.id.banner).getVisibility());
        assertTrue(Event.isAdDisabled());
    }
}
