/*
 * Shows one banner ad over the app, driven entirely by named event streams that Rx subscribes to
 * and publishes. The static initializer turns lifecycle and banner events into observables that
 * end once "ad_disabled" fires, and init subscribes to them to drive shared static state:
 * substrate, positions, bannerView, the cross and bannerVisibleState. On activity creation makeUp
 * builds a Substrate container, either inside a PopupWindow (unity project) or added to the
 * activity content, plus a cross image. Each "show_banner" requests a load, waits for the first
 * loaded banner or promo view, and lays it out with the cross. It then publishes the banner's size
 * and "banner_shown", which starts the refresh timer. The layout steps rely on makeUp having set
 * the substrate, positions and cross first.
 */
package com.ad.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ssd.events.Event;
import com.ssd.utils.AssetsUtils;
import com.ssd.utils.Dips;
import com.ssd.utils.Logger;
import com.ssd.utils.Substrate;
import com.ssd.utils.Views;
import com.ssd.utils.info.DeviceInfo;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.SerializedSubject;

public class Banner {

    private static final String TAG = "Banner";
    /**
     * Milliseconds; bounds the wait for the ad SDK config and delays the first no-SDK fallback
     * after "show_banner".
     */
    private static final int TIMEOUT = 5000;
    /**
     * Milliseconds between a banner being shown and the next scheduled "show_banner".
     */
    private static final int DEFAULT_REFRESH_RATE = 15000;

    /**
     * Initial crossPosition: true makes the container taller than the banner so the cross overlaps
     * a corner; false places the cross beside the banner.
     */
    private static final boolean REGLAMENT_DEFAULT_CROSS_POSITION = true;

    /**
     * Set by makeUp from the current activity; enableCross reads it, so makeUp must run first.
     */
    private static AdInstance adInstance;

    private static Substrate substrate;
    private static Substrate.HPosition hPosition;
    private static Substrate.VPosition vPosition;
    private static ImageView bannerCross;
    private static RelativeLayout imageViewRL;
    private static PopupWindow popupWindow;
    private static Configuration currentConfiguration;
    /**
     * Read each time a refresh timer starts, so a new rate applies from the next shown banner.
     */
    private static int refreshRate = DEFAULT_REFRESH_RATE;
    private static boolean crossPosition = REGLAMENT_DEFAULT_CROSS_POSITION;

    /**
     * Becomes true on the first "banner_get"; that stops the promo fallback stream in init.
     */
    private static BehaviorSubject<Boolean> hasBannerSdk = BehaviorSubject.create(false);
    /**
     * Starts with null; init's visibility subscription skips this initial value so it never
     * touches a missing view.
     */
    private static BehaviorSubject<View> bannerView = BehaviorSubject.create((View) null);
    /**
     * Defaults to true, so popup mode is assumed until "app_json" says otherwise.
     */
    private static BehaviorSubject<Boolean> unity = BehaviorSubject.create(true);

    /**
     * Stays null if the config never arrives; parseAdSdkConfig then emits nothing, so no class is
     * excluded and default positions are used.
     */
    private static BehaviorSubject<JSONObject> adSdkConfigJson = BehaviorSubject.create((JSONObject) null);

    /**
     * take(1) plus share gives a single shared emission that every takeUntil below uses to end its
     * stream.
     */
    private static Observable<Void> adDisabled;

    private static Observable<Activity> onCreate;
    private static Observable<Activity> onResume;
    private static Observable<Activity> onAttachedToWindow;
    private static Observable<Activity> onPause;
    private static Observable<Activity> onDestroy;

    private static Observable<Void> bannerShown;
    private static Observable<Void> showBanner;
    private static Observable<View> bannerLoaded;
    private static Observable<View> promoBannerLoaded;
    private static Observable<View> bannerGet;
    private static Observable<Boolean> bannerVisible;
    private static BehaviorSubject<Boolean> bannerVisibleState;

    public static final String BANNER_DISABLE = "banner_disable";
    public static final String BANNER_ENABLE = "banner_enable";
    public static final String BANNER_LOAD = "banner_load";
    public static final String BANNER_GET = "banner_get";

