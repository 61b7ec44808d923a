/*
 * Checks MainActivity's menu buttons, its info overlay, and the static latch that makes the menu
 * reopen a screen on setup. Every test starts from AppHost.launch, which resets MainActivity.latch
 * to 0 before the splash runs. tap builds a fresh menu, clicks one view, runs a second of the
 * looper and returns the intent the menu started. Screens are identified by the class name in that
 * intent's component.
 */
package com.fendaro.VocalCoach;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.fendaro.VocalCoach.dopClass.ShareDopValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Before
    public void firstStart() throws Exception {
        // The latch is static, so resetting it here keeps a value left by an earlier test from
        // rerouting the menu.
        AppHost.launch();
    }

    /**
     * Each tap builds a new MainActivity through AppHost.route, so state from one tap reaches the
     * next only through stored values such as the voice.
     */
    private static Intent tap(int id) {
        return AppHost.route(MainActivity.class, null, id);
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void menuOpensEachScreen() {
        // With no voice stored, the first button opens voice choice; once Tenor is stored it opens
        // the lessons list instead.
        assertOpens(VoiceChoiceActivity.class, tap(R.id.btn1));
        ShareDopValues.setVoice(RuntimeEnvironment.getApplication(), "Tenor");
        assertOpens(LessonsChoiceActivity.class, tap(R.id.btn1));
        assertOpens(TimerExercizeActivity.class, tap(R.id.btn2));
        assertOpens(VoiceChoiceActivity.class, tap(R.id.btn3));
        assertOpens(TextActivity.class, tap(R.id.btn4));
        Intent shop = tap(R.id.btnShop);
        assertOpens(ShopActivity.class, shop);
        // The default of -1 shows that the extra is really present: 0 from the shop button, 2 from
        // both no-ads views.
        assertEquals(0, shop.getIntExtra("click", -1));
        assertEquals(2, tap(R.id.noAds).getIntExtra("click", -1));
        assertEquals(2, tap(R.id.listNoAds).getIntExtra("click", -1));
    }

    @Test
    public void infoOverlayOpensAndClosesAndBannerSpaceIsKept() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View banner = main.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner space is 50 dp converted with the display density and cut to an int; at
        // density 1.5 that is 75 pixels.
        assertEquals((int) (50 * main.getResources().getDisplayMetrics().density), banner.getLayoutParams().height);
        AppHost.click(main, R.id.btnInfo);
        assertEquals(View.VISIBLE, main.findViewById(R.id.shade).getVisibility());
        // The overlay animates, so the looper runs before OK is tapped and after it; when closed,
        // both shade and view are GONE.
        AppHost.idle(1000);
        AppHost.click(main, R.id.btnOk);
        AppHost.idle(1000);
        assertEquals(View.GONE, main.findViewById(R.id.shade).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.view).getVisibility());
    }

    @Test
    public void latchReopensTheLastScreen() throws Exception {
        // Each latch pairs with the screen at the same index; 7 and 10 both reopen the lessons
        // list.
        int[] latches = {4, 5, 6, 7, 10};
        Class<?>[] screens = {TextActivity.class, VoiceChoiceActivity.class, TimerExercizeActivity.class,
                LessonsChoiceActivity.class, LessonsChoiceActivity.class};
        for (int i = 0; i < latches.length; i++) {
            MainActivity.latch = latches[i];
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Setup alone, with no click, must start the screen that the latch names.
            assertOpens(screens[i], AppHost.started(main));
        }
        // The lessons list goes on to the lesson the latch names.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The latch is still 10 from the loop's last round; the lessons list brought up here goes
        // on to a lesson with click 3.
        LessonsChoiceActivity lessons = AppHost.next(main);
        Intent lesson = AppHost.started(lessons);
        assertOpens(LessonMainActivity.class, lesson);
        assertEquals(3, lesson.getIntExtra("click", 0));
    }
}
