/*
 * Shows the reward results passed in as a JSON array string and acknowledges them to the server.
 * onCreate reads the prizeString and rewardRound extras, and setLayout attaches the adapter to
 * ddayInfo, then parses the array into it while summing totalPrize. The confirm button posts the
 * acknowledgement for that round and, on a zero result, broadcasts the summed total on the bus
 * before closing.
 */
package com.solriren.b2b;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solriren.b2b.Adapter.DdayAdapter;
import com.solriren.b2b.Info.DdayInfo;
import com.solriren.b2b.manager.Communicator;
import com.solriren.b2b.manager.StaticData;
import com.solriren.b2b.model.net.HttpResult;
import com.solriren.nobug.activity.PendingActivity;
import com.solriren.nobug.event.NotificationEvent;
import com.solriren.nobug.event.provider.BusProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DdayActivity extends PendingActivity {

	private LinearLayout successLayout;
	private LinearLayout failLayout;
	private TextView totalPrizeTextView;
	private Button confirmBtn;
	private DdayAdapter ddayAdapter;

	private String prizeString = "";
	/**
	 * Defaults to 0 when the extra is missing, and that value then goes into the confirmation URL.
	 */
	private int rewardRound = 0;
	private ArrayList<DdayInfo> ddayInfo = new ArrayList<DdayInfo>();
	/**
	 * Accumulated only by getMainData and sent with the CASH_UPDATE event after confirmation.
	 */
	private int totalPrize = 0;
	private StaticData mData;

	public DdayActivity () {
		mData = StaticData.GetInstance();
	}

	@Override
	public int getLayoutContentView() {
		return R.layout.activity_dday;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		prizeString = intent.getStringExtra("prizeString");
		rewardRound = intent.getIntExtra("rewardRound", 0);
		setLayout();
	}


	private void setLayout() {

		totalPrizeTextView = (TextView) findViewById(R.id.total_prize_text);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getConfirmData();
			}
		});

		successLayout = (LinearLayout) findViewById(R.id.success_layout);
		failLayout = (LinearLayout) findViewById(R.id.fail_layout);

		ListView ddayListView = (ListView) findViewById(R.id.pop_listview);
		ddayAdapter = new DdayAdapter(this, R.layout.list_item_dday, ddayInfo);
		ddayListView.setAdapter(ddayAdapter);

		getMainData();
	}

	private void getMainData() {

		// A null or empty extra leaves both layouts and the total text as the layout defines them.
		if (prizeString != null && !prizeString.equals("")) {
			try {
				JSONArray mainArray = new JSONArray(prizeString);

				// An empty array selects the fail layout; any entries select the success layout
				// and fill the list.
				if (mainArray.length() > 0) {
					successLayout.setVisibility(View.VISIBLE);
					failLayout.setVisibility(View.GONE);

					for (int i = 0; i < mainArray.length(); i++) {
						JSONObject tempObject = mainArray.getJSONObject(i);

						String winnerType = tempObject.getString("winner_type");
						int round = tempObject.getInt("reward_round");
						String serviceCode = tempObject.getString("learning_service_code");
						String userNum = tempObject.getString("user_no");
						int rankNum = tempObject.getInt("ranking_number");
						int tempCash = tempObject.getInt("user_reward_cash");
						String confirmYN = tempObject.getString("user_confirm_yn");
						// For example, two entries with 10 and 25 give totalPrize 35, shown as
						// "$35".
						totalPrize += tempCash;
						String rewardCash = Integer.toString(tempCash);
						String confirmDate = "";
						// The date is optional; a missing or null value is kept as an empty
						// string.
						if (!tempObject.isNull("user_conirm_date")) {
							confirmDate = tempObject.getString("user_conirm_date");
						}
						ddayInfo.add(new DdayInfo(winnerType, round, serviceCode, userNum, rankNum, rewardCash, confirmYN, confirmDate));
					}
				} else {
					successLayout.setVisibility(View.GONE);
					failLayout.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				// On a parse error the total and the list still show whatever was read before it.
				e.printStackTrace();
			}
			totalPrizeTextView.setText("$"+totalPrize);
			ddayAdapter.notifyDataSetChanged();
		}
	}

	private void getConfirmData() {

		String url = "/user/rewards/rounds/"+rewardRound+"/popup/confirmation";
		// The POST carries no fields; the round is identified by the URL alone.
		Map<String, String> postMap = new HashMap<String, String>();
		Communicator.postHttpsWithToken(getContext(), url, postMap, new Handler() {

			@Override
			public void handleMessage(Message msg) {
				String jsonString = "";
				HttpResult httpResult = (HttpResult) msg.getData().getSerializable("jsonString");
				if (Communicator.confirmedResult(getContext(), httpResult)) {
					jsonString = httpResult.response;
				}
				if (jsonString != null && !jsonString.equals("")) {
					try {
						JSONObject tempObject = new JSONObject(jsonString);
						if (!tempObject.isNull("result")) {
							int result = tempObject.getInt("result");
							if (result == 0) {
								BusProvider.getInstance().post(new NotificationEvent(NotificationEvent.CASH_UPDATE,
										Integer.valueOf(totalPrize)));
							}
						}
					} catch (Exception e) {e.printStackTrace();}
				}
				// Runs for every outcome, including unconfirmed requests and non-zero results, so
				// the screen closes whenever the handler runs.
				finish();
			}
		});

	}

}
