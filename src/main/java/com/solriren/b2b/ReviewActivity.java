/*
 * Lists up to 100 user reviews. setLayout wires the back button, binds the adapter to
 * reviewInfoList, registers a row click that opens the reviewer's page, and then calls getReview.
 * getReview opens a progress dialog and requests the reviews. Its handler appends each parsed
 * review to the shared list, notifies the adapter and dismisses the dialog.
 */
package com.solriren.b2b;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.solriren.b2b.Adapter.ReviewAdapter;
import com.solriren.b2b.Info.ReviewInfo;
import com.solriren.b2b.manager.Communicator;
import com.solriren.b2b.model.net.HttpResult;
import com.solriren.nobug.activity.PendingActivity;
import com.solriren.nobug.util.AlertUtil;
import com.solriren.nobug.util.log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewActivity extends PendingActivity {
	/**
	 * The adapter displays this list, and the row click listener reads it by position. getReview's
	 * handler fills it in place.
	 */
	private ArrayList<ReviewInfo> reviewInfoList = new ArrayList<ReviewInfo>();
	private ReviewAdapter reviewAdapter;
	
	@Override
	public int getLayoutContentView() {
		return R.layout.activity_review;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// setLayout ends by calling getReview, so the request starts as soon as the views are
		// wired.
		setLayout();		
	}
	
	private void setLayout() {
		Button backBtn = (Button)findViewById(R.id.back_btn);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		ListView reviewListView = (ListView)findViewById(R.id.review_listview);
		reviewAdapter = new ReviewAdapter(ReviewActivity.this, R.layout.list_item_review, reviewInfoList);
		reviewListView.setAdapter(reviewAdapter);
		
		reviewListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				log.show("on item click : " + reviewInfoList.get(position).getUser_no());
				
				Intent intent = new Intent(ReviewActivity.this, YourPageActivity.class);
				intent.putExtra("userNo", reviewInfoList.get(position).getUser_no());
				startActivity(intent);
			}
		});
		
		getReview();
	}
	
	private void getReview() {
		// The limit query parameter asks for at most 100 reviews.
		String url = "/rewards/review?limit=100";
		// The handler dismisses this dialog as its last step, on every path, after notifying the
		// adapter.
		AlertUtil.showProgressDialog(getContext());
		
		Communicator.getHttpsWithToken(getContext(), url, new Handler() {
			public void handleMessage(Message msg) {
				String jsonString = "";
				HttpResult httpResult = (HttpResult) msg.getData().getSerializable("jsonString");
				if (Communicator.confirmedResult(getContext(), httpResult)) {
					jsonString = httpResult.response;
				}

				// An unconfirmed response leaves jsonString empty, so nothing is added and the
				// adapter is only notified.
				if (jsonString != null && !jsonString.equals("")) {					
					try {
						JSONArray mainArray = new JSONArray(jsonString);
						
						for (int i=0; i<mainArray.length(); i++) {
							JSONObject temp = mainArray.getJSONObject(i);
							
							String user_no = temp.getString("user_no");
							String user_profile_img_path = temp.getString("user_profile_img_path");
							String review_date = temp.getString("review_date");
							int cash = temp.getInt("cash");
							String user_comment = temp.getString("user_comment");
							
							// Rows are appended rather than replacing the list. A parse error on a
							// later row keeps the rows added before it.
							reviewInfoList.add(new ReviewInfo(user_no, user_profile_img_path, review_date, cash, user_comment));
						}
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
				}

				reviewAdapter.notifyDataSetChanged();
				
				AlertUtil.dismissProgressDialog();
			}
		});
	}
}
