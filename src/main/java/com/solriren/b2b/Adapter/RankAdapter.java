/*
 * Binds each RankInfo to a list_item_ranking row showing user name, experience, place, optional
 * prize, date and a rounded avatar loaded by Glide. The first three places get a medal drawable
 * and later places get their number as text. Rows are reused through a ViewHolder stored in the
 * view tag. Every newly inflated row is also kept as a weak reference, so recycle() can later hand
 * each row to RecycleUtils.recursiveRecycle.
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
import com.solriren.b2b.Info.RankInfo;
import com.solriren.b2b.R;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.manager.RecycleUtils;
import com.solriren.b2b.manager.StaticData;
import com.solriren.nobug.helper.glide.transformation.RoundedCornersTransformation;
import com.solriren.nobug.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RankAdapter extends ArrayAdapter<RankInfo> {

	private ArrayList<RankInfo> items;
	private StaticData mData = StaticData.GetInstance();
	private Context mContext;
	private LayoutInflater inflater;
	private ViewHolder viewHolder;
	/**
	 * Indexed directly by list position 0 to 2, so the order gold, silver, bronze must match the
	 * ranking order of items.
	 */
	private int[] rankIds = {R.drawable.raking_gold, R.drawable.raking_silver, R.drawable.raking_bronze};

	/**
	 * Weak references let rows be collected while still tracked; get() returns null for any row
	 * already collected.
	 */
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
	private RequestManager mGlideRequestManager;

	/**
	 * Visits every row inflated since construction; the caller decides when to call it.
	 */
	public void recycle() {
		for (WeakReference<View> ref : mRecycleList) {
			RecycleUtils.recursiveRecycle(ref.get());
		}
	}

	public RankAdapter(Context context, int textViewResourceId,
			ArrayList<RankInfo> items) {
		// The same list goes to ArrayAdapter, which reports the count, and to items, which getView
		// reads by position, so both see the same elements.
		super(context, textViewResourceId, items);
		mGlideRequestManager = Glide.with(getContext());
		this.items = items;
		mContext = context;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Caches the child views of one row so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		public LinearLayout scholarLayer;
		public LinearLayout scholarshipsLayer;
		public TextView xpDateTextView;
		public ImageView userImageView;
		public TextView userTextView;
		public TextView expTextView;
		public ImageView rankImageView;
		public TextView rankTextView;
		public TextView scholarField;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		// A null convertView means no row is available to reuse, so a new one is inflated, scaled
		// by AutoLayout, looked up and tagged; otherwise the tag supplies the cached children.
		if (v == null) {
			viewHolder = new ViewHolder();

			v = inflater.inflate(R.layout.list_item_ranking, null);
			AutoLayout.setView(v);

			viewHolder.scholarLayer = (LinearLayout)v.findViewById(R.id.scholarLayer);
			viewHolder.scholarshipsLayer = (LinearLayout)v.findViewById(R.id.scholarshipsLayer);
			viewHolder.xpDateTextView = (TextView)v.findViewById(R.id.xp_date_text);
			viewHolder.userImageView = (ImageView)v.findViewById(R.id.user_img);
			viewHolder.userTextView = (TextView)v.findViewById(R.id.username_text);
			viewHolder.expTextView = (TextView)v.findViewById(R.id.exp_text);
			viewHolder.rankImageView = (ImageView)v.findViewById(R.id.rank_img);
			viewHolder.rankTextView = (TextView)v.findViewById(R.id.rank_text);
			viewHolder.scholarField = (TextView)v.findViewById(R.id.scholarField);

			mRecycleList.add(new WeakReference<View>(v));
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)v.getTag();
		}

		// A null entry skips all binding, so a reused row keeps showing whatever it showed before.
		RankInfo rankInfo = items.get(position);

		if (rankInfo != null) {
			viewHolder.userTextView.setText(rankInfo.getUserName());
			viewHolder.expTextView.setText(rankInfo.getExp()+"");

			// For example, position 1 shows the silver drawable with the text hidden, and position
			// 5 hides the drawable and shows "6". Both branches set both visibilities because a
			// reused row may come from the other case.
			if (position<3) {
				viewHolder.rankImageView.setVisibility(View.VISIBLE);
				viewHolder.rankTextView.setVisibility(View.GONE);
				viewHolder.rankImageView.setBackgroundResource(rankIds[position]);
			}else{
				viewHolder.rankImageView.setVisibility(View.GONE);
				viewHolder.rankTextView.setVisibility(View.VISIBLE);
				viewHolder.rankTextView.setText((1+position)+"");
			}

			// A prize above zero shows both prize layouts with "$" plus the StringUtil.toNumFormat
			// text; zero or less hides both.
			if (rankInfo.getPrize() > 0) {
				viewHolder.scholarLayer.setVisibility(View.VISIBLE);
				viewHolder.scholarField.setText("$"+StringUtil.toNumFormat(rankInfo.getPrize()));
				viewHolder.scholarshipsLayer.setVisibility(View.VISIBLE);
			} else {
				viewHolder.scholarLayer.setVisibility(View.GONE);
				viewHolder.scholarshipsLayer.setVisibility(View.GONE);
			}

			viewHolder.xpDateTextView.setText(rankInfo.getXpDate());

			// Each bind starts a new Glide load into the row's avatar, sized to
			// AutoLayout.calWidth(300) on both sides, with main_profile shown until the image
			// arrives.
			Glide.with(getContext())
				.load(rankInfo.getUserImgUrl())
				.placeholder(R.drawable.main_profile)
				.override(AutoLayout.calWidth(300), AutoLayout.calWidth(300))
				.bitmapTransform(new RoundedCornersTransformation(mContext, 10, 0))
				.into(viewHolder.userImageView);
		}
		return v;
	}
}