    static {
        // Only the first app JSON counts; project_type "unity" selects popup mode.
        Rx.<JSONObject>subscribe("app_json", JSONObject.class)
                .take(1)
                .map(jo -> jo.optString("project_type"))
                .map(projectType -> "unity".equals(projectType))
                .subscribe(isUnity -> unity.onNext(isUnity));

        // If no config arrives within TIMEOUT, the timeout error is only logged and
        // adSdkConfigJson keeps its null value.
        Rx.<JSONObject>subscribe("ad_sdk_config_json", JSONObject.class)
                .take(1)
                .timeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .subscribe(adSdkConfig -> {
                    adSdkConfigJson.onNext(adSdkConfig);
                }, e -> {
                    Logger.w("Rx", "Banner: ad_sdk_config.txt not found");
                });

        Rx.<Configuration>subscribe("on_configuration_changed", Configuration.class)
                .subscribe(config -> {
                    // The container exists only after a banner has been laid out, and the banner
                    // view is gone once ads are disabled.
                    if (imageViewRL != null && bannerView.getValue() != null) {
                        //re-layout the cross for the new configuration
                        enableCross(adInstance.currentActivity);
                    }
                });

        adDisabled =
                Rx.subscribeVoid("ad_disabled")
                        .take(1)
                        .share();

        onCreate =
                Rx.<Activity>subscribeToLifecycle("activity_on_create")
                        .takeUntil(adDisabled)
                        .share();

        onResume =
                Rx.<Activity>subscribeToLifecycle("activity_on_resume")
                        .takeUntil(adDisabled)
                        .share();

        onAttachedToWindow =
                Rx.<Activity>subscribeToLifecycle("activity_on_attached_to_window")
                        .takeUntil(adDisabled)
                        .share();

        onPause =
                Rx.<Activity>subscribeToLifecycle("activity_on_pause")
                        .takeUntil(adDisabled)
                        .share();

        // Not shared, so each inner stream in init that filters onDestroy makes its own
        // subscription.
        onDestroy =
                Rx.<Activity>subscribeToLifecycle("activity_on_destroy")
                        .takeUntil(adDisabled);

        bannerShown =
                Rx.subscribeVoid("banner_shown")
                        .takeUntil(adDisabled)
                        .share();

        showBanner =
                Rx.subscribeVoid("show_banner")
                        .takeUntil(adDisabled)
                        .share();

        bannerLoaded =
                Rx.<View>subscribe("banner_loaded", View.class)
                        .takeUntil(adDisabled)
                        .share();

        promoBannerLoaded =
                Rx.<View>subscribe("promo_banner_loaded", View.class)
                        .takeUntil(adDisabled)
                        .share();

        bannerGet =
                Rx.<View>subscribe(BANNER_GET, View.class)
                        .takeUntil(adDisabled);

        bannerVisible =
                Rx.<Boolean>subscribe("banner_visible", Boolean.class)
                        .takeUntil(adDisabled);

        // Starts visible; init feeds it from "banner_visible" and reads its current value to gate
        // shows, refreshes and fallbacks.
        bannerVisibleState =
                BehaviorSubject.create(true);
    }

    /**
     * Does nothing unless the ad instance allows a cross. The old container is detached first,
     * because adding a view that still has a parent fails on Android. It is then rebuilt and added
     * at the banner's positions.
     */
    private static void enableCross(Context context) {
        if (adInstance.enableCross()) {
            Views.removeFromParent(imageViewRL);
            setImgParams(context);
            substrate.addView(imageViewRL, hPosition, vPosition);
        }
    }

