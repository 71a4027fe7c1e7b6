/*
 * Checks the purchase-history screen against passes bought through TestServer's payment flow. Each
 * test starts the server and resets the session, then stores the token in preferences and launches
 * the screen. It waits for the progress bar to hide, so the list is read only after the history
 * request is handled. One test buys the same 30-day pass twice and expects the first row to be in
 * use and the second to show the expiration status. The other test expects the notice and no list
 * when nothing was bought.
 */
package com.solriren.b2b;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solriren.nobug.constant.PreferenceProperty;
import com.solriren.nobug.util.PreferenceUtil;
import com.solriren.stub.server.ApiServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHistoryActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        EntryTests.resetSession();
    }

    private static PurchaseHistoryActivity open(String token) throws Exception {
        // This screen takes its token from preferences, so the token is written there before
        // launch.
        PreferenceUtil.put(RuntimeEnvironment.getApplication(), PreferenceProperty.USER_TOKEN, token);
        final PurchaseHistoryActivity history = EntryTests.launch(PurchaseHistoryActivity.class, null);
        // The progress bar turning GONE marks the history reply as handled. Reading the list any
        // earlier could see an empty adapter.
        EntryTests.waitFor(() -> history.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return history;
    }

    /** A purchase of sku the server has validated. */
    private static void buy(String token, String sku, String purchaseToken) throws Exception {
        ApiServer server = TestServer.server();
        // A payload id is fetched first and passed back with the receipt, which ties the
        // validation to this user's request.
        String payload = new JSONObject(server.request("GET", "payment/android/payload", token, null)[1]).getString("payload_id");
        // The purchase is recorded under its sku and purchase token before the receipt is sent, so
        // the validation call has a matching purchase.
        server.recordPurchase(sku, purchaseToken);
        // The query values are joined in unescaped. The skus and tokens used here contain no
        // characters that would need escaping.
        server.request("POST", "payment/android/receipt-validate?product_id=" + sku + "&purchase_token=" + purchaseToken
                + "&payload_id=" + payload, token, null);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsThePassInUseAndTheOneNotInUse() throws Exception {
        String token = TestServer.server().signUp("history-pass@example.com", "secret1", "Hist");
        buy(token, "pass.en.30", "h1");
        buy(token, "pass.en.30", "h2");
        PurchaseHistoryActivity history = open(token);

        ListView list = (ListView) history.findViewById(R.id.history_listview);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(history.getString(R.string.in_use), text(first, R.id.statusField));
        // For a fresh 30-day pass, both the duration and the days-used fields read 30 followed by
        // the day unit.
        assertEquals("30" + history.getString(R.string.day), text(first, R.id.durationField));
        assertEquals("30" + history.getString(R.string.day), text(first, R.id.usingDayField));
        // The second pass of the same service waits for the first to end: not in use.
        assertEquals(history.getString(R.string.expiration), text(list.getAdapter().getView(1, null, list), R.id.statusField));
        // With rows present, the notice is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, history.findViewById(R.id.notice_text).getVisibility());

        history.findViewById(R.id.back_btn).performClick();
        // The back button finishes this screen instead of starting another one.
        assertEquals(true, history.isFinishing());
    }

    @Test
    public void noPurchasesShowsTheNotice() throws Exception {
        PurchaseHistoryActivity history = open(TestServer.server().signUp("history-none@example.com", "secret1", "None"));
        // With no purchases, the notice and the list swap visibility: the notice shows and the
        // list is INVISIBLE.
        assertEquals(View.VISIBLE, history.findViewById(R.id.notice_text).getVisibility());
        assertEquals(View.INVISIBLE, history.findViewById(R.id.history_listview).getVisibility());
    }
}
