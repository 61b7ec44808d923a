/*
 * Shows one of three illustrated text lessons in a scroll view, picked by three buttons, with the
 * first lesson filled in on creation. On create and on resume the header, scroll area and bottom
 * icons fly in, one shared animation per screen edge. Leaving plays the reverse animations; when
 * the left-edge one ends, every view is hidden and either the main screen or the shop opens with a
 * page number. The stored purchase pack decides whether the banner area is shown and how tall it
 * is. Each overridden lifecycle callback is passed to the ad wrapper's ActivityLifecycle, and one
 * MediaPlayer field plays a short tap sound.
 */
package com.fendaro.VocalCoach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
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
import com.ssd.events.CrossListener;
import com.ssd.events.Event;

import java.io.IOException;

public class TextActivity extends AppCompatActivity {

    ImageView imgLogo;
    TextView title1;
    TextView title2;
    TextView text1;
    TextView text2;

    Button btn1;
    Button btn2;
    Button btn3;

    ImageButton btnBack;
    ScrollView scroll;

    Context context;

    ImageView listLogoLeft;
    ImageView listRight;
    ImageView listBottom1;
    ImageView listBottom2;
    ImageView listBottom3;

    TextView t1;
    TextView t2;
    TextView t3;

    ImageView listNoAds;
    ImageView noAds;
    /**
     * Holds at most one tap-sound player. poup releases the old one before it builds a new one,
     * and onDestroy releases whatever is left.
     */
    MediaPlayer mp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        initialization();
        // placeForBanner looks up R.id.banner, so the purchase check has to wait until
        // setContentView has run.
        testPurchase();

        // Runs ocl as if btn1 were tapped, so the screen never opens with empty texts and lesson 1
        // starts with the tap sound. It depends on initialization having attached ocl first.
        btn1.callOnClick();

        startActivityAnimation();

        Event.setCrossListener(cl);
        // An interstitial is shown when Event reports more than 90 since the last one. A return of
        // exactly 0 also triggers it.
        if (Event.timeAfterInterstitial() > 90 || Event.timeAfterInterstitial() == 0) {
            Event.showInterstitial();
        }

