/*
 * Loads the leader board in one request, shows it in a list with a notice when the list is empty,
 * and opens a user's page when a row is tapped. initData creates the Glide request manager before
 * calling loadRanking, so the adapter built in showRanking receives it. This activity is its own
 * Retrofit callback: onResponse hands the response to showRanking, and onFailure only logs and
 * hides the progress bar. The rankings field holds the last loaded list, and onItemClick indexes
 * it by position.
 */
package com.solriren.b2b.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.solriren.b2b.R;
import com.solriren.b2b.adapter.RankingAdapter;
import com.solriren.b2b.model.ranking.RankingItem;
import com.solriren.nobug.activity.BaseActionBarActivity;
import com.solriren.nobug.common.config.Config;
import com.solriren.nobug.net.ApiClient;
import com.solriren.nobug.util.Logger;
import com.solriren.nobug.view.listview.BaseListView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Leader board 페지
 */
public class RankingActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener, Callback {

    private BaseListView rankingList;
    private RankingAdapter rankingAdapter;
    private TextView noticeText;
    private ProgressBar progressBar;
    private RequestManager requestManager;
    private ArrayList<RankingItem> rankings;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ranking;
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initViews() {
        // This is assigned before super.initViews(), so the value is already in place when the
        // base implementation runs.
        showProgress = false; /*이 페지의 경우 로딩에니메션이 없음*/

        super.initViews();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        noticeText = (TextView) findViewById(R.id.notice_text);
        rankingList = (BaseListView) findViewById(R.id.listView);
    }

    @Override
    public void initData() {
        super.initData();
        setActionBarTitle(getString(R.string.leader_board));
        requestManager = Glide.with(getContext());
        loadRanking();
    }

    @Override
    public void setListeners() {
        super.setListeners();
        rankingList.setOnItemClickListener(this);
    }


    private void showRanking(Response response) {
        try {

            // On a non-200 status, the list and the notice are left as they were; the progress bar
            // is hidden either way.
            progressBar.setVisibility(View.GONE);
            int status = ApiClient.handleResponse(getContext(), response);
            if (status == 200) {
                // The body is cast unchecked to a list of RankingItem; a null body leads to an
                // exception no later than the size check, and the catch prints it.
                rankings = (ArrayList<RankingItem>) response.body();
                rankingAdapter = new RankingAdapter(this, R.layout.list_item_ranking, rankings, requestManager);
                rankingList.setAdapter(rankingAdapter);

                // The notice is visible only when the ranking list is empty.
                int visibility = View.GONE;
                if (rankings.size() > 0) {
                    visibility = View.GONE;
                } else {
                    visibility = View.VISIBLE;
                }

                noticeText.setVisibility(visibility);
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void loadRanking() {

        ApiClient.getService(this).getRanking().enqueue(this);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The tapped position indexes the same rankings list that was given to the adapter,
            // and that entry's user_no is passed under Config.USER_NO; a tap before any list has
            // loaded throws, and the exception is only printed.
            Intent yourpage = new Intent(this, YourPageActivity.class);
            yourpage.putExtra(Config.USER_NO, rankings.get(position).user_no);
            startActivity(yourpage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        showRanking(response);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // No retry is offered, and the list and notice keep their previous state.
        Logger.log("on failure : " + call.request().url().toString() + " / " + t.getLocalizedMessage());
        progressBar.setVisibility(View.GONE);
    }


}
