/*
 * Tests in-app purchase on the free-pass screen, with InAppBillingServiceStandIn bound as the
 * billing service and TestServer as the backend. The test plays the store: pay records a purchase
 * signed with an RSA key, finishStoreScreen returns the purchase screen's result to the activity,
 * and TestServer.recordPurchase decides whether the server accepts the receipt. A purchase grants
 * a pass only when its data is signed with the key matching IAB.BUILLING_KEY and the server
 * validates it; the item is then consumed in the store.
 */
package com.solriren.b2b;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingServiceStandIn;
import com.solriren.b2b.constant.IAB;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.b2b.util.IabHelper;
import com.solriren.nobug.constant.PreferenceProperty;
import com.solriren.nobug.util.PreferenceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FreePassActivityTest {
    private static KeyPair storeKey;
    private static KeyPair otherKey;

    private final Application app = RuntimeEnvironment.getApplication();
    private InAppBillingServiceStandIn store;
    private ActivityController<FreePassActivity> controller;
    private String token;

    /**
     * Generated once per class; the public half of storeKey becomes the app's key, and otherKey
     * signs purchases the app must reject.
     */
    @BeforeClass
    public static void keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        storeKey = generator.generateKeyPair();
        otherKey = generator.generateKeyPair();
    }

    @Before
    public void setUp() {
        TestServer.start();
        EntryTests.resetSession();
        // The store's public key: the test holds the matching private key and signs what it records.
        IAB.BUILLING_KEY = Base64.encodeToString(storeKey.getPublic().getEncoded(), Base64.NO_WRAP);
        // System.nanoTime makes a new account per test, so its payment history starts empty.
        token = TestServer.server().signUp("pass" + System.nanoTime() + "@example.com", "secret1", "Buyer");
        PreferenceUtil.put(app, PreferenceProperty.USER_TOKEN, token);
        store = new InAppBillingServiceStandIn(app);
        // Binding to the billing action on the vending package now yields this store object, so
        // IabHelper talks to it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IabHelper.BIND_ACTION).setPackage(IabHelper.VENDING_PACKAGE),
                new ComponentName(IabHelper.VENDING_PACKAGE, "InAppBillingService"), store);
    }

    @After
    public void tearDown() {
        // The key is a static field and would otherwise carry into other tests.
        IAB.BUILLING_KEY = "";
        if (controller != null) {
            controller.destroy();
        }
    }

    private FreePassActivity open() throws Exception {
        controller = Robolectric.buildActivity(FreePassActivity.class).setup();
        final FreePassActivity pass = controller.get();
        // The adapter appears after the server's reply, so open polls for it.
        EntryTests.waitFor(() -> list(pass).getExpandableListAdapter() != null);
        return pass;
    }

    private static ExpandableListView list(FreePassActivity pass) {
        return (ExpandableListView) pass.findViewById(R.id.expandableListView);
    }

    /** Taps the buy button of an item row as the list shows it. */
    private static void buy(FreePassActivity pass, int group, int child) {
        ExpandableListView list = list(pass);
        // The button comes from a child view the adapter builds on the spot, not from the list's
        // own rows.
        list.getExpandableListAdapter().getChildView(group, child, false, null, list).findViewById(R.id.buy_btn).performClick();
    }

    /** Test-only payment: the store stand-in will sell sku once, with data signed by key. */
    private void pay(String sku, String purchaseToken, KeyPair key) throws Exception {
        // The signature covers these exact UTF-8 bytes, so the data string must reach the app
        // unchanged for the check to pass.
        String data = new JSONObject().put("productId", sku).put("purchaseToken", purchaseToken).put("purchaseState", 0).toString();
        // SHA1withRSA over the data; signing with otherKey gives a signature that the app's public
        // key does not match.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        store.recordPurchase(sku, data, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
    }

    /** Plays the store's purchase screen: its result goes back to the screen that opened it. */
    private static void finishStoreScreen(final FreePassActivity pass, final ShadowActivity.IntentSenderRequest before) throws Exception {
        // Waits until the activity has launched a store screen newer than before, compared by
        // reference; pass null when none has been launched yet.
        EntryTests.waitFor(() -> shadowOf(pass).getLastIntentSenderRequest() != before);
        ShadowActivity.IntentSenderRequest request = shadowOf(pass).getLastIntentSenderRequest();
        // The result is the intent saved in the pending intent the store handed out, delivered
        // with RESULT_OK as the store screen would deliver it.
        Intent result = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        pass.onActivityResult(request.requestCode, Activity.RESULT_OK, result);
    }

    private static boolean completeDialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The completion dialog is recognised by its go_home_btn.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.go_home_btn) != null;
    }

    private static boolean spinnerShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    private String history() {
        return TestServer.server().request("GET", "user/payment/history", token, null)[1];
    }

    @Test
    public void aPurchaseIsRefusedUnlessTheTestPaidThenValidatedAndConsumed() throws Exception {
        FreePassActivity pass = open();
        ExpandableListAdapter adapter = list(pass).getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals(2, adapter.getChildrenCount(0));
        View group = adapter.getGroupView(0, false, null, list(pass));
        assertEquals("English Pass", ((TextView) group.findViewById(R.id.group_name_text)).getText().toString());

        // Nothing paid: the store answers unpaid and no receipt reaches the server.
        buy(pass, 0, 0);
        EntryTests.waitFor(() -> "Purchase not completed.".equals(ShadowToast.getTextOfLatestToast()));
        // The store answered unpaid without handing out a purchase screen, so no intent-sender
        // request was made.
        assertNull(shadowOf(pass).getLastIntentSenderRequest());
        assertEquals("[]", history());

        // Paid: the signed purchase is validated by the server, then consumed in the store.
        pay("pass.en.30", "tok-1", storeKey);
        // The server must also know the token; without it the receipt is refused, as the second
        // test shows.
        TestServer.server().recordPurchase("pass.en.30", "tok-1");
        buy(pass, 0, 0);
        finishStoreScreen(pass, null);
        EntryTests.waitFor(FreePassActivityTest::completeDialogShown);
        assertTrue(history().contains("\"course_status\":1"));
        // API version 3, type "inapp": an empty owned list shows the item was consumed after
        // validation.
        assertTrue(store.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
        // The stored SKU is cleared once the purchase is done.
        assertEquals("", PreferenceItemFactory.getSKUItem(app));

        ShadowDialog.getLatestDialog().findViewById(R.id.go_home_btn).performClick();
        assertEquals(IntroStartActivity.class.getName(), shadowOf(pass).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgedOrUnvalidatedPurchasesGrantNothingAndAnOwnedItemIsValidatedLater() throws Exception {
        FreePassActivity pass = open();

        // Data not signed by the store is not trusted.
        pay("pass.en.30", "tok-f", otherKey);
        buy(pass, 0, 0);
        finishStoreScreen(pass, null);
        assertEquals("Purchase signature verification failed.", ShadowToast.getTextOfLatestToast());

        // The server refuses the receipt: the spinner goes away, nothing is granted, the item stays owned.
        ShadowActivity.IntentSenderRequest before = shadowOf(pass).getLastIntentSenderRequest();
        pay("pass.en.90", "tok-2", storeKey);
        buy(pass, 0, 1);
        finishStoreScreen(pass, before);
        // The spinner shows while the receipt is checked and closes after the refusal, with
        // history still empty.
        assertTrue(spinnerShown());
        EntryTests.waitFor(() -> !spinnerShown());
        assertEquals("[]", history());

        // Once the server has the payment, a new tap finds the item owned (no store screen) and
        // validates the stored receipt.
        before = shadowOf(pass).getLastIntentSenderRequest();
        // tok-2 was never consumed, so the store still lists it as owned.
        TestServer.server().recordPurchase("pass.en.90", "tok-2");
        buy(pass, 0, 1);
        EntryTests.waitFor(FreePassActivityTest::completeDialogShown);
        assertTrue(history().contains("\"item_period\":90"));
        // No new intent-sender request shows that the owned item was validated without opening the
        // store screen.
        assertTrue(before == shadowOf(pass).getLastIntentSenderRequest());
    }
}