        // MainActivity.latch is a shared static. It is set to 4 while this screen is open, and
        // goToThePage(4) sets it to 1 before the main screen opens.
        MainActivity.latch = 4;
        // Sets up the ad wrapper from a JSON configuration string and the list of module classes
        // to load. This happens before ActivityLifecycle.onCreate receives this activity.
        Wrapper.create(this, "{\"AnalytiallID\":\"ANALYTIALL_ID\",\"VungleApplicationID\":\"VUNGLE_APP_ID\",\"FlurryID\":\"FLURRY_API_KEY\",\"crosspromo_parameters\":{\"url\":\"https://promo.example/go/5\",\"video\":true,\"standard\":true,\"interstitial\":true},\"build_tech_version\":24,\"versions\":{\"vungle\":\"2.4.0\",\"crosspromo\":\"2.0.0\",\"analytiall-adapter\":\"2.0.1\",\"flurry\":\"2.2.0\",\"hardpromo\":\"2.0.0\",\"dummywrapper\":\"6.1.0\",\"internetChecking\":\"1.0.0\"},\"project_type\":\"native\"}", Vungle.class, CacheCrossPromo.class, AnalytiallAdapter.class, Flurry.class, HardPromo.class, DummyWrapper.class, InternetChecking.class);
        ActivityLifecycle.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate also calls this, so the fly-in replays every time the activity returns to the
        // foreground. setAnimation replaces any animation set earlier.
        startActivityAnimation();
        ActivityLifecycle.onResume(this);
    }

    /**
     * Views on the same edge share one Animation object so they move together. They are made
     * VISIBLE again because goToThePage leaves them GONE when it finishes.
     */
    private void startActivityAnimation() {
        final Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.left_takeoff);
        final Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.right_takeoff);
        final Animation anim3 = AnimationUtils.loadAnimation(this, R.anim.bottom_takeoff);

        btnBack.setAnimation(anim1);
        imgLogo.setAnimation(anim1);
        listLogoLeft.setAnimation(anim1);

        listRight.setAnimation(anim2);
        scroll.setAnimation(anim2);

        listBottom1.setAnimation(anim3);
        listBottom2.setAnimation(anim3);
        listBottom3.setAnimation(anim3);

        t1.setAnimation(anim3);
        t2.setAnimation(anim3);
        t3.setAnimation(anim3);

        listNoAds.setAnimation(anim3);
        noAds.setAnimation(anim3);

        btnBack.setVisibility(View.VISIBLE);
        imgLogo.setVisibility(View.VISIBLE);
        listLogoLeft.setVisibility(View.VISIBLE);

        listRight.setVisibility(View.VISIBLE);
        scroll.setVisibility(View.VISIBLE);

        listBottom1.setVisibility(View.VISIBLE);
        listBottom2.setVisibility(View.VISIBLE);
        listBottom3.setVisibility(View.VISIBLE);

        t1.setVisibility(View.VISIBLE);
        t2.setVisibility(View.VISIBLE);
        t3.setVisibility(View.VISIBLE);

        listNoAds.setVisibility(View.VISIBLE);
        noAds.setVisibility(View.VISIBLE);

        noAds.setVisibility(View.VISIBLE);
        listNoAds.setVisibility(View.VISIBLE);
    }

    /**
     * A click on a cross-promotion goes through the same exit animation as the no-ads views, but
     * it opens the shop on page 3.
     */
    CrossListener cl = new CrossListener() {

        @Override
        public void onClicked() {
            goToThePage(3);
        }
    };

    /**
     * Must run after setContentView; before that, findViewById finds nothing. Every clickable view
     * gets the single listener ocl, which tells the views apart by id.
     */
    private void initialization(){
        imgLogo = findViewById(R.id.imgLogo);
        title1 = findViewById(R.id.title1);
        title2 = findViewById(R.id.title2);
        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        btn1 = findViewById(R.id.btn1);
        btn2 = findViewById(R.id.btn2);
        btn3 = findViewById(R.id.btn3);
        btnBack = findViewById(R.id.btnBack);
        scroll = findViewById(R.id.scroll);
        context = this;
        listLogoLeft = findViewById(R.id.listLogo);

        listRight = findViewById(R.id.listLogoRight);

        listBottom1 = findViewById(R.id.listLogoBottom1);
        listBottom2 = findViewById(R.id.listLogoBottom2);
        listBottom3 = findViewById(R.id.listLogoBottom3);

        t1 = findViewById(R.id.t1);
        t2 = findViewById(R.id.t2);
        t3 = findViewById(R.id.t3);

        listNoAds = findViewById(R.id.listNoAds);
        noAds = findViewById(R.id.noAds);

        listNoAds.setOnClickListener(ocl);
        noAds.setOnClickListener(ocl);

        btn1.setOnClickListener(ocl);
        btn2.setOnClickListener(ocl);
        btn3.setOnClickListener(ocl);
        btnBack.setOnClickListener(ocl);

    }

    /**
     * Back plays the sound and returns to the main screen (page 4). Both no-ads views open shop
     * page 2 with no sound. btn1 to btn3 play the sound and load lesson 1, 2 or 3.
     */
    public View.OnClickListener ocl = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnBack:
                    poup();
                    goToThePage(4);
                    break;
                case R.id.listNoAds:
                    goToThePage(2);
                    break;
                case R.id.noAds:
                    goToThePage(2);
                    break;
                case R.id.btn1:
                    poup();
                    clickbtn(1);
                    break;
                case R.id.btn2:
                    poup();
                    clickbtn(2);
                    break;
                case R.id.btn3:
                    poup();
                    clickbtn(3);
                    break;
            }
        }
    };

    /**
     * Any i outside 0 to 4 is ignored. Only anim1 has a listener, so navigation waits for the
     * left-edge group to finish. For example, a tap on noAds gives i = 2, which starts
     * ShopActivity with "str" set to "TextActivity" and "click" set to 2. finish() then removes
     * this screen from the back stack.
     */
    private void goToThePage(final int i){
        if (i >= 0 && i <= 4) {
            final Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.left_back_takeoff);
            final Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.right_back_takeoff);
            final Animation anim3 = AnimationUtils.loadAnimation(this, R.anim.bottom_back_takeoff);

            anim1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    btnBack.setVisibility(View.GONE);
                    imgLogo.setVisibility(View.GONE);
                    listLogoLeft.setVisibility(View.GONE);
                    listRight.setVisibility(View.GONE);
                    scroll.setVisibility(View.GONE);
                    listBottom1.setVisibility(View.GONE);
                    listBottom2.setVisibility(View.GONE);
                    listBottom3.setVisibility(View.GONE);
                    t1.setVisibility(View.GONE);
                    t2.setVisibility(View.GONE);
                    t3.setVisibility(View.GONE);
                    listNoAds.setVisibility(View.GONE);
                    noAds.setVisibility(View.GONE);

                    noAds.setVisibility(View.GONE);
                    listNoAds.setVisibility(View.GONE);

                    // Page 4 is the only value that returns to MainActivity. Every other accepted
                    // value opens the shop.
                    if(i == 4) {
                        MainActivity.latch = 1;
                        Intent intent = new Intent(TextActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        Intent intent = new Intent(TextActivity.this, ShopActivity.class);
                        intent.putExtra("str","TextActivity");
                        intent.putExtra("click",i);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Cancels any fly-in still running on the back button before the exit animation takes
            // its place.
            btnBack.clearAnimation();
            btnBack.setAnimation(anim1);
            imgLogo.setAnimation(anim1);
            listLogoLeft.setAnimation(anim1);
            listRight.setAnimation(anim2);
            scroll.setAnimation(anim2);
            listBottom1.setAnimation(anim3);
            listBottom2.setAnimation(anim3);
            listBottom3.setAnimation(anim3);
            t1.setAnimation(anim3);
            t2.setAnimation(anim3);
            t3.setAnimation(anim3);
            listNoAds.setAnimation(anim3);
            noAds.setAnimation(anim3);

            noAds.clearAnimation();
            noAds.setAnimation(anim3);
            listNoAds.setAnimation(anim3);
        }
    }

    /**
     * Each case scrolls back to the top and swaps in the lesson's picture, title and text. Only
     * lesson 1 has a second title and text pair. Lessons 2 and 3 set that pair to GONE so it takes
     * up no space, and lesson 1 must set it back to VISIBLE. Any n other than 1 to 3 changes
     * nothing.
     */
    private void clickbtn(int n){
        switch (n){
            case 1:
                scroll.scrollTo(0,0);
                imgLogo.setImageResource(R.drawable.picture1);
                title1.setText(getString(R.string.title1));
                text1.setText(getString(R.string.text1));
                title2.setVisibility(View.VISIBLE);
                text2.setVisibility(View.VISIBLE);
                title2.setText(getString(R.string.title31));
                text2.setText(getString(R.string.text31));
                break;
            case 2:
                scroll.scrollTo(0,0);
                imgLogo.setImageResource(R.drawable.picture2);
                title1.setText(getString(R.string.title2));
                text1.setText(getString(R.string.text2));
                title2.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);
                break;
            case 3:
                scroll.scrollTo(0,0);
                imgLogo.setImageResource(R.drawable.picture3);
                title1.setText(getString(R.string.title3));
                text1.setText(getString(R.string.text3));
                title2.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called. The key is passed to the wrapper, and then the exit
        // animation back to MainActivity runs, so this screen only closes after that animation.
        ActivityLifecycle.onBackPressed(this);
        goToThePage(4);
    }

    /**
     * Posts its work to the UI thread, so callers on any thread may use it. Visibility is changed
     * only when it differs from the wanted state. The banner height from Event is treated as dp
     * and scaled by density; for example, 50 × 2.0 gives 100 px.
     */
    protected void placeForBanner(final boolean boo){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConstraintLayout bannerView = findViewById(R.id.banner);
                if (boo) {
                    if(bannerView.getVisibility() != View.VISIBLE) bannerView.setVisibility(View.VISIBLE);
                    final float scale=getResources().getDisplayMetrics().density;
                    ViewGroup.LayoutParams params = bannerView.getLayoutParams();
                    params.height = (int) (Event.getBannerHeight()*scale);
                    Log.wtf("mmLog", "getBannerHeight(): " + Event.getBannerHeight() + " getBannerWidth() " + Event.getBannerWidth());
                } else {
                    if(bannerView.getVisibility() != View.GONE) bannerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Converts the screen width to dp, with the fraction cut off by the cast. For example, 1080 px
     * at densityDpi 480 gives 1080 / 3 = 360.
     */
    protected static int getShDp(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int ht =  dm.widthPixels;
        return (int) convertPixelsToDp(ht,activity);
    }

    protected static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The 160f keeps the division in floating point, so 240 dpi gives a factor of 1.5 rather
        // than 1.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }


    /**
     * The "Null" and "Lesson" packs show the banner, while "NoAds" and "Full" hide it. Any other
     * pack string leaves the banner as the layout defines it.
     */
    private void testPurchase(){
        String s = ShareStore.getPack();
        if (s.equals(getString(R.string.keyPurchaseNull))){
            placeForBanner(true);
        } else if (s.equals(getString(R.string.keyPurchaseLesson))){
            placeForBanner(true);
        } else if (s.equals(getString(R.string.keyPurchaseNoAds))){
            placeForBanner(false);
        } else if (s.equals(getString(R.string.keyPurchaseFull))){
            placeForBanner(false);
        }
    }

    /**
     * The old player is stopped and released first, so quick repeated taps never keep more than
     * one player alive. The asset is opened as a file descriptor with a start offset and length
     * because it can sit inside the app package. The descriptor is closed once setDataSource
     * returns. prepare() blocks until the player is ready. If an IOException occurs, no sound
     * plays and the stack trace is printed.
     */
    private void poup() {
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
            mp = null;
        }
        try {
            AssetFileDescriptor descriptor = getAssets().openFd("audio/for_button/bubble_tap.mp3");
            mp = new MediaPlayer();
            mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            mp.prepare();
            mp.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The wrapper is told before super.onDestroy. After that, the player still held from the
        // last tap is released.
        ActivityLifecycle.onDestroy(this);
        super.onDestroy();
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

    @Override
    protected void onPause () {
        // As in onStop, the wrapper sees the pause before the platform's own handling runs.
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
        // Every activity result reaches the wrapper first, before the activity's own handling.
        ActivityLifecycle.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onStop() {
        ActivityLifecycle.onStop(this);
        super.onStop();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Announces the window attachment on the wrapper's event stream, tagged "Wrapper", with
        // this activity as its value.
        Rx.publish(Wrapper.events,"activity_on_attached_to_window","Wrapper","value",this);
    }
}
