/*
 * Binds each ReviewInfo to a list_item_review row showing the reviewer's rounded avatar, the cash
 * amount with digit grouping and a "$" prefix, and the comment. Rows are reused through a
 * ViewHolder kept in the view tag. Newly inflated rows and each bound avatar view are added as
 * weak references, so recycle() can pass them all to RecycleUtils.recursiveRecycle.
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
import com.solriren.b2b.Info.ReviewInfo;
import com.solriren.b2b.R;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.manager.RecycleUtils;
import com.solriren.b2b.manager.StaticData;
import com.solriren.nobug.helper.glide.transformation.RoundedCornersTransformation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ReviewAdapter extends ArrayAdapter<ReviewInfo> {

	private ArrayList<ReviewInfo> items;
	private StaticData mData = StaticData.GetInstance();
	private Context mContext;
	private LayoutInflater inflater;
	private ViewHolder viewHolder;

	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
	private RequestManager mGlideRequestManager;

	/**
	 * Walks every tracked view, including avatar views added on each bind, so the same view can be
	 * visited more than once.
	 */
	public void recycle() {
		for (WeakReference<View> ref : mRecycleList) {
			RecycleUtils.recursiveRecycle(ref.get());
		}
	}

	public ReviewAdapter(Context context, int textViewResourceId,
			ArrayList<ReviewInfo> items) {
		// items and the ArrayAdapter share the caller's list, so the reported count and the
		// positions read in getView refer to the same elements.
		super(context, textViewResourceId, items);
		mGlideRequestManager = Glide.with(getContext());
		this.items = items;
		mContext = context;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	class ViewHolder {
		public ImageView userImageView;
		public TextView prizeTextView;
		public TextView commentTextView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		// A new row is inflated only when there is no convertView; a reused row supplies its
		// cached children through the tag.
		if (v == null) {
			viewHolder = new ViewHolder();

			v = inflater.inflate(R.layout.list_item_review, null);
			AutoLayout.setView(v);

			viewHolder.userImageView = (ImageView)v.findViewById(R.id.user_img);
			viewHolder.prizeTextView = (TextView)v.findViewById(R.id.cash_text);
			viewHolder.commentTextView = (TextView)v.findViewById(R.id.comment_text);

			mRecycleList.add(new WeakReference<View>(v));
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)v.getTag();
		}

		// A null entry skips binding, leaving a reused row with its previous content.
		ReviewInfo reviewInfo = items.get(position);

		if (reviewInfo != null) {

			// Only an exactly empty path takes the clearing branch; any other value, null
			// included, is passed to Glide, which shows main_profile if the load fails.
			if (!"".equals(reviewInfo.getUser_profile_img_path())) {
				mGlideRequestManager.load(reviewInfo.getUser_profile_img_path())
					.error(R.drawable.main_profile)
					.bitmapTransform(new RoundedCornersTransformation(getContext(), 10, 0))
					.into(viewHolder.userImageView);
			} else {
				// Cancels a load still pending for this row and clears the avatar, so a reused row
				// does not keep or later get the previous reviewer's image.
				Glide.clear(viewHolder.userImageView);
				viewHolder.userImageView.setImageDrawable(null);
			}

			// Runs on every bind, reuse included, so the list keeps growing as rows are scrolled.
			mRecycleList.add(new WeakReference<View>(viewHolder.userImageView));

			String cash = null;

			try {
				// Formats the int amount with grouping separators, e.g. 50000 becomes "50,000" in
				// a comma locale before "$" is prefixed.
				cash = String.format("%,d", Long.parseLong(Integer.toString(reviewInfo.getCash())));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			viewHolder.prizeTextView.setText("$" + cash);
			viewHolder.commentTextView.setText(reviewInfo.getUser_comment());
		}
		return v;
	}

}
