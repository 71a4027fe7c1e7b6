/*
 * Binds language rows from the ArrayAdapter's list: each row shows the language name, and a check
 * image appears only where LanguageInfo.isClick() is true.
 */
package com.solriren.b2b.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solriren.b2b.Info.LanguageInfo;
import com.solriren.b2b.R;
import com.solriren.b2b.manager.AutoLayout;

import java.util.ArrayList;

/**
 * Language rows: the language name, with a check on the selected one (LanguageInfo.isClick).
 */
public class LanguageAdapter extends ArrayAdapter<LanguageInfo> {
    /**
     * The caller's row layout; it must contain lang_name_text and lang_check_img.
     */
    private final int resource;
    private final LayoutInflater inflater;

    public LanguageAdapter(Context context, int resource, ArrayList<LanguageInfo> items) {
        super(context, resource, items);
        this.resource = resource;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(resource, parent, false);
            AutoLayout.setView(v);
        }
        // getItem reads from the list handed to the ArrayAdapter constructor.
        LanguageInfo item = getItem(position);
        ((TextView) v.findViewById(R.id.lang_name_text)).setText(item.getLanguage());
        ((ImageView) v.findViewById(R.id.lang_check_img)).setVisibility(item.isClick() ? View.VISIBLE : View.INVISIBLE);
        return v;
    }
}
