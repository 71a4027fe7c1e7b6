/*
 * Shows the user's current cash withdrawal requests in a list. onCreate builds the layout, binding
 * a ProgressAdapter to the cashProgressInfo list that this activity owns, then fetches the data.
 * The response handler refills that same list in place and switches between the list and a notice
 * text, so the adapter never has to be recreated.
 */
package com.solriren.b2b;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solriren.b2b.Adapter.ProgressAdapter;
import com.solriren.b2b.Info.CashProgressInfo;
import com.solriren.b2b.manager.Communicator;
import com.solriren.b2b.model.net.HttpResult;
import com.solriren.nobug.activity.PendingActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashProgressActivity extends PendingActivity {

	private TextView noticeTextView;
	private ListView progressListView;
	private ProgressAdapter progressAdapter;

	/**
	 * Shared with progressAdapter by reference, so it must be cleared and refilled, not replaced,
	 * for the list view to see new rows.
	 */
	private ArrayList<CashProgressInfo> cashProgressInfo = new ArrayList<CashProgressInfo>();

	@Override
	public int getLayoutContentView() {
		return R.layout.activity_cash_progress;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void setLayout() {

		noticeTextView = (TextView) findViewById(R.id.notice_text);

		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		progressListView = (ListView) findViewById(R.id.progress_listview);
		progressAdapter = new ProgressAdapter(this, R.layout.list_item_progress, cashProgressInfo);
		progressListView.setAdapter(progressAdapter);

		// Runs only after the adapter is attached, because the handler writes into the list the
		// adapter displays.
		getMainData();
	}

	private void getMainData() {

		String url = "/user/cash/withdrawal/current";
		Communicator.getHttpsWithToken(getContext(), url, new Handler() {

			@Override
			public void handleMessage(Message msg) {
				String jsonString = "";
				HttpResult httpResult = (HttpResult) msg.getData().getSerializable("jsonString");
				// If the result is not confirmed, jsonString stays empty and the handler leaves
				// the screen unchanged.
				if (Communicator.confirmedResult(getContext(), httpResult)) {
					jsonString = httpResult.response;
				}
				if (jsonString != null && !jsonString.equals("")) {

					try {

						// Cleared inside the try, so a parse error later in the loop keeps only
						// the rows added before it.
						cashProgressInfo.clear();
						JSONArray mainArray = new JSONArray(jsonString);

						for (int i = 0; i < mainArray.length(); i++) {
							JSONObject tempObject = mainArray.getJSONObject(i);

							int requestNum = tempObject.getInt("request_no");
							int cash = tempObject.getInt("request_withdraw_cash");
							int withdrawalStatus = tempObject.getInt("withdraw_status");
							String tempDate = tempObject.getString("request_date");
							// Reformats the server timestamp from the yyyy-MM-dd HH:mm:ss pattern
							// to the shorter yyyy.MM.dd form for display. A string that does not
							// fit the first pattern throws and ends the loop.
							SimpleDateFormat format = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							Date newDate = format.parse(tempDate);
							format = new SimpleDateFormat("yyyy.MM.dd");
							String requestDate = format.format(newDate);
							String userNum = tempObject.getString("user_no");
							String typeCode = tempObject.getString("request_prize_type_code");

							cashProgressInfo.add(new CashProgressInfo(requestNum, requestDate, userNum, cash, typeCode,
																	  withdrawalStatus));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// An empty array, or a failure on the first element, shows the notice text
					// instead of the list.
					if (cashProgressInfo.size() == 0) {
						noticeTextView.setVisibility(View.VISIBLE);
						progressListView.setVisibility(View.INVISIBLE);
					} else {
						noticeTextView.setVisibility(View.INVISIBLE);
						progressListView.setVisibility(View.VISIBLE);
						progressAdapter.notifyDataSetChanged();
					}
					progressAdapter.notifyDataSetChanged();
				}
			}

		});
	}
}
