/*
 * Shows each LanguageItem's name and selection state in a row, reusing recycled row views.
 */
package com.solriren.b2b.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solriren.b2b.R;
import com.solriren.b2b.item.LanguageItem;

import java.util.ArrayList;

/**
 * Language rows: the name, with the check mark on the selected row. Rows are inflated from the
 * layout handed in (list_item_lang).
 */
public class LanguageAdapter extends ArrayAdapter<LanguageItem> {
    private final int rowLayout;

    public LanguageAdapter(Activity activity, int rowLayout, ArrayList<LanguageItem> items) {
        super(activity, rowLayout, items);
        this.rowLayout = rowLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Only a brand-new row is inflated; a recycled convertView keeps its layout and just
            // gets new text and visibility below.
            view = View.inflate(getContext(), rowLayout, null);
        }
        LanguageItem item = getItem(position);
        ((TextView) view.findViewById(R.id.lang_name_text)).setText(item.getName());
        // INVISIBLE rather than GONE keeps the check mark's space, so names line up whether a row
        // is selected or not.
        view.findViewById(R.id.lang_check_img).setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
