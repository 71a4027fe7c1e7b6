/*
 * Binds each cash withdrawal request row: a three-step status indicator, an explanation string,
 * the amount and the request date. The withdrawal status picks which of three active circles is
 * visible and which of three step labels gets the highlight color, and the other two labels get
 * the plain color. Rows reuse their holder through the view tag.
 */
package com.solriren.b2b.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solriren.b2b.Info.CashProgressInfo;
import com.solriren.b2b.R;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.manager.StaticData;

import java.util.ArrayList;

public class ProgressAdapter extends ArrayAdapter<CashProgressInfo> {

    private ArrayList<CashProgressInfo> items;
    private Context mContext;
    private LayoutInflater inflater;
    private StaticData mData = StaticData.GetInstance();
    /**
     * Holder of the row currently being bound, replaced on each getView call.
     */
    private ViewHolder viewHolder;

    public ProgressAdapter(Context context, int textViewResourceId, ArrayList<CashProgressInfo> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // On inflate, all twelve holder fields are looked up once; recycled rows skip this through
        // the tag.
        if (v == null) {
            viewHolder = new ViewHolder();
            v = inflater.inflate(R.layout.list_item_progress, null);
            AutoLayout.setView(v);

            viewHolder.priceTextView = (TextView) v.findViewById(R.id.price_text);
            viewHolder.dateTextView = (TextView) v.findViewById(R.id.date_text);
            viewHolder.circleDefault1 = (ImageView) v.findViewById(R.id.circle_default1);
            viewHolder.circleDefault2 = (ImageView) v.findViewById(R.id.circle_default2);
            viewHolder.circleDefault3 = (ImageView) v.findViewById(R.id.circle_default3);
            viewHolder.circleActive1 = (ImageView) v.findViewById(R.id.circle_active1);
            viewHolder.circleActive2 = (ImageView) v.findViewById(R.id.circle_active2);
            viewHolder.circleActive3 = (ImageView) v.findViewById(R.id.circle_active3);
            viewHolder.subTextView1=(TextView)v.findViewById(R.id.sub_text1);
            viewHolder.subTextView2=(TextView)v.findViewById(R.id.sub_text2);
            viewHolder.subTextView3=(TextView)v.findViewById(R.id.sub_text3);
            viewHolder.explainTextView = (TextView) v.findViewById(R.id.explain_text);
            v.setTag(viewHolder);
        }
        else{
            viewHolder=(ViewHolder)v.getTag();
        }

        final CashProgressInfo cashProgressInfo = items.get(position);

        if(cashProgressInfo != null) {

            // Each branch sets all three circles and all three label colors, because a recycled
            // row still carries the previous row's state. Status 1 marks the first step, 2 the
            // second, and any other value, including 0 or negatives, the third.
            if(cashProgressInfo.getWithdrawalStatus()==1) {
                viewHolder.circleActive1.setVisibility(View.VISIBLE);
                viewHolder.circleActive2.setVisibility(View.GONE);
                viewHolder.circleActive3.setVisibility(View.GONE);
                // 0xff1C89E7 is the highlight color and 0xff848484 the plain one, both fully
                // opaque ARGB values.
                viewHolder.subTextView1.setTextColor(0xff1C89E7);
                viewHolder.subTextView2.setTextColor(0xff848484);
                viewHolder.subTextView3.setTextColor(0xff848484);
                viewHolder.explainTextView.setText(R.string.cash_progress_1_1);
            }
            else if(cashProgressInfo.getWithdrawalStatus()==2) {
                viewHolder.circleActive1.setVisibility(View.GONE);
                viewHolder.circleActive2.setVisibility(View.VISIBLE);
                viewHolder.circleActive3.setVisibility(View.GONE);
                viewHolder.subTextView1.setTextColor(0xff848484);
                viewHolder.subTextView2.setTextColor(0xff1C89E7);
                viewHolder.subTextView3.setTextColor(0xff848484);
                viewHolder.explainTextView.setText(R.string.cash_progress_2_1);
            }
            else{
                viewHolder.circleActive1.setVisibility(View.GONE);
                viewHolder.circleActive2.setVisibility(View.GONE);
                viewHolder.circleActive3.setVisibility(View.VISIBLE);
                viewHolder.subTextView1.setTextColor(0xff848484);
                viewHolder.subTextView2.setTextColor(0xff848484);
                viewHolder.subTextView3.setTextColor(0xff1C89E7);
                viewHolder.explainTextView.setText(R.string.cash_progress_3_1);
            }
            // The amount gets comma grouping before the dollar sign is added: 12345 becomes
            // "$12,345" under an English default locale.
            String price = null;
            try {
                price = String.format("%,d", Long.parseLong(Integer.toString(cashProgressInfo.getCash())));
            } catch (NumberFormatException e) {

            }

            viewHolder.priceTextView.setText("$" + price);

            // The request date is shown as the string it came as, without reformatting.
            viewHolder.dateTextView.setText(cashProgressInfo.getRequestDate());
        }

        return v;
    }

    /**
     * Looked up once per inflated row and kept on the row's tag.
     */
    class ViewHolder {
        public TextView dateTextView;
        public TextView priceTextView;
        public TextView explainTextView;
        public TextView subTextView1;
        public TextView subTextView2;
        public TextView subTextView3;
        public ImageView circleDefault1;
        public ImageView circleDefault2;
        public ImageView circleDefault3;
        public ImageView circleActive1;
        public ImageView circleActive2;
        public ImageView circleActive3;
    }

}
