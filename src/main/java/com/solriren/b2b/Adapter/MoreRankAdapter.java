/*
 * Binds each row of a winners ranking: a rank number taken from the position, the user name, the
 * reward amount with digit grouping, and a profile picture loaded through Glide with rounded
 * corners and a fallback image. Rows reuse their holder through the view tag, and each inflated
 * row is also kept weakly in a list.
 */
package com.solriren.b2b.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.solriren.b2b.R;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.manager.StaticData;
import com.solriren.b2b.model.reward.WinnerItem;
import com.solriren.nobug.helper.glide.transformation.RoundedCornersTransformation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MoreRankAdapter extends ArrayAdapter<WinnerItem> {

    private ArrayList<WinnerItem> items;
    private Context mContext;
    private LayoutInflater inflater;
    private StaticData mData=StaticData.GetInstance();
    private ViewHolder viewHolder;
    private int[] rankIds = {R.drawable.raking_gold, R.drawable.raking_silver, R.drawable.raking_bronze};
    private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
    /**
     * Built in a field initializer, which runs after super(), so getContext() already has the
     * constructor's context.
     */
    private RequestManager mGlideRequestManager = Glide.with(getContext());

    public MoreRankAdapter(Context context, int textViewResourceId, ArrayList<WinnerItem> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        mContext = context;
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            viewHolder = new ViewHolder();
            // Only a fresh inflate builds a holder; a recycled row gets its holder back from the
            // tag.
            v = inflater.inflate(R.layout.list_item_more_rank, null);
            AutoLayout.setView(v);

            viewHolder.userImageView=(ImageView)v.findViewById(R.id.user_img);
            viewHolder.userTextView=(TextView)v.findViewById(R.id.username_text);
            viewHolder.rewardTextView=(TextView)v.findViewById(R.id.reward_text);
            viewHolder.numTextView = (TextView) v.findViewById(R.id.num_text);
            // Added only when a row is inflated, so each row appears once.
            mRecycleList.add(new WeakReference<View>(v));
            v.setTag(viewHolder);
        }
        else{
            viewHolder=(ViewHolder)v.getTag();
        }

        final WinnerItem item = items.get(position);

        if(item != null) {
            viewHolder.userTextView.setText(item.user_name);
            // The number comes from the list order, not from the item, so position 0 shows "1"
            // whatever the item holds.
            viewHolder.numTextView.setText("" + (position+1));

            // Integer.valueOf throws on a non-numeric user_reward_cash, which is then shown as it
            // came. For example, "12345" shows as "$12,345" under an English default locale.
            try {
                viewHolder.rewardTextView.setText(String.format("$%,d", Integer.valueOf(item.user_reward_cash)));
            }catch (Exception e){
                e.printStackTrace();
                viewHolder.rewardTextView.setText("$" + item.user_reward_cash);
            }
            // If the load fails, main_profile is shown instead.
            mGlideRequestManager.load(item.user_profile_img_path)
                    .error(R.drawable.main_profile)
                    .bitmapTransform(new RoundedCornersTransformation(getContext(), 10, 0))
                    .into(viewHolder.userImageView);
        }
        return v;
    }

    class ViewHolder {
        public ImageView userImageView;
        public TextView userTextView;
        public TextView rewardTextView;
        public TextView numTextView;
    }
}
