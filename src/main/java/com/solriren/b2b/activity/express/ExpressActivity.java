/*
 * Runs a store screen that shows a pager of intro pages and carries out a payment flow and a
 * refund flow, both started by NotificationEvent messages from the Otto bus. A PAYMENT event
 * records the store id and opens a company chooser. Confirming posts for a transaction number,
 * saves it through AuthHelper and launches AllPayEngine. The pay_result string that comes back in
 * onActivityResult is sent to the server, and the reply's result code is dispatched through
 * handler to set the outcome. A REFUND event fetches the refund amount, asks for confirmation,
 * posts the refund and restarts the app on success. The shared state field gates onNotify: while
 * it is STATE_PAYING every incoming event is dropped.
 */
package com.solriren.b2b.activity.express;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solriren.b2b.R;
import com.solriren.b2b.constant.analytics.AnalyticsEvent;
import com.solriren.b2b.constant.analytics.AnalyticsScreen;
import com.solriren.b2b.dialog.ErrorDialogHelper;
import com.solriren.b2b.model.billing.allpay.AllPayResponseItem;
import com.solriren.b2b.model.billing.allpay.PurchaseResultItem;
import com.solriren.b2b.model.billing.common.ProductItem;
import com.solriren.b2b.model.refund.RefundAmountItem;
import com.solriren.b2b.model.refund.RefundResultItem;
import com.solriren.b2b.helper.AuthHelper;
import com.solriren.b2b.util.IntroPages;
import com.solriren.b2b.util.LocaleRefresher;
import com.solriren.nobug.activity.BaseActivity;
import com.solriren.nobug.analytics.tracker.AnalyticsTracker;
import com.solriren.nobug.event.NotificationEvent;
import com.solriren.nobug.event.provider.BusProvider;
import com.solriren.nobug.model.PageItem;
import com.solriren.nobug.net.ApiClient;
import com.solriren.nobug.util.Logger;
import com.solriren.nobug.util.NetworkUtils;
import com.solriren.nobug.util.ProgressDialogs;
import com.solriren.nobug.view.viewpager.adapter.PageFragmentAdapter;
import com.squareup.otto.Subscribe;
import com.vt.vtpaylib.engine.AllPayEngine;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExpressActivity extends BaseActivity {
    /**
     * Of these values only STATE_PAYING is ever read back, in onNotify, to drop events; the others
     * only record how the last payment attempt ended.
     */
    private static int STATE_NONE      = 0;
    private static int STATE_PAYING    = 1;
    private static int STATE_FAILED    = 2;
    private static int STATE_RETRY     = 3;
    private static int STATE_CANCELED  = 4;
    private static int STATE_COMPLETED = 5;

    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    protected ArrayList<PageItem> pageItems;
    protected PageFragmentAdapter pagerAdapter;
    /**
     * Index of the page selected when the pager is built; initData resets it to 0 before
     * setupViewPager runs.
     */
    protected int currentPage = 0;

    /**
     * Taken from the ProductItem carried by a PAYMENT event, and sent with companyCode when a
     * transaction number is requested.
     */
    protected String storeId;

    /**
     * Issued by the server in requestPayment and handed to AllPayEngine; it is also persisted
     * through AuthHelper so a later onCreate can look it up.
     */
    private String transactionNumber;
    /**
     * Reset to "UP" each time the company dialog opens, and switched by its two buttons before OK
     * triggers requestPayment.
     */
    private String companyCode;
    /**
     * Filled from the activity result, then sent unchanged by sendPaymentResult, including on
     * every retry from showResultError.
     */
    private String payResult;

    /**
     * Starts at STATE_NONE, so the first event after creation is always accepted.
     */
    private int state = STATE_NONE;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_express;
    }

    @Override
    public void initViews() {
        super.initViews();

        viewPager = (ViewPager) findViewById(R.id.nonViewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
    }

    @Override
    public void initData() {
        super.initData();
        setToolbarTitle(getString(R.string.store));
        // Always starts on the first page, whatever was shown before initData ran again.
        currentPage = 0;

        // Tabs are hidden, so the pager is switched only by swiping or by code.
        hideTabs();
        setupViewPager();
    }

    @Override
    public void onPostInit() {
        super.onPostInit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here and unregistration in onDestroy limit onNotify to the lifetime of this
        // activity.
        BusProvider.getInstance().register(this);
        // Registration happens first, so any result of the pending-transaction check arrives while
        // the activity is already listening on the bus.
        checkPendingTransaction();
    }

    @Override
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    protected void hideTabs() {
        tabLayout.setVisibility(View.GONE);
    }

    private void setupViewPager() {
        try {
            // Pages are built with a null argument. The offscreen limit equals the page count, so
            // every page fragment stays alive. Any exception is only printed, leaving the pager
            // without an adapter.
            pageItems = IntroPages.createPages(null);
            pagerAdapter = new PageFragmentAdapter(this, getSupportFragmentManager(), pageItems);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(pageItems.size());
            viewPager.setCurrentItem(currentPage);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps the server's result code to a state. 0 completes and clears the saved number. 1, 2 and
     * 3 each mark the attempt failed and offer a retry. 4 cancels and clears the number without a
     * dialog. 6 marks a retry and offers one. Any other code changes nothing. Returning false also
     * lets the Handler's own handleMessage run, which a plain Handler leaves empty.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 0:     //purchase complete
                state = STATE_COMPLETED;
                // The empty string is what checkPendingTransaction treats as nothing pending, so a
                // finished purchase is not checked again on the next creation.
                AuthHelper.saveTransactionNumber(getContext(), "");
                showPurchaseComplete();
                break;
            case 1:     //retry
                state = STATE_FAILED;
                showResultError();
                break;
            case 2:     //retry
                state = STATE_FAILED;
                showResultError();
                break;
            case 3:     //retry
                state = STATE_FAILED;
                showResultError();
                break;
            case 4:     //canceled
                // A cancellation also clears the saved number, so it is not checked again later.
                AuthHelper.saveTransactionNumber(getContext(), "");
                state = STATE_CANCELED;
                break;
            case 6:
                state = STATE_RETRY;
                showResultError();
                break;
            }
            return false;
        }
    });


    ///callback from the server


    private void requestPayment() {

        // The spinner is shown before the call and closed first in both callbacks, before any
        // dialog can open.
        ProgressDialogs.showProgress(getContext());
        Call<AllPayResponseItem> call = ApiClient.getService(getContext()).postTransactionNumber("a", companyCode, storeId);
        call.enqueue(new Callback<AllPayResponseItem>() {
            @Override
            public void onResponse(Call<AllPayResponseItem> call, Response<AllPayResponseItem> response) {
                ProgressDialogs.dismissProgress();
                if (ApiClient.getStatusCode(getContext(), response) == 200) {
                    try {
                        AllPayResponseItem data = response.body();

                        // Only result 0 counts as success. The number is saved before AllPay
                        // starts, so an interrupted payment can still be looked up by
                        // checkPendingTransaction. Any other result, and any non-200 status, leads
                        // to showPaymentError.
                        if (data.result == 0) {
                            transactionNumber = data.data.tn;
                            AuthHelper.saveTransactionNumber(getContext(), transactionNumber);
                            startAllPay();
                        } else {
                            showPaymentError();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showPaymentError();
                }

            }

            @Override
            public void onFailure(Call<AllPayResponseItem> call, Throwable t) {
                ProgressDialogs.dismissProgress();
                Logger.log("onFailure : " + t.getLocalizedMessage());
                showPaymentError();
            }
        });


    }

    private void sendPaymentResult() {

        ProgressDialogs.showProgress(getContext());
        // The server's verdict on payResult comes back as a result code that handler turns into a
        // state and a dialog.
        Call<PurchaseResultItem> call = ApiClient.getService(getContext()).postSendResultToServer("a", payResult);
        call.enqueue(new Callback<PurchaseResultItem>() {
            @Override
            public void onResponse(Call<PurchaseResultItem> call, Response<PurchaseResultItem> response) {
                ProgressDialogs.dismissProgress();
                if (ApiClient.getStatusCode(getContext(), response) == 200) {
                    try {
                        PurchaseResultItem data = response.body();
                        // The result code is used directly as the message "what". For example, a
                        // reply with result 4 sets STATE_CANCELED and clears the saved number
                        // without showing a dialog.
                        handler.sendEmptyMessage(data.result);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-200 status and a network failure are both handled like result codes 1
                    // to 3: the attempt is marked failed and the same payResult can be resent.
                    state = STATE_FAILED;
                    showResultError();
                }

            }

            @Override
            public void onFailure(Call<PurchaseResultItem> call, Throwable t) {
                ProgressDialogs.dismissProgress();
                Logger.log("onFailure : " + t.getLocalizedMessage());
                state = STATE_FAILED;
                showResultError();
            }
        });


    }


    /**
     * Looks up a transaction left over from an earlier run. Only result 0 shows the completion
     * dialog, but any 200 reply clears the saved number, so each leftover is checked only once. On
     * a network failure the number is kept, and the next onCreate tries again.
     */
    private void checkTransaction(String tn) {

        ProgressDialogs.showProgress(getContext());
        Call<PurchaseResultItem> call = ApiClient.getService(getContext()).getCheckTransaction("a", tn);
        call.enqueue(new Callback<PurchaseResultItem>() {
            @Override
            public void onResponse(Call<PurchaseResultItem> call, Response<PurchaseResultItem> response) {
                ProgressDialogs.dismissProgress();
                if (ApiClient.getStatusCode(getContext(), response) == 200) {
                    try {
                        PurchaseResultItem data = response.body();
                        if (data.result == 0) { // complete
                            showPurchaseComplete();
                        }

                        AuthHelper.saveTransactionNumber(getContext(), "");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<PurchaseResultItem> call, Throwable t) {
                ProgressDialogs.dismissProgress();
                Logger.log("onFailure : " + t.getLocalizedMessage());
            }
        });
    }

    private void checkPendingTransaction() {
        String tn = AuthHelper.getTransactionNumber(this);
        // AuthHelper is expected to return a non-null string; the empty string means that no
        // transaction is pending.
        if (!tn.equals("")) {
            checkTransaction(tn);
        }
    }



    ///allpay

    // result of the AllPay payment screen
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the payment screen returns no Intent, the state goes back to STATE_NONE, so
        // onNotify accepts a new payment event.
        if (data == null) {
            state = STATE_NONE;
            return;
        }

        // Only this request and result code pair is forwarded to the server. Any other pair that
        // carries data leaves the state as it was.
        if (requestCode == 100 && resultCode == 200) {
            Bundle bundle = data.getExtras();
            payResult = bundle.getString("pay_result");
            sendPaymentResult();

        }
    }

    private void startAllPay() {

        try {
            // The payment screen is started for this activity with the saved number. Its outcome
            // arrives through onActivityResult, and a failure to start is only printed.
            AllPayEngine.pay(this, transactionNumber, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    //EventBus

    private void handlePaymentEvent(NotificationEvent event) {
        try {
            // Event data is cast to ProductItem. A wrong type throws, and the exception is caught
            // and printed below, so no dialog opens.
            if (event.type == NotificationEvent.PAYMENT && event.data != null) {
                storeId = ((ProductItem) event.data).store_id;
                Logger.log("update : " + storeId);
                // The analytics event is sent with the store id before the chooser is shown.
                AnalyticsTracker.getInstance().sendEvent(getContext(), AnalyticsScreen.STORE, AnalyticsEvent.PAYMENT, storeId);
                showCompanyDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onNotify(NotificationEvent event) {
        // While a payment is in progress, every event is dropped, including REFUND events.
        if (state == STATE_PAYING) {
            return;
        }

        if (event.type == NotificationEvent.PAYMENT) {
            // The state is set before the dialog opens, so a duplicate PAYMENT event that arrives
            // meanwhile is ignored.
            state = STATE_PAYING;
            handlePaymentEvent(event);
        } else if (event.type == NotificationEvent.REFUND) {
            // For refunds the event data is the transaction id string. The refund flow never
            // changes the state.
            loadRefundAmount((String) event.data);
        }
    }



    /**
     * The state drops to STATE_NONE while the retry dialog is up, so new events are accepted.
     * Choosing retry sets STATE_PAYING again and requests a new number with the same companyCode
     * and storeId.
     */
    private void showPaymentError() {
        state = STATE_NONE;
        ErrorDialogHelper.showRetryDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    state = STATE_PAYING;
                    requestPayment();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ProgressDialogs.dismissDialog();
            }
        });

    }

    /**
     * Unlike showPaymentError, this leaves the state as set by the caller. Retry resends the same
     * payResult rather than starting a new transaction.
     */
    private void showResultError() {
        ErrorDialogHelper.showRetryDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    state = STATE_PAYING;
                    sendPaymentResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ProgressDialogs.dismissDialog();
            }
        });

    }


    //show custom dialogs
    private void showCompanyDialog() {
        // The default is restored on each opening, so a choice from an earlier dialog does not
        // carry over.
        companyCode = "UP";
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_select_billing_company);
        dialog.setCanceledOnTouchOutside(false);
        // Closing with the back button cancels like the cancel button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                state = STATE_CANCELED;
            }
        });

        final LinearLayout unionPayButton = (LinearLayout) dialog.findViewById(R.id.unionpay_btn);
        final LinearLayout alipayButton = (LinearLayout) dialog.findViewById(R.id.alipay_btn);

        // The two buttons act as a pair: each click sets the code and swaps the on and off
        // backgrounds, so only the chosen company is highlighted.
        unionPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                companyCode = "UP";
                unionPayButton.setBackgroundResource(R.drawable.btn_select_company_on);
                alipayButton.setBackgroundResource(R.drawable.btn_select_company_off);
            }
        });

        alipayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                companyCode = "APMP";
                unionPayButton.setBackgroundResource(R.drawable.btn_select_company_off);
                alipayButton.setBackgroundResource(R.drawable.btn_select_company_on);
            }
        });

        Button btn = (Button) dialog.findViewById(R.id.ok_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK keeps STATE_PAYING through the request. The dialog is dismissed right after
                // the call is queued, not when it finishes.
                requestPayment();
                dialog.dismiss();
            }
        });

        btn = (Button) dialog.findViewById(R.id.cancel_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving STATE_PAYING is what lets onNotify accept the next event.
                state = STATE_CANCELED;
                dialog.dismiss();
            }
        });

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showPurchaseComplete() {
        // The dialog cannot be cancelled or closed by an outside touch, so the go-home button is
        // the only way out, and it restarts the app through LocaleRefresher.
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_purchase);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        Button btn = dialog.findViewById(R.id.go_home_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                LocaleRefresher.restart(getContext());

            }
        });

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //refund

    private void loadRefundAmount(final String transId) {
        // Each retry from the error dialogs calls this method again with the same transId, and
        // each call shows the spinner anew.
        ProgressDialogs.showProgress(getContext());
        // When offline, no request is made and the spinner is closed again.
        if (NetworkUtils.isConnected(getContext())) {
            Call<RefundAmountItem> call = ApiClient.getService(getContext()).getRefundAmount(transId);
            call.enqueue(new Callback<RefundAmountItem>() {
                @Override
                public void onResponse(Call<RefundAmountItem> call, Response<RefundAmountItem> response) {
                    ProgressDialogs.dismissProgress();
                    if (ApiClient.getStatusCode(getContext(), response) == 200) {
                        RefundAmountItem data = response.body();
                        // Only after the amount arrives is the user asked to confirm. Nothing is
                        // refunded until OK is pressed.
                        showRefundDialog(transId, data);
                    } else {
                        ErrorDialogHelper.showRetryDialog(getContext(), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    loadRefundAmount(transId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ProgressDialogs.dismissDialog();
                            }
                        });
                    }

                }

                @Override
                public void onFailure(Call<RefundAmountItem> call, Throwable t) {
                    ProgressDialogs.dismissProgress();
                    ErrorDialogHelper.showRetryDialog(getContext(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                loadRefundAmount(transId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ProgressDialogs.dismissDialog();
                        }
                    });
                }
            });
        } else {
            ProgressDialogs.dismissProgress();
        }


    }

    /**
     * Fills the confirmation text from the server reply. The amount reads currency, a space, then
     * price; for example, "USD" and "9.90" give "USD 9.90". The percentage is placed directly
     * before the warning string.
     */
    private void showRefundDialog(final String transId, RefundAmountItem item) {

        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_refund);
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout rootView = dialog.findViewById(R.id.root_view);
        TextView textView = dialog.findViewById(R.id.title_textview);
        textView.setText(getString(R.string.refund_amount) + " : ");
        textView = dialog.findViewById(R.id.amount_textview);
        textView.setText(item.currency + " " + item.price);
        textView = dialog.findViewById(R.id.refund_warn_text);
        textView.setText(item.percentage + getString(R.string.refund_warnning));

        Button btn = dialog.findViewById(R.id.ok_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The refund request is queued first, then the dialog is closed. Cancel only
                // closes the dialog, with no request.
                requestRefund(transId);
                dialog.dismiss();
            }
        });

        btn = dialog.findViewById(R.id.cancel_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        try {
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Succeeds only on a 200 status with result 0, which shows a toast and restarts the app. Any
     * other result, any other status and any network failure each open a retry dialog that calls
     * this method again with the same transId.
     */
    private void requestRefund(final String transId) {
        ProgressDialogs.showProgress(getContext());
        // When offline, no refund request is made and the spinner is closed again.
        if (NetworkUtils.isConnected(getContext())) {
            Call<RefundResultItem> call = ApiClient.getService(getContext()).postRefund(transId);
            call.enqueue(new Callback<RefundResultItem>() {
                @Override
                public void onResponse(Call<RefundResultItem> call, Response<RefundResultItem> response) {
                    ProgressDialogs.dismissProgress();
                    if (ApiClient.getStatusCode(getContext(), response) == 200) {
                        RefundResultItem data = response.body();
                        if (data.result == 0) {
                            Toast.makeText(ExpressActivity.this, getContext().getString(R.string.refund_complete), Toast.LENGTH_LONG).show();
                            // The restart comes right after the toast, which is created from this
                            // activity.
                            LocaleRefresher.restart(getContext());
                        } else {
                            ErrorDialogHelper.showRetryDialog(getContext(), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        requestRefund(transId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    ProgressDialogs.dismissDialog();
                                }
                            });
                        }
                    } else {
                        ErrorDialogHelper.showRetryDialog(getContext(), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    requestRefund(transId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ProgressDialogs.dismissDialog();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<RefundResultItem> call, Throwable t) {
                    ProgressDialogs.dismissProgress();
                    ErrorDialogHelper.showRetryDialog(getContext(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                requestRefund(transId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ProgressDialogs.dismissDialog();
                        }
                    });
                }
            });
        } else {
            ProgressDialogs.dismissProgress();
        }
    }

}
