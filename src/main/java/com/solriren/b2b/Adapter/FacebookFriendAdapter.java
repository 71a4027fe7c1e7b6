/*
 * Shows each friend as an avatar loaded with Glide into a recycled row. The picture URL prefers
 * friend_user_profile and falls back to user_profile, and a default profile drawable is shown
 * while the image loads.
 */
package com.solriren.b2b.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solriren.b2b.R;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.model.user.FacebookFriendItem;

import java.util.ArrayList;

/**
 * One avatar per Facebook friend on the same lesson.
 */
public class FacebookFriendAdapter extends BaseAdapter {

    /**
     * Glide requests are tied to this context.
     */
    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<FacebookFriendItem> items;

    public FacebookFriendAdapter(Context context, ArrayList<FacebookFriendItem> items) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FacebookFriendItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // Inflated once per row view and scaled by AutoLayout.setView; recycled views keep the
            // scaling they already got.
            v = inflater.inflate(R.layout.list_item_facebook_friend, parent, false);
            AutoLayout.setView(v);
        }
        FacebookFriendItem item = getItem(position);
        // The friend's picture, as on the lesson tiles (MainActivity); user_profile when it is missing.
        String profile = item.friend_user_profile != null ? item.friend_user_profile : item.user_profile;
        // Loading into a recycled ImageView replaces Glide's earlier request for that view, so a
        // slow old load cannot overwrite the new friend's picture.
        Glide.with(mContext).load(profile).placeholder(R.drawable.main_profile).into((ImageView) v.findViewById(R.id.friendImage));
        return v;
    }
}
