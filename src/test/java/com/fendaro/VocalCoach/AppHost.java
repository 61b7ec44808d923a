package com.fendaro.VocalCoach;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ad.crosspromo.CacheCrossPromo;
import com.ad.crosspromo.PromoServerStandIn;
import com.ad.dummywrapper.DummyWrapper;
import com.ad.wrapper.Wrapper;
import com.android.vending.billing.BillingServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part, as a device and the store app do it for the app: the billing service bound,
 * media info for MediaPlayer, the device id, the clock, and the next screen brought up when the
 * app starts one.
 */
public final class AppHost {

    public static final String BILLING_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    private AppHost() {
    }

    public static BillingServiceStandIn bindBilling() {
        BillingServiceStandIn billing = new BillingServiceStandIn();
        Intent intent = new Intent(BILLING_ACTION).setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("com.android.vending", "InAppBillingService"), billing);
        return billing;
    }

    /**
     * Media info for every clip and the device id.
     */
    public static void host() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "robolectric-device");
    }

    /**
     * The host's part, then the tests, as the wrapper's caller, hand it the crosspromo stand-in
     * through crosspromo_parameters.url (only the first Wrapper.create counts).
     */
    public static PromoServerStandIn start(Class<?>... modules) throws Exception {
        host();
        PromoServerStandIn promo = new PromoServerStandIn();
        Wrapper.create(Robolectric.buildActivity(Activity.class).create().get(),
                "{\"crosspromo_parameters\":{\"url\":\"" + promo.url()
                        + "\",\"video\":true,\"standard\":true,\"interstitial\":true},\"project_type\":\"native\"}",
                modules);
        return promo;
    }

    public static PromoServerStandIn start() throws Exception {
        return start(CacheCrossPromo.class, DummyWrapper.class);
    }

    /**
     * The app's first start: the splash makes the store and the wrapper as it does for a user.
     */
    public static BillingServiceStandIn launch() throws Exception {
        MainActivity.latch = 0;
        BillingServiceStandIn billing = bindBilling();
        start();
        Robolectric.buildActivity(SplashActivity.class).setup();
        return billing;
    }

    /**
     * Opens the screen as the app does, taps the view, lets the leaving animation end and gives
     * the screen the app started.
     */
    public static Intent route(Class<? extends Activity> screen, Intent intent, int id) {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        click(activity, id);
        idle(1000);
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the main looper, in real time too, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static Intent started(Activity from) {
        return shadowOf(from).peekNextStartedActivity();
    }

    /**
     * The screen the app started last, brought up as the system would.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
