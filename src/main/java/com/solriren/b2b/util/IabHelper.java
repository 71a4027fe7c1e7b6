/*
 * Wraps the billing service's AIDL interface behind listeners. startSetup binds, and stores the
 * interface in service only if the supported check passes. Every other call reads that field once
 * into a local, and a null service becomes a BILLING_UNAVAILABLE result. A purchase spans two
 * calls: launchPurchaseFlow records the request code and listener, and the owning activity must
 * pass its onActivityResult to handleActivityResult to finish it. Background results go through
 * post, which drops them after dispose.
 */
package com.solriren.b2b.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Client of the Play Store in-app billing service (API version 3): binds the service, starts a
 * purchase, reads the owned purchases and consumes them. Purchase data is trusted only when its
 * signature verifies with the store's public key given to the constructor. Inventory and consume
 * calls run off the main thread; every listener is called on the main thread. No call throws a
 * checked exception: failures reach the listener as an IabResult.
 */
public class IabHelper {

    /**
     * Codes 0 to 3 are the service's own. The negative codes are produced only by this class, for
     * failures on its own side of the call.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String VENDING_PACKAGE = "com.android.vending";

    /**
     * Version sent with every service call.
     */
    private static final int API_VERSION = 3;
    /**
     * Every call uses this item type, so only in-app items are bought, listed or consumed here,
     * never subscriptions.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Keys of the bundles and intent extras that the service returns.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String BUY_INTENT = "BUY_INTENT";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context context;
    private final String publicKey;
    /**
     * Bound to the main looper, so listeners run on the main thread whatever thread produced the
     * result.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by connection callbacks on the main thread and read by worker threads, hence
     * volatile.
     */
    private volatile IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * Checked on the main thread in post and in onServiceConnected; set first by dispose.
     */
    private volatile boolean disposed;
    /**
     * State of the one purchase in progress. A second launchPurchaseFlow before the result arrives
     * overwrites both fields.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // The application context outlives any activity, and unbindService must be called on the
        // same context that bound.
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    /** Binds the billing service and reports whether in-app billing can be used. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that completes after dispose reports nothing.
                if (disposed) {
                    return;
                }
                IInAppBillingService bound = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                if (bound == null) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable.");
                } else {
                    try {
                        // Synchronous call across processes, made on the thread that delivers the
                        // connection callback.
                        int response = bound.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Setup successful." : "In-app billing not supported.");
                        // service is set only when billing is supported, so after a failed check
                        // every other call reports unavailable.
                        if (result.isSuccess()) {
                            service = bound;
                        }
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service error.");
                    }
                }
                // If the system reconnects the service later, this method runs again and the
                // listener is called a second time.
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Until a reconnect sets service again, calls made now report BILLING_UNAVAILABLE.
                service = null;
            }
        };
        boolean bound = false;
        try {
            bound = context.bindService(new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE), connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        // A failed bind is reported immediately, on the caller's thread, before startSetup
        // returns.
        if (!bound) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /** Unbinds the service; no listener is called afterwards. */
    public void dispose() {
        // Set first, so results already posted and a pending connection callback are both dropped.
        disposed = true;
        purchaseListener = null;
        service = null;
        if (connection != null) {
            try {
                // Throws IllegalArgumentException when the bind never succeeded; that case is
                // ignored.
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                // never bound
            }
            connection = null;
        }
    }

