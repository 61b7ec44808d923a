/*
 * Checks the voice choice, theory text, timer, lessons list and lesson screens, each opened
 * directly after launch. Helpers read the resource id an ImageView's drawable was created from, a
 * TextView's text, and whether a MediaPlayer has reached the shadow END state that release leads
 * to. AppHost.host gives every clip a length of 3000 ms, so idling 3100 ms lets a clip finish, and
 * several checks rely on that. MainActivity.latch and the stored voice and pack outlive each
 * screen, and the tests read them after a screen is left.
 */
package com.fendaro.VocalCoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendaro.VocalCoach.dopClass.ShareDopValues;
import com.fendaro.VocalCoach.shop.ShareStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 3 to 7: each screen opened as the main menu or the lessons list opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private Application app;

    @Before
    public void firstStart() throws Exception {
        AppHost.launch();
        app = RuntimeEnvironment.getApplication();
    }

    private static int drawable(android.app.Activity activity, int id) {
        // getCreatedFromResId gives the R.drawable id the image was loaded from, so screens are
        // compared by resource id rather than by pixels.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertReleased(MediaPlayer player) {
        // A shadow MediaPlayer enters END after release(), which is how the tests see that a
        // player was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void voiceChoiceStoresAndMarksTheVoiceAndPlaysSamples() {
        ActivityController<VoiceChoiceActivity> voiceScreen = Robolectric.buildActivity(VoiceChoiceActivity.class).setup();
        VoiceChoiceActivity voice = voiceScreen.get();
        // On a first visit the overlay shows, and OK hides it.
        assertEquals(View.VISIBLE, voice.findViewById(R.id.shadeFirst).getVisibility());
        AppHost.click(voice, R.id.btnFirstOk);
        assertEquals(View.GONE, voice.findViewById(R.id.shadeFirst).getVisibility());

        AppHost.click(voice, R.id.btnBaritone);
        assertEquals("Bariton", ShareDopValues.getVoice(app));
        // The chosen voice's cell switches to its z image, and the one chosen before returns to
        // the plain image.
        assertEquals(R.drawable.man_cell2z, drawable(voice, R.id.listBaritone));
        AppHost.click(voice, R.id.btnMezzo);
        assertEquals("Mezzo-Soprano", ShareDopValues.getVoice(app));
        assertEquals(R.drawable.woman_cell2z, drawable(voice, R.id.listMezzo));
        assertEquals(R.drawable.man_cell2, drawable(voice, R.id.listBaritone));

        AppHost.click(voice, R.id.playContralto);
        // voicePlayer and bubblePlayer are fields of the activity, read directly to follow each
        // player.
        assertTrue(voice.voicePlayer.isPlaying());
        // Finished sample and tap players are released when replaced and when the screen closes.
        MediaPlayer sample = voice.voicePlayer;
        MediaPlayer tap = voice.bubblePlayer;
        // 3100 ms passes the 3000 ms clip, so both players have finished; the next taps replace
        // them and must release the old ones.
        AppHost.idle(3100);
        AppHost.click(voice, R.id.playContralto);
        AppHost.click(voice, R.id.btnMezzo);
        assertReleased(sample);
        assertReleased(tap);
        sample = voice.voicePlayer;
        tap = voice.bubblePlayer;
        AppHost.idle(3100);
        // Finished players still held at destroy are released as the screen closes.
        voiceScreen.pause().stop().destroy();
        assertReleased(sample);
        assertReleased(tap);

        // A stored voice is marked again and the first-visit overlay stays hidden.
        VoiceChoiceActivity again = Robolectric.buildActivity(VoiceChoiceActivity.class).setup().get();
        // The voice stored above makes this a return visit, so the overlay stays hidden and Mezzo
        // is marked again.
        assertEquals(View.GONE, again.findViewById(R.id.shadeFirst).getVisibility());
        assertEquals(R.drawable.woman_cell2z, drawable(again, R.id.listMezzo));
        assertOpens(MainActivity.class, AppHost.route(VoiceChoiceActivity.class, null, R.id.btnBack));
        // The no-ads view opens the shop with click 2.
        assertEquals(2, AppHost.route(VoiceChoiceActivity.class, null, R.id.noAds).getIntExtra("click", 0));
    }

    @Test
    public void theoryTextShowsItsThreePages() {
        TextActivity text = Robolectric.buildActivity(TextActivity.class).setup().get();
        // Page one shows title1 with title31 and text31; page two hides title2; page three shows
        // picture3; back on page one, text2 is visible again.
        assertEquals(app.getString(R.string.title1), text(text, R.id.title1));
        assertEquals(app.getString(R.string.title31), text(text, R.id.title2));
        assertEquals(app.getString(R.string.text31), text(text, R.id.text2));
        AppHost.click(text, R.id.btn2);
        assertEquals(app.getString(R.string.text2), text(text, R.id.text1));
        assertEquals(View.GONE, text.findViewById(R.id.title2).getVisibility());
        AppHost.click(text, R.id.btn3);
        assertEquals(app.getString(R.string.title3), text(text, R.id.title1));
        assertEquals(R.drawable.picture3, drawable(text, R.id.imgLogo));
        AppHost.click(text, R.id.btn1);
        assertEquals(View.VISIBLE, text.findViewById(R.id.text2).getVisibility());
        assertOpens(MainActivity.class, AppHost.route(TextActivity.class, null, R.id.btnBack));
        Intent shop = AppHost.route(TextActivity.class, null, R.id.listNoAds);
        // The shop intent names the calling screen's simple name in str.
        assertEquals("TextActivity", shop.getStringExtra("str"));
    }

    @Test
    public void timerCountsStopsAndKeepsTheLastTimes() throws Exception {
        ActivityController<TimerExercizeActivity> timerScreen = Robolectric.buildActivity(TimerExercizeActivity.class).setup();
        TimerExercizeActivity timer = timerScreen.get();
        // The overlay opens after a delay, so a second of looper time passes before it is checked.
        AppHost.idle(1000);
        assertEquals(View.VISIBLE, timer.findViewById(R.id.shade).getVisibility());
        AppHost.click(timer, R.id.btnOk);
        AppHost.idle(1000);

        AppHost.click(timer, R.id.playTimer);
        assertEquals(R.drawable.btn_stop, drawable(timer, R.id.listPlay));
        // While counting, mp plays a looping sound; mp1 is the tap sound, kept to check its
        // release later.
        assertTrue(timer.mp.isPlaying() && timer.mp.isLooping());
        MediaPlayer tap = timer.mp1;
        AppHost.idle(3100);
        // The count needs real time as well as looper time, so waitFor loops until the display
        // reads 00:02.
        AppHost.waitFor(() -> text(timer, R.id.timer).equals("00:02"), 5000);
        AppHost.click(timer, R.id.playTimer);
        assertEquals(R.drawable.btn_play, drawable(timer, R.id.listPlay));
        // Stop releases the looping player, sets mp to null and pushes the time to the front of
        // the history: text1 is newest and text2 is still empty.
        assertNull(timer.mp);
        assertEquals("00:02", text(timer, R.id.text1));
        assertEquals("--:--", text(timer, R.id.text2));

        // A pause ends a running count as the stop button does, and keeps its time.
        AppHost.click(timer, R.id.playTimer);
        // Starting again replaces the finished tap player, which must be released.
        assertReleased(tap);
        AppHost.waitFor(() -> text(timer, R.id.timer).equals("00:01"), 5000);
        // Pausing ends the count as stop does: the play image returns and 00:01 becomes the newest
        // entry.
        timerScreen.pause().resume();
        assertEquals(R.drawable.btn_play, drawable(timer, R.id.listPlay));
        assertEquals("00:01", text(timer, R.id.text1));

        // Once the screen was paused, the overlay no longer opens by itself.
        TimerExercizeActivity again = Robolectric.buildActivity(TimerExercizeActivity.class).setup().get();
        AppHost.idle(1000);
        assertEquals(View.GONE, again.findViewById(R.id.shade).getVisibility());
        // The history now holds 00:01 then 00:02, so the second slot reads 00:02.
        assertEquals("00:02", text(again, R.id.text2));
        assertOpens(MainActivity.class, AppHost.route(TimerExercizeActivity.class, null, R.id.btnBack));
        // Going back from the timer leaves latch at 1.
        assertEquals(1, MainActivity.latch);
    }

    @Test
    public void lessonsListLocksThreeToFiveUntilTheLessonPackIsOwned() {
        Intent first = AppHost.route(LessonsChoiceActivity.class, null, R.id.btn1);
        assertOpens(LessonMainActivity.class, first);
        assertEquals(1, first.getIntExtra("click", 0));
        // Opening lesson 1 sets the latch to 8; each route below starts from 1 so the value left
        // by the previous open does not steer the list.
        assertEquals(8, MainActivity.latch);

        MainActivity.latch = 1;
        Intent locked = AppHost.route(LessonsChoiceActivity.class, null, R.id.btn4);
        assertOpens(ShopActivity.class, locked);
        // Lesson 4 without the pack goes to the shop with click 1, and str names the list.
        assertEquals(1, locked.getIntExtra("click", 0));
        assertEquals("LessonsChoiceActivity", locked.getStringExtra("str"));

        ShareStore.setPack("exercises");
        MainActivity.latch = 1;
        Intent open = AppHost.route(LessonsChoiceActivity.class, null, R.id.btn5);
        assertOpens(LessonMainActivity.class, open);
        // With the exercises pack, lesson 5 opens with click 5.
        assertEquals(5, open.getIntExtra("click", 0));

        MainActivity.latch = 1;
        assertOpens(MainActivity.class, AppHost.route(LessonsChoiceActivity.class, null, R.id.btnBack));

        // A finished tap sound is released when the screen closes.
        ActivityController<LessonsChoiceActivity> list = Robolectric.buildActivity(LessonsChoiceActivity.class).setup();
        AppHost.click(list.get(), R.id.btn1);
        // On this screen mp is the tap sound; once it finishes, destroying the screen must release
        // it.
        MediaPlayer tap = list.get().mp;
        AppHost.idle(3100);
        list.pause().stop().destroy();
        assertReleased(tap);
    }

    @Test
    public void lessonStepsThroughTheVoiceRangeAndPlaysEachNote() {
        ShareDopValues.setVoice(app, "Tenor");
        Intent intent = new Intent(app, LessonMainActivity.class).putExtra("click", 2);
        LessonMainActivity lesson = Robolectric.buildActivity(LessonMainActivity.class, intent).setup().get();
        assertEquals("Tenor", text(lesson, R.id.nameVoice));
        assertEquals("D#3", text(lesson, R.id.textNote));
        // A click of 2 selects the wave2 image.
        assertEquals(R.drawable.wave2, drawable(lesson, R.id.imgTable));

        AppHost.click(lesson, R.id.arrowUp);
        assertEquals("D4", text(lesson, R.id.textNote));
        AppHost.click(lesson, R.id.arrowDown);
        assertEquals("D#3", text(lesson, R.id.textNote));

        AppHost.click(lesson, R.id.btnPlay);
        assertEquals(R.drawable.ico_stop, drawable(lesson, R.id.icoPlay));
        assertTrue(lesson.mp.isPlaying());
        // While playing, the progress bar runs from 0 to 1000.
        assertEquals(1000, lesson.progress.getMax());
        // The clip ends: the next note plays.
        AppHost.idle(3100);
        // After the 3000 ms clip ends, the next semitone above D#3, E3, starts playing.
        assertEquals("E3", text(lesson, R.id.textNote));
        assertTrue(lesson.mp.isPlaying());

        AppHost.click(lesson, R.id.btnPlay);
        assertEquals(R.drawable.ico_play, drawable(lesson, R.id.icoPlay));
        // Stop sets mp to null and returns the progress bar to 0.
        assertNull(lesson.mp);
        assertEquals(0, lesson.progress.getProgress());

        assertOpens(LessonsChoiceActivity.class, AppHost.route(LessonMainActivity.class, intent, R.id.btnBack));
        // Going back from a lesson sets the latch to 7, which MainMenuTest shows reopening the
        // lessons list.
        assertEquals(7, MainActivity.latch);
        // From a lesson, the shop intent carries the click2 extra, 2 here, rather than click.
        assertEquals(2, AppHost.route(LessonMainActivity.class, intent, R.id.noAds).getIntExtra("click2", 0));

        // Leaving while a lesson plays ends its progress timer.
        ActivityController<LessonMainActivity> playing = Robolectric.buildActivity(LessonMainActivity.class, intent).setup();
        AppHost.click(playing.get(), R.id.btnPlay);
        playing.pause().stop().destroy();
        // The private timerr field is read by reflection; null after destroy shows the progress
        // timer was dropped.
        assertNull(ReflectionHelpers.getField(playing.get(), "timerr"));
    }
}
