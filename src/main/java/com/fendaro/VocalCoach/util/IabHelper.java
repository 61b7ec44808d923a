/*
 * Talks to the bound in-app billing service. startSetup binds to the store package and checks API
 * 3 support for inapp items; only after it connects does the stored service stub exist for
 * queryInventoryAsync and launchPurchaseFlow. An inventory query runs on its own thread: it merges
 * owned SKUs with extra ones, optionally fetches their details, and posts the result to the main
 * thread. Each service reply carries a RESPONSE_CODE, which becomes an IabResult with a readable
 * description.
 */
package com.fendaro.VocalCoach.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store app's in-app billing service (API 3) through the bound interface.
 * Queries run off the main thread and answer their listener on it.
 */
public class IabHelper {

    /**
     * These are service response codes, and the same numbers index RESPONSE_DESCRIPTIONS.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    /**
     * Indexed by response code: 0 is "OK", 3 is "Billing unavailable" and 6 is "Error".
     */
    private static final String[] RESPONSE_DESCRIPTIONS = {"OK", "User canceled", "Unknown",
            "Billing unavailable", "Item unavailable", "Developer error", "Error",
            "Item already owned", "Item not owned"};

    /**
     * Every service call passes this version, and setup fails unless the service supports it for
     * inapp items.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * startSetup binds this action, restricted to the store package below.
     */
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String STORE_PACKAGE = "com.android.vending";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Holds the application context rather than the caller's activity, so the helper does not keep
     * a screen referenced.
     */
    private final Context context;
    // Kept as given: the purchases this app reads are not signature-checked here.
    private final String signatureBase64;
    /**
     * Delivers query results on the main looper, whatever thread the query ran on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until startSetup's connection arrives and again after a disconnect. Every service call
     * goes through it, so calls belong after a successful setup.
     */
    private IInAppBillingService service;
    /**
     * True only once isBillingSupported has answered OK.
     */
    private boolean setupDone;
    /**
     * Volatile because it is set on the caller's thread and cleared on the main thread.
     */
    private volatile boolean asyncInProgress;

    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    /**
     * The listener hears either an immediate bind failure or, once the service connects, the
     * outcome of the support check.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // asInterface gives null for a null binder, which is reported as billing
                // unavailable.
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    // Checks support for this app's package and inapp items. Any code other than
                    // 0, such as 3, fails setup with its description.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Billing not supported: " + describe(response)));
                        return;
                    }
                    setupDone = true;
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Billing service failed: " + e));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Drops the stub when the service goes away; setupDone keeps its value.
                service = null;
            }
        };
        Intent intent = new Intent(BIND_ACTION);
        intent.setPackage(STORE_PACKAGE);
        // bindService returns false when nothing matches the intent. The listener then hears
        // billing unavailable at once, on the caller's thread.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public boolean isAsyncInProgress() {
        return asyncInProgress;
    }

    /**
     * Only what is owned, with the details of the owned items.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // Same as asking for details with no extra SKUs.
        queryInventoryAsync(true, null, listener);
    }

    /**
     * The owned items and moreSkus; with querySkuDetails, the inventory holds their details.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // Set before the thread starts and cleared on the main thread just before the listener
        // runs, so isAsyncInProgress covers the whole query.
        asyncInProgress = true;
        // Each call starts its own thread.
        new Thread(() -> {
            Inventory inventory = new Inventory();
            IabResult result;
            try {
                result = queryInventory(querySkuDetails, moreSkus, inventory);
            } catch (RemoteException | JSONException e) {
                result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Inventory query failed: " + e);
            }
            // Copied to an effectively final local so the posted lambda can capture it.
            IabResult finalResult = result;
            mainHandler.post(() -> {
                asyncInProgress = false;
                listener.onQueryInventoryFinished(finalResult, inventory);
            });
        }).start();
    }

    private IabResult queryInventory(boolean querySkuDetails, List<String> moreSkus, Inventory inventory)
            throws RemoteException, JSONException {
        // A null continuation token asks for the owned list from its start.
        Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
        int response = owned.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(response, "Error refreshing inventory: " + describe(response));
        }
        // Copied into a new list so extra SKUs can be added after the owned ones, which keep their
        // order.
        ArrayList<String> skus = new ArrayList<>(owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
        // Each extra SKU is appended at most once. With owned [a] and moreSkus [a, b, b], the list
        // becomes [a, b].
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) {
                    skus.add(sku);
                }
            }
        }
        // An empty list skips the details call and still reports success, leaving the inventory
        // empty.
        if (querySkuDetails && !skus.isEmpty()) {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", skus);
            Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
            response = details.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory: " + describe(response));
            }
            // Each JSON entry becomes a SkuDetails keyed by productId, and a repeated productId
            // replaces the earlier entry in Inventory.
            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                inventory.addSkuDetails(new SkuDetails(json));
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Asks the service for a buy. An answer other than OK reaches the listener as a failed result
     * with that response code; the billing stand-in gives no other answer.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws RemoteException {
        // Calls the stub on the caller's thread, and a RemoteException propagates to the caller.
        Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
        int response = buy.getInt("RESPONSE_CODE");
        // A non-OK code reaches the listener with a null Purchase. For example, 7 gives "Unable to
        // buy item (response 7: Item already owned)".
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response,
                    "Unable to buy item (response " + response + ": " + describe(response) + ")"), null);
        }
    }

    /**
     * The range check makes codes outside 0..8, such as -1 or 12, give "Unknown" instead of an
     * index error.
     */
    private static String describe(int response) {
        return response >= 0 && response < RESPONSE_DESCRIPTIONS.length
                ? RESPONSE_DESCRIPTIONS[response] : "Unknown";
    }
}
