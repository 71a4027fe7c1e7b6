/*
 * Shows reward rankings for recent rounds in a one-page ViewPager. The page's ListView can carry a
 * header that holds an auto-scrolling review pager. onCreate builds the views and fires two
 * requests. getCurrentRound reads the current round number and starts getWinner, which chains one
 * request per earlier round and appends a RewardRankListInfo each time to the list behind
 * rewardRankAdapter. getReview fills reviewInfoList0 and rebuilds the page so the header can
 * appear. While isThread is true, mHandler reposts itself every two seconds to move the header
 * pager on; onResume starts this loop and onPause ends it at the next tick.
 */
package com.solriren.b2b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.solriren.b2b.Adapter.ReiviewPagerAdapter;
import com.solriren.b2b.Adapter.RewardRankAdapter;
import com.solriren.b2b.Info.ReviewInfo;
import com.solriren.b2b.Info.RewardRankInfo;
import com.solriren.b2b.Info.RewardRankListInfo;
import com.solriren.b2b.constant.URLDefinition;
import com.solriren.b2b.factory.IntentFactory;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.manager.Communicator;
import com.solriren.b2b.manager.StaticData;
import com.solriren.b2b.model.net.HttpResult;
import com.solriren.b2b.util.CommonUtil;
import com.solriren.nobug.core.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardActivity extends BaseActivity {
    /**
     * Shared singleton; only its isChEnable flag is read here, and it decides whether weekly_ch
     * winners are kept.
     */
    private StaticData mData = StaticData.GetInstance();

    /**
     * Hidden until the list scrolls past its second row (see onScroll). Clicking it selects row 0
     * of the rank list.
     */
    private Button moveTopBtn;

    private ProgressBar progressBar;
    private TextView noticeTextView;
    private TextView help_text;

    /**
     * One entry per loaded round, appended in the order the chained getWinner responses arrive, so
     * the newest round comes first. rewardRankAdapter reads this same list.
     */
    private ArrayList<RewardRankListInfo> rewardRankListInfoList = new ArrayList<RewardRankListInfo>();
    private RewardRankAdapter rewardRankAdapter;

    /**
     * Paused while the rank list flings and resumed when it settles or is dragged, so images do
     * not load mid-fling.
     */
    private RequestManager mGlideRequestManager;

    private ViewPager mPager;
    private ListPagerAdapter mPagerAdapter;
    private LinearLayout.LayoutParams llp;

    /**
     * Page index the review header pager is moved to on the next mHandler tick; each tick moves
     * it on by one, wrapping around.
     */
    int currentPosition = 0;

    /**
     * Round number read from the current-round response; it stays 0 when the response is missing
     * or empty.
     */
    private int currentRound = 0;
    /**
     * Next round to fetch. It is decremented before each getWinner call, so the current round
     * itself is never requested.
     */
    private int winnerRound = 0;
    /**
     * loop and loopCount limit how many earlier rounds getWinner chains through. For example,
     * currentRound 10 loads rounds 9, 8, 7, 6 and 5, then stops when loopCount reaches 4.
     */
    private int loop = 3;
    private int loopCount = 0;


    /**
     * Single-slot arrays; only index 0 is used here.
     */
    private View[] headerView = new View[1];
    private ViewPager headerPager0;
    private ReiviewPagerAdapter[] reviewPagerAdapter = new ReiviewPagerAdapter[1];
    /**
     * Filled by getReview. A non-zero size makes instantiateItem attach the header, and the size
     * is the modulus for currentPosition.
     */
    private ArrayList<ReviewInfo> reviewInfoList0 = new ArrayList<ReviewInfo>();

    /**
     * Gate for the mHandler loop: onResume sets it and onPause clears it.
     */
    private boolean isThread = true;

    @Override
    public int getLayoutContentView() {
        return R.layout.activity_reward;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.left_in, R.anim.alpha_fixed);

        mGlideRequestManager = Glide.with(getContext());

        setLayout();
        // Both requests run at once and either may answer first. Each handler hides progressBar,
        // so the bar goes away on the first response.
        getCurrentRound();
        getReview();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the flag before posting so the first tick keeps the loop going. This restarts
        // rotation after onPause has let it lapse.
        isThread = true;
        mHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pending messages are not removed. The loop ends when the next message finds the flag
        // false and does not repost.
        isThread = false;
    }

    @Override
    public void finish() {
        // Hides the keyboard while the window still exists, before super.finish tears it down.
        CommonUtil.hideKeyboard((Activity) getContext());
        super.finish();
        // Runs after super.finish so the exit animation replaces the default one.
        overridePendingTransition(R.anim.alpha_fixed, R.anim.left_out);
    }


    private void setLayout() {
        Button backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        noticeTextView = (TextView) findViewById(R.id.notice_text);
        help_text = (TextView) findViewById(R.id.help_text);

        help_text.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // The help page URL is the COMPENSATION base with the current language code
                // appended.
                String url = URLDefinition.COMPENSATION
                        + PreferenceItemFactory.getLanguageCode(getContext());
                IntentFactory.showWebView(getContext(), url, null);

            }
        });

        LinearLayout backLayout = (LinearLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        moveTopBtn = (Button) findViewById(R.id.move_top_btn);
        moveTopBtn.setVisibility(View.INVISIBLE);

        moveTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns null until the pager has instantiated its page, hence the check.
                ListView rankListView = mPagerAdapter.getListView(0);
                if (rankListView != null) {
                    rankListView.setSelection(0);
                }

            }
        });

        // LayoutInflater를 통해 XML에 정의된 Resource들을 View의 형태로 반환 시켜줌.
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; it gains one only when instantiateItem adds it to a ListView as
        // a header.
        headerView[0] = vi.inflate(R.layout.list_item_review_header, null);
        AutoLayout.setView(headerView[0]);
        reviewPagerAdapter[0] = new ReiviewPagerAdapter(this, reviewInfoList0);
        headerPager0 = (ViewPager) headerView[0].findViewById(R.id.header_pager);
        // Rotation is driven by mHandler rather than by touch.
        headerPager0.setClickable(false);
        headerPager0.setAdapter(reviewPagerAdapter[0]);


        Button btn0 = (Button) headerView[0].findViewById(R.id.btn);
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RewardActivity.this, ReviewActivity.class);
                startActivity(intent);
            }
        });

        // The adapter holds rewardRankListInfoList itself, so rounds that getWinner appends later
        // show up after notifyDataSetChanged.
        rewardRankAdapter = new RewardRankAdapter(this, R.layout.list_item_reward, rewardRankListInfoList);

        mPager = (ViewPager) findViewById(R.id.ranking_pager);
        mPager.setHorizontalScrollBarEnabled(false);
        mPagerAdapter = new ListPagerAdapter();
        mPager.setAdapter(mPagerAdapter);
        // The adapter has only one page, so this keeps that page alive.
        mPager.setOffscreenPageLimit(1);
    }

    private void getReview() {
        String url = "/rewards/review";

        // Resets the shared currentRound, which getCurrentRound also writes.
        currentRound = 0;

        Communicator.getHttpsWithToken(getContext(), url, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String jsonString = "";

                HttpResult httpResult = (HttpResult) msg.getData().getSerializable("jsonString");

                if (Communicator.confirmedResult(getContext(), httpResult)) {
                    jsonString = httpResult.response;
                }

                // An unconfirmed or empty response leaves reviewInfoList0 unchanged, and the
                // header stays hidden.
                if (jsonString != null && !jsonString.equals("")) {
                    try {
                        JSONArray mainArray = new JSONArray(jsonString);

                        // A missing key throws and ends the loop. Reviews parsed before the
                        // failure stay in the list.
                        for (int i = 0; i < mainArray.length(); i++) {
                            JSONObject temp = mainArray.getJSONObject(i);
                            String user_no = temp.getString("user_no");
                            String user_profile_img_path = temp.getString("user_profile_img_path");
                            String review_date = temp.getString("review_date");
                            int cash = temp.getInt("cash");
                            String user_comment = temp.getString("user_comment");

                            reviewInfoList0.add(new ReviewInfo(user_no, user_profile_img_path, review_date, cash, user_comment));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                progressBar.setVisibility(View.INVISIBLE);

                // Because getItemPosition returns POSITION_NONE, this makes ViewPager destroy and
                // re-create the page. instantiateItem then re-checks reviewInfoList0 and attaches
                // the header.
                mPagerAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getCurrentRound() {
        String url = "/rewards/rounds/current";

        currentRound = 0;

        Communicator.getHttpsWithToken(getContext(), url, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String jsonString = "";

                HttpResult httpResult = (HttpResult) msg.getData().getSerializable("jsonString");

                if (Communicator.confirmedResult(getContext(), httpResult)) {
                    jsonString = httpResult.response;
                }

                if (jsonString != null && !jsonString.equals("")) {
                    try {
                        JSONArray mainArray = new JSONArray(jsonString);
                        // Only the first element's reward_round is used; any other elements are
                        // ignored.
                        if (mainArray.length() > 0) {
                            JSONObject object = mainArray.getJSONObject(0);
                            currentRound = object.getInt("reward_round");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Winners are fetched from one round below the current one. For example, current
                // round 3 calls getWinner(2). A current round of 0 or 1 fetches nothing; it
                // refreshes the adapter and shows the empty-list notice instead.
                winnerRound = currentRound;
                if (winnerRound > 1) {
                    winnerRound--;
                    getWinner(winnerRound);
                } else {
                    rewardRankAdapter.notifyDataSetChanged();
                    updateNotice();
                }

                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void getWinner(int roundNum) {
        String url = "/rewards/winner/rounds/" + roundNum;

        // Each response handler decides whether to request the next lower round, so requests run
        // strictly one after another and winnerRound and loopCount are shared across the chain.
        Communicator.getHttpsWithToken(getContext(), url, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String jsonString = "";

                HttpResult httpResult = (HttpResult) msg.getData().getSerializable("jsonString");

                if (Communicator.confirmedResult(getContext(), httpResult)) {
                    jsonString = httpResult.response;
                }

                if (jsonString != null && !jsonString.equals("")) {
                    try {
                        JSONArray mainArray = new JSONArray(jsonString);
                        String roundDate = "";
                        int roundNum = 0;

                        // Element 0 is an array whose first object carries the round's dates and
                        // number. Elements 1 onward are per-type winner groups.
                        if (mainArray.length() > 0) {
                            JSONArray startArray = mainArray.getJSONArray(0);
                            if (startArray.length() > 0) {
                                JSONObject object = mainArray.getJSONArray(0).getJSONObject(0);

                                String start = object.getString("reward_start_date");
                                String end = object.getString("reward_end_date");

                                // Turns a yyyy-MM-dd prefix into yyyy.MM.dd and keeps only the
                                // first 10 characters. A shorter string throws, which the outer
                                // catch handles, so that round is not added.
                                start = start.replace("-", ".");
                                start = start.substring(0, 10);
                                end = end.replace("-", ".");
                                end = end.substring(0, 10);
                                roundDate = start + " ~ " + end;

                                roundNum = (object.getInt("reward_round"));

                            }
                        }

                        ArrayList<RewardRankInfo> weekArrayList = new ArrayList<RewardRankInfo>();
                        ArrayList<RewardRankInfo> chinaArrayList = new ArrayList<RewardRankInfo>();


                        // Starts at 1 to skip the round-info element at index 0.
                        for (int i = 1; i < mainArray.length(); i++) {
                            JSONObject tempObject = mainArray.getJSONObject(i);
                            String rewardTypeString = tempObject.getString("reward_type");
                            int totalCount = tempObject.getInt("total_count");
                            JSONArray dataArray = tempObject.getJSONArray("data");
                            // At most five winners per group are listed.
                            int length = Math.min(5, dataArray.length());
                            for (int j = 0; j < length; j++) {
                                JSONObject secondObject = dataArray.getJSONObject(j);
                                String userId = secondObject.getString("user_no");
                                String price = secondObject.getString("user_reward_cash");
                                String typeString = "";
                                String userName = secondObject.getString("user_name");
                                String userImgUrl = secondObject.getString("user_profile_img_path");


                                String s = null;
                                try {
                                    // "%,d" groups digits with the default locale's separator,
                                    // e.g. 1234567 as "1,234,567". A non-numeric price is shown as
                                    // it came.
                                    s = String.format("%,d", Long.parseLong(price));
                                } catch (NumberFormatException exception) {
                                    s = price;
                                }

                                // Only the weekly_en and weekly_ch types are kept; other reward
                                // types are read but dropped.
                                if (rewardTypeString.equals("weekly_en")) {
                                    weekArrayList.add(new RewardRankInfo(userId, "$" + s, typeString, userName, userImgUrl));

                                } else if (rewardTypeString.equals("weekly_ch")) {
                                    if (mData.isChEnable) {
                                        chinaArrayList.add(new RewardRankInfo(userId, "$" + s, typeString, userName, userImgUrl));
                                    }
                                }
                            }
                            // Adds one summary entry for the winners not listed. For example,
                            // total_count 8 with five listed adds an entry holding 3.
                            if (length < totalCount) {
                                if (rewardTypeString.equals("weekly_en")) {
                                    weekArrayList.add(new RewardRankInfo(totalCount - length));
                                } else if (rewardTypeString.equals("weekly_ch")) {
                                    if (mData.isChEnable) {
                                        chinaArrayList.add(new RewardRankInfo(totalCount - length));
                                    }

                                }
                            }
                        }
                        // Added even when both lists are empty, so the round still gets a row with
                        // its number and dates.
                        rewardRankListInfoList.add(new RewardRankListInfo(roundNum, roundDate, weekArrayList, chinaArrayList));
                    } catch (Exception e) {
                        // On any parse failure the round is not added, but the chain below still
                        // requests the next round.
                        e.printStackTrace();
                        Toast.makeText(RewardActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                    }
                }

                // Each step decrements winnerRound and continues while loopCount is at most loop.
                // loopCount is incremented only after this check.
                if (winnerRound > 1) {
                    winnerRound--;
                    if (loopCount <= loop) {
                        getWinner(winnerRound);
                    } else {
                        rewardRankAdapter.notifyDataSetChanged();
                    }
                } else {
                    rewardRankAdapter.notifyDataSetChanged();
                }
                // Counted after the branch above, so the check sees how many responses have been
                // handled before this one.
                loopCount++;

                // Hidden again on every response; this is harmless once the bar is already
                // invisible.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void updateNotice() {
        // Called only from getCurrentRound's no-fetch branch. The list is still empty there, so
        // the notice shows.
        if (rewardRankListInfoList.size() > 0) {
            noticeTextView.setVisibility(View.GONE);
        } else {
            noticeTextView.setVisibility(View.VISIBLE);
        }
    }

    // ■ ViewPager
    public class ListPagerAdapter extends PagerAdapter {

        /**
         * Holds the ListView from the latest instantiateItem call. Each rebuild replaces it.
         */
        private ListView[] rankListView = new ListView[1];

        /**
         * A single page, so the pager acts as a container for the one rank list.
         */
        @Override
        public int getCount() {
            // return 페이지 개수
            return 1;
        }

        @Override
        public void destroyItem(View pager, int position, Object view) {
            // 페이지가 사라질 때 호출
            ((ViewPager) pager).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View pager, Object obj) {
            // instantiateItem 메소드에서 return 한 객체가 해당 뷰인지 확인
            return pager == obj;
        }

        @Override
        public void finishUpdate(View container) {
            // 화면이 스크롤 될 때 적용
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // 이전에 저장했던 stated를 받아 restore할 때 사용
        }

        @Override
        public Parcelable saveState() {
            // 이 메소드에서 저장할 객체가 있으면 저장하고 없으면 null 리턴
            return null;
        }

        @Override
        public void startUpdate(View container) {
            // 화면이 스크롤 될 때 적용
        }

        @Override
        public Object instantiateItem(View pager, int position) {
            // instantiateItem 메소드는 ViewPager에 들어가야 할 View를 만들고
            // ViewPager에 추가한 후 그 View 를 return 하는 역할을 합니다.
            LinearLayout tempView = new LinearLayout(RewardActivity.this);
            llp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            rankListView[0] = new ListView(RewardActivity.this);

            rankListView[0].setLayoutParams(llp);

            // The header is shown only once reviews have loaded. Without them it is hidden and
            // removed, and the list shows ranks alone.
            if (reviewInfoList0.size() > 0) {
                headerView[0].setVisibility(View.VISIBLE);
                rankListView[0].setAdapter(null);
                rankListView[0].removeHeaderView(headerView[0]);
                rankListView[0].addHeaderView(headerView[0]);
                reviewPagerAdapter[0].notifyDataSetChanged();
                rankListView[position].setAdapter(rewardRankAdapter);
            } else {
                headerView[0].setVisibility(View.GONE);
                rankListView[0].removeHeaderView(headerView[0]);
                rankListView[0].setAdapter(rewardRankAdapter);
            }

            // A transparent cache hint, no dividers and an empty selector leave row drawing
            // entirely to the list item layout.
            rankListView[0].setCacheColorHint(0);
            rankListView[0].setDividerHeight(0);
            rankListView[0].setSelector(new PaintDrawable(0));

            rankListView[0].setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // States 0 and 1 are idle and touch-scroll, so Glide requests pause only
                    // during a fling (state 2).
                    if (scrollState == 0 || scrollState == 1) {
                        mGlideRequestManager.resumeRequests();
                    } else {
                        mGlideRequestManager.pauseRequests();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // With the header attached it is item 0, so the button appears once the first
                    // rank row has also scrolled off.
                    if (firstVisibleItem < 2) {
                        moveTopBtn.setVisibility(View.INVISIBLE);
                    } else {
                        moveTopBtn.setVisibility(View.VISIBLE);
                    }
                }
            });

            tempView.addView(rankListView[0]);
            ((ViewPager) pager).addView(tempView, 0);
            // The page is added to the pager at child index 0 before being returned as its key
            // object.
            return tempView;
        }

        public ListView getListView(int position) {
            // Ignores position because there is only one page.
            return rankListView[0];
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes every notifyDataSetChanged discard and re-create the page, so header
            // visibility follows the current review list.
            return POSITION_NONE;
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Repeats every 2000 ms whether or not reviews exist. Only a false isThread stops the
            // repost.
            if (isThread) {
                // 현재 포지션을 set하고 다시 핸들러로 넘어갑니다
                if (headerPager0 != null && reviewInfoList0.size()>0) {
                    headerPager0.setCurrentItem(currentPosition);
                    // Moves the index on with wrap-around. For example, with 3 reviews the pages
                    // shown are 0, 1, 2, 0, and so on, one every two seconds.
                    currentPosition = (currentPosition + 1) % reviewInfoList0.size();
                }
                // 딜레이타임 2000 = 2초
                sendEmptyMessageDelayed(0, 2000);
            }
        }
    };
}
