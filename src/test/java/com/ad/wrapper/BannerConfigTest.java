/*
 * Publishes an ad_sdk_config_json message on Rx that places MainActivity's banner top-left and
 * excludes TextActivity. It then reads the RelativeLayout rules of the banner TextView and of the
 * cross box inside the substrate found by WrapperTest.substrate. TextActivity gets a second of
 * looper time and must end without a banner. A last check calls
 * getDefaultCrossPositionFromAmProject with an activity whose assets are an empty AssetManager.
 */
package com.ad.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.AssetManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendaro.VocalCoach.AppHost;
import com.fendaro.VocalCoach.MainActivity;
import com.fendaro.VocalCoach.TextActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * ad_sdk_config places a screen's banner and leaves excluded screens without one.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerConfigTest {

    @Test
    public void configuredPositionSetsTheCrossSideAndSizeAndExcludedScreensGetNoBanner() throws Exception {
        AppHost.launch();
        // Published before any screen below is built. Included entries carry a banner_position
        // with x and y words, while excluded entries carry only a name.
        Rx.publish("ad_sdk_config_json", "test", "value", new JSONObject(
                "{\"included_classes\":[{\"name\":\"" + MainActivity.class.getName()
                        + "\",\"banner_position\":{\"x\":\"left\",\"y\":\"top\"}}],"
                        + "\"excluded_classes\":[{\"name\":\"" + TextActivity.class.getName() + "\"}]}"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The banner appears later than setup, so the looper is idled until a TextView child shows
        // up, for at most five seconds.
        AppHost.waitFor(() -> WrapperTest.child(WrapperTest.substrate(main), TextView.class) != null, 5000);
        RelativeLayout.LayoutParams banner = (RelativeLayout.LayoutParams)
                WrapperTest.child(WrapperTest.substrate(main), TextView.class).getLayoutParams();
        assertTrue(banner.getRule(RelativeLayout.ALIGN_PARENT_TOP) != 0);
        assertTrue(banner.getRule(RelativeLayout.ALIGN_PARENT_LEFT) != 0);

        RelativeLayout crossBox = WrapperTest.child(WrapperTest.substrate(main), RelativeLayout.class);
        RelativeLayout.LayoutParams cross = (RelativeLayout.LayoutParams)
                WrapperTest.child(crossBox, ImageView.class).getLayoutParams();
        // A top banner has its cross below on its inner side; the side is 3/7 of the banner height.
        assertTrue(cross.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM) != 0);
        assertTrue(cross.getRule(RelativeLayout.ALIGN_PARENT_RIGHT) != 0);
        // Integer division: a banner height of 50 gives 150 / 7 = 21, and the box is banner width
        // plus that side, so a width of 320 gives 341.
        assertEquals(banner.height * 3 / 7, cross.width);
        assertEquals(banner.width + cross.width, crossBox.getLayoutParams().width);

        TextActivity text = Robolectric.buildActivity(TextActivity.class).setup().get();
        // An excluded screen gets no banner, so there is no condition to wait for; a fixed second
        // of looper time passes before absence is checked.
        AppHost.idle(1000);
        assertNull(WrapperTest.child(WrapperTest.substrate(text), TextView.class));

        // Without am_project.txt the default cross position holds.
        Activity bare = new Activity() {
            @Override
            public AssetManager getAssets() {
                return new AssetManager();
            }
        };
        assertTrue(Banner.getDefaultCrossPositionFromAmProject(bare).toBlocking().single());
    }
}
