/*
 * Shows a shop of three in-app purchase items and a separate no-ads offer. Each item's price,
 * background and enabled button come from the purchase pack stored in ShareStore. onCreate binds
 * views and starts entrance animations, applies the stored pack, and may press one of the three
 * buttons for the caller when the launching intent's "click" extra is 1, 2 or 3. Every resume
 * starts the Store singleton with storeDelegate, whose callbacks re-run testPurchase when products
 * load, a shop SKU is restored or a shop SKU is bought. Leaving plays reverse animations, then
 * opens the activity named by the "str" extra and finishes.
 */
package com.fendaro.VocalCoach;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.fendaro.VocalCoach.shop.ShareStore;
import com.fendaro.VocalCoach.shop.Store;
import com.fendaro.VocalCoach.util.IabResult;
import com.fendaro.VocalCoach.util.Purchase;
import com.fendaro.VocalCoach.util.SkuDetails;
import com.ssd.events.CrossListener;
import com.ssd.events.Event;

import java.io.IOException;
import java.util.List;

public class ShopActivity extends AppCompatActivity {

    Context context;

    /**
     * Store singleton taken in initialization; inquiryPurchse searches its productList, and
     * onResume starts it with storeDelegate.
     */
    Store store;
    TextView title1,title2, title3;
    TextView price1, price2, price3;
    ImageView fonPrice1, fonPrice2, fonPrice3;
    ImageView noWifi;
    ImageButton btnBack;
    /**
     * Tap-sound player. poup creates it and releases the previous one on each tap, and onDestroy
     * releases the last one.
     */
    MediaPlayer popPlayer;
    ImageView list1, list2, list3;
    ImageView listNoAds, noAds;
    ImageView ico1, ico2, ico3;
    Button btn1,btn2,btn3;

