/*
 * Binds RankingItem rows in list order, reusing recycled views; avatars load through the
 * RequestManager handed in, so image requests follow that manager's lifecycle.
 */
package com.solriren.b2b.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.solriren.b2b.R;
import com.solriren.b2b.model.ranking.RankingItem;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Leaderboard rows: rank, avatar, name and total XP. Rows are inflated from the layout handed in.
 */
public class RankingAdapter extends ArrayAdapter<RankingItem> {
    private final int rowLayout;
    /**
     * May be null, in which case getView sets no avatar at all.
     */
    private final RequestManager requestManager;

    public RankingAdapter(Activity activity, int rowLayout, ArrayList<RankingItem> items, RequestManager requestManager) {
        super(activity, rowLayout, items);
        this.rowLayout = rowLayout;
        this.requestManager = requestManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(getContext(), rowLayout, null);
        }
        RankingItem item = getItem(position);

        // The leaderboard comes in rank order, so the row position gives the rank.
        ((TextView) view.findViewById(R.id.rank_text)).setText(String.valueOf(position + 1));
        ((TextView) view.findViewById(R.id.username_text)).setText(item.user_name);
        ((TextView) view.findViewById(R.id.exp_text)).setText(String.valueOf(item.user_total_xp));

        ImageView userImage = (ImageView) view.findViewById(R.id.user_img);
        if (requestManager != null) {
            // Glide's into on a recycled ImageView replaces that view's earlier request, so the
            // loaded avatar is this row's user; the placeholder shows meanwhile, and the loaded
            // image is cropped to a circle.
            requestManager.load(item.user_profile_img_path).placeholder(R.drawable.profile_default)
                    .bitmapTransform(new CropCircleTransformation(getContext())).into(userImage);
        }
        return view;
    }
}
