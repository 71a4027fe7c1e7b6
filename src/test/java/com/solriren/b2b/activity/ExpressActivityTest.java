/*
 * Tests the pass store against the test server. Purchases go through the company picker into the
 * payment screen, and a purchase counts only when the result reports it paid. A payment still
 * pending from a previous session is checked when the store opens. Refunds are asked for through
 * the event bus, and their spinner must close when offline or when the server cannot be reached.
 * setUp clears the saved transaction number, and tearDown restores the server host that the refund
 * test redirects.
 */
package com.solriren.b2b.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solriren.b2b.IntroStartActivity;
import com.solriren.b2b.R;
import com.solriren.b2b.TestServer;
import com.solriren.b2b.activity.express.ExpressActivity;
import com.solriren.b2b.helper.AuthHelper;
import com.solriren.nobug.event.NotificationEvent;
import com.solriren.nobug.event.provider.BusProvider;
import com.solriren.nobug.util.ProgressDialogs;
import com.vt.vtpaylib.engine.AllPayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExpressActivityTest {
    /**
     * Set by open() and destroyed in tearDown, so every test must call open().
     */
    private ActivityController<ExpressActivity> controller;
    private String token;

    @Before
    public void setUp() {
        token = NewScreens.signIn();
        // An empty transaction number means the store opens with no pending payment to check.
        AuthHelper.saveTransactionNumber(RuntimeEnvironment.getApplication(), "");
    }

    @After
    public void tearDown() {
        controller.destroy();
        // Points the host property back at the test server after a test redirected it.
        TestServer.start();
    }

    private ExpressActivity open() throws Exception {
        controller = Robolectric.buildActivity(ExpressActivity.class).setup();
        final ListView products = (ListView) controller.get().findViewById(R.id.productList);
        // Waits for rows that are actually laid out, because buy() reaches the first product
        // through getChildAt(0).
        NewScreens.waitFor(() -> products.getAdapter() != null && products.getChildCount() > 0);
        return controller.get();
    }

    /** Buy on the first product, pick the company, and wait for the payment screen. */
    private Intent buy(ExpressActivity store) throws Exception {
        ListView products = (ListView) store.findViewById(R.id.productList);
        NewScreens.click(products.getChildAt(0).findViewById(R.id.buyButton));
        Dialog company = ShadowDialog.getLatestDialog();
        NewScreens.click(company.findViewById(R.id.alipay_btn));
        NewScreens.click(company.findViewById(R.id.ok_btn));
        Intent pay = NewScreens.nextStarted(store);
        assertEquals(AllPayActivity.class.getName(), pay.getComponent().getClassName());
        return pay;
    }

    @Test
    public void paymentCompletesOnlyWhenPaid() throws Exception {
        ExpressActivity store = open();
        // The stand-in closes without paying: nothing is bought and a new purchase can start.
        Intent pay = buy(store);
        // A cancelled result with no data stands for leaving the payment screen without paying.
        shadowOf(store).receiveResult(pay, Activity.RESULT_CANCELED, null);
        assertTrue(TestServer.server().request("GET", "user/profile", token, null)[1].contains("\"voucher\":[]"));

        pay = buy(store);
        // A transaction number is saved while the payment is open.
        assertTrue(AuthHelper.getTransactionNumber(store).length() > 0);
        // The server records the pass as bought. Result code 200 with pay_result "success" is what
        // the screen accepts as paid.
        TestServer.server().recordPurchase("pass.en.30", null);
        shadowOf(store).receiveResult(pay, 200, new Intent().putExtra("pay_result", "success"));
        NewScreens.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.go_home_btn) != null);
        // The saved transaction number is cleared once the purchase completes.
        assertEquals("", AuthHelper.getTransactionNumber(store));
        NewScreens.click(ShadowDialog.getLatestDialog().findViewById(R.id.go_home_btn));
        assertEquals(IntroStartActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
        assertTrue(TestServer.server().request("GET", "user/profile", token, null)[1].contains("English Pass"));
    }

    @Test
    public void companyChoiceClosedWithBackLetsTheNextBuyStart() throws Exception {
        ExpressActivity store = open();
        View buyButton = ((ListView) store.findViewById(R.id.productList)).getChildAt(0).findViewById(R.id.buyButton);
        NewScreens.click(buyButton);
        Dialog company = ShadowDialog.getLatestDialog();
        // Closing the company dialog with back must not block the next purchase: the second click
        // shows a new dialog.
        company.onBackPressed();
        NewScreens.idle();
        NewScreens.click(buyButton);
        assertNotSame(company, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refundSpinnerClosesOfflineAndWhenTheServerIsUnreachable() throws Exception {
        // Buys a pass on the server and gets its order number for the refund requests.
        String tn = NewScreens.buyPass(token);
        open();
        ConnectivityManager network = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored after each offline step.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // With no network, the spinner is closed right away.
        assertFalse(askRefund(tn).isShowing());

        shadowOf(network).setActiveNetworkInfo(online);
        askRefund(tn);
        NewScreens.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.amount_textview) != null);
        shadowOf(network).setActiveNetworkInfo(null);
        // The network drops between the amount dialog and the confirmation, and confirming must
        // not leave the spinner open.
        NewScreens.click(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(network).setActiveNetworkInfo(online);
        askRefund(tn);
        NewScreens.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.amount_textview) != null);
        // Nothing listens on loopback port 1, so refund calls made after this fail to connect.
        System.setProperty("b2b.api.host", "http://127.0.0.1:1/");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertClosedForTheRetry(ShadowDialog.getLatestDialog());
        // A new refund request made while the server cannot be reached closes its spinner the same
        // way.
        assertClosedForTheRetry(askRefund(tn));
    }

    /** Posts a refund of the order; returns the spinner it shows. */
    private static Dialog askRefund(String tn) {
        BusProvider.getInstance().post(new NotificationEvent(NotificationEvent.REFUND, tn));
        // The newest dialog right after posting is the refund's progress spinner.
        return ShadowDialog.getLatestDialog();
    }

    private static void assertClosedForTheRetry(final Dialog spinner) throws Exception {
        // The error alert with an OK button shows the failure has been handled. The spinner must
        // be closed by then, and any progress dialog left over is dismissed for the next step.
        NewScreens.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.core_alert_ok) != null);
        assertFalse(spinner.isShowing());
        ProgressDialogs.dismiss();
    }

    @Test
    public void pendingPaymentIsCheckedOnOpenThenRefunded() throws Exception {
        // A payment left unfinished last time, paid meanwhile.
        Map<String, String> form = new HashMap<>();
        // Form fields for creating a payment transaction: platform, company code and store product
        // id.
        form.put("platform", "a");
        form.put("company_code", "UP");
        form.put("store_id", "pass.en.30");
        String answer = TestServer.server().request("POST", "payment/allpay/transaction", token, form)[1];
        // Replaces the whole answer with the captured group, so {"tn":"T1"} becomes T1. An answer
        // without that field is left unchanged.
        String tn = answer.replaceAll(".*\"tn\":\"(\\w+)\".*", "$1");
        AuthHelper.saveTransactionNumber(RuntimeEnvironment.getApplication(), tn);
        // The purchase is recorded against this transaction, so it counts as paid before the store
        // opens.
        TestServer.server().recordPurchase("pass.en.30", tn);

        final ExpressActivity store = open();
        // Opening the store checks the pending transaction and clears the saved number once it is
        // found paid.
        NewScreens.waitFor(() -> "".equals(AuthHelper.getTransactionNumber(store)));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.go_home_btn).isShown());

        // Refund of that pass: amount shown, confirmed, done.
        BusProvider.getInstance().post(new NotificationEvent(NotificationEvent.REFUND, tn));
        NewScreens.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.amount_textview) != null);
        Dialog refund = ShadowDialog.getLatestDialog();
        // The refund amount is shown with a "USD " prefix.
        assertTrue(((TextView) refund.findViewById(R.id.amount_textview)).getText().toString().startsWith("USD "));
        NewScreens.click(refund.findViewById(R.id.ok_btn));
        NewScreens.waitFor(() -> store.getString(R.string.refund_complete).equals(ShadowToast.getTextOfLatestToast()));
        // After the refund the member's profile lists no voucher.
        assertTrue(TestServer.server().request("GET", "user/profile", token, null)[1].contains("\"voucher\":[]"));
    }
}
