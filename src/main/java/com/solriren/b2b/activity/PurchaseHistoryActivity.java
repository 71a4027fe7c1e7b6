/*
 * Shows the user's active passes and purchase history, and runs a refund for a pass when a refund
 * event arrives on the event bus. initData requests the history with the stored auth token, and
 * this activity itself receives the Retrofit callback. A 200 response fills two list views: the
 * passes come from the session's user data and the history from the response body. A refund runs
 * in steps: startRefund fetches the amount, showRefundDialog asks for confirmation, and postRefund
 * submits it. The state field is shared across these steps and keeps a second refund from starting
 * while one is in progress.
 */
package com.solriren.b2b.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solriren.b2b.R;
import com.solriren.b2b.Adapter.PurchaseHistoryAdapter;
import com.solriren.b2b.adapter.VoucherAdapter;
import com.solriren.b2b.dialog.ErrorDialogHelper;
import com.solriren.b2b.helper.AuthHelper;
import com.solriren.b2b.util.LocaleRefresher;
import com.solriren.b2b.manager.session.SessionManager;
import com.solriren.b2b.model.purchase.ActivePassItem;
import com.solriren.b2b.model.purchase.PurchaseGroupItem;
import com.solriren.b2b.model.purchase.PurchaseHistoryItem;
import com.solriren.b2b.model.refund.RefundAmountItem;
import com.solriren.b2b.model.refund.RefundResultItem;
import com.solriren.nobug.activity.BaseActivity;
import com.solriren.nobug.event.NotificationEvent;
import com.solriren.nobug.event.provider.BusProvider;
import com.solriren.nobug.net.ApiClient;
import com.solriren.nobug.util.NetworkUtils;
import com.solriren.nobug.util.ProgressDialogs;
import com.solriren.nobug.view.listview.ExpandableHeightListView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 구매이력
 */

public class PurchaseHistoryActivity extends BaseActivity implements Callback {

