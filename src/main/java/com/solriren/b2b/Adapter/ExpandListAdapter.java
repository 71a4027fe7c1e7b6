/*
 * Feeds an expandable list with one header per product group and one row per product item, where
 * each row has a price button. Groups and their items are read live from the list the caller
 * passed, and children are reached as groups.get(g).items.get(c). Pressing a buy button posts a
 * PAYMENT NotificationEvent on the shared bus, carrying that row's item; no purchase logic runs
 * here.
 */
package com.solriren.b2b.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solriren.b2b.R;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.model.freepass.ProductGroup;
import com.solriren.b2b.model.freepass.ProductItem;
import com.solriren.nobug.event.NotificationEvent;
import com.solriren.nobug.event.provider.BusProvider;

import java.util.ArrayList;

/**
 * Pass store: product groups (name, introduction) with their items (period, price). The buy
 * button of an item posts NotificationEvent PAYMENT with the item, which FreePassActivity buys.
 */
public class ExpandListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final ArrayList<ProductGroup> groups;
    private final LayoutInflater inflater;

    public ExpandListAdapter(Context context, ArrayList<ProductGroup> groups) {
        this.context = context;
        this.groups = groups;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /**
     * A group whose items list is null reports 0 children, so it expands to nothing instead of
     * throwing.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<ProductItem> items = groups.get(groupPosition).items;
        return items == null ? 0 : items.size();
    }

    @Override
    public ProductGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * Only called for positions below getChildrenCount, so a null items list is never indexed
     * here.
     */
    @Override
    public ProductItem getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Child ids repeat across groups (the first child of every group is 0), which fits
     * hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.list_item_pass_group, parent, false);
            AutoLayout.setView(v);
        }
        ProductGroup group = getGroup(groupPosition);
        ((TextView) v.findViewById(R.id.group_name_text)).setText(group.item_group_name);
        ((TextView) v.findViewById(R.id.group_intro_text)).setText(group.item_group_introduction);
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.list_item_pass_child, parent, false);
            AutoLayout.setView(v);
        }
        final ProductItem item = getChild(groupPosition, childPosition);
        ((TextView) v.findViewById(R.id.period_text)).setText(item.item_period_days + context.getString(R.string.day));
        Button buyButton = (Button) v.findViewById(R.id.buy_btn);
        // Currency and price joined by a space, e.g. currency "USD" and price 9.99 give "USD
        // 9.99".
        buyButton.setText(item.item_currency + " " + item.item_price);
        // The listener is set on every bind, so a recycled button posts the item of the row it now
        // shows rather than the one it first showed.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusProvider.getInstance().post(new NotificationEvent(NotificationEvent.PAYMENT, item));
            }
        });
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
