/*
 * Binds a list of PrizeTypeInfo entries to rows built from one shared layout, list_item_withdraw.
 * The layout holds three sections, and each row shows exactly one of them according to the entry's
 * cell type. Types 0 and 1 show a header text. Type 2 shows an icon-and-name row with a check
 * mark. Any other type shows a row with country, title, subtitle and a check mark. Rows are reused
 * through the ViewHolder pattern, and each newly created row is also kept weakly in mRecycleList
 * so recycle() can later pass it to RecycleUtils. The check marks only read each entry's isClick
 * flag, so a changed flag shows only once getView runs again for that row.
 */
package com.solriren.b2b.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.solriren.b2b.Info.PrizeTypeInfo;
import com.solriren.b2b.R;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.manager.RecycleUtils;
import com.solriren.b2b.manager.StaticData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WithdrawAdapter extends ArrayAdapter<PrizeTypeInfo> {


    private Context mContext;
    private LayoutInflater inflater;
    /**
     * getView and isEnabled read entries from this list by position directly, not through getItem.
     */
    private ArrayList<PrizeTypeInfo> items;
    /**
     * Shared across calls and overwritten at the start of every getView, so it only refers to the
     * holder of the row being bound in the current call.
     */
    private ViewHolder viewHolder;

    private StaticData mData = StaticData.GetInstance();
    /**
     * Holds weak references, so keeping a row here does not by itself keep it in memory. A
     * reference whose view was already collected returns null from get().
     */
    private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
    /**
     * Field initializers run after the superclass constructor, so getContext() already returns the
     * context given to the constructor. This one request manager loads every method icon.
     */
    private RequestManager mGlideRequestManager = Glide.with(getContext());

    public WithdrawAdapter(Context context, int textViewResourceId, ArrayList<PrizeTypeInfo> objects) {
        super(context, textViewResourceId, objects);
        items = objects;
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void recycle() { 		// destroy bitmap
        // Walks every row getView has ever created, not only the ones on screen. A collected view
        // reaches recursiveRecycle as null.
        for (WeakReference<View> ref : mRecycleList) {
            RecycleUtils.recursiveRecycle(ref.get());
        }
    }

    /**
     * Header rows (cell types 0 and 1) only title the sections below them and cannot be picked.
     */
    @Override
    public boolean isEnabled(int position) {
        // Example: types 0 and 1 give false, while 2, 3 and any larger type give true.
        return items.get(position).getCellType() > 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final PrizeTypeInfo prizeTypeInfo = items.get(position);
        // No row to reuse, so inflate a new one, look up its child views once and store them in a
        // ViewHolder set as the view's tag, so later reuse skips findViewById.
        if (v == null) {
            viewHolder = new ViewHolder();
            v = inflater.inflate(R.layout.list_item_withdraw, null);

            AutoLayout.setView(v);

            viewHolder.typeLayout = (LinearLayout)v.findViewById(R.id.type_layout);
            viewHolder.methodLayout = (LinearLayout)v.findViewById(R.id.method_layout);
            viewHolder.prizeLayout = (LinearLayout)v.findViewById(R.id.prize_layout);

            viewHolder.typeTextView = (TextView)v.findViewById(R.id.type_text);

            viewHolder.iconImgView = (ImageView)v.findViewById(R.id.icon_img);
            viewHolder.typeNameTextView = (TextView)v.findViewById(R.id.type_name_text);
            viewHolder.check1ImgView = (ImageView)v.findViewById(R.id.check1_img);
            viewHolder.countryTextView = (TextView)v.findViewById(R.id.country_text);
            viewHolder.titleTextView = (TextView)v.findViewById(R.id.title_text);
            viewHolder.subtitleTextView = (TextView)v.findViewById(R.id.subtitle_text);
            viewHolder.check2ImgView = (ImageView)v.findViewById(R.id.check2_img);
            // Only new rows are added here; reused rows were added when they were first created.
            mRecycleList.add(new WeakReference<View>(v));

            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)v.getTag();
        }

        // A reused row may last have shown any cell type, so each branch below sets the visibility
        // of all three sections.
        if (prizeTypeInfo != null) {
            // Types 0 and 1 are drawn the same way: only the header section, showing the type
            // code.
            if(prizeTypeInfo.getCellType() == 0)
            {
                viewHolder.typeLayout.setVisibility(View.VISIBLE);
                viewHolder.methodLayout.setVisibility(View.GONE);
                viewHolder.prizeLayout.setVisibility(View.GONE);
                viewHolder.typeTextView.setText(prizeTypeInfo.getTypeCode());
            }
            else if(prizeTypeInfo.getCellType() == 1)
            {
                viewHolder.typeLayout.setVisibility(View.VISIBLE);
                viewHolder.methodLayout.setVisibility(View.GONE);
                viewHolder.prizeLayout.setVisibility(View.GONE);
                viewHolder.typeTextView.setText(prizeTypeInfo.getTypeCode());
            }
            else if(prizeTypeInfo.getCellType() == 2)
            {
                viewHolder.typeLayout.setVisibility(View.GONE);
                viewHolder.methodLayout.setVisibility(View.VISIBLE);
                viewHolder.prizeLayout.setVisibility(View.GONE);
                // For method rows, typeSubName is the image source Glide loads into the icon,
                // while prize rows below show the same field as subtitle text.
                mGlideRequestManager.load(prizeTypeInfo.getTypeSubName()).into(viewHolder.iconImgView);
                viewHolder.typeNameTextView.setText(prizeTypeInfo.getTypeName());

                // The check image follows the entry's isClick flag: the selected drawable when
                // true, the empty one when false.
                if(prizeTypeInfo.isClick)
                {
                    prizeTypeInfo.setClick();
                    viewHolder.check1ImgView.setBackgroundResource(R.drawable.mypage_check_selected);

                }
                else
                {
                    prizeTypeInfo.setUnClick();
                    viewHolder.check1ImgView.setBackgroundResource(R.drawable.mypage_check_none);
                }
            }
            else
            {
                viewHolder.typeLayout.setVisibility(View.GONE);
                viewHolder.methodLayout.setVisibility(View.GONE);
                viewHolder.prizeLayout.setVisibility(View.VISIBLE);

                // A missing country or subtitle hides its text view, so text from an earlier
                // binding of a reused row is not left visible.
                if(prizeTypeInfo.getCountryCode() != null)
                {
                    viewHolder.countryTextView.setText(prizeTypeInfo.getCountryCode());
                    viewHolder.countryTextView.setVisibility(View.VISIBLE);
                }
                else
                    viewHolder.countryTextView.setVisibility(View.GONE);

                if(prizeTypeInfo.getTypeSubName() != null)
                {
                    viewHolder.subtitleTextView.setText(prizeTypeInfo.getTypeSubName());
                    viewHolder.subtitleTextView.setVisibility(View.VISIBLE);
                }
                else
                    viewHolder.subtitleTextView.setVisibility(View.GONE);

                viewHolder.titleTextView.setText(prizeTypeInfo.getTypeName());

                if(prizeTypeInfo.isClick)
                {
                    prizeTypeInfo.setClick();
                    viewHolder.check2ImgView.setBackgroundResource(R.drawable.mypage_check_selected);

                }
                else
                {
                    prizeTypeInfo.setUnClick();
                    viewHolder.check2ImgView.setBackgroundResource(R.drawable.mypage_check_none);
                }
            }
        }
        return v;
    }

    /**
     * Cached child views of one inflated row, stored as that row's tag.
     */
    public class ViewHolder {
        public LinearLayout typeLayout;
        public LinearLayout methodLayout;
        public LinearLayout prizeLayout;

        public TextView typeTextView;

        public ImageView iconImgView;
        public TextView typeNameTextView;
        public ImageView check1ImgView;

        public TextView countryTextView;
        public TextView titleTextView;
        public TextView subtitleTextView;
        public ImageView check2ImgView;

        public PrizeTypeInfo item;
    }
}
