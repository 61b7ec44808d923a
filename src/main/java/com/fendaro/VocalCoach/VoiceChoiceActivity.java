/*
 * Shows a voice-type picker with three male and three female ranges, where each range can be
 * previewed from an audio asset and chosen as the stored voice. onCreate binds the views, then
 * shows or hides the banner from the stored purchase pack, then highlights the saved voice or
 * shows the first-run shade, and then starts the ad wrapper. onResume slides every panel in.
 * Leaving runs reverse animations; when the left-hand one ends, the panels are hidden, the main
 * screen or the shop is opened, and the activity finishes. Two MediaPlayer fields hold the current
 * preview sample and the tap sound; each is replaced on reuse and released in onDestroy, and
 * lifecycle calls are forwarded to ActivityLifecycle.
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

public class VoiceChoiceActivity extends AppCompatActivity {

    ImageButton btnBack;
    /**
     * Holds at most one preview sample at a time; clickPlayVoice releases the previous player
     * before making a new one.
     */
    MediaPlayer voicePlayer;
    /**
     * Plays only the tap sound from poup, separate from voicePlayer, so a tap sound can overlap a
     * running preview.
     */
    MediaPlayer bubblePlayer;
    ImageView listNoAds;
    ImageView noAds;
    /**
     * First-run overlay, hidden in initialization and shown together with view2 only when no voice
     * has been stored yet; btnFirstOk hides both again.
     */
    ConstraintLayout shadeFirst;
    Button btnFirstOk , bass , baritone, tenor, contralto, mezzo, soprano;

    ImageView voiceImageOne , voiceImageTwo, voiceImageThree, sopranoImageTwo;
    ImageView listMan, listWoman, listBass, listBaritone, listTenor, listContralto, listMezzo, listSoprano;
    ImageButton playBass , playBaritone, playTenor, playContralto, playMezzo, playSoprano, sopranoPlayTwo;
    TextView voiceTitleLeft,voiceLabelOne,voiceLabelTwo,sopranoTextTwo;
    TextView titleMan, titleWoman, textBass, textBaritone, textTenor, textContralto, textMezzo, textSoprano;
    View view2;

    Context context;

    /**
     * Registered with Event in onCreate; a click on the cross-promotion leaves through
     * goToThePage(3), which opens the shop with click value 3.
     */
    CrossListener crossListener = new CrossListener() {
        @Override
        public void onClicked() {
            goToThePage(3);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so the title removal and the
        // fullscreen and keep-screen-on flags are applied ahead of super.onCreate and the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_of_voice);
        // Views must be bound first, because testPurchase and setTheSelectedVoice both read fields
        // that initialization fills.
        initialization();
        testPurchase();
        setTheSelectedVoice();


        Event.setCrossListener(crossListener);

        // timeAfterInterstitial is read twice; an interstitial is shown when it returns more than
        // 90 or exactly 0, and any value from 1 to 90 skips it.
        if (Event.timeAfterInterstitial() > 90 || Event.timeAfterInterstitial() == 0) {
            Event.showInterstitial();
        }
        
        // Sets the shared MainActivity.latch to 5 while this screen is open; goToThePage(4) sets
        // it to 1 just before starting MainActivity.
        MainActivity.latch = 5;

        // The wrapper gets a JSON configuration string plus the adapter classes to load;
        // ActivityLifecycle.onCreate is called after it so the created wrapper sees this
        // activity's creation.
        Wrapper.create(
                this,
                "{\"AnalytiallID\":\"YOUR_ANALYTIALL_ID\",\"VungleApplicationID\":\"YOUR_VUNGLE_APP_ID\",\"FlurryID\":\"YOUR_FLURRY_API_KEY\",\"crosspromo_parameters\":{\"url\":\"https://promo.example/go/5\",\"video\":true,\"standard\":true,\"interstitial\":true},\"build_tech_version\":24,\"versions\":{\"vungle\":\"2.4.0\",\"crosspromo\":\"2.0.0\",\"analytiall-adapter\":\"2.0.1\",\"flurry\":\"2.2.0\",\"hardpromo\":\"2.0.0\",\"dummywrapper\":\"6.1.0\",\"internetChecking\":\"1.0.0\"},\"project_type\":\"native\"}",
                Vungle.class,CacheCrossPromo.class,AnalytiallAdapter.class,Flurry.class,HardPromo.class,DummyWrapper.class,InternetChecking.class);
        ActivityLifecycle.onCreate(this,savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so panels hidden by an earlier goToThePage
        // slide back in if the activity resumes.
        startActivityAnimation();
        ActivityLifecycle.onResume(this);
    }

    /**
     * Restores the stored choice. A non-empty stored name is passed to clickVoice to highlight its
     * cell. An empty one means no voice was chosen yet, so the first-run shade and view2 are shown
     * instead.
     */
    private void setTheSelectedVoice() {
        String voice = ShareDopValues.getVoice(this);
        if(!voice.equals("")){
            clickVoice(voice);
        }
        else{
            shadeFirst.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
        }
    }

    private void initialization() {
        // All six play buttons, six voice buttons, both no-ads views, the back button and
        // btnFirstOk share the single listener ocl. It is a field initializer, so it already
        // exists when onCreate reaches this method.
        context = this;
        btnBack = (ImageButton)findViewById(R.id.btnBack);
        listMan = (ImageView)findViewById(R.id.listMan);
        titleMan = (TextView)findViewById(R.id.titleMan);
        listWoman = (ImageView)findViewById(R.id.listWoman);
        titleWoman = (TextView)findViewById(R.id.titleWoman);

        listBass = (ImageView)findViewById(R.id.listBass);
        listBaritone = (ImageView)findViewById(R.id.listBaritone);
        listTenor = (ImageView)findViewById(R.id.listTenor);

        textBass = (TextView)findViewById(R.id.txtBass);
        textBaritone = (TextView)findViewById(R.id.txtBaritone);
        textTenor = (TextView)findViewById(R.id.txtTenor);

        playBass = (ImageButton) findViewById(R.id.playBass);
        playBaritone = (ImageButton) findViewById(R.id.playBaritone);
        playTenor = (ImageButton) findViewById(R.id.playTenor);

        voiceImageOne = (ImageView)findViewById(R.id.v111);
        voiceImageTwo = (ImageView)findViewById(R.id.v222);
        voiceTitleLeft = (TextView)findViewById(R.id.v3);
        voiceLabelOne = (TextView) findViewById(R.id.v4);
        voiceImageThree = (ImageView)findViewById(R.id.v5);
        voiceLabelTwo = (TextView) findViewById(R.id.v6);

        sopranoImageTwo = (ImageView) findViewById(R.id.listSoprano2);
        sopranoPlayTwo = (ImageButton) findViewById(R.id.playSoprano2);
        sopranoTextTwo = (TextView) findViewById(R.id.text2);

        shadeFirst = (ConstraintLayout) findViewById(R.id.shadeFirst);
        // Hidden here by default; setTheSelectedVoice shows it again only when no voice is stored.
        shadeFirst.setVisibility(View.GONE);
        btnFirstOk = (Button) findViewById(R.id.btnFirstOk);
        view2 = findViewById(R.id.view2);
        view2.setVisibility(View.GONE);

        bass = (Button) findViewById(R.id.btnBass);
        baritone = (Button) findViewById(R.id.btnBaritone);
        tenor = (Button) findViewById(R.id.btnTenor);

        listContralto = (ImageView) findViewById(R.id.listContralto);
        listMezzo = (ImageView) findViewById(R.id.listMezzo);
        listSoprano = (ImageView) findViewById(R.id.listSoprano);

        textContralto = (TextView) findViewById(R.id.txtContralto);
        textMezzo = (TextView) findViewById(R.id.txtMezzo);
        textSoprano = (TextView) findViewById(R.id.txtSoprano);

        playContralto = (ImageButton) findViewById(R.id.playContralto);
        playMezzo = (ImageButton) findViewById(R.id.playMezzo);
        playSoprano = (ImageButton) findViewById(R.id.playSoprano);

        contralto = (Button) findViewById(R.id.btnContralto);
        mezzo = (Button) findViewById(R.id.btnMezzo);
        soprano = (Button) findViewById(R.id.btnSoprano);

        listNoAds = (ImageView) findViewById(R.id.listNoAds);
        noAds = (ImageView) findViewById(R.id.noAds);

        noAds.setOnClickListener(ocl);
        listNoAds.setOnClickListener(ocl);
        btnBack.setOnClickListener(ocl);

        playBass.setOnClickListener(ocl);
        playBaritone.setOnClickListener(ocl);
        playTenor.setOnClickListener(ocl);

        bass.setOnClickListener(ocl);
        baritone.setOnClickListener(ocl);
        tenor.setOnClickListener(ocl);

        playContralto.setOnClickListener(ocl);
        playMezzo.setOnClickListener(ocl);
        playSoprano.setOnClickListener(ocl);


        contralto.setOnClickListener(ocl);
        mezzo.setOnClickListener(ocl);
        soprano.setOnClickListener(ocl);

        btnFirstOk.setOnClickListener(ocl);


    }
    /**
     * Maps the stored pack to banner space. The null and lesson packs keep the banner shown. The
     * no-ads and full packs hide it. A pack matching none of the four keys leaves the banner as
     * the layout declares it.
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
     * All views on one side share one Animation instance, so they start and move together. The
     * no-ads views use a third animation from the bottom. The four voice images and labels and the
     * second soprano views are animated but get no visibility change here.
     */
    private void startActivityAnimation() {
        Animation aniLefttoRight = AnimationUtils.loadAnimation(this, R.anim.left_takeoff);
        Animation aniRighttoLeft = AnimationUtils.loadAnimation(this, R.anim.right_takeoff);
        Animation aniDown = AnimationUtils.loadAnimation(this, R.anim.bottom_takeoff);

        btnBack.setAnimation(aniLefttoRight);
        listMan.setAnimation(aniLefttoRight);
        titleMan.setAnimation(aniLefttoRight);
        listBass.setAnimation(aniLefttoRight);
        listBaritone.setAnimation(aniLefttoRight);
        listTenor.setAnimation(aniLefttoRight);
        textBass.setAnimation(aniLefttoRight);
        textBaritone.setAnimation(aniLefttoRight);
        textTenor.setAnimation(aniLefttoRight);
        playBass.setAnimation(aniLefttoRight);
        playBaritone.setAnimation(aniLefttoRight);
        playTenor.setAnimation(aniLefttoRight);

        voiceTitleLeft.setAnimation(aniLefttoRight);

        listWoman.setAnimation(aniRighttoLeft);
        titleWoman.setAnimation(aniRighttoLeft);
        listContralto.setAnimation(aniRighttoLeft);
        listMezzo.setAnimation(aniRighttoLeft);
        listSoprano.setAnimation(aniRighttoLeft);
        textContralto.setAnimation(aniRighttoLeft);
        textMezzo.setAnimation(aniRighttoLeft);
        textSoprano.setAnimation(aniRighttoLeft);
        playContralto.setAnimation(aniRighttoLeft);
        playMezzo.setAnimation(aniRighttoLeft);
        playSoprano.setAnimation(aniRighttoLeft);

        voiceImageOne.setAnimation(aniRighttoLeft);
        voiceImageTwo.setAnimation(aniRighttoLeft);
        voiceLabelOne.setAnimation(aniRighttoLeft);
        voiceImageThree.setAnimation(aniRighttoLeft);
        voiceLabelTwo.setAnimation(aniRighttoLeft);

        sopranoImageTwo.setAnimation(aniRighttoLeft);
        sopranoPlayTwo.setAnimation(aniRighttoLeft);
        sopranoTextTwo.setAnimation(aniRighttoLeft);

        listNoAds.setAnimation(aniDown);
        noAds.setAnimation(aniDown);

        // Visibility is set back to VISIBLE because goToThePage sets these same views to GONE when
        // the exit animation ends.
        btnBack.setVisibility(View.VISIBLE);
        listMan.setVisibility(View.VISIBLE);
        titleMan.setVisibility(View.VISIBLE);
        listBass.setVisibility(View.VISIBLE);
        listBaritone.setVisibility(View.VISIBLE);
        listTenor.setVisibility(View.VISIBLE);
        textBass.setVisibility(View.VISIBLE);
        textBaritone.setVisibility(View.VISIBLE);
        textTenor.setVisibility(View.VISIBLE);
        playBass.setVisibility(View.VISIBLE);
        playBaritone.setVisibility(View.VISIBLE);
        playTenor.setVisibility(View.VISIBLE);

        listWoman.setVisibility(View.VISIBLE);
        titleWoman.setVisibility(View.VISIBLE);
        listContralto.setVisibility(View.VISIBLE);
        listMezzo.setVisibility(View.VISIBLE);
        listSoprano.setVisibility(View.VISIBLE);
        textContralto.setVisibility(View.VISIBLE);
        textMezzo.setVisibility(View.VISIBLE);
        textSoprano.setVisibility(View.VISIBLE);
        playContralto.setVisibility(View.VISIBLE);
        playMezzo.setVisibility(View.VISIBLE);
        playSoprano.setVisibility(View.VISIBLE);

        noAds.setVisibility(View.VISIBLE);
        listNoAds.setVisibility(View.VISIBLE);
    }

    // Page 4 returns to the main screen; any other page opens the shop with that click value.
    private void goToThePage(final int i) {
        // Values outside 0 to 4 are ignored with no animation and no navigation. In the shown
        // code, 2 comes from the no-ads views, 3 from the cross-promotion listener, and 4 from
        // back.
        if (i<0 || i>4) return;

        Animation aniLefttoRightBack = AnimationUtils.loadAnimation(this, R.anim.left_back_takeoff);
        Animation aniRighttoLeftBack = AnimationUtils.loadAnimation(this, R.anim.right_back_takeoff);
        Animation aniDownBack = AnimationUtils.loadAnimation(this, R.anim.bottom_back_takeoff);

        // Only the left-to-right exit animation has a listener. Navigation and finish happen when
        // that one ends, whatever state the right-hand and bottom animations are in.
        aniLefttoRightBack.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btnBack.setVisibility(View.GONE);
                listMan.setVisibility(View.GONE);
                titleMan.setVisibility(View.GONE);
                listBass.setVisibility(View.GONE);
                listBaritone.setVisibility(View.GONE);
                listTenor.setVisibility(View.GONE);
                textBass.setVisibility(View.GONE);
                textBaritone.setVisibility(View.GONE);
                textTenor.setVisibility(View.GONE);
                playBass.setVisibility(View.GONE);
                playBaritone.setVisibility(View.GONE);
                playTenor.setVisibility(View.GONE);

                listWoman.setVisibility(View.GONE);
                titleWoman.setVisibility(View.GONE);
                listContralto.setVisibility(View.GONE);
                listMezzo.setVisibility(View.GONE);
                listSoprano.setVisibility(View.GONE);
                textContralto.setVisibility(View.GONE);
                textMezzo.setVisibility(View.GONE);
                textSoprano.setVisibility(View.GONE);
                playContralto.setVisibility(View.GONE);
                playMezzo.setVisibility(View.GONE);
                playSoprano.setVisibility(View.GONE);
                noAds.setVisibility(View.GONE);
                listNoAds.setVisibility(View.GONE);

                // For example, goToThePage(2) opens ShopActivity with extras str =
                // "VoiceChoiceActivity" and click = 2. goToThePage(4) instead sets latch to 1 and
                // opens MainActivity.
                if (i == 4) {
                    MainActivity.latch = 1;
                    Intent intent = new Intent(VoiceChoiceActivity.this, MainActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(VoiceChoiceActivity.this, ShopActivity.class);
                    intent.putExtra("str", "VoiceChoiceActivity");
                    intent.putExtra("click", i);
                    startActivity(intent);
                }
                // The activity finishes only here, after the new screen is started, so this screen
                // stays on the stack until the animation completes.
                VoiceChoiceActivity.this.finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // btnBack and noAds are cleared first so the enter animation from onResume is dropped
        // before the exit animation is attached.
        btnBack.clearAnimation();
        btnBack.setAnimation(aniLefttoRightBack);
        listMan.setAnimation(aniLefttoRightBack);
        titleMan.setAnimation(aniLefttoRightBack);
        listBass.setAnimation(aniLefttoRightBack);
        listBaritone.setAnimation(aniLefttoRightBack);
        listTenor.setAnimation(aniLefttoRightBack);
        textBass.setAnimation(aniLefttoRightBack);
        textBaritone.setAnimation(aniLefttoRightBack);
        textTenor.setAnimation(aniLefttoRightBack);
        playBass.setAnimation(aniLefttoRightBack);
        playBaritone.setAnimation(aniLefttoRightBack);
        playTenor.setAnimation(aniLefttoRightBack);


        // Right-hand views get their own exit animation, with no listener, so they only move out;
        // hiding them is left to the left-hand listener.
        listWoman.setAnimation(aniRighttoLeftBack);
        titleWoman.setAnimation(aniRighttoLeftBack);
        listContralto.setAnimation(aniRighttoLeftBack);
        listMezzo.setAnimation(aniRighttoLeftBack);
        listSoprano.setAnimation(aniRighttoLeftBack);
        textContralto.setAnimation(aniRighttoLeftBack);
        textMezzo.setAnimation(aniRighttoLeftBack);
        textSoprano.setAnimation(aniRighttoLeftBack);
        playContralto.setAnimation(aniRighttoLeftBack);
        playMezzo.setAnimation(aniRighttoLeftBack);
        playSoprano.setAnimation(aniRighttoLeftBack);

        noAds.clearAnimation();
        listNoAds.setAnimation(aniDownBack);
        noAds.setAnimation(aniDownBack);

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default finish is skipped; goToThePage(4)
        // finishes the activity after the exit animation instead.
        ActivityLifecycle.onBackPressed(this);
        goToThePage(4);
    }

    /**
     * Dispatches by view id. Play buttons start a preview without the tap sound. Voice buttons and
     * back play the tap sound first through poup. The no-ads views go to page 2 silently.
     */
    public View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.noAds:
                    goToThePage(2);
                    break;

                case R.id.listNoAds:
                    goToThePage(2);
                    break;

                // Unlike the hardware back in onBackPressed, this button plays the tap sound
                // before leaving, and it does not call ActivityLifecycle.onBackPressed.
                case R.id.btnBack:
                    poup();
                    goToThePage(4);
                    break;


                case R.id.playTenor:
                    clickPlayVoice(R.id.playTenor);
                    break;

                case R.id.playBaritone:
                    clickPlayVoice(R.id.playBaritone);
                    break;

                case R.id.playBass:
                    clickPlayVoice(R.id.playBass);
                    break;

                // The name comes from string resources, while clickVoice switches on literal
                // names. The resource text must equal one of those literals, such as "Tenor", or
                // the tap changes nothing.
                case R.id.btnTenor:
                    poup();
                    clickVoice(getString(R.string.tenor));
                    break;

                case R.id.btnBaritone:
                    poup();
                    clickVoice(getString(R.string.bariton));
                    break;

                case R.id.btnBass:
                    poup();
                    clickVoice(getString(R.string.bass));
                    break;

                case R.id.playSoprano:
                    clickPlayVoice(R.id.playSoprano);
                    break;

                case R.id.playMezzo:
                    clickPlayVoice(R.id.playMezzo);
                    break;

                case R.id.playContralto:
                    clickPlayVoice(R.id.playContralto);
                    break;

                case R.id.btnSoprano:
                    poup();
                    clickVoice(getString(R.string.soprano));
                    break;

                case R.id.btnMezzo:
                    poup();
                    clickVoice(getString(R.string.mezzo));
                    break;

                case R.id.btnContralto:
                    poup();
                    clickVoice(getString(R.string.contralto));
                    break;


                // Only dismisses the first-run overlay; no voice is stored, so the overlay appears
                // again next time unless a voice button is tapped.
                case R.id.btnFirstOk:
                    shadeFirst.setVisibility(View.GONE);
                    view2.setVisibility(View.GONE);
                    break;

            }
        }
    };

    /**
     * Posts to the UI thread, so callers may be on any thread. When true, the banner is made
     * visible and its height is set to the reported banner height times the display density; for
     * example, a height of 50 at density 2.0 becomes 100 px. When false, it is made GONE so it
     * takes no space.
     */
    protected void placeForBanner(final boolean boo){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConstraintLayout bannerView = (ConstraintLayout) findViewById(R.id.banner);
                if(boo){
                    // The visibility check avoids setting a value the view already has; the height
                    // is still rewritten on every call.
                    if(bannerView.getVisibility()!= View.VISIBLE)
                        bannerView.setVisibility(View.VISIBLE);
                    final float scale = getResources().getDisplayMetrics().density;
                    bannerView.getLayoutParams().height = (int) (com.ssd.events.Event.getBannerHeight() * scale);
                    Log.wtf("mmLog", "getBannerHeight(): " + com.ssd.events.Event.getBannerHeight() + " getBannerWidth() " + com.ssd.events.Event.getBannerWidth());
                } else{
                    if(bannerView.getVisibility()!= View.GONE)
                        bannerView.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * Returns the screen width in dp, cast down to int. For example, 1080 px wide at 480 dpi gives
     * 1080 / (480 / 160) = 360.
     */
    protected static int getShDp(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        (activity).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int widthPx = displaymetrics.widthPixels;
        return (int)convertPixelsToDp(widthPx, activity);
    }

    /**
     * Divides by densityDpi over the 160 dpi baseline, where one dp equals one pixel; at 320 dpi,
     * 640 px becomes 640 / 2 = 200 dp.
     */
    protected static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Sets the drawable ending in z on the chosen cell and the plain drawable on the other five,
     * so exactly one cell looks selected, then stores the resource string as the voice. A name
     * matching no case leaves both the images and the stored value unchanged.
     */
    private void clickVoice(String btn) {
        switch (btn){
            case "Tenor":
                listTenor.setImageResource(R.drawable.man_cell1z);
                listBaritone.setImageResource(R.drawable.man_cell2);
                listBass.setImageResource(R.drawable.man_cell3);

                listSoprano.setImageResource(R.drawable.woman_cell1);
                listMezzo.setImageResource(R.drawable.woman_cell2);
                listContralto.setImageResource(R.drawable.woman_cell3);
                // The stored value is the resource string, not the literal case label, so
                // setTheSelectedVoice finds a match again on the next launch only if the two are
                // equal.
                ShareDopValues.setVoice(this,getString(R.string.tenor));
                break;
            case "Bariton":
                listTenor.setImageResource(R.drawable.man_cell1);
                listBaritone.setImageResource(R.drawable.man_cell2z);
                listBass.setImageResource(R.drawable.man_cell3);

                listSoprano.setImageResource(R.drawable.woman_cell1);
                listMezzo.setImageResource(R.drawable.woman_cell2);
                listContralto.setImageResource(R.drawable.woman_cell3);
                ShareDopValues.setVoice(this,getString(R.string.bariton));
                break;
            case "Bass":
                listTenor.setImageResource(R.drawable.man_cell1);
                listBaritone.setImageResource(R.drawable.man_cell2);
                listBass.setImageResource(R.drawable.man_cell3z);

                listSoprano.setImageResource(R.drawable.woman_cell1);
                listMezzo.setImageResource(R.drawable.woman_cell2);
                listContralto.setImageResource(R.drawable.woman_cell3);
                ShareDopValues.setVoice(this,getString(R.string.bass));
                break;
            case "Soprano":
                listTenor.setImageResource(R.drawable.man_cell1);
                listBaritone.setImageResource(R.drawable.man_cell2);
                listBass.setImageResource(R.drawable.man_cell3);

                listSoprano.setImageResource(R.drawable.woman_cell1z);
                listMezzo.setImageResource(R.drawable.woman_cell2);
                listContralto.setImageResource(R.drawable.woman_cell3);
                ShareDopValues.setVoice(this,getString(R.string.soprano));
                break;
            case "Mezzo-Soprano":
                listTenor.setImageResource(R.drawable.man_cell1);
                listBaritone.setImageResource(R.drawable.man_cell2);
                listBass.setImageResource(R.drawable.man_cell3);

                listSoprano.setImageResource(R.drawable.woman_cell1);
                listMezzo.setImageResource(R.drawable.woman_cell2z);
                listContralto.setImageResource(R.drawable.woman_cell3);
                ShareDopValues.setVoice(this,getString(R.string.mezzo));
                break;
            case "Contralto":
                listTenor.setImageResource(R.drawable.man_cell1);
                listBaritone.setImageResource(R.drawable.man_cell2);
                listBass.setImageResource(R.drawable.man_cell3);

                listSoprano.setImageResource(R.drawable.woman_cell1);
                listMezzo.setImageResource(R.drawable.woman_cell2);
                listContralto.setImageResource(R.drawable.woman_cell3z);
                ShareDopValues.setVoice(this,getString(R.string.contralto));
                break;
        }
    }
    /**
     * Each case opens a different range sample from the assets but follows the same steps: open
     * the descriptor, drop the old player, create and feed a new one, close the descriptor,
     * prepare synchronously, and start.
     */
    private void clickPlayVoice(int btn) {
        switch (btn){
            case R.id.playTenor:
                try {
                    // openFd runs before the old player is released, so if the asset cannot be
                    // opened, the IOException skips the rest and the previous sample keeps
                    // playing.
                    AssetFileDescriptor afd = getAssets().openFd("audio/ranges/Tenor D3-A4.mp3");

                    // The old player is stopped if still playing and released before the new one is
                    // made, so two samples never sound at once.
                    if (voicePlayer != null) {
                        if (voicePlayer.isPlaying()) {
                            voicePlayer.stop();
                        }
                        voicePlayer.release();
                        voicePlayer = null;
                    }
                    voicePlayer = new MediaPlayer();
                    voicePlayer.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength());
                    // The descriptor is closed right after setDataSource, before prepare, so the
                    // player must not depend on it staying open.
                    afd.close();
                    voicePlayer.prepare();
                    voicePlayer.start();
                } catch (IOException e) {
                    // A failed open or prepare is only printed; no sample plays, and voicePlayer
                    // may be left pointing at an unprepared player, which the next call or
                    // onDestroy releases.
                    e.printStackTrace();
                }
                break;
            case R.id.playBaritone:
                try {
                    // Same steps as the tenor case, with the baritone sample.
                    AssetFileDescriptor afd = getAssets().openFd("audio/ranges/Baritone G2-G4.mp3");

                    if (voicePlayer != null) {
                        if (voicePlayer.isPlaying()) {
                            voicePlayer.stop();
                        }
                        voicePlayer.release();
                        voicePlayer = null;
                    }
                    voicePlayer = new MediaPlayer();
                    voicePlayer.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength());
                    afd.close();
                    voicePlayer.prepare();
                    voicePlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.playBass:
                try {
                    // Same steps as the tenor case, with the bass sample.
                    AssetFileDescriptor afd = getAssets().openFd("audio/ranges/Bass E2-E4.mp3");

                    if (voicePlayer != null) {
                        if (voicePlayer.isPlaying()) {
                            voicePlayer.stop();
                        }
                        voicePlayer.release();
                        voicePlayer = null;
                    }
                    voicePlayer = new MediaPlayer();
                    voicePlayer.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength());
                    afd.close();
                    voicePlayer.prepare();
                    voicePlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.playSoprano:
                try {
                    // Same steps as the tenor case, with the soprano sample.
                    AssetFileDescriptor afd = getAssets().openFd("audio/ranges/Soprano C4-C6.mp3");

                    if (voicePlayer != null) {
                        if (voicePlayer.isPlaying()) {
                            voicePlayer.stop();
                        }
                        voicePlayer.release();
                        voicePlayer = null;
                    }
                    voicePlayer = new MediaPlayer();
                    voicePlayer.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength());
                    afd.close();
                    voicePlayer.prepare();
                    voicePlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.playMezzo:
                try {
                    // Same steps as the tenor case, with the mezzo-soprano sample.
                    AssetFileDescriptor afd = getAssets().openFd("audio/ranges/Mezzo-soprano A3-A5.mp3");

                    if (voicePlayer != null) {
                        if (voicePlayer.isPlaying()) {
                            voicePlayer.stop();
                        }
                        voicePlayer.release();
                        voicePlayer = null;
                    }
                    voicePlayer = new MediaPlayer();
                    voicePlayer.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength());
                    afd.close();
                    voicePlayer.prepare();
                    voicePlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.playContralto:
                try {
                    // Same steps as the tenor case, with the contralto sample.
                    AssetFileDescriptor afd = getAssets().openFd("audio/ranges/Contr-alto G3-F5.mp3");

                    if (voicePlayer != null) {
                        if (voicePlayer.isPlaying()) {
                            voicePlayer.stop();
                        }
                        voicePlayer.release();
                        voicePlayer = null;
                    }
                    voicePlayer = new MediaPlayer();
                    voicePlayer.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength());
                    afd.close();
                    voicePlayer.prepare();
                    voicePlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Plays the tap sound from the beginning. Here the previous player is released before the
     * asset is opened, so a failed open leaves bubblePlayer null and silent rather than still
     * playing.
     */
    private void poup(){
        if(bubblePlayer!=null) {
            if(bubblePlayer.isPlaying()) {
                bubblePlayer.stop();
            }
            bubblePlayer.release();
            bubblePlayer = null;
        }
        try {
            AssetFileDescriptor afd = getAssets().openFd("audio/for_button/bubble_tap.mp3");
            bubblePlayer = new MediaPlayer();
            bubblePlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepare is synchronous on the UI thread; start follows at once, so the sound begins
            // before the caller continues to clickVoice or goToThePage.
            bubblePlayer.prepare();
            bubblePlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The wrapper is told before super.onDestroy, while the players are released after it.
        ActivityLifecycle.onDestroy(this);
        super.onDestroy();

        // Players are stopped if still playing and released here.
        if (voicePlayer != null) {
            if (voicePlayer.isPlaying()) {
                voicePlayer.stop();
            }
            voicePlayer.release();
            voicePlayer = null;
        }
        if (bubblePlayer != null) {
            if (bubblePlayer.isPlaying()) {
                bubblePlayer.stop();
            }
            bubblePlayer.release();
            bubblePlayer = null;
        }
    }
    /**
     * onStart, onResume and onConfigurationChanged forward to ActivityLifecycle after the super
     * call, while onPause, onStop and onActivityResult forward before it.
     */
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActivityLifecycle.onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handed to ActivityLifecycle before the default handling, so wrapper
        // components see them first.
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
        // Publishes an attach event on Wrapper.events carrying this activity under the key
        // "value", tagged with the source name "Wrapper".
        Rx.publish(Wrapper.events, "activity_on_attached_to_window", "Wrapper", "value", this);
    }
}
