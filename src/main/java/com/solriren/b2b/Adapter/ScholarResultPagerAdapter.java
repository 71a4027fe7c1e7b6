/*
 * Builds one ViewPager page per result entry, filling text fields and a Glide image, and adds each
 * page to the container. The inflated view is its own page key, so instantiateItem, destroyItem
 * and isViewFromObject all work on that same object.
 */
package com.solriren.b2b.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solriren.b2b.Info.ScholarResultInfo;
import com.solriren.b2b.R;
import com.solriren.b2b.manager.AutoLayout;

import java.util.ArrayList;

/**
 * One result page per entry: title, image, price and subtitle.
 */
public class ScholarResultPagerAdapter extends PagerAdapter {

	private ArrayList<ScholarResultInfo> scholarInfoList;
	private Context mContext;
	private LayoutInflater inflater;

	public ScholarResultPagerAdapter(Context context, ArrayList<ScholarResultInfo> scholarInfoList) {
		this.scholarInfoList = scholarInfoList;
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return scholarInfoList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated without attaching so layout params come from the container; the explicit
		// addView below is what puts the page in the pager.
		View view = inflater.inflate(R.layout.pager_item_scholar_result, container, false);
		AutoLayout.setView(view);

		ScholarResultInfo info = scholarInfoList.get(position);
		((TextView) view.findViewById(R.id.title_text)).setText(info.getTitle());
		((TextView) view.findViewById(R.id.price_text)).setText(info.getPrice());
		((TextView) view.findViewById(R.id.subtitle_text)).setText(info.getSubtitle());

		// The profile drawable shows while loading and also replaces an image that fails to load.
		Glide.with(mContext)
			.load(info.getImgUrl())
			.placeholder(R.drawable.main_profile)
			.error(R.drawable.main_profile)
			.into((ImageView) view.findViewById(R.id.result_img));

		container.addView(view);
		// The returned view is the key the pager hands back to isViewFromObject and destroyItem.
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem added.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages, so
		// changed list contents always show, at the cost of rebuilding live pages.
		return POSITION_NONE;
	}
}
