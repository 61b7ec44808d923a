/*
 * Loads cross-promo ads into two BehaviorSubjects of promo JSON that share one layout of
 * "interstitial", "banners" and "video" arrays. "Sync" is filled from the network and "Cache" is
 * restored from SharedPreferences. syncCache must run first, because it sets cachePath, both
 * subjects and promoParameters, which every other static method reads. It POSTs app and device
 * data, keeps records for the ad types that the parameters enable, downloads each record's files
 * into the cache directory, and then appends the record to "Sync", which is then persisted. Banner
 * and interstitial availability is each published once, when a weighted random pick finds an ad
 * whose files are all on disk.
 */
package com.ad.crosspromo;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import com.ad.wrapper.Rx;
import com.ssd.ssdconfigsparser.BuildsParser;
import com.ssd.utils.HashHelper;
import com.ssd.utils.Logger;
import com.ssd.utils.info.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Completable;
import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

final class Trenshot {
    static final String BANNER_HASH = "banner_hash";
    private static final String TAG = "Rx Trenshot";

    /**
     * Used when crosspromo_parameters is absent or has no "url" key.
     */
    private static final String FALLBACK_URL = "https://crosspromo.example/go/9";
    private static final String PROMO = "promo";
    private static final String CACHE = "cache";
    private static final String STANDARD = "standard";
    private static final String INTERSTITIAL = "interstitial";
    private static final String VIDEO = "video";
    private static final String BANNERS = "banners";
    private static final String WEIGHT = "weight";

    /**
     * Set by syncCache to the external cache dir, or to the internal one when that is null; every
     * ad file path and the isInsideCache check resolve against it.
     */
    private static File cachePath;
    /**
     * Holds records whose files finished downloading; getAdArray reads it before cached.
     */
    private static BehaviorSubject<JSONObject> synced;
    private static BehaviorSubject<JSONObject> cached;

    /**
     * cache() lets params and getAdRecords reuse the single parsed value; it is empty when the app
     * JSON lacks the key.
     */
    private static Observable<JSONObject> promoParameters;

