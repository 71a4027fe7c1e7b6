/*
 * Lists purchase history rows with the item name, a status word, the period and the available days
 * as numbers followed by a day suffix, and start and end dates as given. Rows reuse their holder
 * through the view tag, and both helpers read strings from the adapter's context.
 */
package com.solriren.b2b.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solriren.b2b.R;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.model.purchase.PurchaseHistoryItem;

import java.util.ArrayList;

public class PurchaseHistoryAdapter extends ArrayAdapter<PurchaseHistoryItem> {
    private ArrayList<PurchaseHistoryItem> items;
    private LayoutInflater inflater;
    private ViewHolder viewHolder;
    public PurchaseHistoryAdapter(Context context, ArrayList<PurchaseHistoryItem> items) {
        // Resource id 0 is passed because getView inflates its own layout.
        super(context, 0, items);
        this.items=items;
        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Read before the view is resolved, but only used once the holder is ready.
        PurchaseHistoryItem item =  items.get(position);

        if (v == null) {
            viewHolder = new ViewHolder();
            v = inflater.inflate(R.layout.adapter_purchase_history_item, null);
            AutoLayout.setView(v);
            viewHolder.titleField = (TextView)v.findViewById(R.id.titleField);
            viewHolder.statusField = (TextView)v.findViewById(R.id.statusField);
            viewHolder.durationField = (TextView)v.findViewById(R.id.durationField);
            viewHolder.usingDayField = (TextView)v.findViewById(R.id.usingDayField);
            viewHolder.startDateField = (TextView)v.findViewById(R.id.startDateField);
            viewHolder.endDateField = (TextView)v.findViewById(R.id.endDateField);
            v.setTag(viewHolder);
        }
        else{
            viewHolder=(ViewHolder)v.getTag();
        }

        if(item != null)
        {
            viewHolder.titleField.setText(item.item_name);
            viewHolder.statusField.setText(getStatus(item.course_status));
            viewHolder.durationField.setText(getDay(item.item_period));
            viewHolder.usingDayField.setText(getDay(item.available_days));
            // Dates are shown exactly as stored on the item.
            viewHolder.startDateField.setText(item.start_date);
            viewHolder.endDateField.setText(item.end_date);
        }
        return v;
    }

    /**
     * Status 1 maps to in_use; any other value, including 0, maps to expiration.
     */
    private String getStatus(int value){
        if(value == 1){
            return getContext().getString(R.string.in_use);
        }
        else{
            return getContext().getString(R.string.expiration);
        }
    }

    /**
     * Appends the day string resource right after the number with no space added, so 30 becomes
     * "30" followed by that string.
     */
    private String getDay(int value){
        return value+ getContext().getString(R.string.day);
    }

    class ViewHolder {
        public TextView titleField;
        public TextView statusField;
        public TextView durationField;
        public TextView usingDayField;
        public TextView startDateField;
        public TextView endDateField;
    }
}
