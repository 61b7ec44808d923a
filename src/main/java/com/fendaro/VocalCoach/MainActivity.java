/*
 * Runs the app's home menu. Four menu buttons, a shop button, two no-ads images and an info button
 * all go through one shared click listener, which plays a tap sound and then calls goToThePage to
 * animate the menu out and start the chosen screen. On creation it may jump straight to the shop
 * or show an interstitial. It then binds the views, shows or hides the banner area according to
 * the stored purchase pack, and reopens a screen given by the static latch before setting up the
 * ad and analytics wrapper. Each resume replays the entry animations, and the lifecycle callbacks
 * are forwarded to ActivityLifecycle.
 */
package com.fendaro.VocalCoach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.fendaro.VocalCoach.dopClass.ShareDopValues;
import com.fendaro.VocalCoach.shop.ShareStore;
import com.ssd.events.CrossListener;
import com.ssd.events.Event;

import java.io.IOException;

public class MainActivity extends AppCompatActivity {

        ImageButton btnShop, btnOk;
        TextView textInfo;
        ImageView noAds, listNoAds, logo;
        Button btn1,btn2,btn3,btn4;
        ImageButton btnInfo;
        ConstraintLayout cl1, cl2, cl3, cl4, banner, shade;
        View view, view2;
        /**
         * Player for the button tap sound; poup replaces it on each tap and onDestroy releases it,
         * so at most one player is held at a time.
         */
        MediaPlayer mp;
        /**
         * Read only by testLatch during onCreate; values 4 to 12 reopen a screen, and any other
         * value, including the default 0, leaves the menu showing.
         */
        public static int latch= 0;
        /**
         * Set to this in initialization; the click listener passes it to ShareDopValues.getVoice.
         */
        Context context;

