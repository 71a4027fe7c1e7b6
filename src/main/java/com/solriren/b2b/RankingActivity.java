/*
 * Shows two ranking pages in a ViewPager: weekly, with an English/Chinese switch, and accumulated.
 * onCreate builds the views and then fetches the current round. When that answer comes, setData
 * loads the list for the selected tab. The fields isWeekly, serviceCode and currentRound decide
 * what setData requests. Tab taps, page swipes and language taps all end in setData, which sends
 * nothing until currentRound is at least 1. The two rank lists belong to the activity and are read
 * by both the adapters and the page click listeners in ListPagerAdapter.
 */
package com.solriren.b2b;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solriren.b2b.Adapter.RankAdapter;
import com.solriren.b2b.Info.RankInfo;
import com.solriren.b2b.constant.ServiceCode;
import com.solriren.b2b.manager.Communicator;
import com.solriren.b2b.manager.StaticData;
import com.solriren.b2b.model.net.HttpResult;
import com.solriren.nobug.activity.PendingActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankingActivity extends PendingActivity {
	/**
	 * mData is the shared StaticData instance. Its isChEnable flag decides whether the language
	 * row is shown.
	 */
	private StaticData mData = StaticData.GetInstance();
	
	private ProgressBar progressBar;
	private TextView noticeTextView;
	
	private LinearLayout languageLayout;
	private TextView english;
	private TextView china;

	/**
	 * Each list is handed to its adapter once in setLayout. After that they are cleared and
	 * refilled in place, never replaced, so the adapters always see the current rows.
	 */
	private ArrayList<RankInfo> weekRankInfoList = new ArrayList<RankInfo>();
	private ArrayList<RankInfo> accuRankInfoList = new ArrayList<RankInfo>();

	private RankAdapter weekRankAdapter;
	private RankAdapter accuRankAdapter;

	private TextView weeklyTextView;
	private TextView accuTextView;

	private View bar1View;
	private View bar2View;

	private ViewPager mPager;
	private ListPagerAdapter mPagerAdapter;

	private LinearLayout.LayoutParams llp;

	/**
	 * isWeekly picks the endpoint in setData and which list the empty notice checks. The language
	 * taps force it back to true.
	 */
	private boolean isWeekly = true;

	/**
	 * A value of 0 means no round is known yet. setData returns early while this is below 1.
	 */
	private int currentRound = 0;

	/**
	 * This is sent as the service_code query parameter, and only on weekly requests.
	 */
	private String serviceCode = ServiceCode.EN;

	@Override
	public int getLayoutContentView() {
		return R.layout.activity_ranking;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLayout();

		// The round request comes after setLayout because its handler calls setData, which uses
		// the progress bar, the notice text and the adapters.
		getCurrentRound();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void updateLanguage() {
		// The language row is shown only when isChEnable is set. setSelectPosition calls this
		// again on returning to page 0 and hides the row itself on page 1.
		if (mData.isChEnable) {
			languageLayout.setVisibility(View.VISIBLE);
		} else {
			languageLayout.setVisibility(View.GONE);
		}
	}

	private void setLayout() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		noticeTextView = (TextView) findViewById(R.id.notice_text);

		languageLayout = (LinearLayout) findViewById(R.id.language_layout);
		english = (TextView) findViewById(R.id.english_select);
		english.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Choosing a language switches back to weekly and reloads. The chosen label turns
				// black and the other turns grey.
				serviceCode = ServiceCode.EN;
				isWeekly = true;

				english.setTextColor(Color.BLACK);
				china.setTextColor(0xFFc4c4c4);

				setData();
			}
		});
		china = (TextView) findViewById(R.id.china_select);
		china.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				serviceCode = ServiceCode.CH;
				isWeekly = true;

				china.setTextColor(Color.BLACK);
				english.setTextColor(0xFFc4c4c4);

				setData();
			}
		});

		Button backBtn = (Button)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// The adapters must exist before the pager is set up, because instantiateItem attaches
		// them to each page's list view.
		weekRankAdapter = new RankAdapter(RankingActivity.this, R.layout.list_item_ranking, weekRankInfoList);
		accuRankAdapter = new RankAdapter(RankingActivity.this, R.layout.list_item_ranking, accuRankInfoList);

		weeklyTextView = (TextView)findViewById(R.id.weekly_ranking);
		accuTextView = (TextView)findViewById(R.id.accumulated_ranking);
		bar1View = findViewById(R.id.bar_1);
		bar2View = findViewById(R.id.bar_2);

		weeklyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPager.setCurrentItem(0);
			}
		});

		accuTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPager.setCurrentItem(1);
			}
		});

		mPager = (ViewPager)findViewById(R.id.ranking_pager);
		mPager.setHorizontalScrollBarEnabled(false);
		mPagerAdapter = new ListPagerAdapter();
		mPager.setAdapter(mPagerAdapter);
		// ViewPager raises any limit below 1 to 1, so with only two pages both stay instantiated.
		mPager.setOffscreenPageLimit(0);
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setSelectPosition(position);
			}
			@Override public void onPageScrolled(int i, float v, int i1) {}
			@Override public void onPageScrollStateChanged(int i) {}
		});

		updateLanguage();
	}

	private void setSelectPosition(int position) {
		// Page 0 is weekly and page 1 is accumulated. The accumulated request ignores serviceCode,
		// so page 1 hides the language row.
		if (position == 0) {
			bar1View.setBackgroundColor(0xFFfb0025);
			bar2View.setBackgroundColor(0xFFffffff);
			weeklyTextView.setTextColor(0xFFfb0025);
			accuTextView.setTextColor(0xFFc4c4c4);

			isWeekly = true;

			updateLanguage();

		} else {
			languageLayout.setVisibility(View.GONE);
			bar1View.setBackgroundColor(0xFFffffff);
			bar2View.setBackgroundColor(0xFFfb0025);
			weeklyTextView.setTextColor(0xFFc4c4c4);
			accuTextView.setTextColor(0xFFfb0025);

			isWeekly = false;
		}

		setData();
	}

	private void getCurrentRound() {
		String url = "/rewards/rounds/current";
		// currentRound is reset before the request, so a failed or empty answer leaves setData
		// blocked.
		currentRound = 0;

		Communicator.getHttpsWithToken(getContext(), url, new Handler() {
			public void handleMessage(Message msg) {
				String jsonString = "";
				HttpResult httpResult = (HttpResult) msg.getData().getSerializable("jsonString");
				if (Communicator.confirmedResult(getContext(), httpResult)) {
					jsonString = httpResult.response;
				}

				// Only the first array element is read; for example, [{"reward_round":12}] sets
				// currentRound to 12. An unconfirmed response leaves jsonString empty, so the
				// round stays 0.
				if (jsonString != null && !jsonString.equals("")) {
					try {
						JSONArray mainArray = new JSONArray(jsonString);
						if (mainArray.length() > 0) {
							JSONObject object = mainArray.getJSONObject(0);
							currentRound = object.getInt("reward_round");
						}
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
				}

				// setData is called even when the round lookup failed, and it simply returns while
				// the round is below 1.
				setData();
			}
		});
	}

	private void setData() {
		if (currentRound < 1) {
			return;
		}

		String url = "/ranking/topranker/rounds";
		// For example, round 12 on the weekly tab requests
		// "/ranking/weekly/rounds/12?service_code=" followed by serviceCode. The accumulated tab
		// uses the fixed path with no round or service code.
		if (isWeekly) {
			url = "/ranking/weekly/rounds/" + currentRound + "?service_code=" + serviceCode;
		}

		progressBar.setVisibility(View.VISIBLE);
		noticeTextView.setVisibility(View.GONE);
		// The tab this request is for; the user may switch tabs before it answers.
		final boolean weekly = isWeekly;

		Communicator.getHttpsWithToken(getContext(), url, new Handler() {
			public void handleMessage(Message msg) {
				String jsonString = "";
				HttpResult httpResult = (HttpResult) msg.getData().getSerializable("jsonString");
				if (Communicator.confirmedResult(getContext(), httpResult)) {
					jsonString = httpResult.response;
				}

				// Both lists are cleared on every answer, so loading one tab empties the other
				// until it is fetched again. That is why both adapters are notified below.
				weekRankInfoList.clear();
				accuRankInfoList.clear();

				if (jsonString != null && !jsonString.equals("")) {
					try {
						JSONArray mainArray = new JSONArray(jsonString);

						for (int i = 0; i < mainArray.length(); i++) {
							JSONObject userObject = mainArray.getJSONObject(i);

							String userImgUrl = userObject.getString("user_profile_img_path");
							String userName = userObject.getString("user_name");

							// exp takes the weekly xp field when present, falls back to the total
							// xp field, and stays 0 if neither exists.
							int exp = 0;
							if (userObject.has("user_total_weekly_xp")) {
								exp = userObject.getInt("user_total_weekly_xp");
							} else if (userObject.has("user_total_xp")) {
								exp = userObject.getInt("user_total_xp");
							}

							String userId = userObject.getString("user_no");
							String xpDate = userObject.getString("xp_update_date");

							// prize stays -1 when the entry has no prize field.
							int prize = -1;
							if (userObject.has("prize")) {
								prize = userObject.getInt("prize");
							}

							// Rows go to the list of the tab captured when the request was sent,
							// not the tab showing now.
							if (weekly) {
								weekRankInfoList.add(new RankInfo(userImgUrl, userName, exp, userId, xpDate, prize));
							} else {
								accuRankInfoList.add(new RankInfo(userImgUrl, userName, exp, userId, xpDate, prize));
							}
						}
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
				}

				// The empty notice is judged against the tab showing now.
				if (isWeekly) {
					if (weekRankInfoList.size() > 0) {
						noticeTextView.setVisibility(View.GONE);
					} else {
						noticeTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (accuRankInfoList.size() > 0) {
						noticeTextView.setVisibility(View.GONE);
					} else {
						noticeTextView.setVisibility(View.VISIBLE);
					}
				}

				weekRankAdapter.notifyDataSetChanged();
				accuRankAdapter.notifyDataSetChanged();

				progressBar.setVisibility(View.GONE);
			}
		});
	}

	// ================================================================================
	// create and add list view to pager
	// ================================================================================
	public class ListPagerAdapter extends PagerAdapter {
		/**
		 * This holds one ListView per page, with index 0 for weekly and 1 for accumulated,
		 * matching getCount.
		 */
		private ListView[] rankListView = new ListView[2];

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object instantiateItem(View pager, final int position) {
			LinearLayout tempView = new LinearLayout(RankingActivity.this);

			llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			rankListView[position] = new ListView(RankingActivity.this);
			rankListView[position].setLayoutParams(llp);

			if (position == 0)
				rankListView[position].setAdapter(weekRankAdapter);
			else
				rankListView[position].setAdapter(accuRankAdapter);

			rankListView[position].setCacheColorHint(0);
			rankListView[position].setDividerHeight(0);
			rankListView[position].setSelector(new PaintDrawable(0));

			rankListView[position].setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long l) {
					
					String userId;
					// The page index is captured as final, so each page's rows map to their own
					// list. The tapped row's user id is passed to YourPageActivity.
					if (position == 0) {	// this is weekly
						userId = weekRankInfoList.get(itemPosition).getUserId();
					} else {				// this is accumulated
						userId = accuRankInfoList.get(itemPosition).getUserId();
					}
					
					Intent intent = new Intent(RankingActivity.this, YourPageActivity.class);
					intent.putExtra("userNo", userId);
					startActivity(intent);
				}
			});

			tempView.addView(rankListView[position]);

			((ViewPager) pager).addView(tempView, 0);

			return tempView;
		}

		public ListView getListView(int position) {
			return rankListView[position];
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager destroy and rebuild every page whenever this
			// pager adapter's notifyDataSetChanged is called.
			return 	POSITION_NONE;
		}

		@Override
		public void destroyItem(View pager, int position, Object view) {
			((ViewPager) pager).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		/**
		 * The update and state hooks do nothing, and saveState returns null, so no pager state is
		 * kept across recreation.
		 */
		@Override public void finishUpdate(View container) {}
		@Override public void restoreState(Parcelable state, ClassLoader loader) {}
		@Override public Parcelable saveState() { return null;	}
		@Override public void startUpdate(View container) {}
	}
}
