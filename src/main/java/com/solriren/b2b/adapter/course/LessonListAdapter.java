/*
 * Adapts a caller-owned list of LessonItem to rows; the list reference is kept, not copied, so
 * changes to it show after notifyDataSetChanged.
 */
package com.solriren.b2b.adapter.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.solriren.b2b.R;
import com.solriren.b2b.model.learning.course.lesson.LessonItem;

import java.util.ArrayList;

/**
 * Lesson rows of a course: thumbnail, name, progress and a lock mark on locked lessons.
 */
public class LessonListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<LessonItem> lessons;
    private final RequestManager glideManager;

    public LessonListAdapter(Context context, ArrayList<LessonItem> lessons, RequestManager glideManager) {
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.lessons = lessons != null ? lessons : new ArrayList<LessonItem>();
        this.glideManager = glideManager;
    }

    @Override
    public int getCount() {
        return lessons.size();
    }

    @Override
    public LessonItem getItem(int position) {
        return lessons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Passing parent with false takes the parent's layout params without attaching; the
            // AdapterView adds the row itself.
            view = inflater.inflate(R.layout.new_list_item_lesson, parent, false);
        }
        LessonItem item = getItem(position);

        ((TextView) view.findViewById(R.id.nameField)).setText(item.name);
        ((ProgressBar) view.findViewById(R.id.progressView)).setProgress(item.progress);
        view.findViewById(R.id.lockView).setVisibility(item.isLock() ? View.VISIBLE : View.INVISIBLE);

        ImageView thumbnailView = (ImageView) view.findViewById(R.id.thumbnailView);
        if (glideManager != null) {
            // Skipped when no manager was given; the loaded image gets no transformation.
            glideManager.load(item.thumbnail).into(thumbnailView);
        }
        return view;
    }
}