    /**
     * Builds a square cross 3/7 of the banner height and places it in the corner facing away from
     * the screen edges. Top banners get it at the bottom and the rest at the top; left and center
     * banners get it on the right, right banners on the left. Example: a 50 px banner gives 50*3/7
     * = 21 px. Centered banners reserve two cross widths so the banner stays centered; other pairs
     * reserve one. A pair matching none of the branches gets no alignment rules.
     */
    private static void setImgParams(Context context) {
        RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) bannerView.getValue().getLayoutParams();
        String verticalBannerPosition = vPosition.toString();
        String horizontalBannerPosition = hPosition.toString();
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(bannerParams.height * 3 / 7, bannerParams.height * 3 / 7); //Cross size
        int totalWidth = bannerParams.width + imgParams.width;
        if (verticalBannerPosition.equals("top") && horizontalBannerPosition.equals("center")) {
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            totalWidth = bannerParams.width + imgParams.width * 2;
        } else if (verticalBannerPosition.equals("bottom") && horizontalBannerPosition.equals("center")) {
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            totalWidth = bannerParams.width + imgParams.width * 2;
        } else if (verticalBannerPosition.equals("center") && horizontalBannerPosition.equals("center")) {
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            totalWidth = bannerParams.width + imgParams.width * 2;
        } else if (verticalBannerPosition.equals("top") && horizontalBannerPosition.equals("left")) {
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (verticalBannerPosition.equals("bottom") && horizontalBannerPosition.equals("left")) {
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (verticalBannerPosition.equals("center") && horizontalBannerPosition.equals("left")) {
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (verticalBannerPosition.equals("top") && horizontalBannerPosition.equals("right")) {
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (verticalBannerPosition.equals("bottom") && horizontalBannerPosition.equals("right")) {
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (verticalBannerPosition.equals("center") && horizontalBannerPosition.equals("right")) {
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        bannerCross.setLayoutParams(imgParams);
        // The cross may still belong to the previous container; it must be detached before joining
        // the new one.
        if (imageViewRL != null) {
            imageViewRL.removeView(bannerCross);
        }
        imageViewRL = new RelativeLayout(context);
        RelativeLayout.LayoutParams crossContainerParams;
        // Example with a 320x50 banner and a 21 px cross: the container is 341 wide and 50 + 21/2
        // = 60 high, so the cross overhangs the banner by half its size.
        if (crossPosition) {
            if (bannerParams.width != RelativeLayout.LayoutParams.MATCH_PARENT) {
                crossContainerParams = new RelativeLayout.LayoutParams(bannerParams.width + imgParams.width, bannerParams.height + imgParams.height / 2);
            } else {
                crossContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerParams.height + imgParams.height / 2);
            }
        } else {
            // The container is only as high as the banner. The cross is hidden when banner plus
            // reserved space is at least the screen width, e.g. 320 + 2*21 = 362 px on a 360 px
            // screen.
            crossContainerParams = new RelativeLayout.LayoutParams(totalWidth, bannerParams.height);
            if (totalWidth < DeviceInfo.getScreenWidth(context)) {
                bannerCross.setVisibility(View.VISIBLE);
            } else {
                bannerCross.setVisibility(View.INVISIBLE);
            }
        }
        imageViewRL.setLayoutParams(crossContainerParams);
        imageViewRL.addView(bannerCross);
    }


    /**
     * Popup gravity from the vertical position; any value other than TOP or CENTER falls back to
     * BOTTOM.
     */
    private static int gravity() {
        int gravity = Gravity.BOTTOM;
        switch (vPosition) {
            case TOP: gravity = Gravity.TOP; break;
            case CENTER: gravity = Gravity.CENTER; break;
        }
        return gravity;
    }

    /**
     * Wires every subscription once; later events only flow through these chains.
     */
    static void init(SerializedSubject<Map<String, Object>, Map<String, Object>> events) {
        bannerGet
                .take(1)
                .subscribe(view -> {
                    hasBannerSdk.onNext(true);
                });

        // skip(1) drops the current value, so only later changes publish banner_enable or
        // banner_disable.
        bannerVisibleState
                .skip(1)
                .takeUntil(adDisabled)
                .map(visible -> visible ? BANNER_ENABLE : BANNER_DISABLE)
                .subscribe(eventId -> {
                    Rx.publish(eventId, "Banner");
                });

        // Only the first created activity reads the project file; the result is assigned on the io
        // thread used by getDefaultCrossPositionFromAmProject.
        onCreate
                .take(1)
                .concatMap(activity -> getDefaultCrossPositionFromAmProject(activity))
                .doOnNext(d -> Logger.i(TAG, "default cross position: " + d))
                .subscribe(c -> crossPosition = c);

        // distinctUntilChanged stops repeated values from republishing; completion of the source
        // also completes bannerVisibleState.
        bannerVisible
                .distinctUntilChanged()
                .subscribe(
                        bannerVisibleState::onNext,
                        e -> e.printStackTrace(),
                        bannerVisibleState::onCompleted
                );

        // Disable and load requests hide the cross and banner, and a shown banner reveals them.
        // skipUntil ignores all of this until bannerView receives its first value after the
        // initial null.
        Observable
                .merge(
                        Observable.merge(
                                Rx.subscribeVoid(BANNER_DISABLE),
                                Rx.subscribeVoid(BANNER_LOAD))
                                .map(v -> View.INVISIBLE),
                        bannerShown.map(v -> View.VISIBLE))
                .takeUntil(adDisabled)
                .skipUntil(bannerView.skip(1))
                .subscribe(v -> {
                    bannerCross.setVisibility(v);
                    bannerView.getValue().setVisibility(v);
                });

        // The first "show_banner" is delayed by TIMEOUT. Only after it passes does concatWith
        // subscribe to later show requests, which then pass immediately. Each result asks for a
        // promo banner, and the chain ends as soon as a banner SDK is seen. Example: a
        // "banner_get" arriving within five seconds of the first show prevents any promo request.
        showBanner
                .delay(TIMEOUT, TimeUnit.MILLISECONDS)
                .take(1)
                .concatWith(showBanner)
                .takeUntil(hasBannerSdk.filter(has -> has))
                .subscribe(v -> {
                    Rx.publish("show_promo_banner", TAG + "@HasNotBannerSDK");
                });

        // Failures are ignored while the banner is hidden; the failure name is turned into a
        // sender suffix, e.g. "no_fill" gives "Banner@NoFill".
        Rx.<String>subscribeOnComputation("banner_failed", String.class)
                .takeUntil(adDisabled)
                .filter(x -> bannerVisibleState.getValue())
                .concatMap(s -> formatEventSender(s))
                .subscribe(s -> {
                    Rx.publish("show_promo_banner", TAG + "@" + s);
                });

        // Each show request waits for whichever of a real or promo banner loads first. switchMap
        // drops a pending wait when a newer request arrives, and share lets the two chains below
        // use one subscription.
        Observable<View>
                views = showBanner
                .switchMap(v -> Observable.merge(bannerLoaded, promoBannerLoaded).take(1))
                .share();

        // Has no subscriber of its own; its layout runs only because the withLatestFrom below
        // subscribes to it. Nothing passes until some activity has resumed. The view is stored in
        // bannerView, the substrate is cleared, and the banner and cross are added.
        Observable<Activity>
                newView = views
                .doOnNext(view -> bannerView.onNext(view))
                .withLatestFrom(onResume, (view, activity) -> activity)
                .doOnNext(context -> {
                    substrate.removeAllViews();
                    setView(bannerView.getValue());
                    enableCross(context);
                    RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) bannerView.getValue().getLayoutParams();
                    // Sizes go out in dips for listeners; the teardown later publishes zero for
                    // both.
                    Rx.publish("banner_height", "Banner", "value", Dips.pixelsToIntDips(bannerParams.height, context));
                    Rx.publish("banner_width", "Banner", "value", Dips.pixelsToIntDips(bannerParams.width, context));
                });

        // "banner_shown" is published only after newView has produced an activity, i.e. after a
        // layout has happened.
        views
                .withLatestFrom(newView, (view, activity) -> null)
                .subscribe(o -> Rx.publish("banner_shown", "Banner"));

        // Takes the "value" entry as an Integer in milliseconds.
        Rx.subscribe("set_banner_refresh_rate")
                .takeUntil(adDisabled)
                .map(m -> m.get("value"))
                .cast(Integer.class)
                .subscribe(r -> refreshRate = r);

        // Each shown banner restarts the timer, and switchMap cancels the previous one. Pausing
        // cancels it too, and a hidden banner skips the refresh. With the default rate a new
        // "show_banner" follows 15000 ms after each shown banner.
        bannerShown
                .switchMap(v -> Observable.timer(refreshRate, TimeUnit.MILLISECONDS).takeUntil(onPause))
                .filter(x -> bannerVisibleState.getValue())
                .subscribe(v -> Rx.publish("show_banner", "Banner@Scheduled"));

        // Load requests carry the latest resumed activity; a show before any resume is dropped.
        // BANNER_LOAD also hides the current banner through the visibility chain above.
        showBanner
                .withLatestFrom(onResume, (v, context) -> context)
                .subscribe(context -> Rx.publish(BANNER_LOAD, "Banner", "Activity", context));

        // Every created activity re-enables the banner, not just the first.
        onCreate
                .subscribe(activity -> Rx.publish(BANNER_ENABLE, "Banner@OnCreate"));

        // Teardown after ads are disabled: dismiss the popup, clear and detach the substrate, and
        // report a zero size. bannerView gets null before completing, and hasBannerSdk completes,
        // ending the streams bound to them.
        adDisabled.subscribe(x -> {
            if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();

            if (substrate != null) {
                substrate.removeAllViews();
                substrate.destroyDrawingCache();
                Views.removeFromParent(substrate);
            }
            Rx.publish("banner_height", "Banner", "value", 0);
            Rx.publish("banner_width", "Banner", "value", 0);
            bannerView.onNext(null);
            bannerView.onCompleted();
            hasBannerSdk.onCompleted();
            Rx.publish(BANNER_DISABLE, "Banner");
        });

        // combineLatest waits for both values and re-runs makeUp when either changes. An app JSON
        // arriving after onCreate therefore rebuilds the container for the same activity.
        Observable.combineLatest(unity, onCreate, (isUnity, activity) -> activity)
                .subscribe(activity -> {
                    makeUp(activity);
                }, e -> {
                    e.printStackTrace();
                });

        // Three triggers ask for a banner: the window attaching, the same activity resuming after
        // a pause, and visibility turning back on.
        Observable.merge(
                onAttachedToWindow
                        .map(activity -> Pair.create(activity, "OnAttached")),
                onPause
                        .flatMap(ap ->
                                onResume
                                        .takeUntil(onDestroy.filter(ad -> ad == ap))
                                        .filter(ar -> ar == ap)
                                        .groupBy(ar -> ar == substrate.getContext())
                                        .concatMap(observable -> {
                                            if (!observable.getKey()) {
                                                return observable
                                                        .doOnNext(activity -> makeUp(activity));
                                            } else {
                                                return observable;
                                            }
                                        })
                                        .take(1)
                                        .delay(500, TimeUnit.MILLISECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .map(activity -> Pair.create(activity, "Pause|Resume"))), //Recreate the substrate when the resumed activity is not substrate.context
                bannerVisibleState
                        .skip(1)
                        .filter(visible -> visible)
                        .withLatestFrom(onResume, (i, context) -> context)
                        .map(activity -> Pair.create(activity, "Visible"))
        )
                .filter(x -> bannerVisibleState.getValue())
                .doOnNext(pair -> {
                    // In popup mode the popup is opened once, anchored to the activity's root view
                    // with gravity(), before the show request goes out.
                    if (unity.getValue()) {
                        if (!popupWindow.isShowing()) {
                            popupWindow.getContentView().setSystemUiVisibility(pair.first.getWindow().getAttributes().flags);
                            popupWindow.showAtLocation(pair.first.getWindow().getDecorView().getRootView(), gravity(), 0, 0);
                        }
                    }
                })
                .concatMap(pair -> {
                    // isEmpty emits true when the activity's class is not in "excluded_classes";
                    // only then is "show_banner" published.
                    return parseAdSdkConfig("excluded_classes", pair.first).isEmpty()
                            .concatMap(isEmpty -> isEmpty ? Observable.just(pair) : Observable.empty());
                })
                .subscribe(pair -> {
                    Rx.publish("show_banner", "Banner@" + pair.second);
                }, e -> {
                    e.printStackTrace();
                });

        // In popup mode the popup closes on pause or when visibility turns off; the chain ends
        // once the project is known not to be unity.
        onPause
                .map(a -> (Object) null)
                .mergeWith(
                        bannerVisibleState.filter(v -> !v))
                .takeUntil(unity.filter(isUnity -> !isUnity))
                .filter(x -> popupWindow.isShowing())
                .subscribe(a -> {
                    popupWindow.dismiss();
                }, e -> {
                    e.printStackTrace();
                });
    }

    /**
     * Splits on underscores, capitalizes the first letter of each part and joins them, so
     * "no_fill" becomes "NoFill". A part with no characters, as in "a__b", makes substring throw,
     * and onErrorReturn then returns the input unchanged.
     */
    static Observable<String> formatEventSender(String e) {
        return Observable
                .<String[]>fromCallable(() -> {
                    return e.split("_");
                })
                .concatMap(as -> {
                    return Observable
                            .range(0, as.length)
                            .map(i -> as[i]);
                })
                .map(w -> {
                    return w.substring(0, 1).toUpperCase() + w.substring(1);
                })
                .collect(() -> new StringBuilder(), (sb, s) -> {
                    sb.append(s);
                })
                .map(sb -> sb.toString())
                .onErrorReturn(th -> {
                    return e;
                });
    }

    /**
     * Emits each object in the named config array whose "name" equals the activity's fully
     * qualified class name. It emits nothing while the config is null or the array is missing, and
     * any error ends it with no further items. It runs synchronously, since no scheduler is set.
     */
    private static Observable<JSONObject> parseAdSdkConfig(String arrayName, Activity activity) {
        return Observable
                .just(adSdkConfigJson.getValue())
                .filter(jo -> jo != null)
                .map(jo -> {
                    return jo.optJSONArray(arrayName);
                })
                .filter(ja -> ja != null)
                .flatMap(ja -> {
                    return Observable
                            .range(0, ja.length())
                            .map(i -> ja.optJSONObject(i));
                })
                .filter(jo -> {
                    return jo.optString("name") != null && jo.optString("name").equals(activity.getClass().getName());
                })
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Uses the first matching "included_classes" entry's "banner_position" x and y, zipped into
     * one pair; otherwise defaultIfEmpty takes the ad instance's configured horizontal and
     * vertical positions.
     */
    private static Observable<Pair<Substrate.HPosition, Substrate.VPosition>> getBannerPosition(Activity activity) {
        return parseAdSdkConfig("included_classes", activity)
                .map(jo -> {
                    return jo.optJSONObject("banner_position");
                })
                .filter(jo -> jo != null)
                .concatMap(jo -> {
                    return Observable.zip(
                            Observable
                                    .just(jo.optString("x"))
                                    .filter(x -> x != null)
                                    .map(x -> Substrate.HPosition.detectPosition(x)),
                            Observable
                                    .just(jo.optString("y"))
                                    .filter(y -> y != null)
                                    .map(y -> Substrate.VPosition.detectPosition(y)),
                            (x, y) -> Pair.create(x, y)
                    );
                })
                .defaultIfEmpty(Pair.create(Substrate.HPosition.detectPosition(AdInstance.getInstance(activity).horizontalBannerPosition()),
                        Substrate.VPosition.detectPosition(AdInstance.getInstance(activity).verticalBannerPosition())));
    }

    /**
     * Rebuilds all per-activity state. The position subscription completes synchronously, so
     * hPosition and vPosition are set before the substrate is created.
     */
    static void makeUp(Activity context) {
        adInstance = AdInstance.getInstance(context);
        getBannerPosition(context).subscribe(pair -> {
            hPosition = pair.first;
            vPosition = pair.second;
        });
        // The previous container is detached so only one substrate stays attached.
        Views.removeFromParent(substrate);
        substrate = new Substrate(context);
        if (unity.getValue()) {
            //popup sized explicitly to the banner plus the cross
            float crossSize = (DeviceInfo.isTablet(context) ? 90 : 50) * 3 / 7;
            // Example phone popup: 320 + 21 = 341 by 50 + 10.5 = 60.5 dips, converted to pixels;
            // tablet 766 by 109 dips.
            int widthWorkaround = Dips.dipsToIntPixels((DeviceInfo.isTablet(context) ? 728 : 320) + crossSize, context);
            int heightWorkaround = Dips.dipsToIntPixels((DeviceInfo.isTablet(context) ? 90 : 50) + crossSize / 2, context);
            popupWindow = new PopupWindow(widthWorkaround, heightWorkaround);
            popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            popupWindow.setContentView(substrate);
        } else {
            // Outside popup mode the container goes straight into the activity's content view.
            context.addContentView(substrate, substrate.generateDefaultLayoutParams());
        }

        // A new cross is made per activity; a click publishes "cross_clicked" and opens the inner
        // in-app screen.
        bannerCross = new ImageView(context);
        bannerCross.setImageDrawable(loadDrawableFromAssets(context, "cross.png"));
        bannerCross.setOnClickListener(view -> {
            Logger.i(TAG, "Cross clicked");
            Rx.publish("cross_clicked", TAG);
            Event.showInnerInApp();
        });
    }

    //returns null when the asset can't be read; the stream is always closed
    private static Drawable loadDrawableFromAssets(Context context, String path) {
        Drawable drawable = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
            drawable = Drawable.createFromStream(is, null);
        } catch (Exception e) {
            //ignore
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                //ignore
            }
        }
        return drawable;
    }

    private static void setView(View view) {
        // The view may still sit in an older substrate; it must be detached before it is added
        // here.
        Views.removeFromParent(view);
        substrate.addView(view, hPosition, vPosition);
    }

    /**
     * Reads "default_cross_position" from the project asset on the io scheduler. A missing file,
     * bad JSON or missing key all yield the default.
     */
    static Observable<Boolean> getDefaultCrossPositionFromAmProject(Activity context) {
        return Observable
                .fromCallable(() -> AssetsUtils.getAllFileData(context, "am_project.txt"))
                .concatMap(s -> Observable.fromCallable(() -> new JSONObject(s)))
                .map(jo -> {
                    return jo.optBoolean("default_cross_position", REGLAMENT_DEFAULT_CROSS_POSITION);
                })
                .onErrorReturn(e -> REGLAMENT_DEFAULT_CROSS_POSITION)
                .subscribeOn(Schedulers.io());
    }
}
