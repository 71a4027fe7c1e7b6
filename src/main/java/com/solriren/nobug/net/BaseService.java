/*
 * Retrofit interface declaring the REST endpoints the app calls for auth checks, user profile and
 * current lessons, friends, rewards, purchases and products, courses, settings, version and
 * lessons. Each method returns a Call that Retrofit builds against its base URL. @Query values are
 * added as query parameters and @Path values replace the braced segment, so getLessonItems("12",
 * code) requests contents/lessons/12. Response bodies are turned into the declared model types by
 * the converter the Retrofit instance is set up with.
 */
package com.solriren.nobug.net;

import com.solriren.b2b.model.ResultItem;
import com.solriren.b2b.model.VersionItem;
import com.solriren.b2b.model.billing.common.PayLoadItem;
import com.solriren.b2b.model.course.CourseItem;
import com.solriren.b2b.model.freepass.ProductGroup;
import com.solriren.b2b.model.freepass.ProductItem;
import com.solriren.b2b.model.lesson.LessonItem;
import com.solriren.b2b.model.lesson.LessonProgressItem;
import com.solriren.b2b.model.purchase.PurchaseHistoryItem;
import com.solriren.b2b.model.reward.ChallengeItem;
import com.solriren.b2b.model.reward.WinnerItem;
import com.solriren.b2b.model.user.CurrentItem;
import com.solriren.b2b.model.user.FacebookFriendItem;
import com.solriren.b2b.model.user.FacebookFriends;
import com.solriren.b2b.model.user.SettingItem;
import com.solriren.b2b.model.user.UserProfileItem;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The receipt-validate POST sends its product id, purchase token and payload id as query
 * parameters, not as a body. getUserAuthStatus declares Call<Object>, which leaves the response
 * shape to the converter. A Call runs only once, through execute or enqueue, so a retry needs a
 * new call or clone().
 */
public interface BaseService {
    /*---------------------------------------------
     * auth
     ---------------------------------------------*/
    // Email 유효성 검사
    @GET("user/auth/email/is-exist")
    Call<ResultItem> getEmailValidResult(
            @Query("email") String email
    );

    // auth status
    @GET("user/auth/status")
    Call<Object> getUserAuthStatus();

    /*---------------------------------------------
     * user
     ---------------------------------------------*/
    // current
    @GET("user/learning/lessons/current")
    Call<ArrayList<CurrentItem>> getUserCurrent(
            @Query("language_code") String languageCode
    );

    // user profile
    @GET("user/profile")
    Call<UserProfileItem> getUserProfile();

    /*---------------------------------------------
     * user-friend
     ---------------------------------------------*/
    // 친구목록 요청 - Facebook
    @GET("user/friends/facebook")
    Call<ArrayList<FacebookFriendItem>> getFriends(
            @Query("friend_access_id") String friendAccessId
    );

    // 친구목록 상세 요청 - Facebook
    @GET("user/friends/facebook/{learning_no}")
    Call<FacebookFriends> getFriendsLearning(
            @Path("learning_no") String learningNo,
            @Query("friend_access_id") String friendAccessId);

    /*---------------------------------------------
     * reward
     ---------------------------------------------*/
    // 리워드 당첨자 목록 (/rewards/weekly/rounds/{reward_round})
    @GET("rewards/weekly/rounds/{reward_round}")
    Call<ArrayList<WinnerItem>> getRewardWinnerList(
            @Path("reward_round") String rewardRound,
            @Query("service_code") String serviceCode
    );

    // 탑랭커 목록 - /rewards/topranker/rounds/{reward_round}
    @GET("rewards/topranker/rounds/{reward_round}")
    Call<ArrayList<WinnerItem>> getRewardTopList(
            @Path("reward_round") String rewardRound,
            @Query("service_code") String serviceCode
    );

    // 상금 목록 - /rewards/prize
    @GET("rewards/prize")
    Call<ArrayList<ChallengeItem>> getChallenge();

    /*---------------------------------------------
     * Purchase Item
     ---------------------------------------------*/
    // 승인 요청 - /payment/android/receipt-validate
    @POST("payment/android/receipt-validate")
    Call<ResultItem> getCoinItem(@Query("product_id") String productId,
                                 @Query("purchase_token") String purchaseToken,
                                 @Query("payload_id") String payloadId);

    // purchase history
    @GET("user/payment/history")
    Call<ArrayList<PurchaseHistoryItem>> getPurchaseHistory(@Query("language_code") String languageCode);


    // virtual product list
    @GET("products/groups")
    Call<ArrayList<ProductGroup>> getProductGroup(@Query("language_code") String code);

    // virtual product item list
    @GET("products/items/{group_code}")
    Call<ArrayList<ProductItem>> getProductItem(@Path("group_code") int groupCode, @Query("language_code") String code);

    /*---------------------------------------------
     * contents
     ---------------------------------------------*/
    // 과정 요청 - /contents/courses
    @GET("contents/courses")
    Call<ArrayList<CourseItem>> getContentCourse(
            @Query("language_code") String languageCode,
            @Query("service_code") String serviceCode
    );

    // 하위 과정 요청 /contents/courses/categories
    @GET("contents/courses/categories")
    Call<ArrayList<CourseItem>> getCourseCategory(
            @Query("language_code") String languageCode,
            @Query("service_code") String serviceCode,
            @Query("learning_category_no") int learningCategoryNo
    );

    /*---------------------------------------------
     * jsonSetting
     ---------------------------------------------*/
    // 버전 확인 - /version_android.json
    @GET("version_android.json")
    Call<VersionItem> getVersion();

    // 사용자 설정 - /user/setting
    @GET("user/setting")
    Call<SettingItem> getSetting();

    /*---------------------------------------------
     * lesson
     ---------------------------------------------*/
    // 레슨요청 - /contents/lessons/{learning_no}
    @GET("contents/lessons/{learning_no}")
    Call<ArrayList<LessonItem>> getLessonItems(@Path("learning_no") String learningNo, @Query("language_code") String languageCode);

    // 레슨 진행 요청 - /learning/lessons/{learning_no}/progress
    @GET("learning/lessons/{learning_no}/progress")
    Call<ArrayList<LessonProgressItem>> getLessonProgressItems(@Path("learning_no") String learningNo);

    /*---------------------------------------------
     * etc
     ---------------------------------------------*/
    // payload
    @GET("payment/android/payload")
    Call<PayLoadItem> getPayLoadId();



}
