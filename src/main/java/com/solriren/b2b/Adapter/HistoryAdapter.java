/*
 * Binds reward history rows to a recycled layout through a tagged ViewHolder, formatting round,
 * rank and cash from string resources. Rows come from the caller's list read at bind time.
 */
package com.solriren.b2b.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solriren.b2b.Info.HistoryInfo;
import com.solriren.b2b.R;
import com.solriren.b2b.manager.AutoLayout;

import java.util.ArrayList;

/**
 * Reward history rows: date, round, winner type, rank, cash and the winner's comment.
 */
public class HistoryAdapter extends ArrayAdapter<HistoryInfo> {

	private ArrayList<HistoryInfo> items;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Refers to the holder of the row being bound at the moment; it is reassigned on every call.
	 */
	private ViewHolder viewHolder;

	public HistoryAdapter(Context context, int textViewResourceId, ArrayList<HistoryInfo> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	class ViewHolder {
		public TextView dateTextView;
		public TextView roundTextView;
		public TextView typeTextView;
		public TextView rankTextView;
		public TextView cashTextView;
		public TextView commentTextView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			viewHolder = new ViewHolder();
			v = inflater.inflate(R.layout.list_item_history_new, null);
			AutoLayout.setView(v);

			viewHolder.dateTextView = (TextView) v.findViewById(R.id.date_text);
			viewHolder.roundTextView = (TextView) v.findViewById(R.id.round_text);
			viewHolder.typeTextView = (TextView) v.findViewById(R.id.type_text);
			viewHolder.rankTextView = (TextView) v.findViewById(R.id.rank_text);
			viewHolder.cashTextView = (TextView) v.findViewById(R.id.cash_text);
			viewHolder.commentTextView = (TextView) v.findViewById(R.id.comment_text);
			// Tagging the holder lets a recycled row reuse its six looked-up TextViews.
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		HistoryInfo historyInfo = items.get(position);
		// A null entry binds nothing, so a recycled row keeps its earlier texts.
		if (historyInfo != null) {
			viewHolder.dateTextView.setText(historyInfo.getDateString());
			// The round number fills the history_round format string.
			viewHolder.roundTextView.setText(mContext.getString(R.string.history_round, historyInfo.getRewardRound()));
			viewHolder.typeTextView.setText(historyInfo.getWinnerType());
			// The rank is followed by the history_text_1 string, e.g. rank 2 becomes "2" plus that
			// suffix.
			viewHolder.rankTextView.setText(historyInfo.getRankNum() + mContext.getText(R.string.history_text_1).toString());
			// %,d needs an integral value and adds grouping separators for the default locale, so
			// 1234567 shows as "$1,234,567" under an English locale.
			viewHolder.cashTextView.setText("$" + String.format("%,d", historyInfo.getRewardCash()));
			viewHolder.commentTextView.setText(historyInfo.getComment());
		}
		return v;
	}
}
