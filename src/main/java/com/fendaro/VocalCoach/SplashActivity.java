/*
 * Decides whether to show a splash countdown before opening MainActivity, and sets up in-app
 * billing and the ad and analytics wrapper. A static latch on MainActivity lets the splash body
 * run once per process; later launches go straight on. The Store delegate callbacks either
 * navigate at once when a purchase is confirmed, or reveal a countdown and a remove-ads button
 * that a Timer ticks down on the UI thread. Every route to MainActivity (purchase, timer end,
 * button, cross-promo click) goes through nextIntent, which clears latchIntent so that later
 * routes do nothing.
 */
package com.fendaro.VocalCoach;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ad.analytiall_adapter.AnalytiallAdapter;
import com.ad.crosspromo.CacheCrossPromo;
import com.ad.dummywrapper.DummyWrapper;
import com.ad.flurry.Flurry;
import com.ad.hardpromo.HardPromo;
import com.ad.internet.InternetChecking;
import com.ad.vungle.Vungle;
import com.ad.wrapper.ActivityLifecycle;
import com.ad.wrapper.Rx;
import com.ad.wrapper.Wrapper;
import com.fendaro.VocalCoach.shop.ShareStore;
import com.fendaro.VocalCoach.shop.Store;
import com.fendaro.VocalCoach.util.IabResult;
import com.fendaro.VocalCoach.util.Purchase;
import com.fendaro.VocalCoach.util.SkuDetails;
import com.ssd.events.CrossListener;
import com.ssd.events.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {
    private Handler mHandler;
    /**
     * Holds at most one running Timer: startRepeatingTask cancels any previous one before making a
     * new one, and stopRepeatingTask nulls it.
     */
    private Timer timerr;
    /**
     * Seconds still to show; it is kept across pause and resume, so a restarted timer continues
     * from the current value instead of starting again from 10.
     */
    private int secondsMy = 10; // 10
    Context context;

    private TextView textView;
    private Button removeAdsBtn;
    ShareStore shareStore;
    Store store;
    /**
     * Cleared by nextIntent; each navigation path checks it so MainActivity is started and this
     * activity finished at most once, even when store callbacks, the timer and the button all
     * fire.
     */
    boolean latchIntent = true;
    CrossListener crossListener = new CrossListener() {
        @Override
        public void onClicked() {
            removeAdsFunction();
        }
    };

    Store.StoreDelegate storeDelegate = new Store.StoreDelegate() {
        @Override
        public void didUpdateProductsList(Store store, List<SkuDetails> productList) {
            // Without a recorded purchase, the store is asked to restore one, and the answer
            // arrives in didRestoreProduct; otherwise purchaseCheck navigates at once.
            if (!store.isPurchaseBought()) {
                store.restorePurchase();
            } else {
                purchaseCheck();
            }
        }

        @Override
        public void didPurchaseProduct(Store store, Purchase purchase) {
            Log.wtf("mLog", "SplashActivity didPurchaseProduct пустой");
        }

        @Override
        public void didRestoreProduct(Store store, SkuDetails skuDetails) {

            // Only a non-null SKU together with a bought purchase skips the countdown; a null SKU
            // or no purchase falls through to the visible timer.
            if (skuDetails != null && store.isPurchaseBought()) {

                if (latchIntent) {
                    nextIntent();
                }
            } else {
                Log.wtf("mLog", "SplashActivity didRestoreProduct  if (skuDetails==null) true");
                textView.setVisibility(View.VISIBLE);
                removeAdsBtn.setVisibility(View.VISIBLE);
                // The UI timer is the fallback when nothing was restored, so the user waits out
                // the countdown or taps the button.
                mHandler = new Handler();
                startRepeatingTask();
            }
        }

        @Override
        public void updateProductsListError(Store store, IabResult iabResult) {
            Log.wtf("mLog", "SplashActivity updateProductsListError");
            textView.setVisibility(View.VISIBLE);
            removeAdsBtn.setVisibility(View.VISIBLE);
            mHandler = new Handler();
            startRepeatingTask();
        }

        @Override
        public void purchaseProductError(Store store, IabResult iabResult) {
            Log.wtf("mLog", "SplashActivity purchaseProductError пустой");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;

Log.wtf("mmLog","SplashActivity latch "+MainActivity.latch);
      // A nonzero latch means the splash already ran in this process, so it forwards at once and
      // none of the views, store or wrapper setup below happens.
      if (MainActivity.latch != 0){
          nextIntent();
      } else {
          MainActivity.latch = 1;
          shareStore = new ShareStore(context);
          store = Store.getInstance();
          textView = (TextView) findViewById(R.id.timer);
          removeAdsBtn = (Button) findViewById(R.id.removeAdsBtn);
          textView.setVisibility(View.INVISIBLE);
          removeAdsBtn.setVisibility(View.INVISIBLE);
          Log.wtf("mLog", "SplashActivity onCreate  if (!singleton.isShowSplash) true");
          store = Store.getInstance();
          String key = "YOUR_BASE64_PUBLIC_KEY";
          ArrayList<String> keys = new ArrayList<String>();
          // Product ids passed to the store together with the public key before startOnActivity
          // begins the billing flow with storeDelegate.
          keys.add("exercises");
          keys.add("no_ads");
          keys.add("full_pack");
          store.setPublicKeyAndInAppKeys(key, keys);
          store.startOnActivity(this, storeDelegate);

          // A saved "full_pack" pack skips the countdown: the controls are hidden and disabled and
          // navigation happens now, while later store callbacks find latchIntent already cleared.
          if (ShareStore.getPack().equals("full_pack")) {
              Log.wtf("mLog", "SplashActivity onCreate  if (!singleton.isShowSplash) false");
              textView.setAlpha(0);
              removeAdsBtn.setAlpha(0);
              removeAdsBtn.setEnabled(false);
              if (latchIntent) {
                  nextIntent();
              }
          }
// The cross-promo click listener, which runs removeAdsFunction, is registered only when ads are
// not disabled.
if (!Event.isAdDisabled()){
        Event.setCrossListener(crossListener);
}
            // The wrapper is created with its config string and adapter classes before the first
            // ActivityLifecycle.onCreate forward.
            Wrapper.create(this, "{\"AnalytiallID\":\"YOUR_ANALYTIALL_ID\",\"VungleApplicationID\":\"YOUR_VUNGLE_APP_ID\",\"FlurryID\":\"YOUR_FLURRY_API_KEY\",\"crosspromo_parameters\":{\"url\":\"https://promo.example/go/5\",\"video\":true,\"standard\":true,\"interstitial\":true},\"build_tech_version\":24,\"versions\":{\"vungle\":\"2.4.0\",\"crosspromo\":\"2.0.0\",\"analytiall-adapter\":\"2.0.1\",\"flurry\":\"2.2.0\",\"hardpromo\":\"2.0.0\",\"dummywrapper\":\"6.1.0\",\"internetChecking\":\"1.0.0\"},\"project_type\":\"native\"}", Vungle.class, CacheCrossPromo.class, AnalytiallAdapter.class, Flurry.class, HardPromo.class, DummyWrapper.class, InternetChecking.class);
            ActivityLifecycle.onCreate(this, savedInstanceState);
    }
    }

    /**
     * Clears the latch first, then replaces this activity with MainActivity, so callers check
     * latchIntent to avoid a second start.
     */
    private void nextIntent() {
        latchIntent = false;
        Intent goMain = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(goMain);
        finish();
    }

    void purchaseCheck() {
        boolean mb = store.isPurchaseBought();
        Log.wtf("mLog", "SplashActivity purchaseCheck isPurchaseBought" + mb);
        if (mb && latchIntent) {
            nextIntent();
        }
    }

    /**
     * Starts ticks after a one second delay and then once per second; cancelling an existing timer
     * first keeps two timers from both decrementing secondsMy.
     */
    public void startRepeatingTask() {
        Log.wtf("mLog", "SplashActivity startTimer");
        if (timerr != null) {
            timerr.cancel();
        }
        timerr = new Timer();
        TimerTask mTimerTask = new MyTimerTask();

        //delay 1000ms, repeat every 1000ms
        timerr.schedule(mTimerTask, 1000, 1000);
    }

    public void stopRepeatingTask() {
        Log.wtf("mLog", "SplashActivity stopTimer");
        if (timerr != null) {
            timerr.cancel();
            timerr = null;
        }
    }

    /**
     * Timer callbacks run on a background thread, so each tick posts its view work to the UI
     * thread through the activity.
     */
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            ((SplashActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the value before decrementing: from 10 the first tick shows 10 and
                    // leaves 9, and the tenth tick shows 1, leaves 0 and navigates, about ten
                    // seconds after the timer starts.
                    textView.setText(getString(R.string.timer_text) + (String.valueOf(secondsMy)));
                    secondsMy--;
                    if (secondsMy > 0) {
                        Log.wtf("mLog", "SplashActivity adsTimer seconds > 0 true");
                    } else {
                        if (latchIntent) {
                            Log.wtf("mLog", "SplashActivity adsTimer seconds > 0 false переход на след страницу");
                            stopRepeatingTask();
                            stopRepeatingTask();
                            nextIntent();
                        }
                    }
                }
            });
        }
    }

    /**
     * Takes a View, as a layout click handler does; disabling the button first keeps a second tap
     * from running the function again.
     */
    public void removeAdsButton(View view) {
        removeAdsBtn.setEnabled(false);
        removeAdsFunction();
    }

    public void removeAdsFunction(){
        // Stores buyInApp as true in the private "app_preferences" file before leaving, then stops
        // the countdown so no later tick navigates.
        SharedPreferences pref = getSharedPreferences("app_preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("buyInApp", true);
        editor.apply();


        stopRepeatingTask();
        if (latchIntent) {
            nextIntent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The countdown restarts only if it was visible and had time left, resuming from the saved
        // secondsMy; a timer that already reached zero stays stopped.
        if (textView.getVisibility() == View.VISIBLE) {
            if (secondsMy > 0)
                startRepeatingTask();
        }
        ActivityLifecycle.onResume(this);
    }

    @Override
    public void onStop() {
        ActivityLifecycle.onStop(this);
        super.onStop();
        // Stopping the timer here pauses the countdown while the activity is not visible; onResume
        // starts it again.
        stopRepeatingTask();
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycle.onDestroy(this);
        super.onDestroy();
        stopRepeatingTask();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycle.onStart(this);
    }

    @Override
    protected void onPause() {
        ActivityLifecycle.onPause(this);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        ActivityLifecycle.onConfigurationChanged(this, configuration);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityLifecycle.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Tells the wrapper's event stream that this activity is attached to its window, passing
        // the activity as the value.
        Rx.publish(Wrapper.events, "activity_on_attached_to_window", "Wrapper", "value", this);
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycle.onBackPressed(this);
        super.onBackPressed();
    }

}
