/*
 * Binds ActivePassItem rows into the fixed voucher layout; the Refund button only posts to the app
 * bus and leaves the refund itself to whoever subscribes.
 */
package com.solriren.b2b.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solriren.b2b.R;
import com.solriren.b2b.model.purchase.ActivePassItem;
import com.solriren.nobug.event.NotificationEvent;
import com.solriren.nobug.event.provider.BusProvider;

import java.util.ArrayList;

/**
 * Active pass rows: name, remaining and total days, start and end, the subscription mark and, for a
 * refundable pass, a Refund button that posts NotificationEvent.REFUND with the pass's last order.
 */
public class VoucherAdapter extends ArrayAdapter<ActivePassItem> {

    public VoucherAdapter(Context context, ArrayList<ActivePassItem> items) {
        super(context, R.layout.new_list_item_voucher, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(getContext(), R.layout.new_list_item_voucher, null);
        }
        final ActivePassItem item = getItem(position);
        // Looked up once per row and used as the unit after the day counts.
        String days = getContext().getString(R.string.main_days);

        ((TextView) view.findViewById(R.id.nameField)).setText(item.name);
        ((TextView) view.findViewById(R.id.periodField)).setText(item.remain_period + " / " + item.period + " " + days);
        ((TextView) view.findViewById(R.id.dateField)).setText(item.start_time + " ~ " + item.end_time);
        // GONE, unlike INVISIBLE, removes the mark's space for non-subscriptions.
        view.findViewById(R.id.subscriptionField).setVisibility(item.getIsSubscription() ? View.VISIBLE : View.GONE);

        Button refundButton = (Button) view.findViewById(R.id.refundButton);
        refundButton.setVisibility(item.getIsRefundable() ? View.VISIBLE : View.GONE);
        // A fresh listener is set on every bind, so a recycled row's button posts this row's item
        // and never the row it showed before.
        refundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item is final so this listener can capture it.
                BusProvider.getInstance().post(new NotificationEvent(NotificationEvent.REFUND, item.last_order_id));
            }
        });
        return view;
    }
}
