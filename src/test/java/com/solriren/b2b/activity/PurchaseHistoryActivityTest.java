package com.solriren.b2b.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.solriren.b2b.IntroStartActivity;
import com.solriren.b2b.R;
import com.solriren.b2b.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHistoryActivityTest {

    @Test
    public void passesAndHistoryThenARefund() throws Exception {
        String token = NewScreens.signIn();
        Map<String, String> form = new HashMap<>();
        form.put("store_id", "pass.en.30");
        String answer = TestServer.server().request("POST", "payment/allpay/transaction", token, form)[1];
        String tn = answer.replaceAll(".*\"tn\":\"(\\w+)\".*", "$1");
        TestServer.server().recordPurchase("pass.en.30", tn);
        TestServer.server().request("GET", "payment/allpay/transaction?tn=" + tn, token, null);
        NewScreens.loadProfile();

        ActivityController<PurchaseHistoryActivity> controller = Robolectric.buildActivity(PurchaseHistoryActivity.class).setup();
        final PurchaseHistoryActivity screen = controller.get();
        final ListView history = (ListView) screen.findViewById(R.id.history_listview);
        NewScreens.waitFor(() -> history.getAdapter() != null);
        assertEquals(1, history.getCount());
        ListView passes = (ListView) screen.findViewById(R.id.pass_listview);
        assertEquals(1, passes.getCount());
        View row = passes.getAdapter().getView(0, null, passes);

        NewScreens.click(row.findViewById(R.id.refundButton));
        NewScreens.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.refund_warn_text) != null);
        Dialog refund = ShadowDialog.getLatestDialog();
        NewScreens.click(refund.findViewById(R.id.ok_btn));
        NewScreens.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(IntroStartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(TestServer.server().request("GET", "user/profile", token, null)[1].contains("\"voucher\":[]"));
        controller.destroy();
    }
}
