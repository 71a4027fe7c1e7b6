/*
 * Shows another user's profile picture, name, experience points and rank. initData reads the user
 * number from the launching intent's "userNo" extra, then starts two independent requests keyed by
 * that number, one for the rank and one for the profile. Their responses can arrive in either
 * order, and each fills only its own views, so one can fail while the other still shows. A failure
 * of either request is only logged.
 */
package com.solriren.b2b.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.solriren.b2b.R;
import com.solriren.b2b.helper.AuthHelper;
import com.solriren.b2b.model.profile.ProfileItem;
import com.solriren.b2b.model.ranking.RankingItem;
import com.solriren.nobug.activity.BaseActionBarActivity;
import com.solriren.nobug.event.provider.BusProvider;
import com.solriren.nobug.net.ApiClient;
import com.solriren.nobug.util.Logger;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 랭킹에서 사람을 클릭 하였을 경우마 나가는 페지입니다.
 */
public class YourPageActivity extends BaseActionBarActivity {

    private TextView usernameText;
    private TextView totalXpText;
    private TextView totalRankText;
    private ImageView profileImage;
    private RequestManager requestManager;

    /**
     * This starts as an empty string and is replaced in initData before either request is made;
     * both loadRanking and loadProfile read it.
     */
    private String userNo = "";


    @Override
    public int getLayoutId() {
        return R.layout.activity_your_page;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initViews() {
        // This is set before super.initViews(), so it is already assigned when the base
        // implementation runs.
        showProgress = false; /*이 페지의 경우 로딩에니메션이 없음*/

        super.initViews();

        usernameText = (TextView) findViewById(R.id.username_text);
        totalXpText = (TextView) findViewById(R.id.total_xp_text);
        totalRankText = (TextView) findViewById(R.id.total_rank_text);

        profileImage = (ImageView) findViewById(R.id.profile_img);
    }

    @Override
    public void initData() {
        super.initData();
        // The request manager is created before the profile request is sent, because the profile
        // callback skips the image when it is null.
        requestManager = Glide.with(getContext());
        if (getIntent() != null) {
            userNo = getIntent().getStringExtra("userNo");
        }

        loadRanking();


        loadProfile();

    }

    /**
     * 프로필과 사용자이름, 경헙치에 관한 데이터를 불러 들입니다.
     */
    private void loadProfile() {

        // Unlike the rank request, the profile request carries the viewer's auth token along with
        // the target user number.
        String authToken = AuthHelper.getAuthToken(this);
        /*유저 프로필얻은*/
        ApiClient.getService(this).getProfile(userNo, authToken).enqueue(new Callback<ProfileItem>() {
            @Override
            public void onResponse(Call<ProfileItem> call, Response<ProfileItem> response) {
                try {
                    int status = ApiClient.handleResponse(getContext(), response);
                    if (status == 200) {
                        ProfileItem profileItem = response.body();

                        if (requestManager != null) {
                            // The thumbnail is loaded at 300 by 300 pixels and cropped to a
                            // circle, with the default profile drawable shown until it arrives.
                            requestManager.load(profileItem.thumbnail).placeholder(R.drawable.profile_default).override(300, 300).bitmapTransform(new CropCircleTransformation(getContext())).into(profileImage);
                        }

                        usernameText.setText(profileItem.name);
                        // A leading space is put before the XP value, e.g. 1200 is shown as "
                        // 1200".
                        totalXpText.setText(" " + profileItem.xp);

                        setActionBarTitle(profileItem.name);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ProfileItem> call, Throwable t) {
                Logger.log("on failure : " + call.request().url().toString() + " / " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * 유져의 랭킹을 보여주는 함수
     */
    private void showRank(Response<RankingItem> response) {
        try {
            RankingItem ranking = response.body();
            String strRank = null;
            // A top_ranking of 0 shows the no-rank string; any other value shows the number
            // followed by the history_text_1 string, e.g. 3 becomes "3" plus that text.
            if (ranking.top_ranking == 0) {
                strRank = getString(R.string.ranking_no_rank);
            } else {
                strRank = ranking.top_ranking + getText(R.string.history_text_1).toString();
            }

            totalRankText.setText(strRank);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 유저의 랭킹 불러오기
     */
    private void loadRanking() {

        ApiClient.getService(this).getRanking(userNo).enqueue(new Callback<RankingItem>() {
            @Override
            public void onResponse(Call<RankingItem> call, Response<RankingItem> response) {
                try {
                    int status = ApiClient.handleResponse(getContext(), response);
                    // A non-200 status leaves the rank text as it was; a null body makes showRank
                    // throw, and showRank prints the exception.
                    if (status == 200) {
                        showRank(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<RankingItem> call, Throwable t) {
                Logger.log("on failure : " + call.request().url().toString() + " / " + t.getLocalizedMessage());
            }
        });

    }

}
