/*
 * Checks Wrapper as screens see it: lifecycle events on the bus, the banner's layout and cross,
 * the interstitial shown when a screen opens, and how event senders are formatted. A static
 * subscriber copies every map that Wrapper.events emits into seen, and published searches that
 * list by id and by the exact value object. substrate and child are shared with the other wrapper
 * tests. They find the Substrate in the content view, then the first child of a given type.
 */
package com.ad.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendaro.VocalCoach.AppHost;
import com.fendaro.VocalCoach.MainActivity;
import com.fendaro.VocalCoach.ShopActivity;
import com.ssd.events.Event;
import com.ssd.utils.Substrate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WrapperTest {

    /**
     * Iterating a synchronized list still needs its lock, which published and the app_json count
     * take explicitly; nothing here clears the list.
     */
    private static final List<Map<String, Object>> seen = Collections.synchronizedList(new ArrayList<>());

    static {
        // Subscribed in a static block so events are recorded from before any test calls launch.
        Wrapper.events.subscribe(seen::add);
    }

    /**
     * The substrate Banner laid over the screen.
     */
    public static Substrate substrate(Activity activity) {
        // Only direct children of the content frame are checked; null means no Substrate is
        // attached, as after ads are disabled.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof Substrate) {
                return (Substrate) content.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Direct children only, in order, returning the first match or null.
     */
    public static <T extends View> T child(ViewGroup parent, Class<T> type) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) {
                return type.cast(parent.getChildAt(i));
            }
        }
        return null;
    }

    private static boolean published(String id, Object value) {
        synchronized (seen) {
            // The value is compared with ==, so the event must carry that very activity object,
            // not an equal one.
            return seen.stream().anyMatch(e -> id.equals(e.get("id")) && value == e.get("value"));
        }
    }

    @Test
    public void screensLifecycleReachesTheBusAndOnlyTheFirstCreateStartsTheWrapper() throws Exception {
        AppHost.launch();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String id : new String[]{"activity_on_create", "activity_on_start", "activity_on_resume",
                "activity_on_attached_to_window"}) {
            assertTrue(id, published(id, main));
        }
        // The wrapper's instance points at the screen set up most recently.
        assertEquals(main, AdInstance.getInstance(main).currentActivity);
        synchronized (seen) {
            // Launch runs Wrapper.create and then the splash; a single app_json shows that the
            // later start published no second one.
            assertEquals(1, seen.stream().filter(e -> "app_json".equals(e.get("id"))).count());
        }
    }

    @Test
    public void bannerIsLaidAtTheBottomWithItsCrossWhichRunsTheScreensCrossListener() throws Exception {
        AppHost.launch();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.waitFor(() -> child(substrate(main), TextView.class) != null, 5000);
        TextView banner = child(substrate(main), TextView.class);
        assertEquals("Ad banner", banner.getText().toString());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertTrue(params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM) != 0);
        assertTrue(params.getRule(RelativeLayout.CENTER_HORIZONTAL) != 0);
        // Event reports the banner shown here as 320 by 50.
        assertEquals(50, Event.getBannerHeight());
        assertEquals(320, Event.getBannerWidth());

        RelativeLayout crossBox = child(substrate(main), RelativeLayout.class);
        ImageView cross = child(crossBox, ImageView.class);
        assertNotNull(cross.getDrawable());
        // The cross runs the screen's own cross listener; after a second of looper time the
        // started intent is ShopActivity with click 3.
        cross.performClick();
        AppHost.idle(1000);
        Intent shop = AppHost.started(main);
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(3, shop.getIntExtra("click", 0));

        // The app hiding the banner hides it with its cross.
        Rx.publish("banner_visible", "test", "value", false);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertEquals(View.INVISIBLE, cross.getVisibility());
    }

    @Test
    public void readyInterstitialShowsWhenAScreenOpensAndTheTimeCountsFromIt() throws Exception {
        AppHost.launch();
        // Ready straight after launch, so the next screen opened shows it, here as a toast.
        assertTrue(Event.isInterstitialReady());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Interstitial ad", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Event.timeAfterInterstitial());
        AppHost.idle(91000);
        // Whole seconds since the show: 91000 ms of looper time reads as 91.
        assertEquals(91, Event.timeAfterInterstitial());
    }

    @Test
    public void eventSendersAreCamelCasedAndAnEmptyWordKeepsTheInput() {
        // Words split on underscores are capitalized and joined, so no_fill gives NoFill; the
        // empty word inside no__fill makes the method return the input unchanged.
        assertEquals("NoFill", Banner.formatEventSender("no_fill").toBlocking().single());
        assertEquals("Timeout", Banner.formatEventSender("timeout").toBlocking().single());
        assertEquals("no__fill", Banner.formatEventSender("no__fill").toBlocking().single());
    }
}
