/*
 * Binds country rows from the ArrayAdapter's list to a caller-given layout through a tagged
 * ViewHolder. Each row sets both the selected and unselected appearance explicitly, so recycled
 * rows never keep a stale check.
 */
package com.solriren.b2b.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solriren.b2b.Info.CountryInfo;
import com.solriren.b2b.R;

import java.util.ArrayList;

/**
 * Country rows of SignUp5Activity: the country name, and for the selected row a check mark and
 * green text.
 */
public class SignUpCountryAdapter extends ArrayAdapter<CountryInfo> {

    private LayoutInflater inflater;
    /**
     * The caller's layout; it must hold country_name and country_check views.
     */
    private int resource;

    public SignUpCountryAdapter(Context context, int resource, ArrayList<CountryInfo> objects) {
        super(context, resource, objects);
        this.resource = resource;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewHolder;
        if (v == null) {
            v = inflater.inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) v.findViewById(R.id.country_name);
            viewHolder.check = (TextView) v.findViewById(R.id.country_check);
            // Keeping the holder in the tag spares findViewById on recycled rows.
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        CountryInfo countryInfo = getItem(position);
        viewHolder.name.setText(countryInfo.getCountry());
        // Reads the public isClick field directly; the selected state is decided by whoever sets
        // it, not here.
        if (countryInfo.isClick) {
            // Colour literals are full ARGB ints with an opaque alpha byte, which setTextColor
            // needs to show them.
            viewHolder.name.setTextColor(0xff3fc756);
            viewHolder.check.setVisibility(View.VISIBLE);
        } else {
            viewHolder.name.setTextColor(0xff333333);
            // INVISIBLE keeps the check's space, so names line up whether selected or not.
            viewHolder.check.setVisibility(View.INVISIBLE);
        }
        return v;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    private static class ViewHolder {
        TextView name;
        TextView check;
    }
}