    static void syncCache(Activity context, JSONObject appJson) {
        // Must be set before any checkExists or download runs below.
        cachePath = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();

        // Create empty promo and push it to both subjects("Cache" and "Sync")
        Observable.fromCallable(Trenshot::createEmptyResponse)
                .subscribe(Trenshot::initSubjects);

        // Cache promoParameters for future filtering
        promoParameters = Observable.just(appJson.optJSONObject("crosspromo_parameters"))
                .filter(Trenshot::isNotNull)
                .cache();

        // Observe subjects for any data push
        Observable<String> promoChange = Observable.merge(
                cached.skip(1).map(Trenshot::cacheName),
                synced.skip(1).map(Trenshot::syncName))
                .share();

        // Fire available events once a ready ad is found
        // TODO Не ясно как будет работать для нескольких рекламных сетей и placements
        // TODO Но в целом нужно вообще убрать публикацию, а использовать BehaviorSubject
        promoChange.flatMap(Trenshot::bannerPlace)
                .take(1)
                .subscribe(Trenshot::publishBannerAvailable);

        // Each subject replays its initial empty value, so skip(1) makes only real pushes count;
        // take(1) publishes at most once, on the first push after which a ready ad exists. The
        // interstitial check reads the video array, not the interstitial one.
        promoChange.flatMap(Trenshot::interstitialPlace)
                .take(1)
                .subscribe(Trenshot::publishInterstitialAvailable);

        // Read cache on async thread and then push to "Cache" subject
        Observable.fromCallable(() -> readCache(context))
                .subscribeOn(Schedulers.io())
                .filter(Trenshot::isNotNullString)
                .flatMap(Trenshot::cachedJson)
                .subscribe(Trenshot::setCached);

        // Persist every update of the "Sync" subject
        synced
                .skip(1)
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .subscribe(snapshot -> saveCache(context, snapshot));

        // zip waits for both the URL and the request body, so the POST below fires once with (url,
        // body).
        final Observable<Pair<String, String>> params = Observable.zip(
                promoParameters.map(jo -> jo.optString("url", FALLBACK_URL)).defaultIfEmpty(FALLBACK_URL),
                Observable.fromCallable(() -> {

                    BuildsParser parser = BuildsParser.getInstance(context);
                    // device_id is the SHA-1 of the Android id; ad_size is 1 on tablets and 0 on
                    // phones.
                    return new JSONObject()
                            .put("app_id", parser.getInnerId())
                            .put("device_id", HashHelper.SHA1(DeviceInfo.getAndroidId(context)))
                            .put("v", "2.0.0")
                            .put("os", Build.VERSION.RELEASE)
                            .put("type", 0)
                            .put("ad_size", DeviceInfo.isTablet(context) ? 1 : 0);  // 0 - phone, 1 - tablet
                })
                        .map(JSONObject::toString)
                        .subscribeOn(Schedulers.io()),
                Pair::new);

        // On each POST error, retryWhen waits one second and resubscribes, with no limit; the
        // range only numbers retries for the log. When every record has been handled, cached
        // receives an empty object, and errors are only printed.
        params
                .concatMap(x -> RxUtils.Network.POST(x.first, x.second)
                    .retryWhen(errors -> errors
                            .zipWith(Observable.range(1, Integer.MAX_VALUE), (n, i) -> i)
                            .concatMap(retryCount -> Observable.timer(1000, TimeUnit.MILLISECONDS)
                                    .doOnNext(z -> Logger.w("Rx", "Retry: " + retryCount))
                            )))
                .concatMap(s -> Observable.fromCallable(() -> new JSONObject(s)))

                .concatMap(responseJsonObject -> getAdRecords(responseJsonObject)
                    // Catch pair of ad type [String] and promo parameter [JSONObject]
                    // and reserve it inside record subscription chain
                    .flatMap(pairTypeRecord -> parseAdRecord(pairTypeRecord.first, pairTypeRecord.second)
                            .subscribeOn(Schedulers.computation())
                            .flatMap(urlHash -> downloadWithCacheCheck(urlHash).toObservable())
                            // TODO check if onCompleted inside one thread of observeOn
                            .observeOn(AndroidSchedulers.mainThread())
                            // TODO check if error from synced subject and will be passed to pipe
                            .doOnCompleted(() -> {
                                // Runs only after all files of this record downloaded without
                                // error; the key is "banners", "interstitial" or "video", and
                                // createEmptyResponse makes sure that array exists. The array
                                // inside the current value is changed in place.
                                synced.getValue()
                                        .optJSONArray(pairTypeRecord.first)
                                        .put(pairTypeRecord.second);
                                // Re-emitting the same object is what notifies promoChange and the
                                // persisting subscriber.
                                synced.onNext(synced.getValue());
                            })
                    )
                )
                .toCompletable()
                .subscribe(
                        () -> cached.onNext(new JSONObject()),
                        throwable -> throwable.printStackTrace());
    }

    /** Create empty promo to push to subjects("Cache" and "Sync")
     * @return empty promo json object that contains 3 empty jsonarrays (interstitial, banners,
     * video)
     * @throws Exception */
    static JSONObject createEmptyResponse() throws Exception {
        // These three arrays make optJSONArray return non-null for every key used when appending
        // records.
        return new JSONObject()
                .put(INTERSTITIAL, new JSONArray())
                .put(BANNERS, new JSONArray())
                .put(VIDEO, new JSONArray());
    }

    static void initSubjects(JSONObject emptyResponse) {
        // Both subjects start with the same instance, so records appended to synced also show in
        // cached's value until cached gets a new object.
        synced = BehaviorSubject.create(emptyResponse);
        cached = BehaviorSubject.create(emptyResponse);
    }

    static Boolean isNotNull(JSONObject jo) {
        return jo != null;
    }

    static String cacheName(JSONObject ignored) {
        return "Cache";
    }

    static String syncName(JSONObject ignored) {
        return "Sync";
    }

