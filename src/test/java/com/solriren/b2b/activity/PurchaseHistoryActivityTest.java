/*
 * Checks the purchase history screen for a member who bought one pass through NewScreens.buyPass:
 * one history row, one pass row, and a refund confirmed from the row's button. After the refund
 * the app starts IntroStartActivity and the server's voucher list is empty. The second test starts
 * refunds by posting a REFUND event on the bus. It switches the emulated network between none and
 * the saved active one, and checks that offline, backed-out and failed confirmations all leave the
 * refund open to ask for again.
 */
package com.solriren.b2b.activity;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.solriren.b2b.IntroStartActivity;
import com.solriren.b2b.R;
import com.solriren.b2b.TestServer;
import com.solriren.nobug.event.NotificationEvent;
import com.solriren.nobug.event.provider.BusProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHistoryActivityTest {

    @Test
    public void passesAndHistoryThenARefund() throws Exception {
        String token = NewScreens.signIn();
        NewScreens.buyPass(token);

        ActivityController<PurchaseHistoryActivity> controller = Robolectric.buildActivity(PurchaseHistoryActivity.class).setup();
        final PurchaseHistoryActivity screen = controller.get();
        final ListView history = (ListView) screen.findViewById(R.id.history_listview);
        NewScreens.waitFor(() -> history.getAdapter() != null);
        // buyPass made exactly one purchase, so each list has one row.
        assertEquals(1, history.getCount());
        ListView passes = (ListView) screen.findViewById(R.id.pass_listview);
        assertEquals(1, passes.getCount());
        // Builds the first pass row from the adapter to reach its refund button.
        View row = passes.getAdapter().getView(0, null, passes);

        NewScreens.click(row.findViewById(R.id.refundButton));
        // The refund dialog is recognised by its warning text, since other dialogs may be the
        // latest one shown.
        NewScreens.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.refund_warn_text) != null);
        Dialog refund = ShadowDialog.getLatestDialog();
        NewScreens.click(refund.findViewById(R.id.ok_btn));
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        NewScreens.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(IntroStartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(TestServer.server().request("GET", "user/profile", token, null)[1].contains("\"voucher\":[]"));
        controller.destroy();
    }

    @Test
    public void refundOfflineOrBackedOutCanBeStartedAgain() throws Exception {
        String tn = NewScreens.buyPass(NewScreens.signIn());
        ActivityController<PurchaseHistoryActivity> controller = Robolectric.buildActivity(PurchaseHistoryActivity.class).setup();
        ConnectivityManager network = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be put back online after each offline step.
        NetworkInfo online = network.getActiveNetworkInfo();

        shadowOf(network).setActiveNetworkInfo(null);
        // Offline, the latest dialog after the request is not showing; with null, askRefund does
        // not wait for a new dialog.
        Dialog refund = askRefund(tn, null);
        assertFalse(refund.isShowing());
        shadowOf(network).setActiveNetworkInfo(online);
        // Passing the previous dialog makes askRefund wait for a new refund dialog, proving the
        // refund can be asked for again.
        refund = askRefund(tn, refund);
        // Backing out of the dialog cancels this request; the next request must still open a new
        // one.
        refund.onBackPressed();
        NewScreens.idle();
        refund = askRefund(tn, refund);

        // Confirmed while offline: the spinner closes and the refund can be asked for again.
        shadowOf(network).setActiveNetworkInfo(null);
        NewScreens.click(refund.findViewById(R.id.ok_btn));
        // The latest dialog is then the spinner, and it has closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(network).setActiveNetworkInfo(online);
        askRefund(tn, refund);
        controller.destroy();
    }

    /** Posts a refund of the order and, unless shown is null, waits for a refund dialog other than shown. */
    private static Dialog askRefund(String tn, final Dialog shown) throws Exception {
        // The REFUND event carries the order number; the screen handles it on the main looper,
        // hence the idle.
        BusProvider.getInstance().post(new NotificationEvent(NotificationEvent.REFUND, tn));
        NewScreens.idle();
        // With null, the result is whatever dialog is latest right after idling, which may not be
        // a refund dialog.
        if (shown != null) {
            NewScreens.waitFor(() -> ShadowDialog.getLatestDialog() != shown
                    && ShadowDialog.getLatestDialog().findViewById(R.id.refund_warn_text) != null);
        }
        return ShadowDialog.getLatestDialog();
    }
}
