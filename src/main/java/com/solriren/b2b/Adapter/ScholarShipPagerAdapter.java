/*
 * Builds one ViewPager card per winner, showing type, user name, a dollar price and a rounded
 * avatar loaded by Glide. Each card is added to the container and returned as its own key, which
 * isViewFromObject compares by identity and destroyItem removes.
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
import com.solriren.b2b.Info.ScholarShipInfo;
import com.solriren.b2b.R;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.nobug.helper.glide.transformation.RoundedCornersTransformation;

import java.util.ArrayList;

/**
 * One winner card per page of the round results popup; the pager's padding lets the neighbouring
 * cards peek in.
 */
public class ScholarShipPagerAdapter extends PagerAdapter {

	/**
	 * Read at each instantiateItem, so the cards follow the list's contents when pages are built.
	 */
	private ArrayList<ScholarShipInfo> scholarInfoList;
	private Context mContext;
	private LayoutInflater inflater;

	public ScholarShipPagerAdapter(Context context, ArrayList<ScholarShipInfo> scholarInfoList) {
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
		// Inflated unattached, with the container's layout params, then added explicitly after
		// binding.
		View view = inflater.inflate(R.layout.pager_item_scholarship, container, false);
		AutoLayout.setView(view);

		ScholarShipInfo info = scholarInfoList.get(position);
		((TextView) view.findViewById(R.id.type_text)).setText(info.getTypeString());
		((TextView) view.findViewById(R.id.username_text)).setText(info.getUserName());
		((TextView) view.findViewById(R.id.price_text)).setText("$" + info.getPrice());

		// Uses the profile drawable while loading and on failure; the transformation rounds the
		// corners of the loaded bitmap.
		Glide.with(mContext)
			.load(info.getUserImgUrl())
			.placeholder(R.drawable.main_profile)
			.error(R.drawable.main_profile)
			.bitmapTransform(new RoundedCornersTransformation(mContext, 10, 0))
			.into((ImageView) view.findViewById(R.id.user_img));

		container.addView(view);
		// The view itself is the page key that isViewFromObject matches by identity.
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE forces every page to be rebuilt on notifyDataSetChanged, so updated
		// winners always appear.
		return POSITION_NONE;
	}
}
