/*
 * Shows the winners of one reward round in a paged list, or a fallback layout when there are none;
 * the round number arrives as the rewardRound intent extra. setLayout wires the views and starts
 * getPopupData. Its response refills scholarInfoList behind the pager adapter and keeps a second
 * array as prizeString. setDataLayout switches between the pager and string layouts according to
 * isPager, and the check button hands prizeString and the round on to DdayActivity.
 */
package com.solriren.b2b;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solriren.b2b.Adapter.ScholarShipPagerAdapter;
import com.solriren.b2b.Info.ScholarShipInfo;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.manager.Communicator;
import com.solriren.b2b.model.net.HttpResult;
import com.solriren.nobug.activity.PendingActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScholarshipActivity extends PendingActivity {
    private ViewPager viewPager;
    /**
     * Starts true, so the pager layout shows until a response with an empty winner array sets it
     * false.
     */
    private boolean isPager = true;
    private ScholarShipPagerAdapter scholarShipPagerAdapter;
    private ArrayList<ScholarShipInfo> scholarInfoList = new ArrayList<>();
    private LinearLayout pagerLayout;
    private LinearLayout stringLayout;
    /**
     * Comes from the intent extra and is 0 when the extra is absent. It forms the request path and
     * is passed on to DdayActivity.
     */
    private int rewardRound = 0;
    /**
     * Stays empty unless the response has a second element, in which case DdayActivity receives an
     * empty string.
     */
    private String prizeString = "";

    @Override
    public int getLayoutContentView() {
        return R.layout.activity_scholarship;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rewardRound = getIntent().getIntExtra("rewardRound", 0);
        setLayout();
    }

    private void setLayout() {

        pagerLayout = (LinearLayout) findViewById(R.id.pager_layout);
        stringLayout = (LinearLayout) findViewById(R.id.string_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        scholarShipPagerAdapter = new ScholarShipPagerAdapter(this, scholarInfoList);
        // Lets neighbouring pages draw into the pager's padding, so their edges show beside the
        // current page.
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(AutoLayout.calSize(10));
        viewPager.setAdapter(scholarShipPagerAdapter);

        Button checkBtn = (Button) findViewById(R.id.check_btn);
        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dday화면으로 가기

                Intent intent = new Intent(ScholarshipActivity.this, DdayActivity.class);
                intent.putExtra("prizeString", prizeString);
                intent.putExtra("rewardRound", rewardRound);
                startActivity(intent);
                // Closes this screen so that going back from DdayActivity does not return here.
                finish();

            }
        });

        getPopupData();
    }

    private void setDataLayout() {
        if (isPager) {
            pagerLayout.setVisibility(View.VISIBLE);
            stringLayout.setVisibility(View.GONE);
        } else {
            pagerLayout.setVisibility(View.GONE);
            stringLayout.setVisibility(View.VISIBLE);
        }
    }

    private void getPopupData() {
        String url = "/user/rewards/rounds/" + rewardRound + "/popup";
        Communicator.getHttpsWithToken(getContext(), url, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String jsonString = "";

                HttpResult httpResult = (HttpResult) msg.getData().getSerializable("jsonString");

                if (Communicator.confirmedResult(getContext(), httpResult)) {
                    jsonString = httpResult.response;
                }
                // Cleared before parsing so a response replaces the list. An unconfirmed or empty
                // response still empties it.
                scholarInfoList.clear();
                if (jsonString != null && !jsonString.equals("")) {
                    try {
                        JSONArray mainArray = new JSONArray(jsonString);

                        // Element 0 is the winner array. An empty top-level array switches to the
                        // string layout.
                        if (mainArray.length() > 0) {
                            isPager = true;
                            JSONArray pagerArray = mainArray.getJSONArray(0);
                            for (int i = 0; i < pagerArray.length(); i++) {
                                JSONObject tempObject = pagerArray.getJSONObject(i);
                                String winnerType = tempObject.getString("winner_type");
                                tempObject.getString("learning_service_code");
                                String userNum = tempObject.getString("user_no");
                                String userName = tempObject.getString("user_name");
                                String profileUrl = tempObject.getString("user_profile_img_path");

                                tempObject.getInt("user_final_xp");
                                // The cash is read as an int and kept as its decimal string.
                                String rewardCash = Integer.toString(tempObject.getInt("user_reward_cash"));
                                scholarInfoList.add(new ScholarShipInfo(userNum, rewardCash, winnerType, userName, profileUrl));
                            }
                        } else {
                            isPager = false;
                        }


                        // Element 1 is kept as its JSON text and forwarded unparsed.
                        if (mainArray.length() > 1) {
                            JSONArray prizeArray = mainArray.getJSONArray(1);
                            prizeString = prizeArray.toString();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ScholarshipActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                    }

                    // The adapter is refreshed only when a response body arrived; the layout
                    // switch below runs in every case.
                    scholarShipPagerAdapter.notifyDataSetChanged();
                }
                setDataLayout();
            }
        });

        // Runs before the response arrives, showing the pager layout while isPager is still true.
        setDataLayout();
    }

}
