/*
 * Supplies one ViewPager page per ReviewInfo, inflating a fresh list_item_review view for each
 * page and filling in its avatar, formatted cash amount and comment. The page view itself is the
 * key object, so instantiateItem adds it to the container, isViewFromObject compares by identity
 * and destroyItem removes that same view. getItemPosition always returns POSITION_NONE, so
 * notifyDataSetChanged rebuilds every page, and no pager state is saved or restored.
 */
package com.solriren.b2b.Adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.solriren.b2b.Info.ReviewInfo;
import com.solriren.b2b.R;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.nobug.helper.glide.transformation.RoundedCornersTransformation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ReiviewPagerAdapter extends PagerAdapter {
	
	private ArrayList<ReviewInfo> reviewInfoList = new ArrayList<ReviewInfo>();
	private Context mContext;
	private LayoutInflater inflater;
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
	private RequestManager mGlideRequestManager;

	/**
	 * The caller's list replaces the empty default; getCount and instantiateItem read from it
	 * directly.
	 */
	public ReiviewPagerAdapter(Context context, ArrayList<ReviewInfo> reviewInfoList) {
		mGlideRequestManager = Glide.with(context);
		this.reviewInfoList = reviewInfoList;
		mContext = context;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return reviewInfoList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Pages are never reused, so each call inflates and fills a new view.
		View view = inflater.inflate(R.layout.list_item_review, null);
		AutoLayout.setView(view);
		view.findViewById(R.id.line_View).setVisibility(View.GONE);

		final ImageView userImageView = (ImageView)view.findViewById(R.id.user_img);
		TextView priceText = (TextView)view.findViewById(R.id.cash_text);
		TextView comment = (TextView)view.findViewById(R.id.comment_text);
		ReviewInfo reviewInfo = reviewInfoList.get(position);

		Glide.with(mContext)
			.load(reviewInfo.getUser_profile_img_path())
			.error(R.drawable.main_profile)
			.bitmapTransform(new RoundedCornersTransformation(mContext, 10, 0))
			.into(userImageView);

		String cash = null;
		try {
			// The int cash value goes through a string to a long and is formatted with grouping,
			// e.g. 1234567 becomes "1,234,567" in a locale that uses commas.
			cash = String.format("%,d", Long.parseLong(Integer.toString(reviewInfo.getCash())));
		} catch (NumberFormatException e) {}

		priceText.setText("$" + cash);
		comment.setText(reviewInfo.getUser_comment());

		// Inserting at index 0 puts the page first among the container's children; the pager
		// places pages by its own layout, not by child order.
		container.addView(view, 0);

		mRecycleList.add(new WeakReference<View>(view));
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// Identity comparison works because instantiateItem returns the page view itself as the
		// key.
		return view == obj;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}

	@Override
	public Parcelable saveState() {
        return null;
    }

	@Override
	public int getItemPosition(Object object)  {
	    // POSITION_NONE tells the pager that no existing page keeps its place, so all pages are
	    // destroyed and created again on each data change.
	    return POSITION_NONE;
	}

}