    /**
     * STATE_REFUNDING and STATE_IDLE are the two values the state field takes; onRefund only
     * accepts an event while state is not STATE_REFUNDING.
     */
    private static int STATE_REFUNDING = 1;
    private static int STATE_IDLE = 0;
    private int state = STATE_IDLE;
    private TextView noticeText;
    private TextView activePassTitleText;
    private TextView historyTitleText;
    private ProgressBar progressBar;
    private ExpandableHeightListView passListView;
    private ExpandableHeightListView historyListView;
    private PurchaseHistoryAdapter historyAdapter;
    private VoucherAdapter voucherAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets the bus deliver NotificationEvent to onRefund; the unregister in
        // onDestroy stops delivery once the activity is gone.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_purchase_history;
    }


    @Override
    public void initViews() {
        noticeText = (TextView) findViewById(R.id.notice_text);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        activePassTitleText = (TextView) findViewById(R.id.active_pass_title_text);
        passListView = (ExpandableHeightListView) findViewById(R.id.pass_listview);
        historyTitleText = (TextView) findViewById(R.id.history_title_text);
        historyListView = (ExpandableHeightListView) findViewById(R.id.history_listview);
    }

    @Override
    public void initData() {
        // The token is read before the connectivity check; when offline the method returns without
        // sending a request, so neither callback runs.
        String authToken = AuthHelper.getAuthToken(getContext());

        if (!NetworkUtils.isConnected(getContext())) {
            return;
        }

        // Passing this as the callback routes the result to onResponse or onFailure below; the
        // retry buttons in their error dialogs call initData again, which sends a fresh request.
        ApiClient.getService(getContext()).getPurchaseHistory(authToken).enqueue(this);
    }

    private void showHistory(Response response) {
        progressBar.setVisibility(View.GONE);

        try {
            // The body is cast to PurchaseGroupItem; if the body or its history list is null, the
            // exception is caught below and printed, and the views stay as they were apart from
            // the hidden progress bar.
            PurchaseGroupItem group = (PurchaseGroupItem) response.body();
            // Active passes come from the session's cached user data, not from this response, so
            // they show whatever the session held when the history arrived.
            ArrayList<ActivePassItem> vouchers = SessionManager.getInstance().getUserData().voucher;
            ArrayList<PurchaseHistoryItem> history = group.history;

            if (vouchers != null && vouchers.size() > 0) {
                activePassTitleText.setVisibility(View.VISIBLE);
                voucherAdapter = new VoucherAdapter(getContext(), vouchers);
                passListView.setAdapter(voucherAdapter);
            } else {
                activePassTitleText.setVisibility(View.GONE);
                passListView.setVisibility(View.GONE);
            }

            // Each list's title is shown only when that list has entries; with no entries, both
            // the title and the list view are hidden.
            if (history.size() > 0) {
                historyTitleText.setVisibility(View.VISIBLE);
                historyAdapter = new PurchaseHistoryAdapter(getContext(), history);
                historyListView.setAdapter(historyAdapter);
            } else {
                historyTitleText.setVisibility(View.GONE);
                historyListView.setVisibility(View.GONE);
            }

            // The notice appears only when both lists are empty, e.g. a null voucher list and zero
            // history items; otherwise it is made INVISIBLE, which unlike GONE keeps its space in
            // the layout.
            if ((vouchers == null || vouchers.size() == 0) && history.size() == 0) {
                noticeText.setVisibility(View.VISIBLE);
            } else {
                noticeText.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResponse(Call call, Response response) {
        // The progress bar is hidden before the status is checked, so it also goes away on error
        // statuses.
        progressBar.setVisibility(View.GONE);
        int status = ApiClient.handleResponse(getContext(), response);
        // A status of 200 shows the data, 401 gets no dialog here, and any other status offers a
        // retry through the error dialog.
        if (status == 200) {
            showHistory(response);
        } else if (status != 401) {
            ErrorDialogHelper.show(getContext(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The retry re-enqueues the history request and then dismisses the shared
                    // progress dialog; an exception from initData is printed, so the dismiss still
                    // runs.
                    try {
                        initData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ProgressDialogs.dismiss();
                }
            });
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // A transport failure gets the same retry dialog as a status other than 200 or 401.
        progressBar.setVisibility(View.GONE);
        ErrorDialogHelper.show(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    initData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ProgressDialogs.dismiss();
            }
        });
    }


    /**
     * PurchaseHistory 아이템 클릭시의 이벤트 / 활성화권을 환불
     *
     * @param evnet
     */
    @Subscribe
    public void onRefund(NotificationEvent evnet) {
        // Only REFUND events start a refund, and the event's data must be the order number as a
        // String or the cast throws.
        if (state != STATE_REFUNDING) {
            if (evnet.type == NotificationEvent.REFUND) {
                String orderNumber = (String) evnet.data;
                // The state is set before the network call, so a repeated tap during the request
                // is dropped. It returns to idle on cancel, when offline, or on a refund result of 0.
                state = STATE_REFUNDING;
                startRefund(orderNumber);
            }
        }
    }

    //환불계산 시작
    private void startRefund(final String orderNumber) {
        // The progress dialog is shown before the connectivity check; offline it is closed again
        // and the refund can be started anew.
        ProgressDialogs.show(getContext());

        if (!NetworkUtils.isConnected(getContext())) {
            ProgressDialogs.hide();
            state = STATE_IDLE;
            return;
        }

        ApiClient.getService(getContext()).getRefundAmount(orderNumber).enqueue(new Callback<RefundAmountItem>() {

            @Override
            public void onResponse(Call<RefundAmountItem> call, Response<RefundAmountItem> response) {

                ProgressDialogs.hide();
                int status = ApiClient.handleResponse(getContext(), response);
                // On 200 the confirmation dialog opens with the fetched amount. On other statuses
                // or a failure, state stays STATE_REFUNDING and the error dialog's retry calls
                // startRefund again for the same order.
                if (status == 200) {
                    RefundAmountItem refundAmountInfo = response.body();
                    showRefundDialog(orderNumber, refundAmountInfo);
                } else {
                    ErrorDialogHelper.show(getContext(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                startRefund(orderNumber);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            ProgressDialogs.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<RefundAmountItem> call, Throwable t) {
                ProgressDialogs.hide();
                ErrorDialogHelper.show(getContext(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            startRefund(orderNumber);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ProgressDialogs.dismiss();
                    }
                });
            }
        });
    }


    /**
     * 활성화된 권을 환불할 경우 환불다이알로그 생성.
     *
     * @param refundAmountInfo
     */
    private void showRefundDialog(final String orderNumber, RefundAmountItem refundAmountInfo) {
        // A new dialog is built each time an amount arrives; the button listeners capture the
        // order number, so OK posts the refund for that same order.
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_refund);
        // Outside touches are ignored, so the dialog closes through OK, Cancel or the back button,
        // which cancels like Cancel. Each sets the follow-up state.
        dialog.setCanceledOnTouchOutside(false);
        // Cancelling with the back button lands here and returns state to idle, which lets the
        // next refund event through.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                state = STATE_IDLE;
            }
        });

        LinearLayout rootLayout = (LinearLayout) dialog.findViewById(R.id.root_view);
        TextView titleText = (TextView) dialog.findViewById(R.id.title_textview);
        titleText.setText(this.getString(R.string.refund_amount) + " : ");
        TextView amountText = (TextView) dialog.findViewById(R.id.amount_textview);
        // The amount line joins currency and price with a space, e.g. currency USD and price 12
        // give "USD 12"; the warning line puts the percentage directly before the warning string
        // with no separator.
        amountText.setText(refundAmountInfo.currency + " " + refundAmountInfo.price);
        TextView refundWarnText = (TextView) dialog.findViewById(R.id.refund_warn_text);
        refundWarnText.setText(refundAmountInfo.percentage + this.getString(R.string.refund_warnning));

        Button okBtn = (Button)dialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is not reset here; it stays STATE_REFUNDING until the post returns a
                // result of 0 or finds the device offline.
                postRefund(orderNumber);
                // dismiss() does not fire the OnCancelListener, so the state kept by the posting
                // flow is not overwritten here.
                dialog.dismiss();
            }
        });

        ((Button)dialog.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                state = STATE_IDLE;
                // State is reset explicitly here because dismiss() does not trigger the cancel
                // listener.
                dialog.dismiss();
            }
        });

        // An exception from show is printed instead of propagating, and state is left unchanged.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Submits the confirmed refund for the order; the progress dialog and the connectivity check
     * follow the same pattern as in startRefund.
     */
    private void postRefund(final String orderNumber) {
        ProgressDialogs.show(getContext());

        if (!NetworkUtils.isConnected(getContext())) {
            ProgressDialogs.hide();
            state = STATE_IDLE;
            return;
        }

        ApiClient.getService(getContext()).postRefund(orderNumber).enqueue(new Callback<RefundResultItem>() {

            @Override
            public void onResponse(Call<RefundResultItem> call, Response<RefundResultItem> response) {

                ProgressDialogs.hide();
                int status = ApiClient.handleResponse(getContext(), response);
                if (status == 200) {
                    RefundResultItem result = response.body();
                    // Only a result of 0 is handled as success: state returns to idle, a long
                    // toast confirms it, and LocaleRefresher.refresh is called. Any other result
                    // gets a retry that posts the same order again.
                    if (result.result == 0) {
                        state = STATE_IDLE;
                        Toast.makeText(PurchaseHistoryActivity.this, getContext().getString(R.string.refund_complete), Toast.LENGTH_LONG).show();
                        //개인페지 새로고침
                        LocaleRefresher.refresh(getContext());
                    } else {
                        //환불실패
                        ErrorDialogHelper.show(getContext(), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    postRefund(orderNumber);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                ProgressDialogs.dismiss();
                            }
                        });
                    }
                } else {
                    //서버오류
                    ErrorDialogHelper.show(getContext(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                postRefund(orderNumber);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            ProgressDialogs.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<RefundResultItem> call, Throwable t) {
                ProgressDialogs.hide();
                // On a transport failure state also stays STATE_REFUNDING, and the retry reposts
                // the refund rather than fetching the amount again.
                ErrorDialogHelper.show(getContext(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            postRefund(orderNumber);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ProgressDialogs.dismiss();
                    }
                });
            }
        });
    }
}
