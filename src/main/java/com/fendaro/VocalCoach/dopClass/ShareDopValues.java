/*
 * Persists a few user settings in one private SharedPreferences file: a chosen voice string, a
 * five-slot history of timer strings with the newest first, and a boolean flag that the shown code
 * only ever sets to true. Every method opens the same file by name on each call, so anything
 * written through one method is visible to the getters wherever a Context is available.
 */
package com.fendaro.VocalCoach.dopClass;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareDopValues {
    private static String NameShared= "SharikCurrentSettings";
    private static String choiceVoice= "choiceVoice";
    /**
     * Keys for the timer history slots. Index 0 holds the newest value and index 4 the oldest, and
     * unset slots read as "--:--".
     */
    private static String[] timerValue = {"timerValue1","timerValue2","timerValue3","timerValue4","timerValue5"};
    private static String timerWas = "timerWas";

    public static void setVoice(Context cnt, String v) {
        SharedPreferences sp = cnt.getSharedPreferences(NameShared, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(choiceVoice, v);
        ed.apply();
    }

    public static String getVoice (Context cnt) {
        SharedPreferences sp = cnt.getSharedPreferences(NameShared, Context.MODE_PRIVATE);
        // Returns an empty string until setVoice has been called.
        return sp.getString(choiceVoice, "");
    }

    public static void setTimer(Context cnt, String t) {
        SharedPreferences sp = cnt.getSharedPreferences(NameShared, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // Each slot takes its neighbour's value as read from the stored preferences, not from the
        // pending editor changes, so the order of these puts does not matter. For example, stored
        // [A,B,C,D,E] plus t=X becomes [X,A,B,C,D], and E is dropped.
        ed.putString(timerValue[4], sp.getString(timerValue[3], "--:--"));
        ed.putString(timerValue[3], sp.getString(timerValue[2], "--:--"));
        ed.putString(timerValue[2], sp.getString(timerValue[1], "--:--"));
        ed.putString(timerValue[1], sp.getString(timerValue[0], "--:--"));
        ed.putString(timerValue[0], t);
        ed.apply();
    }

    public static String[] getTimer(Context cnt) {
        SharedPreferences sp = cnt.getSharedPreferences(NameShared, Context.MODE_PRIVATE);
        String[] s = new String[5];
        for (int i=0; i<s.length; i++) {
            s[i] = sp.getString(timerValue[i],"--:--");
        }
        return s;
    }

    public static void setTimerWas(Context cnt) {
        SharedPreferences sp = cnt.getSharedPreferences(NameShared, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean(timerWas, true);
        ed.apply();
    }

    public static Boolean getTimerWas(Context cnt) {
        SharedPreferences sp = cnt.getSharedPreferences(NameShared, Context.MODE_PRIVATE);
        return sp.getBoolean(timerWas, false);
    }
}