    /**
     * Asks the store for sku and opens its purchase screen; the outcome reaches listener through
     * handleActivityResult. extraData is the developer payload stored with the purchase.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        // Read once, so a disconnect during this call cannot change the service it uses.
        IInAppBillingService current = service;
        if (current == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable."), null);
            return;
        }
        try {
            Bundle buy = current.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = responseCode(buy);
            PendingIntent pendingIntent = buy == null ? null : (PendingIntent) buy.getParcelable(BUY_INTENT);
            if (response != BILLING_RESPONSE_RESULT_OK || pendingIntent == null) {
                // An OK code with no PendingIntent becomes BAD_RESPONSE, so the listener never
                // sees success without a purchase. Any other code is passed through unchanged.
                listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
                        purchaseMessage(response)), null);
                return;
            }
            // Stored before the purchase screen opens, so handleActivityResult can recognise its
            // result.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException e) {
            // getBuyIntent threw before any state was stored, so there is nothing to clear.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service error."), null);
        } catch (IntentSender.SendIntentException e) {
            // Here the state was already stored and has to be cleared.
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Could not open the purchase screen."), null);
        }
    }

    /**
     * Takes the purchase screen's result. Returns false when requestCode is not that of a
     * purchase in progress.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false lets the activity handle request codes that belong to it.
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs, so the listener may start a new purchase and a
        // repeated result is ignored.
        purchaseListener = null;

        // Example: resultCode RESULT_CANCELED with no RESPONSE_CODE extra reads as 0 and is then
        // turned into USER_CANCELED (1). A null intent gives USER_CANCELED directly.
        int response = data == null ? BILLING_RESPONSE_RESULT_USER_CANCELED
                : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (resultCode != Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            response = BILLING_RESPONSE_RESULT_USER_CANCELED;
        }
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, purchaseMessage(response)), null);
            return true;
        }
        // data is non-null here, because a null intent already returned USER_CANCELED.
        String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
        if (!verify(purchaseData, data.getStringExtra(INAPP_DATA_SIGNATURE))) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Purchase signature verification failed."), null);
            return true;
        }
        try {
            // The Purchase constructor parses the JSON and throws JSONException on bad data.
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."), new Purchase(purchaseData));
        } catch (org.json.JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data."), null);
        }
        return true;
    }

    /** Reads the owned purchases whose signature verifies. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // A snapshot taken on the calling thread; the worker uses only this local.
        final IInAppBillingService current = service;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = null;
                IabResult result;
                try {
                    // With no service the loop never runs, so inventory stays null.
                    result = current == null
                            ? new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable.")
                            : new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed.");
                    String continuation = null;
                    Inventory owned = new Inventory();
                    // Pages through the results: the first call passes a null continuation and
                    // each later call passes the token returned by the page before. Example: page
                    // one returns token "a", page two returns none, so inventory is set after page
                    // two.
                    while (result.isSuccess()) {
                        Bundle bundle = current.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuation);
                        int response = responseCode(bundle);
                        ArrayList<String> data = bundle == null ? null : bundle.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
                        ArrayList<String> signatures = bundle == null ? null : bundle.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
                        if (response != BILLING_RESPONSE_RESULT_OK || data == null || signatures == null) {
                            result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response, "Could not read the owned items.");
                            break;
                        }
                        // Data and signatures are paired by index, stopping at the shorter list.
                        // Entries that fail verification are left out without any error.
                        for (int i = 0; i < data.size() && i < signatures.size(); i++) {
                            if (verify(data.get(i), signatures.get(i))) {
                                owned.addPurchase(new Purchase(data.get(i)));
                            }
                        }
                        continuation = bundle.getString(INAPP_CONTINUATION_TOKEN);
                        if (TextUtils.isEmpty(continuation)) {
                            inventory = owned;
                            break;
                        }
                    }
                } catch (Exception e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Could not read the owned items.");
                }
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    /** Consumes an owned purchase so that it can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // A snapshot taken on the calling thread; the worker uses only this local.
        final IInAppBillingService current = service;
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                if (current == null) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable.");
                } else if (TextUtils.isEmpty(purchase.getToken())) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Purchase has no token.");
                } else {
                    try {
                        int response = current.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Consumed." : "Could not consume the item.");
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service error.");
                    }
                }
                final IabResult finalResult = result;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener receives the same Purchase object it passed in, whatever
                        // the outcome.
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * disposed is checked when the runnable runs on the main thread, not when it is posted. A
     * result that arrives after dispose is therefore never delivered.
     */
    private void post(final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    callback.run();
                }
            }
        });
    }

    /**
     * A null bundle gives BAD_RESPONSE; a bundle without the key counts as OK (0).
     */
    private static int responseCode(Bundle bundle) {
        return bundle == null ? IABHELPER_BAD_RESPONSE : bundle.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
    }

    /**
     * User cancellation gets its own text; every other code is shown with its number.
     */
    private static String purchaseMessage(int response) {
        return response == BILLING_RESPONSE_RESULT_USER_CANCELED
                ? "Purchase not completed." : "Purchase failed (response " + response + ").";
    }

    /** True when signature is the store's RSA (SHA1) signature of purchaseData. */
    private boolean verify(String purchaseData, String signature) {
        // Missing key, data or signature means verification fails. With an empty key, every
        // purchase is rejected.
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded again on every call, from the Base64 X.509 form passed to the
            // constructor.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the UTF-8 bytes of the JSON string exactly as received.
            verifier.update(purchaseData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
