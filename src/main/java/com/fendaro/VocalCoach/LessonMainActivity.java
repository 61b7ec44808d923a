/*
 * Runs one vocal lesson screen: it reads the lesson number from the launching intent and the
 * stored voice type, limits a note list to that voice's range, and plays the matching asset clip
 * for the chosen note through a MediaPlayer. The play button's Boolean tag holds the playing state
 * that playClick, arrowClick and the clip completion listener share; when a clip ends, the
 * listener steps to the next note, so playback walks the range and wraps. A Timer moves the
 * progress bar from the player's position on the UI thread. Every lifecycle callback is forwarded
 * to an ad and analytics wrapper, and interstitials are offered on entry and when playback stops.
 * Leaving the screen runs exit animations before starting the lessons-choice or shop activity.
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
import android.widget.ProgressBar;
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

public class LessonMainActivity extends AppCompatActivity {
    ConstraintLayout shade;
    TextView textInfo;
    ImageButton btnOk;

    ImageButton btnBack;
    ImageButton btnInfo;

    ImageView listPlay;
    ImageView icoPlay;
    Button btnPlay;

    ImageView listNote;
    TextView textNote;
    ImageButton arrowUp;
    ImageButton arrowDown;

    ImageView listOsn;
    TextView nameVoice;
    ImageView imgTable;
    ProgressBar progress;

    ImageView listNoAds;
    ImageView noAds;

    View view;
    View view2;

    /**
     * Drives the progress bar; startTimer cancels and replaces it, and stopTimer cancels it and
     * clears it to null.
     */
    private Timer timerr;
    /**
     * Lesson number from the intent extra "click"; it picks the wave image and the asset folder
     * audio/lessons/<n> that play reads from.
     */
    int selectedLesson;
    /**
     * minSound and maxSound are 1-based positions in note for the current voice, so the playable
     * indices run from minSound - 1 to maxSound - 1.
     */
    int minSound;
    int maxSound;
    /**
     * Index of the current note in note, also used as the position of the clip to play in the
     * lesson folder's listing.
     */
    int numtexNote;
    /**
     * mp plays lesson clips and mp1 plays only the button tap sound, so the tap never cuts off a
     * lesson clip or the reverse.
     */
    MediaPlayer mp;
    MediaPlayer mp1;
    Context context;

    /**
     * 37 note names, indices 0 to 36, from F2 to F5; each voice selects a slice, e.g. Tenor 11..22
     * gives indices 10..21, D#3 to D4.
     */
    String note[] = new String[]{
            "F2", "F#2", "G2", "G#2", "A2", "A#2", "B2",
            "C3", "C#3", "D3", "D#3", "E3", "F3", "F#3", "G3",  "G#3", "A3", "A#3", "B3",
            "C4", "C#4", "D4", "D#4", "E4", "F4", "F#4", "G4", "G#4", "A4", "A#4", "B4",
            "C5", "C#5", "D5", "D#5", "E5", "F5"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // делаю фулл скрин нижний экран активити
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature and flags are set before super.onCreate and setContentView, since a
        // window feature request must come before any content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//fullscreen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_main);
        // initialization must run first: it binds the views and reads selectedLesson, which
        // testSelectedLesson then uses.
        initialization();
        testPurchase();
        testSelectedLesson();

        // A cross-promotion click leaves through goToThePage(3), which opens the shop activity
        // with 3 in its extras.
        Event.setCrossListener(cl);
        // An interstitial is requested only when Event.timeAfterInterstitial returns more than 90
        // or exactly 0; playClick repeats the same check when playback stops.
        if (Event.timeAfterInterstitial() > 90 || Event.timeAfterInterstitial() == 0) {
            Event.showInterstitial();
        }

        // Sets up the ad and analytics wrapper with a JSON configuration and the adapter classes
        // it should load; the ActivityLifecycle calls here and in the other callbacks keep it
        // informed of this activity's state.
        Wrapper.create(
                this,
                "{\"AnalytiallID\":\"ANALYTIALL_ID_PLACEHOLDER\",\"VungleApplicationID\":\"VUNGLE_APP_ID_PLACEHOLDER\",\"FlurryID\":\"FLURRY_ID_PLACEHOLDER\",\"crosspromo_parameters\":{\"url\":\"https://crosspromo.example/go/5\",\"video\":true,\"standard\":true,\"interstitial\":true},\"build_tech_version\":24,\"versions\":{\"vungle\":\"2.4.0\",\"crosspromo\":\"2.0.0\",\"analytiall-adapter\":\"2.0.1\",\"flurry\":\"2.2.0\",\"hardpromo\":\"2.0.0\",\"dummywrapper\":\"6.1.0\",\"internetChecking\":\"1.0.0\"},\"project_type\":\"native\"}",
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

    //переход на нужный экран
    CrossListener cl = new CrossListener() {
        @Override
        public void onClicked() {
            goToThePage(3);
        }
    };

    /**
     * Replays the entry animations each time the activity returns to the foreground, not only
     * after creation.
     */
    protected void onResume() {
        super.onResume();
        startActivityAnimation();
        ActivityLifecycle.onResume(this);

    }

    //инициализация всех обектов
    private void initialization() {
        context = this;

        Intent intent = getIntent();
        // The launching intent must carry an int extra "click"; only values 1 to 5 have a wave
        // image in testSelectedLesson.
        selectedLesson = intent.getExtras().getInt("click");

        btnBack = findViewById(R.id.btnBack);
        btnInfo = findViewById(R.id.btnInfo);

        listPlay = findViewById(R.id.listPlay);
        icoPlay = findViewById(R.id.icoPlay);
        btnPlay = findViewById(R.id.btnPlay);
        // The tag holds a Boolean playing flag that arrowClick and playClick cast, so it has to be
        // set before any click can arrive.
        btnPlay.setTag(false);

        listNote = findViewById(R.id.listNote);
        textNote = findViewById(R.id.textNote);
        arrowUp = findViewById(R.id.arrowUp);
        arrowDown = findViewById(R.id.arrowDown);

        listOsn = findViewById(R.id.listOsn);
        nameVoice = findViewById(R.id.nameVoice);
        imgTable = findViewById(R.id.imgTable);
        progress = findViewById(R.id.progress);
        listNoAds = findViewById(R.id.listNoAds);
        noAds = findViewById(R.id.noAds);

        noAds.setOnClickListener(ocl);
        listNoAds.setOnClickListener(ocl);
        btnBack.setOnClickListener(ocl);
        btnInfo.setOnClickListener(ocl);
        btnPlay.setOnClickListener(ocl);
        arrowUp.setOnClickListener(ocl);
        arrowDown.setOnClickListener(ocl);

        shade = findViewById(R.id.shade);
        textInfo = findViewById(R.id.textAlert);
        btnOk = findViewById(R.id.btnOk);
        view = findViewById(R.id.view);
        view2 = findViewById(R.id.view2);
        btnOk.setOnClickListener(ocl);

        // Hides the info overlay and both of its backdrop views at start, in case the layout shows
        // them.
        if (shade.getVisibility() == View.VISIBLE) {
            shade.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
        }
    }


    //определения урока
    private void testSelectedLesson() {

        // The stored voice name both labels the screen and selects the note range; an unmatched
        // name is only logged and leaves minSound and maxSound at their default of 0.
        nameVoice.setText(ShareDopValues.getVoice(this));

        switch (ShareDopValues.getVoice(this)) {
            case "Tenor":
                minSound = 11;
                maxSound = 22;
                break;

            case "Bariton":
                minSound = 4;
                maxSound = 21;
                break;

            case "Bass":
                minSound = 1;
                maxSound = 18;
                break;

            case "Soprano":
                minSound = 21;
                maxSound = 37;
                break;

            case "Mezzo-Soprano":
                minSound = 18;
                maxSound = 34;
                break;

            case "Contralto":
                minSound = 16;
                maxSound = 33;
                break;
            default:
                Log.wtf("mmmL", "minSound " + minSound + "  " + ShareDopValues.getVoice(this));
                break;
        }

        // Starts at the bottom of the range, e.g. Bass 1..18 starts at index 0, which is F2.
        numtexNote = minSound - 1;

        Log.wtf("mmmL", "numtexNote" + numtexNote);

        textNote.setText(note[numtexNote]);


        // Lessons outside 1 to 5 keep whatever image the layout gives imgTable.
        switch (selectedLesson) {
            case 1:
                imgTable.setImageResource(R.drawable.wave1);
                break;
            case 2:
                imgTable.setImageResource(R.drawable.wave2);
                break;
            case 3:
                imgTable.setImageResource(R.drawable.wave3);
                break;
            case 4:
                imgTable.setImageResource(R.drawable.wave4);
                break;
            case 5:
                imgTable.setImageResource(R.drawable.wave5);
                break;
        }
    }

    // лизнер аля OnClick
    public View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves every clickable view and dispatches on the view id.
            switch (v.getId()) {
                case R.id.btnBack:
                    // Plays the tap sound on its own player before the exit animation begins.
                    poup();
                    goToThePage(4);
                    break;

                case R.id.listNoAds:
                    goToThePage(2);
                    break;

                case R.id.noAds:
                    goToThePage(2);
                    break;

                case R.id.btnInfo:
                    showInfo(true);
                    break;

                case R.id.btnOk:
                    showInfo(false);
                    break;

                case R.id.arrowUp:
                    arrowClick(true);
                    break;

                case R.id.arrowDown:
                    arrowClick(false);
                    break;

                case R.id.btnPlay:
                    playClick();
                    break;
            }
        }
    };

    //при клике на стрелку
    private void arrowClick(Boolean up) {
        // up moves to the previous index and wraps from the lowest to the highest; down moves to
        // the next index and wraps back to the lowest. For Tenor, pressing down at index 21 goes
        // to index 10.
        if (up) {
            if (numtexNote > minSound - 1) {
                numtexNote--;
                textNote.setText(note[numtexNote]);
            } else {
                numtexNote = (maxSound - 1);
                textNote.setText(note[numtexNote]);
            }
        } else {
            if (numtexNote < maxSound - 1) {
                numtexNote++;
                textNote.setText(note[numtexNote]);
            } else {
                numtexNote = minSound - 1;
                textNote.setText(note[numtexNote]);
            }
        }
        // While playback is on, the new note plays at once; play stops the previous clip first.
        if ((Boolean) btnPlay.getTag()) {
            play();

        }
    }

    //при клике на плей
    private void playClick() {
        // Toggles on the tag. Stopping resets the icon, player, timer and bar and may offer an
        // interstitial. Starting plays the current note before starting the timer, because
        // startTimer reads the new player's duration.
        if ((Boolean) btnPlay.getTag()) {
            btnPlay.setTag(false);
            icoPlay.setImageResource(R.drawable.ico_play);
            stop();
            stopTimer();
            progress.setProgress(0);
            if (Event.timeAfterInterstitial() > 90 || Event.timeAfterInterstitial() == 0) {
                Event.showInterstitial();
            }
        } else {
            btnPlay.setTag(true);
            icoPlay.setImageResource(R.drawable.ico_stop);
            play();
            startTimer();
        }
    }

    // проигрывание нужного файла
    private void play() {
        try {
            stop();
            // The clip is picked by position: the numtexNote-th name in the lesson folder's
            // listing, so the folder's file order has to line up with note.
            String[] assets = getAssets().list("audio/lessons/" + selectedLesson);
            AssetFileDescriptor afd = getAssets().openFd("audio/lessons/" + selectedLesson + "/" + assets[numtexNote]);
            Log.wtf("mmmL", "audio/lessons/" + selectedLesson + "/" + assets[numtexNote]);
            mp = new MediaPlayer();

            // When a clip ends, a simulated down-arrow click moves to the next note, and because
            // the tag is still true arrowClick plays it. Lessons therefore step through the whole
            // range and wrap back to its start.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    arrowDown.callOnClick();
                }
            });

            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // MediaPlayer allows the descriptor to be closed once setDataSource returns; prepare
            // is synchronous here, so start can follow at once.
            afd.close();
            mp.prepare();
            mp.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    //стоп чтобы отключить плейер
    private void stop() {
        // Releasing and nulling mp lets play build a fresh player each time and lets other code
        // read mp != null as "a clip is loaded".
        if (mp != null) {
            // Проверяем, не проигрывается ли в данный момент другой звук
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
            mp = null;
        }
    }

    // все что нужно с поп-ми
    private void showInfo(boolean i) {
        if (i) {
            // Opening the info panel stops any loaded clip and runs playClick to switch the tag,
            // icon, timer and bar back to the stopped state.
            if (mp != null) {
                if (mp.isPlaying()) {
                    mp.stop();
                }
                playClick();
            }
            shade.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
            final Animation topF = AnimationUtils.loadAnimation(this, R.anim.top_takeoff);
            final Animation alfaF = AnimationUtils.loadAnimation(this, R.anim.change_alfa);
            // Both info buttons stay disabled while the fade runs, so a second tap cannot start a
            // hide animation over a show animation.
            alfaF.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { btnInfo.setEnabled(false); btnOk.setEnabled(false); }
                @Override
                public void onAnimationEnd(Animation animation) { btnInfo.setEnabled(true); btnOk.setEnabled(true); }
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });

            shade.setAnimation(topF);
            view.setAnimation(alfaF);
            view2.setAnimation(alfaF);
        } else {
            // When hiding, the views stay visible until the slide and fade end, and the end
            // listeners then set them to GONE.
            final Animation endTopF = AnimationUtils.loadAnimation(this, R.anim.top_back_takeoff);
            final Animation endAlfaF = AnimationUtils.loadAnimation(this, R.anim.change_back_alfa);
            endTopF.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationEnd(Animation animation) { shade.setVisibility(View.GONE); }
                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
            endAlfaF.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { btnInfo.setEnabled(false); btnOk.setEnabled(false); }
                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                    view2.setVisibility(View.GONE);
                    btnInfo.setEnabled(true); btnOk.setEnabled(true);
                }
                @Override
                public void onAnimationRepeat(Animation animation) { }
            });

            shade.clearAnimation();
            shade.setAnimation(endTopF);
            view.setAnimation(endAlfaF);
            view2.clearAnimation();
            view2.setAnimation(endAlfaF);
        }
    }

    // показ или скрытие места под баннер в зависимости от покупки
    private void testPurchase() {

        // The stored purchase key decides the banner space: no purchase or the lesson purchase
        // keep it, no-ads or full hide it, and any other value leaves the layout as it is.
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

    protected void placeForBanner(final boolean isVisible) {

        // Posting to the UI thread lets callers use this from any thread, since it changes views.
        runOnUiThread(new Runnable() {
            public void run() {

                final ConstraintLayout l = findViewById(R.id.banner);

                if (isVisible) {
                    // Включаем
                    if (l.getVisibility() != View.VISIBLE) {
                        l.setVisibility(View.VISIBLE);
                    }

                    // The banner height from Event is scaled by screen density into pixels, e.g.
                    // 50 at density 2.0 gives 100 px.
                    float scale = getResources().getDisplayMetrics().density;
                    l.getLayoutParams().height = (int) (Event.getBannerHeight() * scale);

                    Log.wtf("mmLog", "getBannerHeight(): " + Event.getBannerHeight() + " getBannerWidth() " + Event.getBannerWidth());

                    // Отключаем
                } else if (l.getVisibility() != View.GONE) {
                    l.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns the screen width in dp, truncated to int: e.g. 1080 px at 480 dpi is 1080 / 3 = 360.
     */
    protected static int getShDp(Activity activity) {
        // получаем дисплей виндоус и записываем в displaymetrics
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // берем ширину в пикселях
        int width = displaymetrics.widthPixels;
        // далее переводим значение из пикселей в dp а результат округляем
        int newWidth = (int) convertPixelsToDp(width, activity);
        return newWidth;
    }

    //переводим значение из пикселей в dp
    protected static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is Android's baseline density, where one dp equals one pixel.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    //анимация активити старт
    private void startActivityAnimation() {
        // Side buttons slide in from one side, the panels from the other and the no-ads strip from
        // the bottom; the views are then made visible so the animations show.
        Animation lesLeft = AnimationUtils.loadAnimation(this, R.anim.left_les);
        Animation lesRight = AnimationUtils.loadAnimation(this, R.anim.right_les);
        Animation bottom = AnimationUtils.loadAnimation(this, R.anim.bottom_takeoff);

        btnBack.setAnimation(lesLeft);
        btnInfo.setAnimation(lesLeft);

        listPlay.setAnimation(lesRight);
        icoPlay.setAnimation(lesRight);

        listNote.setAnimation(lesRight);
        textNote.setAnimation(lesRight);
        arrowUp.setAnimation(lesRight);
        arrowDown.setAnimation(lesRight);

        listOsn.setAnimation(lesRight);
        nameVoice.setAnimation(lesRight);
        imgTable.setAnimation(lesRight);
        progress.setAnimation(lesRight);

        listNoAds.setAnimation(bottom);
        noAds.setAnimation(bottom);

        btnBack.setVisibility(View.VISIBLE);
        btnInfo.setVisibility(View.VISIBLE);
        listPlay.setVisibility(View.VISIBLE);
        icoPlay.setVisibility(View.VISIBLE);
        listNote.setVisibility(View.VISIBLE);
        textNote.setVisibility(View.VISIBLE);
        arrowUp.setVisibility(View.VISIBLE);
        arrowDown.setVisibility(View.VISIBLE);
        listOsn.setVisibility(View.VISIBLE);
        nameVoice.setVisibility(View.VISIBLE);
        imgTable.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
        noAds.setVisibility(View.VISIBLE);
        listNoAds.setVisibility(View.VISIBLE);

    }

    //при нажатии на спец кнопочку на телефоне
    @Override
    public void onBackPressed() {
        // The hardware back key goes to the lessons choice through the same exit animation as the
        // back button, but without the tap sound.
        ActivityLifecycle.onBackPressed(this);
        goToThePage(4);
    }

    private void goToThePage(final int page) {

        // Pages outside 0 to 9 are ignored; 4 means the lessons choice, and every other page opens
        // the shop with the page number in both click extras.
        if (page < 0 || page > 9) return;

        Animation lesLeft = AnimationUtils.loadAnimation(this, R.anim.left_back_les);
        Animation lesRight = AnimationUtils.loadAnimation(this, R.anim.right_back_les);
        Animation bottom = AnimationUtils.loadAnimation(this, R.anim.bottom_back_takeoff);


        // Only lesLeft has a listener, so the next activity starts only when the left-side
        // animation ends, after every animated view has been set to GONE.
        lesLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                btnBack.setVisibility(View.GONE);
                btnInfo.setVisibility(View.GONE);
                listPlay.setVisibility(View.GONE);
                icoPlay.setVisibility(View.GONE);
                listNote.setVisibility(View.GONE);
                textNote.setVisibility(View.GONE);
                arrowUp.setVisibility(View.GONE);
                arrowDown.setVisibility(View.GONE);
                listOsn.setVisibility(View.GONE);
                nameVoice.setVisibility(View.GONE);
                imgTable.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                noAds.setVisibility(View.GONE);
                listNoAds.setVisibility(View.GONE);

                if (page == 4) {
                    MainActivity.latch = 7;
                    Intent intent = new Intent(LessonMainActivity.this, LessonsChoiceActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(LessonMainActivity.this, ShopActivity.class);
                    // The shop receives "LessonMain" under "str" as the name of the screen that
                    // opened it.
                    intent.putExtra("str", "LessonMain");
                    intent.putExtra("click", page);
                    intent.putExtra("click2", page);
                    startActivity(intent);
                    finish();

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        btnBack.clearAnimation();
        btnBack.setAnimation(lesLeft);
        btnInfo.setAnimation(lesLeft);
        listPlay.setAnimation(lesRight);
        icoPlay.setAnimation(lesRight);
        listNote.setAnimation(lesRight);
        textNote.setAnimation(lesRight);
        arrowUp.setAnimation(lesRight);
        arrowDown.setAnimation(lesRight);
        listOsn.setAnimation(lesRight);
        nameVoice.setAnimation(lesRight);
        imgTable.setAnimation(lesRight);
        progress.setAnimation(lesRight);
        noAds.clearAnimation();
        listNoAds.setAnimation(bottom);
        noAds.setAnimation(bottom);
    }


    /**
     * Releases the lesson player when the activity leaves the foreground; the timer task skips its
     * update while mp is null.
     */
    public void onPause() {
        ActivityLifecycle.onPause(this);
        super.onPause();
        if (mp != null) {
            // Проверяем, не проигрывается ли в данный момент другой звук
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
            mp = null;
        }
    }

    /**
     * Needs a prepared mp. The bar's maximum is the clip length minus 2000 ms, and updates begin
     * after a 2000 ms delay and repeat every 50 ms. A 10000 ms clip gives a maximum of 8000, so at
     * position 6000 the bar reads 4000, half full.
     */
    public void startTimer() {
        if (timerr != null) {
            timerr.cancel();
        }
        progress.setMax(mp.getDuration() - 2000);
        timerr = new Timer();
        MyTimerTask mTimerTask = new MyTimerTask();
        timerr.schedule(mTimerTask, 2000, 50);
    }

    public void stopTimer() {
        if (timerr != null) {
            timerr.cancel();
            timerr = null;
        }
    }

    /**
     * Runs on the Timer's thread, so it posts each progress update to the UI thread through
     * context, which initialization sets to this activity.
     */
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    if (mp != null) {
                        // Subtracting 2000 mirrors the offset in startTimer's maximum, so the bar
                        // fills as the clip reaches its end.
                        progress.setProgress(mp.getCurrentPosition() - 2000);
                    }
                }
            });
        }
    }

    // проигрывания поп
    private void poup() {
        // A new tap sound replaces any earlier one instead of layering over it.
        if (mp1 != null) {
            // Проверяем, не проигрывается ли в данный момент другой звук
            if (mp1.isPlaying()) {
                mp1.stop();
            }
            mp1.release();
            mp1 = null;
        }

        try {
            AssetFileDescriptor afd = getAssets().openFd("audio/for_button/bubble_tap.mp3");

            mp1 = new MediaPlayer();
            mp1.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mp1.prepare();
            mp1.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        // Stops the timer and releases both players, so no playback or progress task outlives the
        // activity.
        ActivityLifecycle.onDestroy(this);
        super.onDestroy();
        stopTimer();
        if (mp != null) {
            // Проверяем, не проигрывается ли в данный момент другой звук
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
            mp = null;
        }
        if (mp1 != null) {
            // Проверяем, не проигрывается ли в данный момент другой звук
            if (mp1.isPlaying()) {
                mp1.stop();
            }
            mp1.release();
            mp1 = null;
        }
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
        // Publishes a window-attached event to the wrapper's event stream, with this activity as
        // the value.
        Rx.publish(Wrapper.events, "activity_on_attached_to_window", "Wrapper", "value", this);
    }
}
