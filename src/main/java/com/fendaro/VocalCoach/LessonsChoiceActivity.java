/*
 * Shows a lesson menu with five lesson buttons, a back button and two buttons that lead to the
 * shop, and sends every exit through one animated transition. On creation it binds the views and
 * shows or hides the banner slot and the lock icons according to the stored purchase pack. It may
 * also show an interstitial and then starts the ad wrapper; the lifecycle callbacks are then
 * forwarded to ActivityLifecycle. Clicks, the back key and the cross-promo callback all call
 * goToThePage, which plays a slide-out animation and, when it ends, starts the main, shop or
 * lesson screen and finishes this one. MainActivity.latch is the shared state: going to a lesson
 * sets it to 8-12, and onResume reopens that lesson while it is still set, otherwise resetting it
 * to 7.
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

public class LessonsChoiceActivity extends AppCompatActivity {
    /**
     * Five lesson buttons; btn3 to btn5 lead to the shop instead of a lesson while lock1 is
     * visible.
     */
    Button btn1,btn2,btn3,btn4,btn5;
    /**
     * Row backgrounds, icons and texts have no click handlers; they only slide in and out with the
     * buttons.
     */
    ImageView list1, list2, list3, list4, list5;
    ImageView ico1,ico2,ico3,ico4,ico5;
    TextView text1,text2,text3,text4,text5;
    ImageButton btnBack;
    ImageView noAds;
    ImageView listNoAds;
    /**
     * The lock icons' visibility, set by fullLessons, is what the click handler and both
     * animations read as the locked state.
     */
    ImageView lock1, lock2, lock3;

    Context context;
    /**
     * Player for the tap sound; at most one is held, because poup and onDestroy stop and release
     * the old one before dropping it.
     */
    MediaPlayer mp;

    /**
     * Cross-promo click handler registered in onCreate; it leaves through goToThePage with page 3,
     * which opens ShopActivity with click 3.
     */
    CrossListener crossListener = new CrossListener() {
        @Override
        public void onClicked() {
            goToThePage(3);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, since Android rejects it once
        // content is set; the full-screen and keep-screen-on window flags are also set before the
        // layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lessons_choce);
        // initialization must come before testPurchase, which changes the visibility of the lock
        // views through the fields it fills.
        initialization();
        testPurchase();

        Event.setCrossListener(crossListener);
        // The interstitial is shown when the counter is above 90 or reads exactly 0, and any value
        // from 1 to 90 suppresses it; for example 120 shows it and 45 does not.
        if(Event.timeAfterInterstitial() > 90 || Event.timeAfterInterstitial() == 0){
            Event.showInterstitial(); //Показываем Interstitial
        }

        //Инициализация wraper'а
        Wrapper.create(this,
                "{\"AnalytiallID\":\"YOUR_ANALYTIALL_ID\",\"VungleApplicationID\":\"YOUR_VUNGLE_APP_ID\",\"FlurryID\":\"YOUR_FLURRY_API_KEY\",\"crosspromo_parameters\":{\"url\":\"https://promo.example/go/5\",\"video\":true,\"standard\":true,\"interstitial\":true},\"build_tech_version\":24,\"versions\":{\"vungle\":\"2.4.0\",\"crosspromo\":\"2.0.0\",\"analytiall-adapter\":\"2.0.1\",\"flurry\":\"2.2.0\",\"hardpromo\":\"2.0.0\",\"dummywrapper\":\"6.1.0\",\"internetChecking\":\"1.0.0\"},\"project_type\":\"native\"}",
                Vungle.class,
                CacheCrossPromo.class,
                AnalytiallAdapter.class,
                Flurry.class,
                HardPromo.class,
                DummyWrapper.class,
                InternetChecking.class
        );
        ActivityLifecycle.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // testLatch runs before the entry animation, so a pending lesson is started at once while
        // the menu still animates in behind it.
        testLatch();
        startActivityAnimation();
        ActivityLifecycle.onResume(this);
    }

    private void testLatch(){
        //если latch указывает на урок (8-12), открываем его, иначе сбрасываем latch на 7
        Log.wtf("mmLog","LessonsChoiceActivity testLatch latch "+ MainActivity.latch);
        // Subtracting 7 maps latch 8 to 12 onto lesson clicks 1 to 5; for example latch 10, stored
        // by goToThePage(7), reopens lesson 3. Any other value, such as the 1 set when leaving for
        // MainActivity, becomes 7.
        switch (MainActivity.latch){
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                Intent intent = new Intent(this,LessonMainActivity.class);
                intent.putExtra("click",MainActivity.latch-7);
                startActivity(intent);
                break;
            default:
                MainActivity.latch=7;
                break;
        }
    }

    /**
     * Looks up every view once and attaches the shared listener ocl to the back, shop and lesson
     * buttons.
     */
    private void initialization(){
        context = this;
        btnBack = (ImageButton)findViewById(R.id.btnBack);
        list1 = (ImageView)findViewById(R.id.list1);
        list2 = (ImageView)findViewById(R.id.list2);
        list3 = (ImageView)findViewById(R.id.list3);
        list4 = (ImageView)findViewById(R.id.list4);
        list5 = (ImageView)findViewById(R.id.list5);
        ico1 = (ImageView)findViewById(R.id.ico1);
        ico2 = (ImageView)findViewById(R.id.ico2);
        ico3 = (ImageView)findViewById(R.id.ico3);
        ico4 = (ImageView)findViewById(R.id.ico4);
        ico5 = (ImageView)findViewById(R.id.ico5);
        text1 = (TextView)findViewById(R.id.text1);
        text2 = (TextView)findViewById(R.id.text2);
        text3 = (TextView)findViewById(R.id.text3);
        text4 = (TextView)findViewById(R.id.text4);
        text5 = (TextView)findViewById(R.id.text5);

        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btn3 = (Button) findViewById(R.id.btn3);
        btn4 = (Button) findViewById(R.id.btn4);
        btn5 = (Button) findViewById(R.id.btn5);
        listNoAds = (ImageView)findViewById(R.id.listNoAds);
        noAds = (ImageView)findViewById(R.id.noAds);
        lock1 = (ImageView)findViewById(R.id.imgLock1);
        lock2 = (ImageView)findViewById(R.id.imgLock2);
        lock3 = (ImageView)findViewById(R.id.imgLock3);

        noAds.setOnClickListener(ocl);
        listNoAds.setOnClickListener(ocl);
        btnBack.setOnClickListener(ocl);
        btn1.setOnClickListener(ocl);
        btn2.setOnClickListener(ocl);
        btn3.setOnClickListener(ocl);
        btn4.setOnClickListener(ocl);
        btn5.setOnClickListener(ocl);
    }

    /**
     * Maps the stored pack onto two switches. The null key shows the banner and locks the lessons,
     * the lesson key shows the banner and unlocks them, the no-ads key hides the banner and locks
     * them, and the full key hides the banner and unlocks them. A pack matching none of the four
     * keys changes nothing and leaves the layout's own visibility.
     */
    private void testPurchase(){
        String pack = ShareStore.getPack();
        if(pack.equals(getString(R.string.keyPurchaseNull))){ //покупка null
            placeForBanner(true);
            fullLessons(false);
        }else if(pack.equals(getString(R.string.keyPurchaseLesson))){
            placeForBanner(true);
            fullLessons(true);
        }else if(pack.equals(getString(R.string.keyPurchaseNoAds))){
            placeForBanner(false);
            fullLessons(false);
        }else if(pack.equals(getString(R.string.keyPurchaseFull))){
            placeForBanner(false);
            fullLessons(true);
        }
    }

    private void fullLessons(Boolean full){
        if(full){
            lock1.setVisibility(View.GONE);
            lock2.setVisibility(View.GONE);
            lock3.setVisibility(View.GONE);
        }else {
            lock1.setVisibility(View.VISIBLE);
            lock2.setVisibility(View.VISIBLE);
            lock3.setVisibility(View.VISIBLE);
        }
    }

    //Показывает или убирает место под banner'a
    protected void placeForBanner(final boolean show){
        // Posted through runOnUiThread so callers on any thread can use it; the banner view is
        // looked up again on each run.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConstraintLayout bannerView = (ConstraintLayout) findViewById(R.id.banner);
                if(show) {
                    if(bannerView.getVisibility()!=View.VISIBLE) {
                        bannerView.setVisibility(View.VISIBLE);
                    }
                    // The banner height is scaled by screen density from dp to pixels: 50 at
                    // density 2.0 gives a 100 px slot. The value is written into the view's
                    // existing layout params object.
                    float scale = getResources().getDisplayMetrics().density;
                    ViewGroup.LayoutParams params = bannerView.getLayoutParams();
                    params.height = (int) (Event.getBannerHeight()*scale);
                    Log.wtf("mmLog","getBannerHeight(): "+Event.getBannerHeight()+" getBannerWidth() "+Event.getBannerWidth());
                }else {
                    if(bannerView.getVisibility()!= View.GONE) {
                        bannerView.setVisibility(View.GONE);
                    }
                }
            }
        });


    }

    /**
     * Returns the screen width in dp, truncated to an int, by passing the pixel width to
     * convertPixelsToDp.
     */
    protected static int getShDp(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int w = displaymetrics.widthPixels;
        return (int) convertPixelsToDp(w, activity);
    }

    protected static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi divided by DENSITY_DEFAULT (160) is the number of pixels per dp, and the
        // float cast keeps that ratio from integer division; 1080 px at 480 dpi gives 1080 / 3 =
        // 360 dp.
        return px / ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * One listener serves every clickable view and dispatches on view id to a goToThePage page.
     * Back is 4 and both shop buttons are 2. btn1 and btn2 are lessons 5 and 6; btn3 to btn5 are 7
     * to 9 while lock1 is hidden, and shop page 1 otherwise. All but the two shop buttons play the
     * tap sound first.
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
                    goToThePage(2);  //Переход на  ShopActivity
                    break;
                case R.id.noAds:
                    goToThePage(2);  //Переход на  ShopActivity
                    break;
                case R.id.btn1:
                    poup();
                    goToThePage(5);
                    break;
                case R.id.btn2:
                    poup();
                    goToThePage(6);
                    break;
                case R.id.btn3:
                    poup();
                    // All three paid buttons read lock1 alone to tell locked from unlocked, so the
                    // three locks must stay in step, as fullLessons keeps them.
                    if(lock1.getVisibility()==View.GONE) {
                        goToThePage(7);
                    }else {
                        goToThePage(1);         //Переход на  ShopActivity
                    }
                    break;
                case R.id.btn4:
                    poup();
                    if(lock1.getVisibility()==View.GONE){
                        goToThePage(8);
                    }else {
                        goToThePage(1);         //Переход на  ShopActivity
                    }
                    break;
                case R.id.btn5:
                    poup();
                    if(lock1.getVisibility()==View.GONE){
                        goToThePage(9);
                    }else {
                        goToThePage(1);         //Переход на  ShopActivity
                    }
                    break;
            }
        }
    };

    /**
     * One Animation instance slides the back button and lesson rows in from the left, and another
     * slides the two shop buttons up from the bottom; each view is made visible after its
     * animation is set. clearAnimation on the first view of a group drops an animation left from
     * an earlier pass.
     */
    private void startActivityAnimation(){
        Animation leftTakeOff = AnimationUtils.loadAnimation(this, R.anim.left_takeoff2);
        Animation bottomTakeOff = AnimationUtils.loadAnimation(this, R.anim.bottom_takeoff);

        btnBack.clearAnimation();
        btnBack.setAnimation(leftTakeOff);
        list1.setAnimation(leftTakeOff);
        list2.setAnimation(leftTakeOff);
        list3.setAnimation(leftTakeOff);
        list4.setAnimation(leftTakeOff);
        list5.setAnimation(leftTakeOff);
        ico1.setAnimation(leftTakeOff);
        ico2.setAnimation(leftTakeOff);
        ico3.setAnimation(leftTakeOff);
        ico4.setAnimation(leftTakeOff);
        ico5.setAnimation(leftTakeOff);
        text1.clearAnimation();
        text1.setAnimation(leftTakeOff);
        text2.setAnimation(leftTakeOff);
        text3.setAnimation(leftTakeOff);
        text4.setAnimation(leftTakeOff);
        text5.setAnimation(leftTakeOff);

        listNoAds.clearAnimation();
        listNoAds.setAnimation(bottomTakeOff);
        noAds.setAnimation(bottomTakeOff);

        btnBack.setVisibility(View.VISIBLE);
        list1.setVisibility(View.VISIBLE);
        list2.setVisibility(View.VISIBLE);
        list3.setVisibility(View.VISIBLE);
        list4.setVisibility(View.VISIBLE);
        list5.setVisibility(View.VISIBLE);
        ico1.setVisibility(View.VISIBLE);
        ico2.setVisibility(View.VISIBLE);
        ico3.setVisibility(View.VISIBLE);
        ico4.setVisibility(View.VISIBLE);
        ico5.setVisibility(View.VISIBLE);
        text1.setVisibility(View.VISIBLE);
        text2.setVisibility(View.VISIBLE);
        text3.setVisibility(View.VISIBLE);
        text4.setVisibility(View.VISIBLE);
        text5.setVisibility(View.VISIBLE);

        // Locks are animated and shown only if already visible, so the hidden locks of an unlocked
        // purchase stay hidden.
        if(lock1.getVisibility()==View.VISIBLE) {
            lock1.setAnimation(leftTakeOff);
            lock2.setAnimation(leftTakeOff);
            lock3.setAnimation(leftTakeOff);
            lock1.setVisibility(View.VISIBLE);
            lock2.setVisibility(View.VISIBLE);
            lock3.setVisibility(View.VISIBLE);
        }
        noAds.setVisibility(View.VISIBLE);
        listNoAds.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back is sent to page 4, which returns to MainActivity through the exit animation;
        // super.onBackPressed is never called.
        ActivityLifecycle.onBackPressed(this);
        goToThePage(4);
    }

    /**
     * Pages outside 0 to 9 are ignored. Nothing navigates at once: the listener on the left exit
     * animation hides the views when that animation ends, and only then starts the next screen and
     * finishes this one. Page 4 opens MainActivity with latch 1, pages 0 to 3 open ShopActivity
     * with the page as click and this screen's name as str, and pages 5 to 9 open a lesson.
     */
    private void goToThePage(final int page){
        if(page<0 || page>9) return;
        Animation leftBackTakeOff = AnimationUtils.loadAnimation(this, R.anim.left_back_takeoff2);
        Animation bottomBackTakeOff = AnimationUtils.loadAnimation(this, R.anim.bottom_back_takeoff);

        leftBackTakeOff.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation){
                btnBack.setVisibility(View.GONE);
                list1.setVisibility(View.GONE);
                list2.setVisibility(View.GONE);
                list3.setVisibility(View.GONE);
                list4.setVisibility(View.GONE);
                list5.setVisibility(View.GONE);
                ico1.setVisibility(View.GONE);
                ico2.setVisibility(View.GONE);
                ico3.setVisibility(View.GONE);
                ico4.setVisibility(View.GONE);
                ico5.setVisibility(View.GONE);
                text1.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);
                text3.setVisibility(View.GONE);
                text4.setVisibility(View.GONE);
                text5.setVisibility(View.GONE);
                // Locks are hidden here only if they were showing, leaving the unlocked state as
                // it was.
                if(lock1.getVisibility()==View.VISIBLE) {
                    lock1.setVisibility(View.GONE);
                    lock2.setVisibility(View.GONE);
                    lock3.setVisibility(View.GONE);
                }
                noAds.setVisibility(View.GONE);
                listNoAds.setVisibility(View.GONE);
                if(page==4){
                    MainActivity.latch=1;
                    Intent intent = new Intent(LessonsChoiceActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }else if(page<=3) {   //ShopActivity 0,1,2,3
                    Intent intent = new Intent(LessonsChoiceActivity.this, ShopActivity.class);
                    intent.putExtra("str", "LessonsChoiceActivity");
                    intent.putExtra("click", page);
                    startActivity(intent);
                    finish();
                }else {    //LessonMainActivity
                    Intent intent = new Intent(LessonsChoiceActivity.this, LessonMainActivity.class);
                    // Pages 5 to 9 become lesson clicks 1 to 5, and latch becomes the click plus
                    // 7; page 9 gives click 5 and latch 12, which testLatch later turns back into
                    // click 5.
                    intent.putExtra("click",page-4);
                    MainActivity.latch=page-4+7;
                    Log.wtf("mmLog","goToThePage latch "+ MainActivity.latch);
                    startActivity(intent);
                    finish();
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation){}
        });

        btnBack.clearAnimation();
        btnBack.setAnimation(leftBackTakeOff);
        list1.setAnimation(leftBackTakeOff);
        list2.setAnimation(leftBackTakeOff);
        list3.setAnimation(leftBackTakeOff);
        list4.setAnimation(leftBackTakeOff);
        list5.setAnimation(leftBackTakeOff);
        ico1.setAnimation(leftBackTakeOff);
        ico2.setAnimation(leftBackTakeOff);
        ico3.setAnimation(leftBackTakeOff);
        ico4.setAnimation(leftBackTakeOff);
        ico5.setAnimation(leftBackTakeOff);
        text1.setAnimation(leftBackTakeOff);
        text2.setAnimation(leftBackTakeOff);
        text3.setAnimation(leftBackTakeOff);
        text4.setAnimation(leftBackTakeOff);
        text5.setAnimation(leftBackTakeOff);
        // The locks join the exit animation only when visible, matching startActivityAnimation.
        if(lock1.getVisibility()==View.VISIBLE){
            lock1.setAnimation(leftBackTakeOff);
            lock2.setAnimation(leftBackTakeOff);
            lock3.setAnimation(leftBackTakeOff);
        }
        noAds.clearAnimation();
        // The bottom exit animation has no listener, so only the left animation decides when
        // navigation happens.
        listNoAds.setAnimation(bottomBackTakeOff);
        noAds.setAnimation(bottomBackTakeOff);
    }

    //воспроизводит звук нажатия на кнопку
    private void poup(){
        // The earlier sound is stopped if still playing and released before the next tap creates a
        // new player.
        if(mp!=null){
            if(mp.isPlaying()){
                mp.stop();
            }
            mp.release();
            mp=null;
        }
        try{
            // The sound is read from the packaged assets, so the player is given the descriptor
            // together with the file's start offset and length inside the package.
            AssetFileDescriptor afd = getAssets().openFd("audio/for_button/bubble_tap.mp3");
            mp = new MediaPlayer();
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepare runs synchronously. An IOException from opening or preparing is caught and
            // printed, and the tap stays silent; a player created before the failure stays in mp
            // until the next tap releases it.
            mp.prepare();
            mp.start();
        }catch (IOException e) { e.printStackTrace(); }
    }

    @Override
    public void onDestroy() {
        // The wrapper is told before super, as in onPause and onStop, while onStart and onResume
        // notify it after the framework callback.
        ActivityLifecycle.onDestroy(this);
        super.onDestroy();
        // Releases the tap-sound player, stopping it if it is still playing, when the screen is
        // destroyed.
        if(mp!=null){
            if(mp.isPlaying()){
                mp.stop();
            }
            mp.release();
            mp=null;
        }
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
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        ActivityLifecycle.onConfigurationChanged(this, config);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The wrapper sees each activity result before the framework's default handling.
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
        // Publishes an attach event carrying this activity on the wrapper's event stream, under
        // the event name and tags shown.
        Rx.publish(Wrapper.events, "activity_on_attached_to_window", "Wrapper", "value", this);
    }

}
