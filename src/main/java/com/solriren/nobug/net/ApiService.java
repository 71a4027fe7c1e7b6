/*
 * Declares the Retrofit endpoints used with ApiClient and NetworkBuilder. Relative paths resolve
 * against the host RetrofitBuilder configures, while @Url methods take a full address instead.
 * Most calls carry the stored token through RetrofitBuilder's interceptor. Only the methods with
 * an explicit @Header parameter can send a different token for a single request.
 */
package com.solriren.nobug.net;

import com.solriren.b2b.model.BaseResultItem;
import com.solriren.b2b.model.ResultItem;
import com.solriren.b2b.model.billing.allpay.AllPayResponseItem;
import com.solriren.b2b.model.billing.allpay.PurchaseResultItem;
import com.solriren.b2b.model.billing.common.ProductGroup;
import com.solriren.b2b.model.learning.course.lesson.LessonGroup;
import com.solriren.b2b.model.learning.video.KeyExpressionGroupItem;
import com.solriren.b2b.model.learning.vocabulary.VocalbularyItem;
import com.solriren.b2b.model.profile.ProfileItem;
import com.solriren.b2b.model.profile.UseBeatItem;
import com.solriren.b2b.model.profile.UseTrialItem;
import com.solriren.b2b.model.purchase.PurchaseGroupItem;
import com.solriren.b2b.model.ranking.RankingItem;
import com.solriren.b2b.model.refund.RefundAmountItem;
import com.solriren.b2b.model.refund.RefundResultItem;
import com.solriren.b2b.model.wallet.WalletItem;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit endpoints of the new screens (ApiClient, NetworkBuilder). Paths have no leading slash,
 * as in BaseService. getPurchaseHistory differs from BaseService's call of the same name, which is
 * why the two interfaces stay apart.
 */
public interface ApiService {

    /*---------------------------------------------
     * auth
     ---------------------------------------------*/
    @FormUrlEncoded
    @POST("user/auth/email/forgot-password")
    Call<BaseResultItem> postForgotPassword(@Field("email") String email);

    /*---------------------------------------------
     * user
     ---------------------------------------------*/
    // the signed-in user's profile (session)
    @GET("user/profile")
    Call<ProfileItem> getProfile();

    /**
     * Passing authToken sets the header for this request, and the interceptor then leaves it as
     * is. A null value makes Retrofit omit the header, so the stored token is added instead.
     */
    @GET("user/profile/{user_no}")
    Call<ProfileItem> getProfile(@Path("user_no") String userNo, @Header("auth-token") String authToken);

    // "" gives the signed-in user's own ranking
    @GET("user/ranking/{user_no}")
    Call<RankingItem> getRanking(@Path("user_no") String userNo);

    // leaderboard
    @GET("ranking/topranker/rounds")
    Call<ArrayList<RankingItem>> getRanking();

    /**
     * The wallet belongs to whichever user the interceptor's token identifies; the request has no
     * user parameter.
     */
    @GET("user/wallet")
    Call<WalletItem> getWallet();

    /**
     * Sends the profile image as one multipart part; the caller builds the part, including its
     * form name and media type.
     */
    @Multipart
    @POST("user/setting")
    Call<ResultItem> uploadImage(@Part MultipartBody.Part profile);

    /*---------------------------------------------
     * trial, beat
     ---------------------------------------------*/
    @FormUrlEncoded
    @POST("user/trial")
    Call<UseTrialItem> postUseTrial(@Field("platform") String platform);

    /**
     * A POST with no body; the lesson is named only by the path.
     */
    @POST("user/beat/{lesson_id}")
    Call<UseBeatItem> postUseBeat(@Path("lesson_id") String lessonId);

    /**
     * Reads the current beat state with a GET on the same path family that postUseBeat posts to.
     */
    @GET("user/beat")
    Call<UseBeatItem> getBeat();

    /*---------------------------------------------
     * learning
     ---------------------------------------------*/
    @GET("contents/courses/{course_no}/lessons")
    Call<LessonGroup> getLesson(@Path("course_no") String courseNo,
                                @Query("service_code") String serviceCode,
                                @Query("language_code") String languageCode);

    /**
     * lessonKey fills the learning_no segment, and languageCode chooses the translation language
     * of the word list.
     */
    @GET("contents/lessons/{learning_no}/vocab")
    Call<ArrayList<VocalbularyItem>> getVocabulary(@Path("learning_no") String lessonKey,
                                                   @Query("language_code") String languageCode);

    /**
     * The device id travels as the form field request_device_id, and tab selects the progress
     * section in the path.
     */
    @FormUrlEncoded
    @POST("learning/lessons/{learning_no}/progress/{tab}/hashkey")
    Call<ResultItem> postLearningHashKey(@Path("learning_no") String lessonKey,
                                         @Path("tab") String tab,
                                         @Field("request_device_id") String deviceId);

    /**
     * endpoint is a full URL that replaces the base host. The user id and access token go as query
     * parameters, yet the interceptor still adds the auth header.
     */
    @GET
    Call<ArrayList<KeyExpressionGroupItem>> getExpression(@Url String endpoint,
                                                          @Query("user_id") String userId,
                                                          @Query("access_token") String accessToken);

    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);

    /*---------------------------------------------
     * purchase, refund, promotion code
     ---------------------------------------------*/
    @GET("user/purchase/history")
    Call<PurchaseGroupItem> getPurchaseHistory(@Header("auth-token") String authToken);

    /**
     * Same path as postRefund: the GET reads the refundable amount for the order, and the POST
     * submits the refund.
     */
    @GET("user/refund/{order_no}")
    Call<RefundAmountItem> getRefundAmount(@Path("order_no") String orderNo);

    /**
     * Has no body; the order number in the path is the whole request.
     */
    @POST("user/refund/{order_no}")
    Call<RefundResultItem> postRefund(@Path("order_no") String orderNo);

    /**
     * The GET checks a promotion code, and the POST on the same path submits it.
     */
    @GET("promotion/{code}")
    Call<ResultItem> getPromotionCode(@Path("code") String code);

    /**
     * The code is placed in the path as given; Retrofit encodes it as a path segment.
     */
    @POST("promotion/{code}")
    Call<ResultItem> postSubmitPromotionCode(@Path("code") String code);

    // store page of the new store screen
    @GET("payment/allpay/products")
    Call<ProductGroup> getStoreProducts(@Query("language_code") String languageCode);

    /**
     * Sends platform, company and store as form fields, and the response carries the transaction
     * data for the payment.
     */
    @FormUrlEncoded
    @POST("payment/allpay/transaction")
    Call<AllPayResponseItem> postTransactionNumber(@Field("platform") String platform,
                                                   @Field("company_code") String companyCode,
                                                   @Field("store_id") String storeId);

    /**
     * payResult is passed through unchanged as a form field.
     */
    @FormUrlEncoded
    @POST("payment/allpay/result")
    Call<PurchaseResultItem> postSendResultToServer(@Field("platform") String platform,
                                                    @Field("pay_result") String payResult);

    // Retrofit allows no @Path after a @Query, so the transaction number travels as a query.
    @GET("payment/allpay/transaction")
    Call<PurchaseResultItem> getCheckTransaction(@Query("platform") String platform,
                                                 @Query("tn") String tn);
}
