/*
 * Binds a list of VocaInfo items to row views and reuses recycled rows through a ViewHolder kept
 * in each view's tag. Each bind copies the word and explanation texts. It shows the speaker icon
 * only for items whose isShowIcon is true. The list itself is held and indexed by ArrayAdapter.
 */
package com.solriren.b2b.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solriren.b2b.Info.VocaInfo;
import com.solriren.b2b.R;
import com.solriren.b2b.manager.AutoLayout;

import java.util.ArrayList;

/**
 * Words of a lesson: word, meaning, and a speaker icon on the row whose sound was last played.
 */
public class VocaListAdapter extends ArrayAdapter<VocaInfo> {

    private int rowLayout;
    private LayoutInflater inflater;

    public VocaListAdapter(Context context, int rowLayout, ArrayList<VocaInfo> items) {
        super(context, rowLayout, items);
        this.rowLayout = rowLayout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewHolder;

        // Only a newly inflated row goes through AutoLayout.setView and the findViewById lookups,
        // so each view is set up once. A recycled row reuses the holder stored in its tag.
        if (v == null) {
            v = inflater.inflate(rowLayout, parent, false);
            AutoLayout.setView(v);
            viewHolder = new ViewHolder();
            viewHolder.wordText = (TextView) v.findViewById(R.id.wordText);
            viewHolder.explainText = (TextView) v.findViewById(R.id.explainText);
            viewHolder.soundIcon = (ImageView) v.findViewById(R.id.soundIcon);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        VocaInfo info = getItem(position);
        viewHolder.wordText.setText(info.getWordText());
        viewHolder.explainText.setText(info.getExplainText());
        // INVISIBLE rather than GONE keeps the icon's space, so a row keeps the same layout
        // whether or not the icon shows.
        viewHolder.soundIcon.setVisibility(info.isShowIcon() ? View.VISIBLE : View.INVISIBLE);
        return v;
    }

    class ViewHolder {
        TextView wordText;
        TextView explainText;
        ImageView soundIcon;
    }
}
