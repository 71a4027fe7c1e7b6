/*
 * Fills the cells of the reward grids built by RewardRankAdapter, one cell per RewardRankInfo. A
 * cell marked isLast shows the "more" layout with its count, and any other cell shows the user's
 * name, price and a rounded avatar loaded by Glide. The inflater comes from the caller rather than
 * from the context, and cells are reused through a ViewHolder stored in the view tag, with each
 * newly inflated cell kept as a weak reference.
 */
package com.solriren.b2b.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.solriren.b2b.Info.RewardRankInfo;
import com.solriren.b2b.R;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.manager.StaticData;
import com.solriren.nobug.helper.glide.transformation.RoundedCornersTransformation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Typed as ArrayAdapter<Object> so it accepts the caller's untyped list.
 */
public class RewardWeekGridAdapter extends ArrayAdapter<Object> {

	private ArrayList<RewardRankInfo> items;
	private StaticData mData = StaticData.GetInstance();
	/**
	 * Must be set through the constructor; getView inflates with it without checking for null.
	 */
	public LayoutInflater inflater = null;
	private Context mContext;
	private boolean isWeek = true;
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
	private RelativeLayout.LayoutParams rlp;
	private LinearLayout.LayoutParams llp;
	private ViewHolder viewHolder;
	private RequestManager mGlideRequestManager;

	/**
	 * items is a raw ArrayList but is read back as RewardRankInfo. Any other element type fails
	 * with ClassCastException in getView.
	 */
	public RewardWeekGridAdapter(Context context, int textViewResourceId,
			ArrayList items,
			LayoutInflater inflater, boolean isWeek) {
		super(context, textViewResourceId, items);
		mGlideRequestManager = Glide.with(getContext());
		this.isWeek = isWeek;
		this.inflater = inflater;
		this.items = items;
		mContext = context;
	}

	class ViewHolder {
		public LinearLayout userLayout;
		public LinearLayout moreLayout;
		public ImageView userImgView;
		public TextView userNameText;
		public TextView priceText;
		public TextView typeText;
		public TextView moreText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		// The entry is read before the cell is inflated or reused; the cast to RewardRankInfo
		// happens here.
		RewardRankInfo rankInfo = items.get(position);

		if (v == null) {
			viewHolder = new ViewHolder();
			v = inflater.inflate(R.layout.grid_item_reward, null);
			AutoLayout.setView(v);

			viewHolder.userLayout = (LinearLayout)v.findViewById(R.id.user_layout);
			viewHolder.moreLayout = (LinearLayout)v.findViewById(R.id.more_layout);
			viewHolder.userImgView = (ImageView)v.findViewById(R.id.user_img);
			viewHolder.userNameText = (TextView)v.findViewById(R.id.username_text);
			viewHolder.priceText = (TextView)v.findViewById(R.id.price_text);
			viewHolder.typeText = (TextView)v.findViewById(R.id.type_text);
			viewHolder.moreText = (TextView)v.findViewById(R.id.more_text);

			mRecycleList.add(new WeakReference<View>(v));
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)v.getTag();
		}

		if (rankInfo != null) {
			// Both layouts are toggled on every bind because a reused cell may have shown the
			// other kind before.
			if (rankInfo.isLast()) {
				viewHolder.moreLayout.setVisibility(View.VISIBLE);
				viewHolder.userLayout.setVisibility(View.GONE);
				// For example, getMoreCount 12 gives "+ 12 " followed by the reward_more string.
				viewHolder.moreText.setText("+ " + rankInfo.getMoreCount() + " "
						+ mContext.getText(R.string.reward_more).toString());
			} else {
				viewHolder.moreLayout.setVisibility(View.GONE);
				viewHolder.userLayout.setVisibility(View.VISIBLE);

				// Hidden on every user cell, so type_text never shows in this grid.
				viewHolder.typeText.setVisibility(View.GONE);

				viewHolder.userNameText.setText(rankInfo.getUserName());
				viewHolder.priceText.setText(rankInfo.getPrice());

				// The avatar is loaded only for user cells, with main_profile shown until the
				// image arrives; more cells leave userImgView as it was but keep it hidden inside
				// userLayout.
				Glide.with(mContext)
					.load(rankInfo.getUserImgUrl())
					.placeholder(R.drawable.main_profile)
					.bitmapTransform(new RoundedCornersTransformation(getContext(), 10, 0))
					.into(viewHolder.userImgView);
			}
		}
		return v;
	}
}
