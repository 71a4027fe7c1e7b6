/*
 * Shows another user's profile, chosen by the "userNo" intent extra. onCreate shows a progress
 * dialog and starts three independent requests: rank, reward count and profile. Each callback
 * fills only its own views, and only the profile callback dismisses the progress dialog. The
 * history button opens HistoryActivity for the same user. Views that receive images are tracked
 * through weak references and recycled in onDestroy.
 */
package com.solriren.b2b;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.b2b.manager.Communicator;
import com.solriren.b2b.manager.RecycleUtils;
import com.solriren.b2b.manager.StaticData;
import com.solriren.b2b.model.net.HttpResult;
import com.solriren.nobug.activity.PendingActivity;
import com.solriren.nobug.constant.property.BaseIntentExtryProperty;
import com.solriren.nobug.helper.glide.transformation.RoundedCornersTransformation;
import com.solriren.nobug.util.AlertUtil;
import com.solriren.nobug.util.log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class YourPageActivity extends PendingActivity {

	private TextView titleTextView;
	private TextView weeklyRankTextView;
	private TextView totalRankTextView;
	private TextView weeklyEnTextView;
	private TextView weeklyChTextView;
	private TextView totalXPTextView;
	private TextView rewardCountTextView;
	private ImageView profileImageView;
	private TextView userNameTextView;
	
	private TextView chTextView;
	private TextView line2TextView;
	
	
	/**
	 * Glide request manager bound to this screen, used for the profile image.
	 */
	private RequestManager mGlideRequestManager;
	
	/**
	 * Shared flag holder. isChEnable decides whether the "ch" figures are shown on this page.
	 */
	private StaticData mData = StaticData.GetInstance();
	
	/**
	 * Weak references, so this list does not keep views alive; it only lets recycle reach them.
	 */
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
	
	/**
	 * Target user, inserted into every request path and passed on to HistoryActivity.
	 */
	private String userNo = "";
	
	@Override
	public int getLayoutContentView() {
		return R.layout.activity_your_page;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and requests below depend on userNo, so it is read first.
		userNo = getIntent().getStringExtra("userNo");
		mGlideRequestManager = Glide.with(this.getContext());
		setLayout();
		AlertUtil.showProgressDialog(this.getContext());
		getRankData();
		getHistoryCountData();
		getMainData();
	}
	
	/**
	 * Recycles each tracked view tree through RecycleUtils.
	 */
	public void recycle(){
		for (WeakReference<View> ref : mRecycleList) {
			RecycleUtils.recursiveRecycle(ref.get());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		recycle();
	}

	private void setLayout() {

		titleTextView = (TextView) findViewById(R.id.title_text);
		userNameTextView = (TextView) findViewById(R.id.username_text);
		totalXPTextView = (TextView) findViewById(R.id.total_xp_text);
		weeklyEnTextView = (TextView) findViewById(R.id.weekly_en_text);
		weeklyChTextView = (TextView) findViewById(R.id.weekly_ch_text);
		totalRankTextView = (TextView) findViewById(R.id.total_rank_text);
		weeklyRankTextView = (TextView) findViewById(R.id.weekly_rank_text);
		rewardCountTextView = (TextView) findViewById(R.id.reward_count_text);
		
		chTextView = (TextView) findViewById(R.id.ch_text);
		line2TextView = (TextView) findViewById(R.id.line2_text);

		profileImageView = (ImageView) findViewById(R.id.profile_img);
		
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				YourPageActivity.this.finish();
			}
		});

		LinearLayout historyBtn = (LinearLayout) findViewById(R.id.history_btn_layout);
		historyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(YourPageActivity.this, HistoryActivity.class);
				intent.putExtra(BaseIntentExtryProperty.TITLE, getString(R.string.history_title));
				intent.putExtra(BaseIntentExtryProperty.USER_NO, userNo);
				startActivity(intent);
			}
		});

	}
	
	//프로필 데이타
	private void getMainData() {
		String url = "/user/profile/" + userNo 
				+ "?language_code=" + PreferenceItemFactory.getLanguageCode(this.getContext());
		Communicator.getHttpsWithToken(this.getContext(), url, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String jsonString = "";
				HttpResult httpResult = (HttpResult) msg.getData().getSerializable("jsonString");
				if (Communicator.confirmedResult(YourPageActivity.this.getContext(), httpResult)) {
					jsonString = httpResult.response;
				}
				
				if (jsonString == null || jsonString.equals("")) {

				} else {
					
					try {
						JSONObject tempObject = new JSONObject(jsonString);
						String username = "", url = "";
						int enXP = 0, chXP = 0, totalXP = 0;
						JSONObject object;
						if (tempObject.has("name")) {
							username = tempObject.getString("name");
						}
						// "profile" and "xp" are required: a missing key throws, which skips all
						// view updates.
						url = tempObject.getString("profile");
						totalXP = tempObject.getInt("xp");
						
						// weekly_xp holds a JSON object inside a string. A missing "en" or "ch"
						// key becomes -1. An empty string leaves both at 0.
						if (!tempObject.getString("weekly_xp").equals("")) {
							String xpString = tempObject.getString("weekly_xp");
							object = new JSONObject(xpString);
							if (object.has("en")) {
								enXP = object.getInt("en");
							} else {
								enXP = -1;
							}
							
							log.show("totalXP : " + totalXP + " / " + object.optInt("ch"));
							
							if (object.has("ch")) {
								chXP = object.getInt("ch");
								chTextView.setVisibility(View.VISIBLE);
								line2TextView.setVisibility(View.VISIBLE);
							} else {
								chXP = -1;
								chTextView.setVisibility(View.INVISIBLE);
								line2TextView.setVisibility(View.INVISIBLE);
							}
							
							// This flag settles ch visibility and overrides the key check above.
							// When the key is missing, chXP stays -1 even though the views are
							// shown.
							if (!mData.isChEnable) {
								chXP = -1;
								chTextView.setVisibility(View.INVISIBLE);
								line2TextView.setVisibility(View.INVISIBLE);
							} else {
								chTextView.setVisibility(View.VISIBLE);
								line2TextView.setVisibility(View.VISIBLE);
							}
						}
						
						titleTextView.setText(username);
						userNameTextView.setText(username);
						totalXPTextView.setText(Integer.toString(totalXP));
						// With chXP below 0, the ch text is left as it was; only the en figure is
						// written.
						if (chXP < 0) {
							weeklyEnTextView.setText(Integer.toString(enXP));
						} else {
							weeklyEnTextView.setText(Integer.toString(enXP));
							weeklyChTextView.setText(Integer.toString(chXP));
						}
						
						// Rounded corners with radius 10. A failed load shows the default profile
						// drawable.
						mGlideRequestManager.load(url)
						.error(R.drawable.main_profile)
						.bitmapTransform(new RoundedCornersTransformation(YourPageActivity.this.getContext(), 10, 0))
						.into(profileImageView);
						// Added after each successful parse so onDestroy recycles the image view.
						mRecycleList.add(new WeakReference<View>(profileImageView));
		
					} catch (Exception e) {
						e.printStackTrace();
						AlertUtil.dismissProgressDialog();
					}

			
				}
				AlertUtil.dismissProgressDialog();
			}
		});
	}
	
	// 랭킹 데이터
	private void getRankData() {
		String url = "/user/ranking/" + userNo;
		Communicator.getHttpsWithToken(this.getContext(), url, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String jsonString = "";
				HttpResult httpResult = (HttpResult) msg.getData().getSerializable("jsonString");
				if (Communicator.confirmedResult(YourPageActivity.this.getContext(), httpResult)) {
					jsonString = httpResult.response;
				}

				if (jsonString == null || jsonString.equals("")) {

				} else {
					try {
						JSONObject tempObject = new JSONObject(jsonString);
						int totalRank = tempObject.getInt("top_ranking"), 
								enRank = 0, 
								chRank = 0;
						// weekly_ranking is also a JSON object inside a string. A missing "en" or
						// "ch" key counts as 0, which is shown as unranked.
						if (!tempObject.getString("weekly_ranking").equals("")) {
							JSONObject object = null;
					
							String xpString = tempObject.getString("weekly_ranking");
							object = new JSONObject(xpString);
							enRank = object.optInt("en");
							chRank = object.optInt("ch");
							
						}
						
						// For example, top_ranking 5 shows "5" followed by the suffix.
						// weekly_ranking {"en":3} gives the suffixed 3 for en and the no-rank text
						// for ch.
						totalRankTextView.setText(Integer.toString(totalRank) + getText(R.string.history_text_1).toString());
						String strEn, strCh;
						
						if (enRank == 0) {
							strEn = getString(R.string.ranking_no_rank);
						} else {
							strEn = enRank + getText(R.string.history_text_1).toString();
						}
						
						if (chRank == 0) {
							strCh = getString(R.string.ranking_no_rank);
						} else {
							strCh = chRank + getText(R.string.history_text_1).toString();
						}
						
						String temp;
						temp = getString(R.string.ranking_newtap_1) 
								+ ":" + strEn 
								+ " / " 
								+ getString(R.string.ranking_newtap_2)
								+ ":" + strCh;
						
						// When ch is disabled, the ch half is dropped and only the en rank is
						// shown.
						if (!mData.isChEnable) {
							temp = getString(R.string.ranking_newtap_1) 
									+ ":" + strEn;
						}
						
						weeklyRankTextView.setText(temp);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		});
	}
	
	// 히스토리 데이터
	private void getHistoryCountData() {
		String url = "/user/rewards/count/" + userNo;
		Communicator.getHttpsWithToken(this.getContext(), url, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String jsonString = "";
				HttpResult httpResult = (HttpResult) msg.getData().getSerializable("jsonString");
				if (Communicator.confirmedResult(YourPageActivity.this.getContext(), httpResult)) {
					jsonString = httpResult.response;
				}

				if (jsonString == null || jsonString.equals("")) {

				} else {
					try {

						JSONObject tempObject = new JSONObject(jsonString);
						int rewardCount = tempObject.getInt("reward_count");
						rewardCountTextView.setText(rewardCount + getText(R.string.my_page_subtitle_4).toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		});
	}
	
	
}
