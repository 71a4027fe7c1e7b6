/*
 * Binds reward rows (winner type, rank, cash, confirmation state) to recycled list item views
 * through a tagged ViewHolder. The adapter reads its own items reference, so rows follow whatever
 * the caller's list holds when getView runs.
 */
package com.solriren.b2b.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solriren.b2b.Info.DdayInfo;
import com.solriren.b2b.R;
import com.solriren.b2b.manager.AutoLayout;

import java.util.ArrayList;

/**
 * Rows of the round reward popup: winner type, rank, cash and whether the reward was confirmed.
 */
public class DdayAdapter extends ArrayAdapter<DdayInfo> {

	private ArrayList<DdayInfo> items;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Points at the holder of the row currently being bound; it is replaced on every getView call.
	 */
	private ViewHolder viewHolder;

	public DdayAdapter(Context context, int textViewResourceId, ArrayList<DdayInfo> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	class ViewHolder {
		public TextView typeTextView;
		public TextView rankTextView;
		public TextView cashTextView;
		public TextView confirmTextView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			viewHolder = new ViewHolder();
			v = inflater.inflate(R.layout.list_item_dday, null);
			AutoLayout.setView(v);

			viewHolder.typeTextView = (TextView) v.findViewById(R.id.type_text);
			viewHolder.rankTextView = (TextView) v.findViewById(R.id.rank_text);
			viewHolder.cashTextView = (TextView) v.findViewById(R.id.cash_text);
			viewHolder.confirmTextView = (TextView) v.findViewById(R.id.confirm_text);
			// The tag carries the found TextViews, so a recycled row skips the findViewById
			// lookups in the else branch.
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		DdayInfo ddayInfo = items.get(position);
		// A null entry leaves a recycled row showing whatever it displayed before.
		if (ddayInfo != null) {
			viewHolder.typeTextView.setText(ddayInfo.getWinnerType());
			// The rank number is followed by the history_text_1 string, so rank 3 reads "3" plus
			// that suffix.
			viewHolder.rankTextView.setText(ddayInfo.getRankNum() + mContext.getText(R.string.history_text_1).toString());
			viewHolder.cashTextView.setText("$" + ddayInfo.getRewardCash());
			// Only the exact value "Y" counts as confirmed; null, "N" or any other value shows
			// dday_not_confirmed.
			if ("Y".equals(ddayInfo.getConfirmYN())) {
				// The confirm date fills the dday_confirmed format string.
				viewHolder.confirmTextView.setText(mContext.getString(R.string.dday_confirmed, ddayInfo.getConfirmDate()));
			} else {
				viewHolder.confirmTextView.setText(R.string.dday_not_confirmed);
			}
		}
		return v;
	}
}