    // TODO doOnNext setter and subscribeOn???
    static Observable<String> bannerPlace(String place) {
        return getBannerJson().map(jo -> place);
    }

    /**
     * The payload is the tag and the place, e.g. "Rx Trenshot@Sync".
     */
    static void publishBannerAvailable(String place) {
        Rx.publish("promo_banner_available", TAG + '@' + place);
    }

    // TODO doOnNext setter and subscribeOn???
    static Observable<String> interstitialPlace(String place) {
        return getInterstitialJson().map(ignored -> place);
    }

    static void publishInterstitialAvailable(String place) {
        Rx.publish("promo_interstitial_available", TAG + '@' + place);
    }

    static String readCache(Activity context) throws Exception {
        return context.getSharedPreferences(PROMO, Activity.MODE_PRIVATE)
                .getString(CACHE, null);
    }

    static Boolean isNotNullString(String cacheString) {
        return cacheString != null;
    }

    /**
     * A string that does not parse makes fromCallable emit an error instead of a value.
     */
    static Observable<JSONObject> cachedJson(String cacheString) {
        return Observable.fromCallable(() -> new JSONObject(cacheString));
    }

    static void setCached(JSONObject cacheJsonObject) {
        cached.onNext(cacheJsonObject);
    }

    static void saveCache(Activity context, JSONObject snapshot) {
        // Writes synced's current value; the snapshot argument is not read.
        context.getSharedPreferences(PROMO, Activity.MODE_PRIVATE)
                .edit()
                .putString(CACHE, synced.getValue().toString())
                .apply();
    }

    static Observable<Pair<String, JSONObject>> getAdRecords(JSONObject response) {
        // Only types whose flag in the parameters is true pass; "standard" maps to the response
        // key "banners". Example: {"standard":true,"video":false} yields one (banners, record)
        // pair per element of response.banners.
        return promoParameters
                .concatMap(jo -> Observable.just(STANDARD, INTERSTITIAL, VIDEO).filter(jo::optBoolean))
                .map(adType -> adType.equals(STANDARD) ? BANNERS : adType)
                .flatMap(adType -> Observable.just(response.optJSONArray(adType))
                        .flatMap(ja -> Observable.range(0, ja.length()).map(ja::optJSONObject))
                        .map(jo -> Pair.create(adType, jo))
                );
    }

    static Observable<Pair<String, String>> parseAdRecord(String adType, JSONObject adRecord) {
        // Emits the image pair first, using icon_hash for video records and banner_hash for the
        // rest, then one (video_url, video_hash) pair per entry of "videos".
        return Observable.just(Pair.create(adRecord.optString("img"),
                adType.equals(VIDEO) ? adRecord.optString("icon_hash") : adRecord.optString(BANNER_HASH)))
                .concatWith(Observable.just(adRecord.optJSONArray("videos"))
                                .filter(videos -> videos != null)
                                .flatMap(Trenshot::videoList)
                                .map(video -> Pair.create(video.optString("video_url"), video.optString("video_hash")))
                );
    }

    static Observable<JSONObject> videoList(JSONArray videos) {
        return Observable.range(0, videos.length()).map(videos::optJSONObject);
    }

    static Observable<JSONObject> getInterstitialJson() {
        return getAdArray(VIDEO).concatMap(ja -> getRandomAd(ja, VIDEO));
    }

    static Observable<JSONObject> getBannerJson() {
        return getAdArray(BANNERS).concatMap(ja -> getRandomAd(ja, BANNERS));
    }

    private static Observable<JSONArray> getAdArray(String type) {
        // Takes the type's array from synced, or from cached when synced's array is missing or
        // empty; with both empty nothing is emitted.
        return Observable.just(synced.getValue(), cached.getValue())
                .map(ja -> ja.optJSONArray(type))
                .filter(ja -> ja != null && ja.length() != 0)
                .take(1)
                .flatMap(Trenshot::collectAds)
                .subscribeOn(Schedulers.computation());
    }

