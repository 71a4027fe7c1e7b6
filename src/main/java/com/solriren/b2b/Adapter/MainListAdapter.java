/*
 * Shows a list of titled rows, each holding a non-scrolling grid whose cells are bound by a new
 * MainGridAdapter over that row's MainInfo list. Tapping a grid cell opens StudyStartActivity with
 * the lesson id, unless the same service-code check the grid adapter uses leaves the item locked.
 * Each grid inflated here is also collected and handed out through getGridViews.
 */
package com.solriren.b2b.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.solriren.b2b.Info.MainInfo;
import com.solriren.b2b.Info.MainListInfo;
import com.solriren.b2b.R;
import com.solriren.b2b.StudyStartActivity;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.manager.NonScrollableGridView;

import java.util.ArrayList;

public class MainListAdapter extends ArrayAdapter<MainListInfo> {

    private ArrayList<MainListInfo> items;

    private ViewHolder viewHolder;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Grows by one for each inflated row, never when a recycled row is rebound.
     */
    private ArrayList<GridView> gridViews;

    public MainListAdapter(Context context, int textViewResourceId, ArrayList<MainListInfo> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        mContext = context;
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gridViews = new ArrayList<GridView>();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            viewHolder = new ViewHolder();
            v = inflater.inflate(R.layout.list_item_main, null);
            AutoLayout.setView(v);

            viewHolder.titleText = (TextView) v.findViewById(R.id.title_text);
            viewHolder.mainGridView=(NonScrollableGridView)v.findViewById(R.id.main_grid_view);

            gridViews.add(viewHolder.mainGridView);
            v.setTag(viewHolder);
        }
        else
        {
            viewHolder= (ViewHolder)v.getTag();
        }

        final MainListInfo rankInfo = items.get(position);

        if(rankInfo != null) {
            viewHolder.titleText.setText(rankInfo.getTitle());
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new grid adapter is made on every bind, so a recycled row's grid always shows the
            // current row's list.
            MainGridAdapter mainGridAdapter = new MainGridAdapter(mContext, R.layout.grid_item_theme,rankInfo.getMainInfoArrayList(),vi);
            viewHolder.mainGridView.setAdapter(mainGridAdapter);

            viewHolder.mainGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This position is the cell's index within the grid, not the row's position,
                    // so it indexes the row's own list.
                    MainInfo mainInfo = (MainInfo) rankInfo.getMainInfoArrayList().get(position);

                    String userServiceCode = PreferenceItemFactory.getUserServiceCode(getContext());
                    String serviceCode = PreferenceItemFactory.getServiceCode(getContext());
                    // Same rule as the grid cells: a user code of ALL, or a non-empty user code
                    // equal to the service code, opens any item.
                    if(PreferenceItemFactory.ALL.equals(userServiceCode) || (serviceCode.equals(userServiceCode) && !userServiceCode.equals(""))) {
                        showActivity(mainInfo);
                    }
                    else{
                        // When the codes don't match, only items whose isUnLock() is false open; a
                        // tap on the others does nothing, in line with their grayed look.
                        if(!mainInfo.isUnLock()){
                            showActivity(mainInfo);
                        }
                    }
                }
            });
        }
        return v;
    }

    /**
     * Casts the context to Activity, so the adapter must be built with an Activity context or this
     * throws ClassCastException.
     */
    private void showActivity(MainInfo mainInfo){
        Intent intent = new Intent(mContext, StudyStartActivity.class);
        intent.putExtra("lessonId", mainInfo.getLessonId());
        ((Activity) mContext).startActivity(intent);
    }

    public class ViewHolder {
        public TextView titleText;
        public NonScrollableGridView mainGridView;
    }
    public ArrayList<GridView> getGridViews(){
        return gridViews;
    }
}
