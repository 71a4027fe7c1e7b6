/*
 * Stand-in for the Play Store billing service (see IInAppBillingService.java). It takes no
 * payment: a buy request answers USER_CANCELED (1) and nothing is owned. Only a test's own call
 * to recordPurchase makes the next buy request of that SKU succeed, with the purchase data and
 * signature the test supplies. The purchase screen's result travels in the buy intent itself
 * (extras RESPONSE_CODE, INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE); a test delivers it to the
 * screen's onActivityResult. Bought items are owned until consumed.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingServiceStandIn extends IInAppBillingService.Stub {

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    /** sku → {purchase data, signature}, recorded by a test, waiting for a buy request. */
    private final Map<String, String[]> recorded = new LinkedHashMap<>();
    /** sku → {purchase data, signature}, bought and not yet consumed. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();

    public InAppBillingServiceStandIn(Context context) {
        this.context = context;
    }

    /** Test-only: the next buy request of sku succeeds with this signed purchase data. */
    public synchronized void recordPurchase(String sku, String purchaseData, String signature) {
        recorded.put(sku, new String[]{purchaseData, signature});
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // apiVersion and packageName are ignored and only "inapp" is accepted, so a subscription
        // check answers BILLING_UNAVAILABLE here even where the Play Store service supports
        // subscriptions.
        return "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku,
            String type, String developerPayload) {
        Bundle bundle = new Bundle();
        if (owned.containsKey(sku)) {
            bundle.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
            return bundle;
        }
        String[] purchase = recorded.remove(sku);
        // The Play Store answers OK with a buy intent that opens its purchase screen; this stub
        // instead answers USER_CANCELED at once unless a test has recorded a purchase.
        if (purchase == null) {
            bundle.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
            return bundle;
        }
        owned.put(sku, purchase);
        Intent result = new Intent("com.android.vending.billing.PURCHASE")
                .putExtra("RESPONSE_CODE", RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", purchase[0])
                .putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, result,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        // type and continuationToken are ignored, so every owned item comes back in a single reply
        // whatever type was asked for.
        for (Map.Entry<String, String[]> entry : owned.entrySet()) {
            skus.add(entry.getKey());
            data.add(entry.getValue()[0]);
            signatures.add(entry.getValue()[1]);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> entry : owned.entrySet()) {
            if (purchaseToken.equals(tokenOf(entry.getValue()[0]))) {
                owned.remove(entry.getKey());
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    private static String tokenOf(String purchaseData) {
        try {
            return new JSONObject(purchaseData).optString("purchaseToken");
        } catch (Exception e) {
            return "";
        }
    }
}