    //Cross
    CrossListener crossListener = new CrossListener() {
        @Override
        public void onClicked() {
            // A click reported through Event leads to the same no-ads purchase request as the
            // no-ads images and btn2.
            inquiryPurchse(getString(R.string.keyPurchaseNoAds));
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Views must be bound and ocl attached first: testPurchase writes to these views, and
        // testNecessityClickPurchase uses callOnClick, which only reaches ocl once it is set as
        // the listener.
        initialization();
        testPurchase();
        Event.setCrossListener(crossListener);
        testNecessityClickPurchase();

        // The ad wrapper is built from a JSON config string and a list of module classes before
        // its onCreate hook gets this activity and the saved state.
        Wrapper.create(ShopActivity.this,
                "{\"AnalytiallID\":\"YOUR_ANALYTIALL_ID\",\"VungleApplicationID\":\"YOUR_VUNGLE_APPLICATION_ID\",\"FlurryID\":\"YOUR_FLURRY_ID\",\"crosspromo_parameters\":{\"url\":\"https://promo.example/go/5\",\"video\":true,\"standard\":true,\"interstitial\":true},\"build_tech_version\":24,\"versions\":{\"vungle\":\"2.4.0\",\"crosspromo\":\"2.0.0\",\"analytiall-adapter\":\"2.0.1\",\"flurry\":\"2.2.0\",\"hardpromo\":\"2.0.0\",\"dummywrapper\":\"6.1.0\",\"internetChecking\":\"1.0.0\"},\"project_type\":\"native\"}",
                Vungle.class,
                CacheCrossPromo.class,
                AnalytiallAdapter.class,
                Flurry.class,
                HardPromo.class,
                DummyWrapper.class,
                InternetChecking.class);
        ActivityLifecycle.onCreate(ShopActivity.this,savedInstanceState);
    }

    // Проверяем если была нажата кнопка на определенное действие в плеере
    private void testNecessityClickPurchase() {
        Bundle extras = getIntent().getExtras();
        // getInt returns 0 when "click" is absent, which falls to the default branch and leaves
        // the shop idle. For example, click=2 presses btn2, which requests the no-ads pack and
        // plays the tap sound.
        int necessityClick = extras.getInt("click");

        switch (necessityClick) {
            case 1:
                btn1.callOnClick();
                break;
            case 2:
                btn2.callOnClick();
                break;
            case 3:
                btn3.callOnClick();
                break;
            default: break;
        }

    }

    // Проверяем если была совершена покупка
    private void testPurchase() {

        // The stored pack is compared with four string resources. Each branch hides the price,
        // disables the button and shows the fon_price_true background for every item the pack
        // already grants. The banner holder is shown only for the packs that keep ads. For
        // example, the no-ads pack hides price2, disables btn2 and removes the banner space. A
        // value matching none of the four leaves these views unchanged, but titles and prices are
        // still refreshed below.
        String purchase = ShareStore.getPack();

        if (purchase.equals(getString(R.string.keyPurchaseNull))) {
            placeForBanner(true);
            price1.setVisibility(View.VISIBLE);
            price2.setVisibility(View.VISIBLE);
            price3.setVisibility(View.VISIBLE);
            btn1.setEnabled(true);
            btn2.setEnabled(true);
            btn3.setEnabled(true);
            fonPrice1.setImageResource(R.drawable.fon_price1);
            fonPrice2.setImageResource(R.drawable.fon_price1);
            fonPrice3.setImageResource(R.drawable.fon_price2);
        }
        else if (purchase.equals(getString(R.string.keyPurchaseLesson))) {
            placeForBanner(true);
            price1.setVisibility(View.GONE);
            price2.setVisibility(View.VISIBLE);
            price3.setVisibility(View.VISIBLE);
            btn1.setEnabled(false);
            btn2.setEnabled(true);
            btn3.setEnabled(true);
            fonPrice1.setImageResource(R.drawable.fon_price_true);
            fonPrice2.setImageResource(R.drawable.fon_price1);
            fonPrice3.setImageResource(R.drawable.fon_price2);
        }
        else if (purchase.equals(getString(R.string.keyPurchaseNoAds))) {
            placeForBanner(false);
            price1.setVisibility(View.VISIBLE);
            price2.setVisibility(View.GONE);
            price3.setVisibility(View.VISIBLE);
            btn1.setEnabled(true);
            btn2.setEnabled(false);
            btn3.setEnabled(true);
            fonPrice1.setImageResource(R.drawable.fon_price1);
            fonPrice2.setImageResource(R.drawable.fon_price_true);
            fonPrice3.setImageResource(R.drawable.fon_price2);
        }
        else if (purchase.equals(getString(R.string.keyPurchaseFull))) {
            // The full pack covers all three items, so every price is hidden and every button
            // disabled.
            placeForBanner(false);
            price1.setVisibility(View.GONE);
            price2.setVisibility(View.GONE);
            price3.setVisibility(View.GONE);
            btn1.setEnabled(false);
            btn2.setEnabled(false);
            btn3.setEnabled(false);
            fonPrice1.setImageResource(R.drawable.fon_price_true);
            fonPrice2.setImageResource(R.drawable.fon_price_true);
            fonPrice3.setImageResource(R.drawable.fon_price_true);
        }
        // Called last so the product titles and prices, or the no-Wi-Fi state, are applied on top
        // of the pack state above.
        settingTitlesAndPrices();
    }

    // Если данные о покупках получены, назначаем названия и цены покупок
    private void settingTitlesAndPrices() {
        // Each array is read as [title, price] for items 0, 1 and 2.
        String[] str1 = ShareStore.getShopMargins(0);
        String[] str2 = ShareStore.getShopMargins(1);
        String[] str3 = ShareStore.getShopMargins(2);



        // Only the first item's title is checked. When it is present all three items are filled,
        // otherwise the whole list gives way to the no-Wi-Fi image.
        if (!str1[0].equals("")) {
            noWifi.setVisibility(View.GONE);
            title1.setText(str1[0]);
            price1.setText(str1[1]);

            title2.setText(str2[0]);
            price2.setText(str2[1]);

            title3.setText(str3[0]);
            price3.setText(str3[1]);
        }
        else {
            // Backgrounds, titles, prices, lists and icons of all three items are hidden so only
            // the no-Wi-Fi image remains.
            noWifi.setVisibility(View.VISIBLE);
            fonPrice1.setVisibility(View.GONE);
            fonPrice2.setVisibility(View.GONE);
            fonPrice3.setVisibility(View.GONE);
            title1.setVisibility(View.GONE);
            title2.setVisibility(View.GONE);
            title3.setVisibility(View.GONE);
            price1.setVisibility(View.GONE);
            price2.setVisibility(View.GONE);
            price3.setVisibility(View.GONE);
            list1.setVisibility(View.GONE);
            list2.setVisibility(View.GONE);
            list3.setVisibility(View.GONE);
            ico1.setVisibility(View.GONE);
            ico2.setVisibility(View.GONE);
            ico3.setVisibility(View.GONE);
        }

    }

    // Инициализация
    private void initialization() {
        context = this;
        // getInstance is used here, so every screen that calls it shares the same product list and
        // delegate slot.
        store = Store.getInstance();

        noWifi = (ImageView)findViewById(R.id.noWifi);
        btnBack = (ImageButton)findViewById(R.id.btnBack);
        fonPrice1 = (ImageView)findViewById(R.id.fon1Price);
        fonPrice2 = (ImageView)findViewById(R.id.fon2Price);
        fonPrice3 = (ImageView)findViewById(R.id.fon3Price);
        title1 = (TextView)findViewById(R.id.title1);
        title2 = (TextView)findViewById(R.id.title2);
        title3 = (TextView)findViewById(R.id.title3);
        price1 = (TextView)findViewById(R.id.price1);
        price2 = (TextView)findViewById(R.id.price2);
        price3 = (TextView)findViewById(R.id.price3);
        btn1 = (Button)findViewById(R.id.btn1);
        btn2 = (Button)findViewById(R.id.btn2);
        btn3 = (Button)findViewById(R.id.btn3);
        listNoAds = (ImageView)findViewById(R.id.listNoAds);
        noAds = (ImageView)findViewById(R.id.noAds);
        list1 = (ImageView)findViewById(R.id.list1);
        list2 = (ImageView)findViewById(R.id.list2);
        list3 = (ImageView)findViewById(R.id.list3);
        ico1 = (ImageView)findViewById(R.id.ico1);
        ico2 = (ImageView)findViewById(R.id.ico2);
        ico3 = (ImageView)findViewById(R.id.ico3);





        // All six clickable views share ocl, which tells them apart by view id.
        listNoAds.setOnClickListener(ocl);
        noAds.setOnClickListener(ocl);
        btnBack.setOnClickListener(ocl);
        btn1.setOnClickListener(ocl);
        btn2.setOnClickListener(ocl);
        btn3.setOnClickListener(ocl);

        // One animScale object drives btnBack and every item view so they move in step; animBottom
        // is shared by the two no-ads views.
        Animation animScale = AnimationUtils.loadAnimation(this, R.anim.shope_anim);

        Animation animBottom = AnimationUtils.loadAnimation(this, R.anim.bottom_takeoff);
        listNoAds.setAnimation(animBottom);
        noAds.setAnimation(animBottom);
        btnBack.setAnimation(animScale);

        price1.setAnimation(animScale);
        price2.setAnimation(animScale);
        price3.setAnimation(animScale);
        title1.setAnimation(animScale);
        title2.setAnimation(animScale);
        title3.setAnimation(animScale);
        fonPrice1.setAnimation(animScale);
        fonPrice2.setAnimation(animScale);
        fonPrice3.setAnimation(animScale);
        list1.setAnimation(animScale);
        list2.setAnimation(animScale);
        list3.setAnimation(animScale);
        ico1.setAnimation(animScale);
        ico2.setAnimation(animScale);
        ico3.setAnimation(animScale);

    }

    private void goToThePage() {
        // Only the scale-out animation carries the listener, so navigation runs once, when it
        // ends; the bottom animation just plays alongside.
        Animation animGoBackScale = AnimationUtils.loadAnimation(this, R.anim.shope_back_anim);
        final Animation animGoBackBottom = AnimationUtils.loadAnimation(this, R.anim.bottom_back_takeoff);

        animGoBackScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Every view is hidden once the exit animation ends, so none returns to its
                // resting state on screen before the next activity appears.
                btnBack.setVisibility(View.GONE);
                price1.setVisibility(View.GONE);
                price2.setVisibility(View.GONE);
                price3.setVisibility(View.GONE);
                title1.setVisibility(View.GONE);
                title2.setVisibility(View.GONE);
                title3.setVisibility(View.GONE);
                fonPrice1.setVisibility(View.GONE);
                fonPrice2.setVisibility(View.GONE);
                fonPrice3.setVisibility(View.GONE);
                list1.setVisibility(View.GONE);
                list2.setVisibility(View.GONE);
                list3.setVisibility(View.GONE);
                ico1.setVisibility(View.GONE);
                ico2.setVisibility(View.GONE);
                ico3.setVisibility(View.GONE);
                noAds.setVisibility(View.GONE);
                listNoAds.setVisibility(View.GONE);

                Bundle extras = getIntent().getExtras();
                // The "str" extra names the screen to return to, and "ExercizeWithATimerActivity"
                // maps to TimerExercizeActivity. For "LessonMain", the caller's "click2" extra is
                // passed on to LessonMainActivity as "click".
                String activity = extras.getString("str");
                Intent intent = null;

                switch (activity) {
                    case "MainActivity":
                        intent = new Intent(ShopActivity.this, MainActivity.class);
                        break;
                    case "TextActivity":
                        intent = new Intent(ShopActivity.this, TextActivity.class);
                        break;
                    case "VoiceChoiceActivity":
                        intent = new Intent(ShopActivity.this, VoiceChoiceActivity.class);
                        break;
                    case "ExercizeWithATimerActivity":
                        intent = new Intent(ShopActivity.this, TimerExercizeActivity.class);
                        break;
                    case "LessonsChoiceActivity":
                        intent = new Intent(ShopActivity.this, LessonsChoiceActivity.class);
                        break;
                    case "LessonMain":
                        intent = new Intent(ShopActivity.this, LessonMainActivity.class);
                        Bundle extras2 = getIntent().getExtras();
                        intent.putExtra("click", extras2.getInt("click2"));
                        break;
                    default: break;
                }
                startActivity(intent);
                // finish removes the shop, so the screen just started does not lead back here.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // clearAnimation drops the entrance animation from btnBack before the exit one is set; the
        // other views simply have theirs replaced by setAnimation.
        btnBack.clearAnimation();
        btnBack.setAnimation(animGoBackScale);

        price1.setAnimation(animGoBackScale);
        price2.setAnimation(animGoBackScale);
        price3.setAnimation(animGoBackScale);
        title1.setAnimation(animGoBackScale);
        title2.setAnimation(animGoBackScale);
        title3.setAnimation(animGoBackScale);
        fonPrice1.setAnimation(animGoBackScale);
        fonPrice2.setAnimation(animGoBackScale);
        fonPrice3.setAnimation(animGoBackScale);
        list1.setAnimation(animGoBackScale);
        list2.setAnimation(animGoBackScale);
        list3.setAnimation(animGoBackScale);
        ico1.setAnimation(animGoBackScale);
        ico2.setAnimation(animGoBackScale);
        ico3.setAnimation(animGoBackScale);


        noAds.clearAnimation();
        // The two no-ads views switch to the bottom exit animation, which has no listener of its
        // own.
        noAds.setAnimation(animGoBackBottom);
        listNoAds.setAnimation(animGoBackBottom);

    }

    // Проверяем выбранную кнопку
    public View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // btn1, btn2 and btn3 request the lesson, no-ads and full packs and play the tap
            // sound. Both no-ads images request the no-ads pack without sound. Back starts the
            // exit animation and plays the sound.
            switch (view.getId()) {
                case R.id.btnBack:
                    goToThePage();
                    poup();
                    break;

                case R.id.listNoAds:
                    inquiryPurchse(getString(R.string.keyPurchaseNoAds));
                    break;
                case R.id.noAds:
                    inquiryPurchse(getString(R.string.keyPurchaseNoAds));
                    break;
                case R.id.btn1:
                    inquiryPurchse(getString(R.string.keyPurchaseLesson));
                    poup();
                    break;
                case R.id.btn2:
                    inquiryPurchse(getString(R.string.keyPurchaseNoAds));
                    poup();
                    break;
                case R.id.btn3:
                    inquiryPurchse(getString(R.string.keyPurchaseFull));
                    poup();
                    break;
            }
        }
    };

    // Подготовка к запросу
    protected void inquiryPurchse(String pack) {
        // The pack key is mapped to a product SKU: "Lesson" to "exercises", "NoAds" to "no_ads",
        // "Full" to "full_pack". Any other value is kept as the SKU. The switch compares literal
        // strings, so the resource values callers pass must equal these words for the mapping to
        // apply.
        String description = pack;
        switch (description) {
            case "Lesson":
                description = "exercises";
                break;
            case "NoAds":
                description = "no_ads";
                break;
            case "Full":
                description = "full_pack";
                break;
            default: break;
        }
        // The loop stops at the first product whose SKU matches, and that product's SKU goes to
        // buyInAppWithKey. With a null or empty list nothing is bought. For example, with products
        // [exercises, no_ads, full_pack], "NoAds" becomes "no_ads", the loop breaks at index 1,
        // and no_ads is bought.
        int parametr = 0;
        if (store.productList!=null && store.productList.size()>0) {
            for (; parametr < store.productList.size(); parametr++) {
                String tmp = store.productList.get(parametr).getSku();
                if (tmp.equals(description)) {
                    break;
                }
            }
            store.buyInAppWithKey(store.productList.get(parametr).getSku());
        }
    }

    @Override
    public void  onBackPressed() {
        // The wrapper hears about back first. Then goToThePage runs the exit animation instead of
        // super.onBackPressed, so the listener opens the next screen and finishes this one.
        ActivityLifecycle.onBackPressed(ShopActivity.this);

        goToThePage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starting the store with this activity and storeDelegate on every resume keeps its
        // callbacks aimed at the current instance.
        store.startOnActivity(ShopActivity.this, storeDelegate);

        ActivityLifecycle.onResume(ShopActivity.this);
    }


    Store.StoreDelegate storeDelegate = new Store.StoreDelegate() {
        @Override
        public void didUpdateProductsList(Store store, List<SkuDetails> productList) {
            Log.wtf("mLog", "MyPlayerActivity didChangeText");
            // A restore is requested and the UI is refreshed at once from ShareStore. If a known
            // SKU comes back through didRestoreProduct, the UI is refreshed again there.
            store.restorePurchase();

            testPurchase();

        }

        @Override
        public void updateProductsListError(Store store, IabResult error) {
            Log.wtf("mLog", "MyPlayerActivity updateProductsListError пустой ");
        }

        @Override
        public void didPurchaseProduct(Store store, Purchase purchase) {
            // Only the three shop SKUs refresh the UI. testPurchase reads the pack from
            // ShareStore, not from this Purchase object.
            if (purchase.getSku().equals("exercises") || purchase.getSku().equals("no_ads") || purchase.getSku().equals("full_pack")) {
                Log.wtf("mLog", "MyPlayerActivity didPurchaseProduct purchase.getSku().equals(\"no_ads\") true");
                testPurchase();
            }
        }

        @Override
        public void purchaseProductError(Store store, IabResult error) {
            // A message containing "canceled" is only logged, so backing out of the purchase flow
            // shows no dialog. Any other error is shown in an alert.
            if (!error.getMessage().contains("canceled")) {
                Log.wtf("mLog", "MyPlayerActivity purchaseProductError !result.getMessage().contains(\"canceled\") true");
                showAlert("Error", error.getMessage());
            } else Log.wtf("mLog", "MyPlayerActivity purchaseProductError !result.getMessage().contains(\"canceled\") false");
        }

        @Override
        public void didRestoreProduct(Store store, SkuDetails details) {
            Log.wtf("mLog", "MyPlayerActivity didRestoreProduct " );
            // Null details are ignored; otherwise the same three shop SKUs trigger a refresh.
            if (details!=null)

                if (details.getSku().equals("exercises") || details.getSku().equals("no_ads") || details.getSku().equals("full_pack")) {
                    Log.wtf("mLog", "MyPlayerActivity didRestoreProduct skuDetails.getSku().equals(\"no_ads\") true");
                    testPurchase();
                }
        }
    };

    // Конструктор ошибок
    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so only the OK button closes it.
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    // Контролируем появление места для баннеров
    protected void placeForBanner(final boolean b) {
        // The change is posted through runOnUiThread, so callers on any thread can use it. When b
        // is true, the holder is shown and its height is set to Event.getBannerHeight() dp in
        // pixels; for example 50 dp at density 2.0 gives 100 px. When b is false, it is set to
        // GONE so the layout closes the gap.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConstraintLayout holderBanner = (ConstraintLayout) findViewById(R.id.banner);
                if ( b ){
                    if (holderBanner.getVisibility() != View.VISIBLE) {
                        holderBanner.setVisibility(View.VISIBLE);
                    }
                    float scale = getResources().getDisplayMetrics().density;
                    holderBanner.getLayoutParams().height = (int) (Event.getBannerHeight() * scale);

                }
                else {
                    if (holderBanner.getVisibility() != View.GONE) {
                        holderBanner.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    // Ширина экрана в dp
    protected static int getShDp(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int width = displaymetrics.widthPixels;
        // The width in pixels is converted to dp. For example, 1080 px at 480 dpi gives 1080 / 3 =
        // 360 dp.
        return (int) convertPixelsToDp(width , activity);
    }
    protected static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // DENSITY_DEFAULT is 160 dpi, so the divisor is the density scale: 480 dpi gives 3.0.
        return px / (((float)metrics.densityDpi) / DisplayMetrics.DENSITY_DEFAULT);
    }

    // Воспроизведение звука
    private void poup() {

        // The earlier player is stopped if still playing and released, so quick repeated taps
        // restart the sound instead of stacking players.
        if (popPlayer != null) {
            if (popPlayer.isPlaying()) {
                popPlayer.stop();
            }
            popPlayer.release();
            popPlayer = null;
        }

        try {
            // The sound is read from the app's assets. The descriptor can be closed once
            // setDataSource returns, and prepare is synchronous, so start can follow right away.
            AssetFileDescriptor afd = getAssets().openFd("audio/for_button/bubble_tap" + ".mp3");
            popPlayer = new MediaPlayer();
            popPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            popPlayer.prepare();
            popPlayer.start();


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The wrapper is notified before super.onDestroy; the player is then let go as the comment
        // below says.
        ActivityLifecycle.onDestroy(ShopActivity.this);
        super.onDestroy();
        // The player is stopped if still playing and released here.
        if (popPlayer != null) {
            if (popPlayer.isPlaying()) {
                popPlayer.stop();
            }
            popPlayer.release();
            popPlayer = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each lifecycle override forwards to ActivityLifecycle. onCreate, onStart, onResume and
        // onConfigurationChanged forward after super; onPause, onStop, onDestroy and
        // onActivityResult forward before it.
        ActivityLifecycle.onStart(ShopActivity.this);
    }

    @Override
    protected void onPause() {
        ActivityLifecycle.onPause(ShopActivity.this);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        ActivityLifecycle.onConfigurationChanged(ShopActivity.this,config);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        ActivityLifecycle.onActivityResult(ShopActivity.this,requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        ActivityLifecycle.onStop(ShopActivity.this);
        super.onStop();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attachment to the window is published on Wrapper.events with this activity as the value.
        Rx.publish(Wrapper.events, "activity_on_attached_to_window", "Wrapper", "value", ShopActivity.this);
    }
}
