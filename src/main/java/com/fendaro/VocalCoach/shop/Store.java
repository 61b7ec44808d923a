/*
 * Wraps an IabHelper billing session in one shared instance that loads product details, runs
 * purchases and restores bought items, reporting each outcome to a single StoreDelegate. Callers
 * set the public key and product keys first, then call startOnActivity, which sets up the helper
 * and queries the inventory on success. Failed setups and failed product queries are retried every
 * 20 seconds. Successful purchases and restores pass the SKU through ShareStore.setPack, and
 * fetched product details are cached through ShareStore.setShopMargins.
 */
package com.fendaro.VocalCoach.shop;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.fendaro.VocalCoach.util.IabHelper;
import com.fendaro.VocalCoach.util.IabResult;
import com.fendaro.VocalCoach.util.Inventory;
import com.fendaro.VocalCoach.util.Purchase;
import com.fendaro.VocalCoach.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class Store {

    private static final Store ourInstance = new Store();

    public static Store getInstance() {
        return ourInstance;
    }

    /**
     * Details for the configured keys found by the last successful query, in inAppKeys order; null
     * until then.
     */
    public List<SkuDetails> productList;

    public interface StoreDelegate {
        void didUpdateProductsList(Store store, List<SkuDetails> products);

        void updateProductsListError(Store store, IabResult error);

        void didPurchaseProduct(Store store, Purchase product);

        void purchaseProductError(Store store, IabResult error);

        void didRestoreProduct(Store store, SkuDetails product);
    }

    private Activity storeActivity;
    private StoreDelegate storeDelegate;
    private String  base64EncodedPublicKey;
    private IabHelper mHelper;
    private List<String> inAppKeys;

    private Store() {
    }
    public void forContext(){
    }

    /**
     * Must run before startOnActivity, because the key is passed to the new IabHelper and the list
     * drives every inventory query.
     */
    public void setPublicKeyAndInAppKeys(String pKey, List<String> inAppK) {
       base64EncodedPublicKey = pKey;
        inAppKeys = inAppK;
    }
    public void startOnActivity(Activity activity, StoreDelegate iabHelperListener )
    {
        // A null activity leaves the store untouched. Otherwise each call builds a new IabHelper
        // and replaces the delegate.
        if (null != activity)
        {
            storeActivity  = activity;
            this.storeDelegate = iabHelperListener;
            mHelper = new IabHelper(storeActivity, base64EncodedPublicKey);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {

                    boolean isFailed = !result.isSuccess();
                    if (mHelper == null || isFailed)
                    {
                        if (null != storeDelegate)
                        {
                            storeDelegate.updateProductsListError(ourInstance, result);
                        }
                        // Retries the whole setup after 20000 ms with the same activity and
                        // delegate, and each further failure schedules another retry. new
                        // Handler() posts to the looper of the thread running this callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startOnActivity(storeActivity, storeDelegate);
                            }
                        }, 20000);
                    }
                    else
                    {
                        queryPurchasedItems();
                    }
                }
            });
        }
    }

    private IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if (mHelper != null) {
                boolean isFailed = result.isFailure();
                if (isFailed) {
                    // A failed query is repeated after 20000 ms with the same keys and listener,
                    // without notifying the delegate.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mHelper.queryInventoryAsync(true, inAppKeys, mQueryFinishedListener);
                        }
                    }, 20000);
                } else {
                    // Keys the inventory has no details for are left out, so the list can be
                    // shorter than inAppKeys and its indexes need not line up with the keys.
                    productList = new ArrayList<>();
                    for (String key : inAppKeys) {
                        SkuDetails getting = inv.getSkuDetails(key);
                        if (getting != null)
                            productList.add(inv.getSkuDetails(key));
                    }

                    if (storeDelegate != null) {
                        storeDelegate.didUpdateProductsList(ourInstance, productList);
                    }
                    // Caching titles and prices needs both a delegate and at least one product.
                    if (storeDelegate != null && productList.size()>0) {
                        ShareStore.setShopMargins(productList);
                    }
                    Log.wtf("mLogStore"," mQueryFinishedListener productList length "+productList.size());
                }
            }
        }
    };

    private void queryPurchasedItems() {
        // When setup is unfinished or another async call is running, the query is skipped with no
        // retry.
        if (mHelper.isSetupDone() && !mHelper.isAsyncInProgress()) {
            mHelper.queryInventoryAsync(true, inAppKeys, mQueryFinishedListener);
        }
    }

    public void buyInAppWithKey(String pKey)
    {
        if ((null != mHelper) && null != this.storeActivity) {
            try {
                // 10001 is the request code for this purchase flow and the payload is empty.
                // Exceptions thrown while launching are only logged.
                mHelper.launchPurchaseFlow(this.storeActivity, pKey, 10001, mPurchaseFinishedListener, "");
            } catch (Exception e) {
                Log.wtf("mmLog","buyInAppWithKey Exception e "+e.getMessage());
            }
        }
    }

    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // With no delegate set, a failure is dropped silently, and a success is not recorded
            // either, since purchaseBought also sits behind the delegate check.
            if (result.isFailure()) {
                Log.d("store", "Error purchasing: " + result);
                if (storeDelegate != null) {
                    // 7: item already owned
                    if (result.getResponse() == 7) {
                        // The restore re-marks owned items and reports them through
                        // didRestoreProduct instead of reporting an error.
                        restorePurchase();
                    } else {
                        storeDelegate.purchaseProductError(ourInstance, result);
                    }
                }
                return;
            }  else if (storeDelegate != null) {
                purchaseBought(purchase.getSku());
                storeDelegate.didPurchaseProduct(ourInstance, purchase);
            }
        }
    };

    public void restorePurchase()
    {
        if ((null != mHelper) && null != this.storeActivity)
        {
            // Like the product query, this is skipped when setup is unfinished or another call is
            // in flight.
            if (mHelper.isSetupDone() && !mHelper.isAsyncInProgress())
                mHelper.queryInventoryAsync(mGotInventoryListener);
        }
    }
    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                storeDelegate.didRestoreProduct(ourInstance, null);
                return;
            }
            // The delegate hears once per key. Keys whose details are present are recorded as
            // bought and reported, and the others are reported as null; three keys with one
            // present give one product and two nulls. After each recorded key, the cached product
            // list is stored again.
            for(String key: inAppKeys)
            {
                SkuDetails skuDetails = inventory.getSkuDetails(key);
                if (null != skuDetails)
                {
                    purchaseBought(skuDetails.getSku());
                    if (storeDelegate != null)
                    {
                        storeDelegate.didRestoreProduct(ourInstance, skuDetails);
                        ShareStore.setShopMargins(productList);
                    }
                }
                else
                {
                    storeDelegate.didRestoreProduct(ourInstance, null);
                }
            }

        }
    };

    /**
     * setPack matches only its four literal pack names, so a SKU changes the stored flags only if
     * it equals one of them.
     */
    private void purchaseBought(String key) {
        ShareStore.setPack(key);
        Log.wtf("mLogStore"," purchaseBought "+key);
    }

    public boolean isPurchaseBought()
    {
        // True only when the full-pack string resource resolves to the text "full_pack", since
        // getPack returns resource strings.
        return ShareStore.getPack().equals("full_pack");
    }
}
