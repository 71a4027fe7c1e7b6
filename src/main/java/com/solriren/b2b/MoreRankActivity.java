/*
 * Shows a list of ranking entries for the rank type, date and round passed in the intent. onCreate
 * reads those extras, setLayout looks up the views and wires the listeners, and updateTitle sets
 * the title and sends one request with this activity as the Retrofit callback. The answer comes
 * back to onResponse or onFailure, and both hide the progress bar. A confirmed response goes to
 * update, which fills the items field. The row click listener reads that same field to open the
 * tapped user's page.
 */
package com.solriren.b2b;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solriren.b2b.Adapter.MoreRankAdapter;
import com.solriren.b2b.constant.ServiceCode;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.b2b.model.reward.WinnerItem;
import com.solriren.nobug.activity.PendingActivity;
import com.solriren.nobug.net.RetrofitBuilder;
import com.solriren.nobug.util.log;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MoreRankActivity extends PendingActivity implements Callback{

	/**
	 * updateTitle compares the "rankType" extra against these two values. Any other value,
	 * including a missing extra, takes the top-list branch.
	 */
	public static String WEEKLY_EN = "weekly_en";
	public static String WEEKLY_CH = "weekly_ch";

	private String rankType = "";
	private String date = "";

	private ProgressBar progressBar;
	/**
	 * onCreate overwrites this default with the "round" extra whenever an intent is present.
	 */
	private String round = "0";
	private Button moveTopBtn;

	private ArrayList<WinnerItem> items;
	private ListView rankListView;
	private MoreRankAdapter moreRankAdapter;
	private TextView titleTextView;
	private TextView title_date_text;

	@Override
	public int getLayoutContentView() {
		return R.layout.activity_more_rank;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() != null) {
			rankType = getIntent().getStringExtra("rankType");
			date = getIntent().getStringExtra("date");
			round = getIntent().getStringExtra("round");
		}

		// setLayout has to run first, because updateTitle writes to titleTextView and
		// title_date_text, and only setLayout fills those fields.
		setLayout();
		updateTitle();
	}

	private void updateTitle() {
		// This branch picks both the subtitle and the request. EN and CH ask for the winner list
		// with a fixed service code, and every other type asks for the top list with the service
		// code stored in preferences. All three answers arrive in this activity's onResponse.
		if (WEEKLY_EN.equals(rankType)) {
			titleTextView.setText(R.string.ranking_subtitle_1);
			RetrofitBuilder.withUnsafe(getContext(), "https://api.rankservice.example/").getRewardWinnerList(round, ServiceCode.EN).enqueue(this);
		} else if (WEEKLY_CH.equals(rankType)) {
			titleTextView.setText(R.string.ranking_subtitle_2);
			RetrofitBuilder.withUnsafe(getContext(), "https://api.rankservice.example/").getRewardWinnerList(round, ServiceCode.CH).enqueue(this);
		} else {
			titleTextView.setText(R.string.ranking_subtitle_3);
			RetrofitBuilder.withUnsafe(getContext(), "https://api.rankservice.example/").getRewardTopList(round, PreferenceItemFactory.getServiceCode(getContext())).enqueue(this);
		}

		title_date_text.setText(date);
	}

	private void setLayout() {
		titleTextView = (TextView) findViewById(R.id.title_text);
		title_date_text = (TextView) findViewById(R.id.title_date_text);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		moveTopBtn = (Button) findViewById(R.id.move_top_btn);
		// The button stays hidden until the list has scrolled past its first ten rows; the scroll
		// listener below keeps that in step.
		moveTopBtn.setVisibility(View.INVISIBLE);
		moveTopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rankListView != null) {
					rankListView.smoothScrollToPosition(0);
				}
			}
		});

		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rankListView = (ListView) findViewById(R.id.rank_listview);
		rankListView.setDividerHeight(0);
		rankListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// This runs on every scroll callback. For example, firstVisibleItem 9 keeps the
				// button hidden, and 10 shows it.
				if (firstVisibleItem < 10) {
					moveTopBtn.setVisibility(View.INVISIBLE);
				} else {
					moveTopBtn.setVisibility(View.VISIBLE);
				}
			}
		});

		rankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The position i indexes items directly, because update builds the adapter from
				// this same list.
				WinnerItem item = items.get(i);

				Intent intent = new Intent(getContext(), YourPageActivity.class);
				intent.putExtra("userNo", item.user_no);
				getContext().startActivity(intent);
			}
		});
	}

	private void update(Response response) {
		try {
			// The body is cast to a list of WinnerItem without a type check. Any exception while
			// building the adapter is printed, and the list keeps whatever adapter it already had.
			items = (ArrayList<WinnerItem>) response.body();
			moreRankAdapter = new MoreRankAdapter(this, R.layout.list_item_more_rank, items);
			rankListView.setAdapter(moreRankAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResponse(Call call, Response response) {
		// The list is replaced only when confirmedResult accepts the response. The progress bar is
		// hidden either way, so it never stays up once an answer has come.
		if (RetrofitBuilder.confirmedResult(getContext(), response)) {
			update(response);
		}
		progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onFailure(Call call, Throwable t) {
		// On failure the call is only logged and the spinner hidden, so the list keeps its earlier
		// contents, or stays empty on first load.
		log.show("onFailure : " + t.getLocalizedMessage());
		progressBar.setVisibility(View.INVISIBLE);
	}
}