    /**
     * Registered with Event in onCreate; a click reported through it opens the shop with page 3,
     * the same entry testClickNoAds uses.
     */
    CrossListener cl = new CrossListener() {
        @Override public void onClicked() {
            goToThePage(3);
        }
    };
/**
 * Dispatches on the view id for every clickable view; the four menu buttons and the shop button
 * play the tap sound first, while the info, OK and no-ads views do not.
 */
public View.OnClickListener ocl = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnOk:
                showInfo(false);
                break;
            case R.id.btnInfo:
                showInfo(true);
                break;
            case R.id.noAds:
                goToThePage(2);
                break;
            case R.id.listNoAds:
                goToThePage(2);
                break;
            case R.id.btnShop:
                poup();
                goToThePage(0);
                break;
            case R.id.btn1:
                Log.wtf("mLog", "log");
                poup();
                // A stored voice other than the empty string sends the first button to lessons
                // (page 7); with none saved it goes to voice choice (page 5), the same target as
                // the third button.
                if(!ShareDopValues.getVoice(context).equals(""))
                {goToThePage(7);}
                else {
                    goToThePage(5);
                }
                break;
            case R.id.btn2:
                Log.wtf("mLog", "log");
                poup();
                goToThePage(6);
                break;
            case R.id.btn3:
                Log.wtf("mLog", "log");
                poup();
                goToThePage(5);
                break;
            case R.id.btn4:
                Log.wtf("mLog", "log");
                poup();
                goToThePage(4);
                break;
        }
    }
};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, which is why both window
        // settings come before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.wtf("mmLog","MainActivity onCreate");
        // Runs before the views are bound; when the stored flag is set it starts the shop,
        // otherwise it may show an interstitial, and onCreate continues either way.
        testClickNoAds();
        initialization();
        // Needs no bound fields, because placeForBanner looks the banner view up itself.
        testPurchase();
        Event.setCrossListener(cl);
        // A matching latch starts its screen on top of this menu, and the menu is not finished,
        // unlike the navigation in goToThePage.
        testLatch();

        // The configuration is passed as a JSON string, followed by the adapter classes handed to
        // the wrapper.
        Wrapper.create(this,
                "{\"AnalytiallID\":\"YOUR_ANALYTIALL_ID\",\"VungleApplicationID\":\"YOUR_VUNGLE_APP_ID\",\"FlurryID\":\"YOUR_FLURRY_API_KEY\",\"crosspromo_parameters\":{\"url\":\"https://crosspromo.example/go/5\",\"video\":true,\"standard\":true,\"interstitial\":true},\"build_tech_version\":24,\"versions\":{\"vungle\":\"2.4.0\",\"crosspromo\":\"2.0.0\",\"analytiall-adapter\":\"2.0.1\",\"flurry\":\"2.2.0\",\"hardpromo\":\"2.0.0\",\"dummywrapper\":\"6.1.0\",\"internetChecking\":\"1.0.0\"},\"project_type\":\"native\"}",
                Vungle.class, CacheCrossPromo.class, AnalytiallAdapter.class, Flurry.class, HardPromo.class,
                DummyWrapper.class, InternetChecking.class);

        ActivityLifecycle.onCreate(this, savedInstanceState);
    }

    /**
     * Maps latch to a screen with the same numbering as goToThePage: 4 text, 5 voice choice, 6
     * timer exercise, 7 lessons choice. It plays no animation. For example, latch 9 starts
     * LessonsChoiceActivity.
     */
    private void testLatch() {
        Log.wtf("mmLog","MainActivity testLatch latch " + latch);
        switch (latch)
        {
            case 4: { Intent intent = new Intent(this, TextActivity.class);
                startActivity(intent);
            break;}
            case 5: { Intent intent = new Intent(this, VoiceChoiceActivity.class);
                startActivity(intent);
            break;}
            case 6: { Intent intent = new Intent(this, TimerExercizeActivity.class);
                startActivity(intent);
            break;}
            case 7:{ Intent intent = new Intent(this, LessonsChoiceActivity.class);
                startActivity(intent);
    break;}
            // Values 8 to 12 fall through to the same target as 7.
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:{ Intent intent = new Intent(this, LessonsChoiceActivity.class);
                startActivity(intent);
    break;}
        }

    }

    /**
     * Entry animations are replayed on every resume, not just after creation, so the menu slides
     * back in when the user returns.
     */
    @Override
    protected void onResume() {
        Log.wtf("mmLog","MainActivity onResume");
        super.onResume();
        startAnim();
        ActivityLifecycle.onResume(this);

    }

    /**
     * Compares the stored pack with four string resources: the empty and lesson packs keep the
     * banner space, the no-ads and full packs remove it, and any other value leaves the banner as
     * laid out.
     */
    private void testPurchase() {
                String pack = ShareStore.getPack();
                if (pack.equals(getString(R.string.keyPurchaseNull))) {
                    placeForBanner(true);
                } else if (pack.equals(getString(R.string.keyPurchaseLesson))) {
                    placeForBanner(true);
                } else if (pack.equals(getString(R.string.keyPurchaseNoAds))) {
                    placeForBanner(false);
                } else if (pack.equals(getString(R.string.keyPurchaseFull))) {
                    placeForBanner(false);
                }
    }

    /**
     * Must run before startAnim and goToThePage, which use the bound views; startAnim tests only
     * btnShop for null.
     */
    private void initialization() {
        context = this;
        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btn3 = (Button) findViewById(R.id.btn3);
        btn4 = (Button) findViewById(R.id.btn4);

        cl1 = (ConstraintLayout) findViewById(R.id.lessen);
        cl2 = (ConstraintLayout) findViewById(R.id.training);
        cl3 = (ConstraintLayout) findViewById(R.id.choiceOfVoice);
        cl4 = (ConstraintLayout) findViewById(R.id.text);

        banner = (ConstraintLayout) findViewById(R.id.banner);
        logo = (ImageView) findViewById(R.id.imgLogo);
        listNoAds = (ImageView) findViewById(R.id.listNoAds);
        noAds = (ImageView) findViewById(R.id.noAds);
        listNoAds.setOnClickListener(ocl);
        noAds.setOnClickListener(ocl);
        btnInfo = (ImageButton) findViewById(R.id.btnInfo);
        btnShop = (ImageButton) findViewById(R.id.btnShop);

        btn1.setOnClickListener(ocl);
        btn2.setOnClickListener(ocl);
        btn3.setOnClickListener(ocl);
        btn4.setOnClickListener(ocl);
        btnInfo.setOnClickListener(ocl);
        btnShop.setOnClickListener(ocl);
        btnInfo.setOnClickListener(ocl);
        btnShop.setOnClickListener(ocl);

        shade =(ConstraintLayout) findViewById(R.id.shade);
        textInfo=(TextView) findViewById(R.id.textAlert);
        btnOk=(ImageButton)findViewById(R.id.btnOk);
        view =findViewById(R.id.view);
        view2 =findViewById(R.id.view2);
        btnOk.setOnClickListener(ocl);

        // The info overlay may be visible in the layout, so it and its two views are hidden on
        // start; showInfo(true) brings them back.
        if(shade.getVisibility()==View.VISIBLE) {shade.setVisibility(View.GONE); view.setVisibility(View.GONE); view2.setVisibility(View.GONE);}
    }

    /**
     * Each group shares one Animation instance, so the shop button and the four menu blocks slide
     * in from the left together, the logo and info button from the right, and the no-ads images
     * from the bottom.
     */
    private void startAnim() {

                Animation leftF = AnimationUtils.loadAnimation(this, R.anim.left_takeoff);
                Animation rightF = AnimationUtils.loadAnimation(this, R.anim.right_takeoff);
                Animation bottom = AnimationUtils.loadAnimation(this, R.anim.bottom_takeoff);

                // Only btnShop is tested; if it is null nothing is shown or animated and only a
                // log line is written.
                if (btnShop != null) {
                    Log.wtf("mmLog","MainActivity startAnim1 btnShop!=null");
                    // Views are made visible first because goToThePage sets them GONE when its
                    // exit animation ends.
                    btnShop.setVisibility(View.VISIBLE);
                    cl1.setVisibility(View.VISIBLE);
                    cl2.setVisibility(View.VISIBLE);
                    cl3.setVisibility(View.VISIBLE);
                    cl4.setVisibility(View.VISIBLE);
                    logo.setVisibility(View.VISIBLE);
                    btnInfo.setVisibility(View.VISIBLE);
                    noAds.setVisibility(View.VISIBLE);
                    listNoAds.setVisibility(View.VISIBLE);

                    Log.wtf("mmLog","MainActivity startAnim4 btnShop!=null");
                    btnShop.clearAnimation();
                    btnShop.setAnimation(leftF);
                    cl1.setAnimation(leftF);
                    cl2.setAnimation(leftF);
                    cl3.setAnimation(leftF);
                    cl4.setAnimation(leftF);
                    Log.wtf("mmLog","MainActivity startAnim2 btnShop!=null");
                    logo.clearAnimation();
                    logo.setAnimation(rightF);
                    btnInfo.setAnimation(rightF);
                     noAds.clearAnimation();
                    noAds.setAnimation(bottom);
                    listNoAds.setAnimation(bottom);
                    Log.wtf("mmLog","MainActivity startAnim3 btnShop!=null");
                }
                else {Log.wtf("mmLog","MainActivity startAnim btnShop==null");}

    }
    /**
     * Returns true when it has started the shop. The flag is cleared before starting, so a pending
     * no-ads request opens the shop only once.
     */
    private Boolean testClickNoAds() {
        SharedPreferences prefs = getSharedPreferences("app_preferences", MODE_PRIVATE);
        Boolean buyInApp = prefs.getBoolean("buyInApp", false);
        if (buyInApp) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("buyInApp", false);
            ed.apply();

            Intent intent = new Intent(this, ShopActivity.class);
            intent.putExtra("str", "MainActivity");
            intent.putExtra("click", 3);
            startActivity(intent);
            return true;
        }
        // A value above 90, or exactly 0, asks showAds to try an interstitial, while values 1 to
        // 90 skip it. This is not reached when the shop was started above.
        if ((Event.timeAfterInterstitial() > 90) || (Event.timeAfterInterstitial() == 0)) {
            showAds();
        }
        return false;
    }
    // Pages 0-3 open the shop (page is passed as "click"), 4-7 open the other screens.
    private void goToThePage(int page) {
        // Pages outside 0 to 7 do nothing: no animation and no navigation.
        if((page>=0)&&(page<=7)) {
            Animation backLeft = AnimationUtils.loadAnimation(this, R.anim.left_back_takeoff);
            Animation backRight = AnimationUtils.loadAnimation(this, R.anim.right_back_takeoff);
            Animation backBottom = AnimationUtils.loadAnimation(this, R.anim.bottom_back_takeoff);
            // Only backLeft gets this listener, so navigation waits until the left-hand exit
            // animation ends; the right and bottom animations carry none.
            Animation.AnimationListener listener = new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    btnShop.setVisibility(View.GONE);
                    cl1.setVisibility(View.GONE);
                    cl2.setVisibility(View.GONE);
                    cl3.setVisibility(View.GONE);
                    cl4.setVisibility(View.GONE);
                    logo.setVisibility(View.GONE);
                    btnInfo.setVisibility(View.GONE);
                    noAds.setVisibility(View.GONE);
                    listNoAds.setVisibility(View.GONE);
                    // For example, goToThePage(2) from a no-ads image starts ShopActivity with
                    // "str" set to "MainActivity" and "click" set to 2.
                    switch (page) {
                        case 0:
                        case 1:
                        case 2:
                        case 3: {
                            Intent intent = new Intent(MainActivity.this, ShopActivity.class);
                            intent.putExtra("str", "MainActivity");
                            intent.putExtra("click", page);
                            startActivity(intent);
                            // Each branch finishes this activity after starting the next, so
                            // returning to the menu needs a new instance, whose onCreate reruns
                            // testClickNoAds and testLatch.
                            finish();
                            break;
                        }
                        case 4: {
                            Intent intent = new Intent(MainActivity.this, TextActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                        }
                        case 5: {
                            Intent intent = new Intent(MainActivity.this, VoiceChoiceActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                        }
                        case 6: {
                            Intent intent = new Intent(MainActivity.this, TimerExercizeActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                        }
                        case 7:{Intent intent = new Intent(MainActivity.this, LessonsChoiceActivity.class);
                            startActivity(intent);
                            finish();break;}
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
            // The shop button and noAds are cleared first so a running entry animation stops; the
            // other views have their animation replaced.
            backLeft.setAnimationListener(listener);

            btnShop.clearAnimation();
            btnShop.setAnimation(backLeft);
            cl1.setAnimation(backLeft);
            cl2.setAnimation(backLeft);
            cl3.setAnimation(backLeft);
            cl4.setAnimation(backLeft);
            logo.setAnimation(backRight);
            btnInfo.setAnimation(backRight);
            noAds.clearAnimation();
            noAds.setAnimation(backBottom);
            listNoAds.setAnimation(backBottom);
        }
    }
    /**
     * Shows an interstitial only when Event reports one ready; otherwise it only logs.
     */
    public void showAds() {

        Log.wtf("mADS","isInterstitialReady() "+ Event.isInterstitialReady() +" timeAfterInterstitial() "+ Event.timeAfterInterstitial());
        if (Event.isInterstitialReady()) {
            Event.showInterstitial();
        }

    }

    /**
     * true shows the info overlay and false hides it; the info and OK buttons are disabled while
     * the fade runs, so a tap cannot start the opposite transition midway.
     */
    private void showInfo(boolean boo) {
        if (boo){
            shade.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);


            Animation topF = AnimationUtils.loadAnimation(this, R.anim.top_takeoff);
            Animation alfaF = AnimationUtils.loadAnimation(this, R.anim.change_alfa);
        // Attached to the fade, not the drop-in, so the buttons are enabled again when the fade on
        // the two views ends.
        Animation.AnimationListener listenerStart = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                btnInfo.setEnabled(false);
                btnOk.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                 btnInfo.setEnabled(true);
                btnOk.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        // view and view2 share alfaF, so they fade together under one listener.
        alfaF.setAnimationListener(listenerStart);
            shade.setAnimation(topF);
            view.setAnimation(alfaF);
            view2.setAnimation(alfaF);
        }
        else {
            // Hiding reverses the transition; the views stay VISIBLE while it runs and are set
            // GONE only by the listeners when the animations end.
            Animation endTopF = AnimationUtils.loadAnimation(this, R.anim.top_back_takeoff);
            Animation endAlfaF = AnimationUtils.loadAnimation(this, R.anim.change_back_alfa);

            Animation.AnimationListener listenerEnd = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                   shade.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
            // The shade is removed when its slide-back ends, separately from the fade below.
            endTopF.setAnimationListener(listenerEnd);
            Animation.AnimationListener listenerEndAlfaF = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                   btnInfo.setEnabled(false);
                    btnOk.setEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                    view2.setVisibility(View.GONE);
                    btnInfo.setEnabled(true);
                    btnOk.setEnabled(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };

            // The buttons come back only when the fade has ended and both faded views are gone.
            endAlfaF.setAnimationListener(listenerEndAlfaF);
            shade.clearAnimation();
            shade.setAnimation(endTopF);
            view.setAnimation(endAlfaF);
            view2.clearAnimation();
            view2.setAnimation(endAlfaF);
        }
    }


/**
 * Posts the change to the UI thread, so it may be called from any thread; true shows the banner
 * area sized to the ad height, and false removes it.
 */
protected void placeForBanner(final boolean boo) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Looked up again instead of read from the banner field, so it does not depend on
                // initialization having run.
                ConstraintLayout banner = (ConstraintLayout) findViewById(R.id.banner);
                if (boo){
                    if(banner.getVisibility()!=View.VISIBLE){banner.setVisibility(View.VISIBLE);}
                float scale = getResources().getDisplayMetrics().density;
                // Event.getBannerHeight is treated as dp and scaled by density; for example, 50 at
                // density 2.0 gives a height of 100 pixels.
                banner.getLayoutParams().height = (int) (Event.getBannerHeight() * scale);
                    Log.wtf("mmLog","getBannerHeight(): " + Event.getBannerHeight() +" getBannerWidth() "+ Event.getBannerWidth());
                }
        else {if(banner.getVisibility()!=View.GONE){banner.setVisibility(View.GONE);}}
            }
        });
    }



    /**
     * Returns the display height in dp, truncated to an int; for example, 1920 pixels at 480 dpi
     * gives 640.
     */
    protected static int getShDp(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int ht = dm.heightPixels;
        int dpi = dm.densityDpi;
        return (int) convertPixelsToDp(ht, activity);
    }
    protected static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // At 160 dpi one dp equals one pixel, so the divisor is the density factor; at 320 dpi,
        // 100 pixels become 50 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Plays the tap sound from the app's assets on each call. Any IOException is printed and the
     * tap goes on silently, with mp left as a new player that was never started, or null if
     * opening the asset failed.
     */
    private void poup() {
        // The earlier player is stopped if still playing and released before a new one is made.
        if (mp!=null){if(mp.isPlaying())mp.stop();mp.release();mp=null;}
        try {
            // The descriptor's start offset and length select this file within the package's
            // assets.
            AssetFileDescriptor afd = getAssets().openFd("audio/for_button/bubble_tap.mp3");
            mp = new MediaPlayer();
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor can be closed once setDataSource has returned, before prepare.
            afd.close();
            mp.prepare();
            mp.start();
        } catch (IOException e) {
            e.printStackTrace();

        }}

