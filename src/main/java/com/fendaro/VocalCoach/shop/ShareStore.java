/*
 * Records which in-app packs were bought and caches the shop's display titles and prices in a
 * private SharedPreferences file. The constructor loads the preference key names from string
 * resources into static fields and keeps the Context, so one instance must be created before any
 * static method runs. setPack turns a pack name into boolean flags and asks the ad library to
 * disable ads when the no-ads or full flag is set. getPack folds those flags back into a single
 * pack key. setShopMargins is fed product details by the store code, and getShopMargins reads back
 * one cached title and price.
 */
package com.fendaro.VocalCoach.shop;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fendaro.VocalCoach.R;
import com.fendaro.VocalCoach.util.SkuDetails;
import com.ssd.events.DisableAdListener;
import com.ssd.events.Event;

import java.util.List;

public class ShareStore {
    private static String NameShared = "SharikStore";
    private static String nil;
    private static String lesson;
    private static String noAds;
    private static String fullP;
    /**
     * Product keys in shop order; index i pairs with header[i] and price[i].
     */
    private static String[] key;

    private static Context context;
    private static String[] header = {"header1", "header2", "header3"};
    private static String[] price = {"price1", "price2", "price3"};

    private static DisableAdListener disableAdListener;

    public ShareStore(Context cnt) {
        context = cnt;

        nil = context.getString(R.string.keyPurchaseNull);
        lesson = context.getString(R.string.keyPurchaseLesson);
        noAds = context.getString(R.string.keyPurchaseNoAds);
        fullP = context.getString(R.string.keyPurchaseFull);
        key = new String[]{context.getString(R.string.keyPurchaseLesson),
                context.getString(R.string.keyPurchaseNoAds),
                context.getString(R.string.keyPurchaseFull)};
        // Listener for the ad library's disable call; both outcomes are only logged.
        disableAdListener = new DisableAdListener() {
            @Override
            public void onAdDisabled() {
                Log.wtf("DisableAdListener", "onAdDisabled");
            }

            @Override
            public void onAdDisableError(String error) {
                Log.wtf("DisableAdListener", error);
            }
        };
    }

    public static String getPack () {
        SharedPreferences sp = context.getSharedPreferences(NameShared, Context.MODE_PRIVATE);
        String ret;
        // The null flag defaults to true, so this returns the null pack until setPack has been
        // called. Owning both lesson and no-ads counts as the full pack: l=true, n=true and
        // f=false give the full key.
        if (sp.getBoolean(nil, true)) {
            ret = context.getString(R.string.keyPurchaseNull);
        } else {
            boolean l = sp.getBoolean(lesson, false);
            boolean n = sp.getBoolean(noAds, false);
            boolean f = sp.getBoolean(fullP, false);
            if (f || (l && n)) {
                ret = context.getString(R.string.keyPurchaseFull);
            } else if (n) {
                ret = context.getString(R.string.keyPurchaseNoAds);
            } else if (l) {
                ret = context.getString(R.string.keyPurchaseLesson);
            } else {
                ret = context.getString(R.string.keyPurchaseNull);
            }
        }
        return ret;
    }

    public static void setPack(String namePack) {
        SharedPreferences sp = context.getSharedPreferences(NameShared, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // Only these four literal names change state. Any other value, such as an unrecognised
        // SKU, is logged and nothing is written.
        switch (namePack) {
            case "exercises":
                ed.putBoolean(lesson, true);
                ed.putBoolean(nil, false);
                ed.apply();
                break;
            case "no_ads":
                ed.putBoolean(noAds, true);
                ed.putBoolean(nil, false);
                ed.apply();
                break;
            case "full_pack":
                ed.putBoolean(fullP, true);
                ed.putBoolean(nil, false);
                ed.apply();
                break;
            case "null":
                ed.putBoolean(nil, true);
                ed.putBoolean(lesson, false);
                ed.putBoolean(noAds, false);
                ed.putBoolean(fullP, false);
                ed.apply();
                break;
            default:
                Log.wtf("mLog", "DopParametrs  setPack некорректное значение " + namePack);
        }

        // apply() updates the in-memory preferences at once, so these reads already see the flags
        // just written. The condition below holds whenever the no-ads or full flag is set, and
        // deactiveAd skips the library call when ads are already off.
        boolean l = sp.getBoolean(lesson, false);
        boolean n = sp.getBoolean(noAds, false);
        boolean f = sp.getBoolean(fullP, false);

        if (f || (l && n) || n) {
            deactiveAd();
        }
    }

    private static void deactiveAd(){
        if (!Event.isAdDisabled()) {
            Event.disableAd(disableAdListener);
        }
    }

    static void setShopMargins(List<SkuDetails> it) {
        SharedPreferences sp = context.getSharedPreferences(NameShared, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        if (it.size()>0) {
            // For each key, a matching SKU is preferred. The same-index fallback is used only when
            // no SKU matches, and a key with neither is skipped. For example, a two-item list with
            // no SKU matching the third key leaves header3 and price3 unchanged.
            for (int i=0; i<key.length; i++) {
                // fall back to the item at the same position when no SKU matches
                SkuDetails det = i < it.size() ? it.get(i) : null;
                for (int j=0; j<it.size(); j++) {
                    if (it.get(j).getSku().equals(key[i])) {
                        det = it.get(j);
                        break;
                    }
                }
                if (det == null) continue;
                String tmp = sp.getString(header[i], null);
                if (tmp==null || !tmp.equals(det.getTitle())) {
                    String ss = det.getTitle();
                    // The title is cut before its first "(" only when one appears past the start.
                    // For example, "Full pack (App)" is stored as "Full pack " with the trailing
                    // space kept.
                    int q = ss.indexOf("(");
                    if (q>0) ss = ss.substring(0, q);
                    ed.putString(header[i], ss);
                }
                tmp = sp.getString(price[i], null);
                if (tmp==null || !tmp.equals(det.getPrice())) {
                    ed.putString(price[i], det.getPrice());
                }
            }
        }
        // Also runs for an empty list, in which case there are no changes to write.
        ed.apply();
    }

    /**
     * Index i must be 0 to 2. Returns {title, price}, with empty strings for values never cached.
     */
    public static String[] getShopMargins(int i) {
        SharedPreferences sp = context.getSharedPreferences(NameShared, Context.MODE_PRIVATE);
        String[] s = new String[]{sp.getString(header[i], ""), sp.getString(price[i],"")};
        return s;
    }
}
