/*
 * Lists a lesson's study tabs with icon, title, progress and XP, and opens the study intro for a
 * tapped tab. setItems splits the lesson's pipe-separated learning_template_tab_data into tabTypes
 * and must run before any bind, which is why both the constructor and update call it. Row count
 * follows the progress items, while each row's tab type comes from tabTypes by position and falls
 * back to the item's own tab_type. A tap records the tab's XP and reads the lesson id in the
 * shared StaticData, then starts StudyIntroActivity with the tab's index in TAB_TYPES.
 */
package com.solriren.b2b.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solriren.b2b.R;
import com.solriren.b2b.StudyIntroActivity;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.manager.StaticData;
import com.solriren.b2b.model.lesson.LessonItem;
import com.solriren.b2b.model.lesson.LessonProgressItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One row per study tab of a lesson, in the order of the lesson's learning_template_tab_data. A
 * tap opens the tab's StudyIntroActivity.
 */
public class LessonAdapter extends BaseAdapter {

    /**
     * Same order as the "position" extra of StudyIntroActivity.
     */
    private static final List<String> TAB_TYPES = Arrays.asList("vocab", "expressions", "videos", "quizzes");
    /**
     * Indexed in step with TAB_TYPES, so index 2 ("videos") maps to the real-video icon.
     */
    private static final int[] TAB_ICONS = {R.drawable.study_icon_vocab, R.drawable.study_icon_expression, R.drawable.study_icon_realvideo, R.drawable.study_icon_quiz};

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<LessonProgressItem> items;
    private LessonItem lessonItem;
    /**
     * Pieces of learning_template_tab_data in order; row n takes piece n when there is one.
     */
    private String[] tabTypes;

    public LessonAdapter(Context context, ArrayList<LessonProgressItem> items, LessonItem lessonItem) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        setItems(items, lessonItem);
    }

    public void update(ArrayList<LessonProgressItem> items, LessonItem lessonItem) {
        setItems(items, lessonItem);
        // Replaces the data and tab split, then asks the list to rebind every row.
        notifyDataSetChanged();
    }

    private void setItems(ArrayList<LessonProgressItem> items, LessonItem lessonItem) {
        this.items = items;
        this.lessonItem = lessonItem;
        // The pipe is escaped because split takes a regex, where a bare | would match the empty
        // string; "vocab|quizzes" gives ["vocab", "quizzes"].
        tabTypes = lessonItem.learning_template_tab_data.split("\\|");
    }

    @Override
    public int getCount() {
        // Rows follow the progress items, not the number of tab names.
        return items.size();
    }

    @Override
    public LessonProgressItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The tab of a row comes from the lesson's tab list; a tab the server has no progress for still
     * gets its row.
     */
    private String getTabType(int position) {
        // With two tab names and three items, rows 0 and 1 use the names and row 2 uses its own
        // item's tab_type.
        return position < tabTypes.length ? tabTypes[position] : getItem(position).tab_type;
    }

    private String getTabText(String tabType) {
        // A type not in TAB_TYPES gives -1 and falls to default, which shows the raw type string.
        switch (TAB_TYPES.indexOf(tabType)) {
            case 0:
                return lessonItem.vocab_text;
            case 1:
                return lessonItem.expressions_text;
            case 2:
                return lessonItem.videos_text;
            case 3:
                return lessonItem.quizzes_text;
            default:
                return tabType;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewHolder;

        if (v == null) {
            v = inflater.inflate(R.layout.list_item_lesson, parent, false);
            AutoLayout.setView(v);
            viewHolder = new ViewHolder();
            viewHolder.tabIcon = (ImageView) v.findViewById(R.id.tabIcon);
            viewHolder.tabTitle = (TextView) v.findViewById(R.id.tabTitle);
            viewHolder.tabProgress = (TextView) v.findViewById(R.id.tabProgress);
            viewHolder.tabXp = (TextView) v.findViewById(R.id.tabXp);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        final String tabType = getTabType(position);
        final int tabIndex = TAB_TYPES.indexOf(tabType);
        final LessonProgressItem item = getItem(position);

        // Only known types set an icon; an unknown one leaves the icon view as it is.
        if (tabIndex > -1) {
            viewHolder.tabIcon.setBackgroundResource(TAB_ICONS[tabIndex]);
        }
        viewHolder.tabTitle.setText(getTabText(tabType));
        // Progress rate with a percent sign, e.g. 40 shows "40%".
        viewHolder.tabProgress.setText(item.tab_progress_rate + "%");
        viewHolder.tabXp.setText("XP + " + item.xp);

        // Reset on every bind, so a recycled row opens the tab it now shows.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tab this version has no study screen for does nothing.
                if (tabIndex < 0) {
                    return;
                }
                StaticData mData = StaticData.GetInstance();
                // Stored in the shared StaticData before launching, so the study screens can read
                // this tab's XP.
                mData.studyXp = item.xp;

                Intent intent = new Intent(mContext, StudyIntroActivity.class);
                // The index in TAB_TYPES, e.g. "quizzes" sends 3.
                intent.putExtra("position", tabIndex);
                // The same id StudyFinishActivity posts the progress to.
                intent.putExtra("learningNum", mData.lessonId);
                mContext.startActivity(intent);
            }
        });
        return v;
    }

    class ViewHolder {
        ImageView tabIcon;
        TextView tabTitle;
        TextView tabProgress;
        TextView tabXp;
    }
}
