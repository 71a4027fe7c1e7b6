/*
 * Shows each course of one service as a row with its title, introduction and a strip of tappable
 * category tiles built fresh on every bind. Rows come from the caller's list in order, and getView
 * is the only place views are created. A category tap posts a COURSE_SELECT NotificationEvent on
 * the shared BusProvider bus, carrying the tile's index and its course, and then finishes the
 * hosting activity. The event is always posted before the finish.
 */
package com.solriren.b2b.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solriren.b2b.R;
import com.solriren.b2b.constant.ServiceCode;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.model.course.CourseChildItem;
import com.solriren.b2b.model.course.CourseItem;
import com.solriren.nobug.event.NotificationEvent;
import com.solriren.nobug.event.provider.BusProvider;

import java.util.ArrayList;

/**
 * Courses of one service in the course choice popup, each with its categories. Tapping a category
 * selects it for the main screen (NotificationEvent.COURSE_SELECT) and closes the popup.
 */
public class CourseChoiceAdapter extends BaseAdapter {

    /**
     * Used for colour lookups, Glide requests and, when it is an Activity, closing the popup after
     * a pick.
     */
    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<CourseItem> items;
    /**
     * Picks the title colour: only ServiceCode.EN gives R.color.en; every other code, null
     * included, gives R.color.ch.
     */
    private String serviceCode;

    public CourseChoiceAdapter(Context context, ArrayList<CourseItem> items, String serviceCode) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.serviceCode = serviceCode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CourseItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only a brand-new row is inflated and passed through
        // AutoLayout.setView.
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.list_item_course_choice, parent, false);
            AutoLayout.setView(v);
        }
        final CourseItem courseItem = getItem(position);

        TextView courseTitle = (TextView) v.findViewById(R.id.courseTitle);
        TextView courseIntro = (TextView) v.findViewById(R.id.courseIntro);
        courseTitle.setText(courseItem.learning_category_level_group);
        // ServiceCode.EN.equals(serviceCode) is null-safe, so a null serviceCode falls into the
        // R.color.ch branch rather than throwing.
        courseTitle.setTextColor(ContextCompat.getColor(mContext, ServiceCode.EN.equals(serviceCode) ? R.color.en : R.color.ch));
        courseIntro.setText(courseItem.introduction);

        LinearLayout categoryLayout = (LinearLayout) v.findViewById(R.id.categoryLayout);
        // A recycled row still holds the category tiles of the course it showed before; clearing
        // first keeps them from piling up on top of this course's tiles.
        categoryLayout.removeAllViews();
        // A course with an empty categories list gets a row with no tiles and nothing to tap.
        for (int i = 0; i < courseItem.categories.size(); i++) {
            CourseChildItem category = courseItem.categories.get(i);
            View categoryView = inflater.inflate(R.layout.list_item_course_category, categoryLayout, false);
            AutoLayout.setView(categoryView);

            ((TextView) categoryView.findViewById(R.id.categoryName)).setText(category.top_category_name);
            Glide.with(mContext).load(category.course_img_path).into((ImageView) categoryView.findViewById(R.id.categoryImage));

            // The listener needs an unchanging copy of the loop index; for the third category of a
            // course it posts 2, the position in courseItem.categories.
            final int categoryIndex = i;
            categoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Posts the index together with the whole course, so a receiver can find the
                    // chosen category as courseItem.categories.get(categoryIndex).
                    BusProvider.getInstance().post(new NotificationEvent(NotificationEvent.COURSE_SELECT, categoryIndex, courseItem));
                    // If the adapter was built with a non-Activity context, the event is still
                    // posted but nothing closes.
                    if (mContext instanceof Activity) {
                        ((Activity) mContext).finish();
                    }
                }
            });
            categoryLayout.addView(categoryView);
        }
        return v;
    }
}
