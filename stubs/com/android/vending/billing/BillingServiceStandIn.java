package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the store app's in-app billing service. It sells the app's three items from the
 * data below, owns nothing and answers every buy unpaid (1, user canceled), or 7 for an item
 * already owned. Only a test's own call to {@link #setOwned} marks an item owned.
 */
public class BillingServiceStandIn extends IInAppBillingService.Stub {

    private static final String[][] ITEMS = {
            {"exercises", "Exercises pack (Vocal Coach)", "$1.99"},
            {"no_ads", "No ads (Vocal Coach)", "$0.99"},
            {"full_pack", "Full pack (Vocal Coach)", "$2.49"}};

    private final Set<String> owned = new LinkedHashSet<>();

    public void setOwned(String sku) {
        owned.add(sku);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            for (String[] item : ITEMS) {
                if (item[0].equals(sku)) {
                    try {
                        // Google Play's details also carry a description, micro-unit price and
                        // currency code; this stub gives only id, type, title and price.
                        details.add(new JSONObject().put("productId", item[0]).put("type", "inapp")
                                .put("title", item[1]).put("price", item[2]).toString());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", owned.contains(sku) ? 7 : 1);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        // The real service also returns purchase data and signature lists; this stub returns only
        // the owned SKUs.
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned));
        return answer;
    }
}