    static Observable<JSONArray> collectAds(JSONArray ja) {
        // Copies the elements into a new JSONArray, so later edits to the subject's array do not
        // affect the pick.
        return Observable.range(0, ja.length())
                .map(ja::optJSONObject)
                .collect(JSONArray::new, JSONArray::put);
    }

    // Weighted random choice of an ad.
    // The chosen ad is emitted only when all of its files
    // are already on the device, otherwise nothing is emitted
    private static Observable<JSONObject> getRandomAd(JSONArray ja, String adType) {
        // r starts at sum of weights times a random number in [0,1). Each record is emitted, then
        // doOnNext subtracts its weight, and takeUntil stops once r drops below zero; last() gives
        // that record. Weights 2,3,5 with random 0.45 give r=4.5, then 2.5, then -0.5, so the
        // second record is picked.
        return Observable
                .range(0, ja.length())
                .map(ja::optJSONObject)
                .reduce(0, (i, jo) -> i + jo.optInt(WEIGHT))
                .map(rateSum -> rateSum * Math.random())
                .map(randomRate -> BehaviorSubject.create(randomRate))
                .concatMap(r -> Observable
                        .range(0, ja.length())
                        .map(ja::optJSONObject)
                        .takeUntil(jo -> r.getValue() < 0)
                        .doOnNext(jo -> r.onNext(r.getValue() - jo.optInt(WEIGHT)))
                        .last()
                )
                .flatMap(jo -> parseAdRecord(adType, jo)
                        .flatMapSingle(Trenshot::checkExists)
                        .all(pairFileExists -> pairFileExists.second)
                        .filter(allExists -> allExists)
                        .map(allExists -> jo)
                );
    }

    // Resolves the cache file for a url/hash pair and tells whether it exists
    static Single<Pair<File, Boolean>> checkExists(Pair<String, String> urlHash) {
        // The file name is the hash plus the URL's extension: url ".../a.png" with hash "h1"
        // becomes cachePath/h1.png.
        return Single.just(MimeTypeMap.getFileExtensionFromUrl(urlHash.first))
                .map(ext -> urlHash.second + '.' + ext)
                .map(fileName -> new File(cachePath, fileName))
                .map(file -> Pair.create(file, isInsideCache(file) && file.exists()));
    }

    private static boolean isInsideCache(File file) {
        try {
            // The trailing separator keeps a sibling such as ".../cache2" from matching
            // ".../cache"; canonical paths resolve ".." segments and symlinks.
            String base = cachePath.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the cache, so it is neither
            // reported as existing nor downloaded.
            return false;
        }
    }

    private static Completable downloadWithCacheCheck(final Pair<String, String> urlHash) {
        // Completes at once when the file already exists; otherwise the download's result decides
        // whether the record is appended.
        return checkExists(urlHash).toObservable()
                // Skip if exists
                .filter(pathExists -> !pathExists.second && isInsideCache(pathExists.first))
                .flatMapCompletable(pathExists -> RxUtils.Network.download(urlHash.first, pathExists.first))
                .toCompletable();
    }

    // Clears saved promo data and the external cache directory
    private static void clearCache(Context context) {
        // Removes every key in the "promo" preferences, not only the saved cache.
        context.getSharedPreferences(PROMO, Context.MODE_PRIVATE)
            .edit()
            .clear()
            .apply();

        deleteCache(context);
    }

    private static void deleteCache(Context context) {
        try {
            // Only the external cache dir is deleted, even when cachePath is the internal one.
            File dir = context.getExternalCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception ignored) {}
    }

    private static boolean deleteDir(File dir) {
        boolean ans = false;
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            // Depth-first: children go first, and the first child that fails makes the whole call
            // return false without deleting the rest.
            for (String aChildren : children) {
                boolean success = deleteDir(new File(dir, aChildren));
                if (!success) {
                    return ans;
                }
            }
        }
        // Also reached for plain files, which skip the directory branch and are deleted directly.
        if (dir != null && dir.delete()) {
            ans = true;
        }
        return ans;
    }
}
