/*
 * Shows a user's reward history. setLayout binds the views and attaches an adapter backed by
 * historyInfoList, then reads the title and optional user number from the intent and loads the
 * records. The Handler callback refills that same list from the JSON array, so
 * notifyDataSetChanged is enough to redraw it. A notice replaces the list when the array yields no
 * rows, and the progress bar is hidden when the callback ends.
 */
package com.solriren.b2b;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solriren.b2b.Adapter.HistoryAdapter;
import com.solriren.b2b.Info.HistoryInfo;
import com.solriren.b2b.manager.Communicator;
import com.solriren.b2b.model.net.HttpResult;
import com.solriren.nobug.activity.PendingActivity;
import com.solriren.nobug.constant.property.BaseIntentExtryProperty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryActivity extends PendingActivity {



  /**
   * Shared with historyAdapter, which receives this same instance, so the list must be changed in
   * place rather than replaced.
   */
  private ArrayList<HistoryInfo> historyInfoList = new ArrayList<HistoryInfo>();

  private String titleString;
  private TextView title_text;
  private String userNo;
  private ListView historyListView;
  private TextView noticeTextView;
  private HistoryAdapter historyAdapter;

  private ProgressBar progressBar;

  @Override
  public int getLayoutContentView() {
    return R.layout.activity_history;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setLayout();
  }

  private void setLayout() {
    title_text = (TextView) findViewById(R.id.title_text);
    noticeTextView = (TextView) findViewById(R.id.notice_text);
    historyListView = (ListView) findViewById(R.id.history_listview);
    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    Button backBtn = (Button) findViewById(R.id.back_btn);
    backBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });
    historyListView.setDividerHeight(0);
    historyAdapter = new HistoryAdapter(HistoryActivity.this, R.layout.list_item_history_new, historyInfoList);
    historyListView.setAdapter(historyAdapter);
    // setup must run before getMainData because the URL depends on the userNo it reads.
    setup();
    getMainData();
  }


  private void setup() {
    Intent intent = getIntent();
    if (intent != null) {
      titleString = intent.getStringExtra(BaseIntentExtryProperty.TITLE);
      userNo = intent.getStringExtra(BaseIntentExtryProperty.USER_NO);
      if (titleString != null)
        title_text.setText(titleString);
    }
  }

  private void getMainData() {
    String url = "/user/rewards";
    // Without a user number the base path is used; with "15" the path becomes "/user/rewards/15".
    if (userNo != null) {
      url = url + "/" + userNo;
    }
    Communicator.getHttpsWithToken(getContext(), url, new Handler() {
      public void handleMessage(Message msg) {
        String jsonString = "";
        HttpResult httpResult = (HttpResult) msg.getData().getSerializable("jsonString");
        if (Communicator.confirmedResult(getContext(), httpResult))
          jsonString = httpResult.response;
        // Cleared before parsing, so a repeated load never duplicates rows. The clear happens even
        // when the request failed.
        historyInfoList.clear();
        if (jsonString != null && !jsonString.equals("")) {
          try {
            JSONArray mainArray = new JSONArray(jsonString);
            // Every listed key must be present and the date must parse. The first failure ends the
            // loop through the catch below, keeping the rows already added.
            for (int i = 0; i < mainArray.length(); i++) {
              JSONObject tempObject = mainArray.getJSONObject(i);
              //이부분에서 날자 변환 해주면됨.
              String tempDate = tempObject.getString("date");
              // Converts a "yyyy-MM-dd HH:mm:ss" string to "yyyy.MM.dd", dropping the time of day.
              SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
              Date newDate = dateFormat.parse(tempDate);
              SimpleDateFormat newDateformat = new SimpleDateFormat("yyyy.MM.dd");
              tempDate = newDateformat.format(newDate);
              String winnerType = tempObject.getString("winner_type");
              int rewardRound = tempObject.getInt("reward_round");
              String serviceCode = tempObject.getString("learning_service_code");
              String userNum = tempObject.getString("user_no");
              String comment = tempObject.getString("user_comment");
              int rankNum = tempObject.getInt("ranking_number");
              int rewardCash = tempObject.getInt("user_reward_cash");
              historyInfoList.add(new HistoryInfo(tempDate, winnerType, rewardRound, serviceCode, userNum, comment, rankNum, rewardCash));
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          // Reached only when a body was received. An empty array, or one whose first entry fails
          // to parse, shows the notice and hides the list.
          if (historyInfoList.size() == 0) {
            noticeTextView.setVisibility(View.VISIBLE);
            historyListView.setVisibility(View.INVISIBLE);
          } else {
            noticeTextView.setVisibility(View.INVISIBLE);
            historyListView.setVisibility(View.VISIBLE);
            historyAdapter.notifyDataSetChanged();
          }
        }
        // Runs whether or not data arrived, so the spinner is always hidden once the response is
        // handled.
        progressBar.setVisibility(View.INVISIBLE);
      }
    });
  }

}
