/*
 * Runs a stopwatch exercise screen: one button starts and stops a seconds counter, with a looping
 * sound while it runs, and each finished run is saved through ShareDopValues and listed in five
 * text fields. A java.util.Timer ticks on a background thread and posts each increment to the UI
 * thread, so counter and the clock text change only there. Views slide in on start and resume, and
 * slide out before the activity is replaced by the main or shop screen. An info overlay can be
 * opened and closed, a banner area is shown or hidden by purchase state, and lifecycle calls are
 * forwarded to the ActivityLifecycle ad wrapper.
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
import java.util.Timer;
import java.util.TimerTask;

public class TimerExercizeActivity extends AppCompatActivity {

    Context context;

    Button playTimer;
    ImageButton btnBack, btnInfo;
    TextView timer, text1, text2, text3, text4, text5, textInfo;
    ImageView listTimer, listPlay, list1, list2, list3, list4, list5, noAds, listNoAds;

    View view, view2;
    ConstraintLayout shade;
    ImageButton btnOk;

    /**
     * mp plays the looping timer sound during a run, and mp1 plays the one-shot tap sound; each is
     * released and set to null before it is replaced.
     */
    MediaPlayer mp, mp1;
    /**
     * Seconds elapsed in the current run. It is incremented only on the UI thread, and reset to 0
     * when a run ends in stopTimer or onPause; startTimer does not reset it.
     */
    int counter = 0;

    /**
     * The five saved-time fields in display order, filled by filingTheFieldsOfTaimers.
     */
    TextView[] masTimers;

    /**
     * Non-null only while a run is active; stopTimer and onPause use that to decide whether a run
     * needs to be saved.
     */
    private Timer timerr;

    /**
     * A cross-promo click leaves through goToThePage(3), which opens the shop with click value 3.
     */
    CrossListener cl = new CrossListener() {
        @Override
        public void onClicked() {
            goToThePage(3);
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature must come before setContentView, otherwise the window rejects it,
        // so the window flags are set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exercize_with_atimer);

        // The steps below read the view fields, so initialization must run before them.
        initialization();

        testPurchase();

        filingTheFieldsOfTaimers();

        startActivityAnimation();

        com.ssd.events.Event.setCrossListener(cl);


        // An interstitial is shown when Event reports more than 90 since the last one, or 0.
        if(Event.timeAfterInterstitial()>90||Event.timeAfterInterstitial()==0)
            Event.showInterstitial();

        MainActivity.latch = 6;

        // The wrapper is created from a JSON configuration and the listed ad and analytics module
        // classes, before the lifecycle is forwarded to it.
        Wrapper.create(
                TimerExercizeActivity.this,
                "{\"AnalytiallID\":\"ANALYTIALL_ID\",\"VungleApplicationID\":\"VUNGLE_APP_ID\",\"FlurryID\":\"FLURRY_API_KEY\",\"crosspromo_parameters\":{\"url\":\"https://promo.example/go/5\",\"video\":true,\"standard\":true,\"interstitial\":true},\"build_tech_version\":24,\"versions\":{\"vungle\":\"2.4.0\",\"crosspromo\":\"2.0.0\",\"analytiall-adapter\":\"2.0.1\",\"flurry\":\"2.2.0\",\"hardpromo\":\"2.0.0\",\"dummywrapper\":\"6.1.0\",\"internetChecking\":\"1.0.0\"},\"project_type\":\"native\"}",
                Vungle.class,
                CacheCrossPromo.class,
                AnalytiallAdapter.class,
                Flurry.class,
                HardPromo.class,
                DummyWrapper.class,
                InternetChecking.class);

        ActivityLifecycle.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replays the entrance animation each time the screen returns to the foreground; on first
        // launch this follows the call made in onCreate.
        startActivityAnimation();
        ActivityLifecycle.onResume(this);
    }



    private void initialization(){
        context = this;

        btnBack = findViewById(R.id.btnBack);
        timer = findViewById(R.id.timer);
        listTimer = findViewById(R.id.listTimer);
        listPlay = findViewById(R.id.listPlay);
        playTimer = findViewById(R.id.playTimer);
        // The tag holds the running state as a Boolean. clickTimer casts it, so it has to be set
        // here before any click.
        playTimer.setTag(false);
        btnInfo = findViewById(R.id.btnInfo);
        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);
        text4 = findViewById(R.id.text4);
        text5 = findViewById(R.id.text5);
        list1 = findViewById(R.id.list1);
        list2 = findViewById(R.id.list2);
        list3 = findViewById(R.id.list3);
        list4 = findViewById(R.id.list4);
        list5 = findViewById(R.id.list5);
        listNoAds = findViewById(R.id.listNoAds);
        noAds = findViewById(R.id.noAds);

        noAds.setOnClickListener(ocl);
        listNoAds.setOnClickListener(ocl);
        btnBack.setOnClickListener(ocl);
        playTimer.setOnClickListener(ocl);
        btnInfo.setOnClickListener(ocl);

        shade = findViewById(R.id.shade);
        textInfo = findViewById(R.id.textAlert);
        btnOk = findViewById(R.id.btnOk);
        view = findViewById(R.id.view);
        view2 = findViewById(R.id.view2);
        btnOk.setOnClickListener(ocl);

        // The overlay starts hidden, and showInfo(true) is the only code that reveals it.
        if(shade.getVisibility()== View.VISIBLE) {
            shade.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
        }

        TextView[] tmp = {text1, text2, text3, text4, text5};
        masTimers = tmp;

    }


    /**
     * Maps the stored purchase pack to the banner area: the null and lesson keys show it, the
     * no-ads and full keys hide it. Any other value leaves the area as the layout defines it.
     */
    private void testPurchase(){
        String s = ShareStore.getPack();

        if(s.equals(getString(R.string.keyPurchaseNull))){
            placeForBanner(true);
        }else if(s.equals(getString(R.string.keyPurchaseLesson))){
            placeForBanner(true);
        }else if(s.equals(getString(R.string.keyPurchaseNoAds)) ){
            placeForBanner(false);
        }else if(s.equals(getString(R.string.keyPurchaseFull))){
            placeForBanner(false);
        }
    }



    /**
     * A single listener serves every button. Back plays the tap sound and returns to the main
     * screen, both no-ads views open the shop with click 2, play toggles the run, and info and OK
     * open and close the overlay.
     */
    public View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){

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
                case R.id.playTimer:
                    clickTimer();
                    break;
                case R.id.btnInfo:
                    showInfo(true);
                    break;
                case R.id.btnOk:
                    showInfo(false);
                    break;
            }
        }
    };

    /**
     * Posts to the UI thread, so callers on any thread can use it. When shown, the height is the
     * banner height in dp times the screen density; for example, 50 at density 2.0 gives 100 px.
     */
    protected void placeForBanner(final boolean boo){
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                ConstraintLayout m = (ConstraintLayout) findViewById(R.id.banner);
                if(boo){
                    if(m.getVisibility()!=View.VISIBLE)
                        m.setVisibility(View.VISIBLE);

                    float density = getResources().getDisplayMetrics().density;
                    m.getLayoutParams().height = (int) (  Event.getBannerHeight()  *  density );

                    Log.wtf("mmLog", "getBannerHeight(): " + Event.getBannerHeight() +" getBannerWidth() "+Event.getBannerWidth());
                }else{
                    if(m.getVisibility()!=View.GONE) m.setVisibility(View.GONE);

                }

            }
        });
    }

    /**
     * Returns the screen width in dp, truncated to an int.
     */
    protected static int getShDp(Activity activity){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        return (int) convertPixelsToDp(displaymetrics.widthPixels, activity);
    }


    protected static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // One dp is densityDpi/160 pixels, so 1080 px at 480 dpi gives 1080 / 3 = 360 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }






    /**
     * The three slide-in animations are shared between groups of views; only the left group's
     * animation has a listener.
     */
    private void startActivityAnimation(){
        final Animation taleftAnimation = AnimationUtils.loadAnimation(this, R.anim.left_takeoff);
        final Animation tarightAnimation = AnimationUtils.loadAnimation(this, R.anim.right_takeoff);
        final Animation tabottomAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_takeoff);


        taleftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the left slide-in ends, the info overlay opens by itself while getTimerWas
                // returns false. onPause calls setTimerWas, the counterpart of this check.
                if(!ShareDopValues.getTimerWas(context)){
                    btnInfo.callOnClick();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


        //left
        btnBack.setAnimation(taleftAnimation);
        timer.setAnimation(taleftAnimation);
        listTimer.setAnimation(taleftAnimation);
        listPlay.setAnimation(taleftAnimation);
        btnInfo.setAnimation(taleftAnimation);

        //right
        text1.setAnimation(tarightAnimation);
        text2.setAnimation(tarightAnimation);
        text3.setAnimation(tarightAnimation);
        text4.setAnimation(tarightAnimation);
        text5.setAnimation(tarightAnimation);
        list1.setAnimation(tarightAnimation);
        list2.setAnimation(tarightAnimation);
        list3.setAnimation(tarightAnimation);
        list4.setAnimation(tarightAnimation);
        list5.setAnimation(tarightAnimation);

        //bottom
        listNoAds.setAnimation(tabottomAnimation);
        noAds.setAnimation(tabottomAnimation);


        // The views are made visible after their animations are attached, so the slide-in plays
        // when they are next drawn.
        btnBack.setVisibility(View.VISIBLE);
        timer.setVisibility(View.VISIBLE);
        listTimer.setVisibility(View.VISIBLE);
        listPlay.setVisibility(View.VISIBLE);
        btnInfo.setVisibility(View.VISIBLE);
        text1.setVisibility(View.VISIBLE);
        text2.setVisibility(View.VISIBLE);
        text3.setVisibility(View.VISIBLE);
        text4.setVisibility(View.VISIBLE);
        text5.setVisibility(View.VISIBLE);
        list1.setVisibility(View.VISIBLE);
        list2.setVisibility(View.VISIBLE);
        list3.setVisibility(View.VISIBLE);
        list4.setVisibility(View.VISIBLE);
        list5.setVisibility(View.VISIBLE);
        noAds.setVisibility(View.VISIBLE);;
        listNoAds.setVisibility(View.VISIBLE);

    }


    /**
     * Values 0 to 4 are accepted and anything else does nothing. 4 returns to MainActivity; the
     * others open ShopActivity with "str" naming this screen and "click" set to i. The activity is
     * finished either way.
     */
    private void goToThePage(final int i){
        if((i>=0)&&(i<=4)){
            final Animation taleftAnimation = AnimationUtils.loadAnimation(this, R.anim.left_back_takeoff);
            final Animation tarightAnimation = AnimationUtils.loadAnimation(this, R.anim.right_back_takeoff);
            final Animation tabottomAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_back_takeoff);

            // The move to the next screen waits until the left slide-out ends, so the exit is seen
            // before the activity is finished.
            taleftAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    btnBack.setVisibility(View.GONE);
                    timer.setVisibility(View.GONE);
                    listTimer.setVisibility(View.GONE);
                    listPlay.setVisibility(View.GONE);
                    btnInfo.setVisibility(View.GONE);
                    text1.setVisibility(View.GONE);
                    text2.setVisibility(View.GONE);
                    text3.setVisibility(View.GONE);
                    text4.setVisibility(View.GONE);
                    text5.setVisibility(View.GONE);
                    list1.setVisibility(View.GONE);
                    list2.setVisibility(View.GONE);
                    list3.setVisibility(View.GONE);
                    list4.setVisibility(View.GONE);
                    list5.setVisibility(View.GONE);
                    noAds.setVisibility(View.GONE);
                    listNoAds.setVisibility(View.GONE);

                    if(i == 4){
                        // latch is set before MainActivity starts, so it can read the value;
                        // onCreate set it to 6 on entry.
                        MainActivity.latch = 1;
                        Intent intent = new Intent(TimerExercizeActivity.this, MainActivity.class);
                        startActivity(intent);
                        TimerExercizeActivity.this.finish();
                    }else{
                        Intent intent = new Intent(TimerExercizeActivity.this, ShopActivity.class);
                        intent.putExtra("str", "ExercizeWithATimerActivity");
                        intent.putExtra("click", i);
                        startActivity(intent);
                        TimerExercizeActivity.this.finish();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Clears the slide-in that btnBack may still carry before the slide-out is attached.
            btnBack.clearAnimation();
            //left
            btnBack.setAnimation(taleftAnimation);
            timer.setAnimation(taleftAnimation);
            listTimer.setAnimation(taleftAnimation);
            listPlay.setAnimation(taleftAnimation);
            btnInfo.setAnimation(taleftAnimation);
            //right
            text1.setAnimation(tarightAnimation);
            text2.setAnimation(tarightAnimation);
            text3.setAnimation(tarightAnimation);
            text4.setAnimation(tarightAnimation);
            text5.setAnimation(tarightAnimation);
            list1.setAnimation(tarightAnimation);
            list2.setAnimation(tarightAnimation);
            list3.setAnimation(tarightAnimation);
            list4.setAnimation(tarightAnimation);
            list5.setAnimation(tarightAnimation);

            //bottom

            noAds.clearAnimation();
            listNoAds.setAnimation(tabottomAnimation);
            noAds.setAnimation(tabottomAnimation);

        }
    }







    @Override
    public void onBackPressed() {
        ActivityLifecycle.onBackPressed(this);
        // The back key takes the same animated exit to the main screen as btnBack, but without the
        // tap sound.
        goToThePage(4);
    }




    /**
     * true slides the shade in and fades the two views in; false plays the reverse animations.
     * Both info and OK are disabled while the fade runs, so a tap cannot start overlapping
     * animations.
     */
    private void showInfo(boolean boo){
        if(boo){
            shade.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
            final Animation topf = AnimationUtils.loadAnimation(this, R.anim.top_takeoff);
            final Animation alfaf = AnimationUtils.loadAnimation(this, R.anim.change_alfa);

            alfaf.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {
                    btnInfo.setEnabled(false);
                    btnOk.setEnabled(false);
                }
                @Override public void onAnimationEnd(Animation animation) {
                    btnInfo.setEnabled(true);
                    btnOk.setEnabled(true);
                }
                @Override public void onAnimationRepeat(Animation animation) { }
            });

            shade.setAnimation(topf);
            view.setAnimation(alfaf);
            view2.setAnimation(alfaf);
        }else{
            final Animation topf = AnimationUtils.loadAnimation(this, R.anim.top_back_takeoff);
            final Animation alfaf = AnimationUtils.loadAnimation(this, R.anim.change_back_alfa);

            // In the closing path the views are hidden only when their animations end, so the exit
            // stays visible while it plays.
            topf.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) { }
                @Override public void onAnimationEnd(Animation animation) { shade.setVisibility(View.GONE); }
                @Override public void onAnimationRepeat(Animation animation) { }
            });

            alfaf.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    btnInfo.setEnabled(false);
                    btnOk.setEnabled(false);
                }
                @Override public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                    view2.setVisibility(View.GONE);
                    btnInfo.setEnabled(true);
                    btnOk.setEnabled(true);
                }
                @Override public void onAnimationRepeat(Animation animation) { }
            });

            shade.clearAnimation();
            shade.setAnimation(topf);
            view.setAnimation(alfaf);
            view2.clearAnimation();
            view2.setAnimation(alfaf);
        }

    }



    /**
     * Flips the Boolean tag and swaps the play and stop image before the timer is started or
     * stopped.
     */
    private void clickTimer(){
        if((boolean)playTimer.getTag()){
            playTimer.setTag(false);
            listPlay.setImageResource(R.drawable.btn_play);
            this.stopTimer();
        }else{
            playTimer.setTag(true);
            listPlay.setImageResource(R.drawable.btn_stop);
            this.startTimer();
        }

    }

    public void startTimer()
    {
        // Any earlier Timer is cancelled first, so two tasks never both increment counter.
        if (timerr != null)
        {
            timerr.cancel();
        }

        poup();
        this.bzinbzin();

        timerr = new Timer();
        MyTimerTask myTimerTask = new MyTimerTask();
        timer.setText("00:00");
        // The first tick comes after one second and then one every second, so the display reads
        // 00:01 after one second.
        timerr.schedule(myTimerTask, 1000, 1000);
    }

    public void stopTimer()
    {
        Log.wtf("mLog", "SplashActivity stopTimer");
        // Saves and refreshes the list only when a run is active. The looping sound is stopped and
        // the interstitial is checked either way.
        if (timerr != null)
        {
            timerr.cancel();
            timerr = null;
            counter = 0;
            // Stores the clock text as shown at the moment of stopping, then reloads the five
            // fields from storage.
            ShareDopValues.setTimer(this, timer.getText().toString());
            filingTheFieldsOfTaimers();
        }
        this.stopBzinbzin();

        if(Event.timeAfterInterstitial()>90||Event.timeAfterInterstitial()==0)
            Event.showInterstitial();
    }


    /**
     * Runs on the Timer's own thread and only posts work to the UI thread, because views and
     * counter must not be touched from the timer thread.
     */
    private class MyTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            // context holds this activity, set in initialization, so the cast succeeds.
            TimerExercizeActivity a = (TimerExercizeActivity)context;
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    counter++;
                    timer.setText(secondsConversion(counter));
                }
            });
        }
    }


    /**
     * The earlier player is released here only if it is still playing. The new player loops the
     * timer sound until stopBzinbzin or onPause releases it.
     */
    private void bzinbzin(){
        if(mp!=null){
            if(mp.isPlaying()){
                mp.stop();
                mp.release();
                mp = null;
            }
        }
        try {
            AssetFileDescriptor fd = getAssets().openFd("audio/for_button/timer.mp3");
            mp = new MediaPlayer();
            mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // The descriptor can be closed once setDataSource has returned.
            fd.close();
            mp.prepare();
            mp.setLooping(true);
            mp.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the sound if needed and always releases the player, so the next run creates a new one.
     */
    private void stopBzinbzin(){
        if(mp!=null){
            if(mp.isPlaying()){
                mp.stop();
            }
            mp.release();
            mp = null;
        }
    }



    /**
     * Converts seconds to "MM:SS" with two-digit zero padding. For example, 125 gives 5 seconds
     * and 2 minutes, so "02:05". Minutes do not wrap at an hour: 6000 gives "100:00".
     */
    private String secondsConversion(int ss){
        int iss = ss % 60;
        ss = ss / 60;
        String s1, ss1, m1;
        if(iss >= 10){
            ss1 = String.valueOf(iss);
        }else{
            ss1 = "0" + iss;
        }if(ss >= 10){
            m1 = String.valueOf(ss);
        }else{
            m1 = "0" + ss;
        }
        s1 = m1 + ":" + ss1;
        return s1;
    }

    /**
     * Writes the stored times into text1 to text5 in order. masTimers has five entries, so the
     * stored array must hold at most five.
     */
    private void filingTheFieldsOfTaimers(){
        String[] s = ShareDopValues.getTimer(this);
        int i = 0;
        for (String ss : s){
            masTimers[i].setText(ss);
            i++;
        }
    }

    /**
     * Plays the tap sound once, with no looping. The player from an earlier tap is stopped if still
     * playing and released first.
     */
    private void poup(){
        if(mp1!=null){
            if(mp1.isPlaying()){
                mp1.stop();
            }
            mp1.release();
            mp1 = null;
        }
        try {
            AssetFileDescriptor fd = getAssets().openFd("audio/for_button/bubble_tap.mp3");
            mp1 = new MediaPlayer();
            mp1.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            mp1.prepare();
            mp1.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }




    @Override
    public void onPause(){
        ActivityLifecycle.onPause(this);
        super.onPause();
        // A run is ended here only while the looping sound is playing; otherwise the timer and
        // counter are left as they are.
        if(mp!=null){
            if(mp.isPlaying()){
                mp.stop();
                mp.release();
                mp = null;
                if (timerr != null)
                {
                    timerr.cancel();
                    timerr = null;
                    // The run ends as the stop button ends it, and its time is kept.
                    counter = 0;
                    playTimer.setTag(false);
                    listPlay.setImageResource(R.drawable.btn_play);
                    ShareDopValues.setTimer(this, timer.getText().toString());
                    filingTheFieldsOfTaimers();
                }
            }
        }
        // The tap player is released every time the activity pauses.
        if(mp1!=null){
            if(mp1.isPlaying()){
                mp1.stop();
            }
            mp1.release();
            mp1 = null;
        }
        ShareDopValues.setTimerWas(this);
    }


    @Override
    protected void onDestroy() {
        ActivityLifecycle.onDestroy(this);
        super.onDestroy();
    }



    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycle.onStart(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActivityLifecycle.onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The wrapper sees the result before the framework handles it.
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

        // Tells the ad wrapper's event stream that this activity is now attached to its window.
        Rx.publish(Wrapper.events, "activity_on_attached_to_window", "Wrapper", "value", this);
    }



}