/**
 * Releases the tap sound player last, after the wrapper and the superclass have been told.
 */
@Override
public void onDestroy() {
    // The wrapper is notified before the superclass teardown.
    ActivityLifecycle.onDestroy(this);
    super.onDestroy();
    // The player is stopped if still playing and released on destroy.
    if (mp != null) {
        if (mp.isPlaying()) {
            mp.stop();
        }
        mp.release();
        mp = null;
    }
}

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycle.onStart(this);
    }

    /**
     * As in onStop, onDestroy, onActivityResult and onBackPressed, the wrapper hears of the event
     * before the superclass, whereas onStart, onResume and onConfigurationChanged call super
     * first.
     */
    @Override
    protected void onPause() {
        ActivityLifecycle.onPause(this);
        super.onPause();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActivityLifecycle.onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityLifecycle.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {

        ActivityLifecycle.onStop(this);
        super.onStop();
    }

    /**
     * Publishes this activity to Wrapper.events under the name "activity_on_attached_to_window"
     * once the window is attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Rx.publish(Wrapper.events, "activity_on_attached_to_window", "Wrapper", "value", this);
    }
    /**
     * The wrapper is told of the back press before super, which by default finishes the activity.
     */
    @Override
    public void onBackPressed() {

        ActivityLifecycle.onBackPressed(this);
        super.onBackPressed();

    }
}
