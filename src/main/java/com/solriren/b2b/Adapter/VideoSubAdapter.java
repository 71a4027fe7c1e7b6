/*
 * Lists a video's subtitle lines in the language mode set by StudyVideoActivity.showSubType and
 * highlights the line at currentSubPosition. The adapter reads only its own rows copy, refreshed
 * from the caller's source list on each notifyDataSetChanged. Both static fields are read at bind
 * time, so the list must be redrawn after either changes.
 */
package com.solriren.b2b.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solriren.b2b.Info.VideoInfo;
import com.solriren.b2b.R;
import com.solriren.b2b.StudyVideoActivity;
import com.solriren.b2b.manager.AutoLayout;

import java.util.ArrayList;

/**
 * Subtitle lines of a video in the mode StudyVideoActivity.showSubType picks (0 both languages, 1
 * English, 2 Korean); the line being played (StudyVideoActivity.currentSubPosition) is
 * highlighted.
 */
public class VideoSubAdapter extends ArrayAdapter<VideoInfo> {

    /**
     * The caller's row layout; it must contain subText.
     */
    private int rowLayout;
    private LayoutInflater inflater;
    /**
     * The list the activity fills, on the main thread once its loader thread is done.
     */
    private ArrayList<VideoInfo> source;
    /**
     * What the list view shows: taken from source on the main thread at each notifyDataSetChanged,
     * so the row count never changes behind the list view's back.
     */
    private ArrayList<VideoInfo> rows = new ArrayList<VideoInfo>();

    public VideoSubAdapter(Context context, int rowLayout, ArrayList<VideoInfo> items) {
        // The base adapter also gets the list, but getCount and getItem are overridden to read
        // rows instead.
        super(context, rowLayout, items);
        this.rowLayout = rowLayout;
        this.source = items;
        // Starting snapshot, so the list shows the entries present at construction.
        rows.addAll(items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void notifyDataSetChanged() {
        // Copies source before the base notify, so the count the list view then reads matches the
        // rows it binds.
        rows.clear();
        rows.addAll(source);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public VideoInfo getItem(int position) {
        return rows.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(rowLayout, parent, false);
            AutoLayout.setView(v);
        }
        TextView subText = (TextView) v.findViewById(R.id.subText);

        VideoInfo info = getItem(position);
        String text;
        // Any value other than 1 or 2, including 0, shows the merged text.
        if (StudyVideoActivity.showSubType == 1) {
            text = info.getEnglishString();
        } else if (StudyVideoActivity.showSubType == 2) {
            text = info.getKoreanString();
        } else {
            text = info.getMergeString();
        }
        subText.setText(text);

        // With currentSubPosition 5, row 5 gets the highlight and every other row is reset, since
        // recycled rows may still carry it.
        boolean current = position == StudyVideoActivity.currentSubPosition;
        subText.setTextColor(ContextCompat.getColor(getContext(), current ? R.color.learning_highlight : R.color.learning_text));
        return v;
    }
}
