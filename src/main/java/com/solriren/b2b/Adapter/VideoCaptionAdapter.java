/*
 * Always lists four subtitle modes, labelling the first three with the video's subtitle keys when
 * present and the mode names otherwise. isEnabled and getItem both depend on how many subtitle
 * entries the video has, and the highlight follows the static StudyVideoActivity.showSubType, read
 * at bind time. The list must be redrawn after showSubType changes for the highlight to move.
 */
package com.solriren.b2b.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solriren.b2b.Info.VideoSubtitleInfo;
import com.solriren.b2b.R;
import com.solriren.b2b.StudyVideoActivity;
import com.solriren.b2b.manager.AutoLayout;

import java.util.ArrayList;

/**
 * The subtitle picker of StudyVideoActivity. A row's index is the mode it selects: 0 both
 * languages, 1 English, 2 Korean (each labelled with the key of its subtitle file) and 3 hide the
 * subtitle list. A mode whose file the video lacks is shown but cannot be picked.
 */
public class VideoCaptionAdapter extends BaseAdapter {

    /**
     * Position n is mode n; the array length fixes the row count at four.
     */
    private static final int[] MODE_LABELS = {R.string.study_subtitle_merged, R.string.study_subtitle_english, R.string.study_subtitle_korean, R.string.study_subtitle_off};

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<VideoSubtitleInfo> items;

    public VideoCaptionAdapter(Context context, ArrayList<VideoSubtitleInfo> items) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        // Four rows whatever the number of subtitle entries.
        return MODE_LABELS.length;
    }

    @Override
    public Object getItem(int position) {
        // Only positions 0–2 can map to an entry; with two entries, positions 0 and 1 return them
        // and 2 and 3 return null.
        return position < items.size() && position < 3 ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled per row, so disabled rows cannot be picked.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Row 3 is always enabled; with two entries rows 0, 1 and 3 are enabled and row 2 is not.
        return position == 3 || position < items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewHolder;
        if (v == null) {
            v = inflater.inflate(R.layout.list_item_caption, parent, false);
            AutoLayout.setView(v);
            viewHolder = new ViewHolder();
            viewHolder.captionText = (TextView) v.findViewById(R.id.captionText);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        // Stores this row's mode index alongside its view.
        viewHolder.position = position;

        VideoSubtitleInfo info = (VideoSubtitleInfo) getItem(position);
        // Falls back to the mode label when there is no entry or its key is null.
        if (info != null && info.getKey() != null) {
            viewHolder.captionText.setText(info.getKey());
        } else {
            viewHolder.captionText.setText(MODE_LABELS[position]);
        }

        int color;
        // Disabled wins over highlight: if showSubType is 2 but the video has two entries, row 2
        // is still greyed.
        if (!isEnabled(position)) {
            color = R.color.learning_disabled;
        } else if (position == StudyVideoActivity.showSubType) {
            color = R.color.learning_highlight;
        } else {
            color = R.color.learning_text;
        }
        viewHolder.captionText.setTextColor(ContextCompat.getColor(mContext, color));
        return v;
    }

    public static class ViewHolder {
        public TextView captionText;
        public int position;
    }
}
