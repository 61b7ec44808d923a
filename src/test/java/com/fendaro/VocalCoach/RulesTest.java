/*
 * Checks stored rules through static calls after launch: how ShareStore.setPack combines packs,
 * the five-slot timer history in ShareDopValues, and each voice's note range as LessonMainActivity
 * shows it. Voices are set through ShareDopValues and read back from the lesson screen's note text
 * after taps on the arrows.
 */
package com.fendaro.VocalCoach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.fendaro.VocalCoach.dopClass.ShareDopValues;
import com.fendaro.VocalCoach.shop.ShareStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the screens rest on: the packs, the timer history and the lesson range per voice.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Set in firstStart and used as the Context for ShareDopValues and for the lesson intents.
     */
    private Application app;

    @Before
    public void firstStart() throws Exception {
        AppHost.launch();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void packsCombineAndResetThroughSetPack() {
        // Nothing bought reads as the string "null", not as a Java null.
        assertEquals("null", ShareStore.getPack());
        ShareStore.setPack("exercises");
        assertEquals("exercises", ShareStore.getPack());
        // An unknown name leaves the stored pack as it was.
        ShareStore.setPack("unknown");
        assertEquals("exercises", ShareStore.getPack());
        // The lesson pack and no ads together are the full pack.
        ShareStore.setPack("no_ads");
        assertEquals("full_pack", ShareStore.getPack());
        // Setting "null" clears the packs, so no_ads alone afterwards stays no_ads instead of
        // combining into full_pack.
        ShareStore.setPack("null");
        assertEquals("null", ShareStore.getPack());
        ShareStore.setPack("no_ads");
        assertEquals("no_ads", ShareStore.getPack());
    }

    @Test
    public void timerHistoryKeepsTheLastFiveNewestFirst() {
        // Before any time is saved, the five slots read as --:--.
        assertArrayEquals(new String[]{"--:--", "--:--", "--:--", "--:--", "--:--"}, ShareDopValues.getTimer(app));
        for (int i = 1; i <= 6; i++) {
            ShareDopValues.setTimer(app, "00:0" + i);
        }
        // Six saves into five slots: newest first, with the oldest, 00:01, dropped.
        assertArrayEquals(new String[]{"00:06", "00:05", "00:04", "00:03", "00:02"}, ShareDopValues.getTimer(app));
    }

    @Test
    public void eachVoiceStartsAtItsLowestNoteAndWrapsToItsHighest() {
        // Each row is voice name, lowest note and highest note; names use the stored spellings
        // such as Bariton.
        String[][] ranges = {{"Tenor", "D#3", "D4"}, {"Bariton", "G#2", "C#4"}, {"Bass", "F2", "A#3"},
                {"Soprano", "C#4", "F5"}, {"Mezzo-Soprano", "A#3", "D5"}, {"Contralto", "G#3", "C#5"}};
        for (String[] range : ranges) {
            ShareDopValues.setVoice(app, range[0]);
            LessonMainActivity lesson = Robolectric.buildActivity(LessonMainActivity.class,
                    new Intent(app, LessonMainActivity.class).putExtra("click", 1)).setup().get();
            TextView note = lesson.findViewById(R.id.textNote);
            assertEquals(range[0], range[1], note.getText().toString());
            // Up from the lowest note lands on the highest, and down from there returns to the
            // lowest.
            AppHost.click(lesson, R.id.arrowUp);
            assertEquals(range[0], range[2], note.getText().toString());
            AppHost.click(lesson, R.id.arrowDown);
            assertEquals(range[0], range[1], note.getText().toString());
        }
    }
}
