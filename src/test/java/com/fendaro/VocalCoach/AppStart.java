package com.fendaro.VocalCoach;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: launches the launcher screen under Robolectric, does the host's part only, lets the
 * splash run as it does for a user and prints the screen it ends on (README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.bindBilling();
        AppHost.host();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.waitFor(() -> AppHost.started(splash) != null, 20000);
        MainActivity main = AppHost.next(splash);
        AppHost.idle(1000);
        File png = AppHost.screenshot(main, "start");
        System.out.println("Screen: " + main.getClass().getSimpleName());
        System.out.println("Visible texts: " + AppHost.visibleTexts(main.getWindow().getDecorView()));
        System.out.println("Screenshot: " + png.getAbsolutePath());
        assertTrue(png.length() > 0);
    }
}
