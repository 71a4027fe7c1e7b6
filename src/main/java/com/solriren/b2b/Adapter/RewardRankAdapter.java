/*
 * Builds one row per RewardRankListInfo from list_item_reward: a date, a round number colored
 * through HTML, and two non-scrolling grids, each backed by a new RewardWeekGridAdapter. The week
 * grid's title depends on the shared StaticData.isChEnable flag, and each grid, with its title, is
 * hidden when its list is empty. Tapping a cell marked isLast copies that whole list into
 * StaticData.moreRankArrayList and opens MoreRankActivity with the date, round and a rank type.
 * Any other cell opens YourPageActivity for that cell's user. The context must be an Activity,
 * because the click handlers cast it to one.
 */
package com.solriren.b2b.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solriren.b2b.Info.RewardRankListInfo;
import com.solriren.b2b.MoreRankActivity;
import com.solriren.b2b.R;
import com.solriren.b2b.YourPageActivity;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.manager.NonScrollableGridView;
import com.solriren.b2b.manager.RecycleUtils;
import com.solriren.b2b.manager.StaticData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RewardRankAdapter extends ArrayAdapter<RewardRankListInfo> {

	private ArrayList<RewardRankListInfo> items;
	/**
	 * Shared singleton that supplies isChEnable for the title and the moreRankArrayList filled
	 * before MoreRankActivity opens.
	 */
	private StaticData mData = StaticData.GetInstance();
	private LayoutInflater inflater;
	private ViewHolder viewHolder;
	/**
	 * Cast to Activity in both click listeners, so building this adapter with any other context
	 * throws ClassCastException on the first tap.
	 */
	private Context mContext;
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

	public void recycle() {
		for (WeakReference<View> ref : mRecycleList) {
			RecycleUtils.recursiveRecycle(ref.get());
		}
	}

	public RewardRankAdapter(Context context, int textViewResourceId,
			ArrayList<RewardRankListInfo> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		mContext = context;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	class ViewHolder {
		public TextView dayText;
		public TextView roundText;
		public TextView chinaText;
		public TextView englishText;
		public NonScrollableGridView weekGridView;
		public NonScrollableGridView chinaGridView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		// Rows are inflated and their children looked up only once; later binds reuse the
		// ViewHolder from the tag.
		if (v == null) {
			viewHolder = new ViewHolder();

			v = inflater.inflate(R.layout.list_item_reward, null);
			AutoLayout.setView(v);

			viewHolder.dayText = (TextView)v.findViewById(R.id.day_text);
			viewHolder.chinaText = (TextView)v.findViewById(R.id.china_title);
			viewHolder.englishText = (TextView)v.findViewById(R.id.english_title);
			viewHolder.roundText = (TextView)v.findViewById(R.id.round_text);
			viewHolder.weekGridView = (NonScrollableGridView)v.findViewById(R.id.week_grid_view);
			viewHolder.chinaGridView = (NonScrollableGridView)v.findViewById(R.id.china_grid_view);

			mRecycleList.add(new WeakReference<View>(v));
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)v.getTag();
		}

		// Declared final so the anonymous click listeners can capture it; each bind sets new
		// listeners, so a reused row's taps refer to its current entry.
		final RewardRankListInfo rankInfo = items.get(position);

		if (rankInfo != null) {
			viewHolder.dayText.setText(rankInfo.getDate());
			// Only the round number is inside the font tag, so Html.fromHtml colors just that
			// number; the reward_count text follows uncolored, e.g. round 3 gives a colored "3"
			// then that string.
			String roundHtml = "<font color=#fc2121>" + rankInfo.getRound() + "</font>";
			viewHolder.roundText.setText( Html.fromHtml(roundHtml + mContext.getText(R.string.reward_count).toString()));

			// Both grid adapters are new on every bind and share this adapter's inflater; the last
			// argument is true for the week list and false for the China list.
			RewardWeekGridAdapter rewardWeekGridAdapter =
					new RewardWeekGridAdapter(
							mContext,
							R.layout.grid_item_reward,
							rankInfo.getWeekArrayList(),
							inflater, true);
			viewHolder.weekGridView.setAdapter(rewardWeekGridAdapter);

			RewardWeekGridAdapter rewardChinaGridAdapter =
					new RewardWeekGridAdapter(
							mContext,
							R.layout.grid_item_reward,
							rankInfo.getChinaArrayList(),
							inflater, false);
			viewHolder.chinaGridView.setAdapter(rewardChinaGridAdapter);

			if (rankInfo.getChinaArrayList().size()==0) {	// 데이터가 없는 경우 중국어 리스트 안 보임
				viewHolder.chinaText.setVisibility(View.GONE);
				viewHolder.chinaGridView.setVisibility(View.GONE);
			} else {
				viewHolder.chinaText.setVisibility(View.VISIBLE);
				viewHolder.chinaGridView.setVisibility(View.VISIBLE);
			}

			// Both branches set both visibilities because a reused row may have been hidden for an
			// empty list before.
			if (rankInfo.getWeekArrayList().size()==0) {
				viewHolder.englishText.setVisibility(View.GONE);
				viewHolder.weekGridView.setVisibility(View.GONE);
			} else {
				viewHolder.englishText.setVisibility(View.VISIBLE);
				viewHolder.weekGridView.setVisibility(View.VISIBLE);
			}

			// Runs even when englishText has just been hidden, so the title is already correct if
			// the row is later shown with data.
			String newTitle = mData.isChEnable ?
					getContext().getString(R.string.ranking_subtitle_1) :
						getContext().getString(R.string.ranking_subtitle_4);
			viewHolder.englishText.setText(newTitle);

			viewHolder.weekGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index,
						long id) {

					// index is the tapped grid position, and the grid's adapter was built from
					// this same list, so get(index) is the tapped entry.
					if (rankInfo.getWeekArrayList().get(index).isLast()) {
						// Clearing first leaves only this list in the shared moreRankArrayList,
						// including the isLast entry itself, before MoreRankActivity starts.
						mData.moreRankArrayList.clear();
						mData.moreRankArrayList.addAll(rankInfo.getWeekArrayList());

						Intent intent = new Intent(mContext, MoreRankActivity.class);
						intent.putExtra("date", rankInfo.getDate());
						// Round is sent as a String extra, while the date is passed as getDate
						// returns it.
						intent.putExtra("round", rankInfo.getRound()+"");
						intent.putExtra("rankType", MoreRankActivity.WEEKLY_EN);
						((Activity) mContext).startActivity(intent);
					} else {
						// Regular cells carry the user id that YourPageActivity receives under
						// "userNo".
						String userNo = rankInfo.getWeekArrayList().get(index).getUserId();
						Intent intent = new Intent(mContext, YourPageActivity.class);
						intent.putExtra("userNo", userNo);
						((Activity) mContext).startActivity(intent);
					}
				}
			});

			// Mirrors the week listener for the China list, but sends MoreRankActivity.WEEKLY_CH
			// as the rank type.
			viewHolder.chinaGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index,
						long id) {

					if (rankInfo.getChinaArrayList().get(index).isLast()) {
						mData.moreRankArrayList.clear();
						mData.moreRankArrayList.addAll(rankInfo.getChinaArrayList());

						Intent intent = new Intent(mContext, MoreRankActivity.class);
						intent.putExtra("date", rankInfo.getDate());
						intent.putExtra("round", rankInfo.getRound()+"");
						intent.putExtra("rankType", MoreRankActivity.WEEKLY_CH);
						((Activity) mContext).startActivity(intent);
					} else {
						String userNo = rankInfo.getChinaArrayList().get(index).getUserId();
						Intent intent = new Intent(mContext, YourPageActivity.class);
						intent.putExtra("userNo", userNo);
						((Activity) mContext).startActivity(intent);
					}
				}
			});
		}
		return v;
	}

}
