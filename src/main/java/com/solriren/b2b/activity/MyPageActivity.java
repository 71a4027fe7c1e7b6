/*
 * Shows the signed-in user's profile screen and lets a non-guest change the profile picture. Name
 * and XP come at once from the session cache, while ranking and wallet are fetched asynchronously
 * and fill their views when a 200 response arrives. A picture change runs as a chain: the popup
 * menu starts the camera (request 2) or gallery (request 1), either result starts a square crop
 * (request 0), and the crop result triggers the multipart upload. sourceUri and outputUri carry
 * the image between these steps, and isAnimating keeps the menu's show and hide animations from
 * overlapping. Between onCreate and onDestroy the activity is on the event bus to receive PROFILE
 * notifications.
 */
package com.solriren.b2b.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.solriren.b2b.R;
import com.solriren.b2b.config.AppConfig;
import com.solriren.b2b.constant.analytics.AnalyticsEvent;
import com.solriren.b2b.constant.analytics.AnalyticsScreen;
import com.solriren.b2b.manager.session.SessionManager;
import com.solriren.b2b.model.ResultItem;
import com.solriren.b2b.model.profile.ProfileItem;
import com.solriren.b2b.model.ranking.RankingItem;
import com.solriren.b2b.model.wallet.WalletItem;
import com.solriren.b2b.helper.AuthHelper;
import com.solriren.b2b.util.LocaleRefresher;
import com.solriren.nobug.activity.BaseActivity;
import com.solriren.nobug.analytics.tracker.AnalyticsTracker;
import com.solriren.nobug.event.NotificationEvent;
import com.solriren.nobug.event.provider.BusProvider;
import com.solriren.nobug.net.ApiClient;
import com.solriren.nobug.util.Logger;
import com.solriren.nobug.helper.glide.transformation.RoundedCornersTransformation;
import com.solriren.nobug.util.ProgressDialogs;
import com.squareup.otto.Subscribe;

import java.io.File;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 마이 페이지
 */

public class MyPageActivity extends BaseActivity implements View.OnClickListener {

    private Button withdrawButton;
    private ImageView profileImage;
    private TextView usernameText;
    private TextView totalXpText;
    private TextView totalRankText;

    private RequestManager glideManager;

    private LinearLayout cameraPopup;
    private RelativeLayout menuLayout;
    private Button cameraButton;
    private Button albumButton;
    /**
     * Set when a menu animation starts and cleared in its onAnimationEnd; while true, both
     * showMenu and hideMenu return without doing anything, so a tap during an animation is
     * dropped.
     */
    private boolean isAnimating;

    /**
     * Image the crop step reads: the camera's temp file, or the URI returned by the gallery
     * picker.
     */
    private Uri sourceUri;
    /**
     * Temp file from createImageFile; the crop step writes into it and uploadProfileImage reads
     * it, so it must be set before either runs.
     */
    private Uri outputUri;

    private String imagePath = "";

    @Override
    public int getLayoutId() {

        return R.layout.activity_my_page;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

		// Register this activity to the bus event
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDestroy() {

        // Unregisters before super.onDestroy so the bus stops delivering events to this activity,
        // pairing with the register call in onCreate.
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void findViews() {

        super.titleEnabled = false;
        super.findViews();

        // One Glide request manager, tied to this context and shared by every image load in the
        // class.
        glideManager = Glide.with(getContext());

        this.withdrawButton = (Button) this.findViewById(R.id.withdraw_btn);
        this.profileImage = (ImageView) this.findViewById(R.id.profile_img);
        this.usernameText = (TextView) this.findViewById(R.id.username_text);
        this.totalXpText = (TextView) this.findViewById(R.id.total_xp_text);
        this.totalRankText = (TextView) this.findViewById(R.id.total_rank_text);
        this.menuLayout = (RelativeLayout) this.findViewById(R.id.menu_layout);
        this.cameraPopup = (LinearLayout) this.findViewById(R.id.camera_pop);
        this.cameraButton = (Button) this.findViewById(R.id.camera_pic);
        this.albumButton = (Button) this.findViewById(R.id.album_pic);
    }

    @Override
    public void initData() {

        super.initData();

        // The photo menu overlay starts hidden; showMenu makes it visible.
        this.menuLayout.setVisibility(View.INVISIBLE);

        this.setTitle(getString(R.string.my_page_title));

        // Reads the cached session profile synchronously, while the two requests below are only
        // enqueued and update their text views later from callbacks.
        this.loadProfile();

        requestRanking();

        requestWallet();
    }

    @Override
    public void setListeners() {

        super.setListeners();

        this.profileImage.setOnClickListener(this);
        this.withdrawButton.setOnClickListener(this);
        this.cameraPopup.setOnClickListener(this);
        this.menuLayout.setOnClickListener(this);
        this.cameraButton.setOnClickListener(this);
        this.albumButton.setOnClickListener(this);
    }

    /**
     * Acts only on PROFILE events with non-null data, which it treats as a File; post queues the
     * load on the view's UI thread whatever thread posted the event. This path uses rounded
     * corners of radius 10, while the other loads crop to a circle.
     */
    @Subscribe
    public void onNotificationEvent(final NotificationEvent event) {

        if (event.type == NotificationEvent.PROFILE) {
            if (event.data != null) {
                profileImage.post(new Runnable() {

                    @Override
                    public void run() {

                        File file = (File) event.data;

                        glideManager
                            .load(file)
                            .placeholder(R.drawable.profile_default)
                            .override(300, 300)
                            .bitmapTransform(new RoundedCornersTransformation(getContext(), 10, 0))
                            .into(profileImage);
                    }
                });
            }
        }
    }

    /**
     * Any exception, such as a missing profile, is printed and leaves the name, XP and image views
     * as they were.
     */
    private void loadProfile() {

        try {
            ProfileItem profile = SessionManager.getInstance().getProfile();

            usernameText.setText(profile.name);
            // XP is shown as plain digits, with no grouping, unlike the wallet cash.
            totalXpText.setText(Integer.toString(profile.xp));

            loadProfileImage(profile.thumbnail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the thumbnail at 300x300, cropped to a circle, with the default profile drawable shown
     * while it loads.
     */
    private void loadProfileImage(final String thumbnail) {

        profileImage.post(new Runnable() {

            @Override
            public void run() {

                glideManager
                    .load(thumbnail)
                    .placeholder(R.drawable.profile_default)
                    .override(300, 300)
                    .bitmapTransform(new CropCircleTransformation(getContext()))
                    .into(profileImage);
            }
        });
    }

    private void showRanking(Response<RankingItem> response) {
        try {
            // A top_ranking of 0 shows the "no rank" text; otherwise the number is followed by the
            // history_text_1 string, e.g. 12 gives "12" plus that suffix.
            int ranking = response.body().top_ranking;
            String label = "";
            if (ranking == 0) {
                label = getString(R.string.ranking_no_rank);
            } else {
                label = ranking + getText(R.string.history_text_1).toString();
            }
            totalRankText.setText(label);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void requestRanking() {

        // An empty string is passed as the ranking query argument.
        Call<RankingItem> call = ApiClient.getService(this).getRanking("");

        call.enqueue(new Callback<RankingItem>() {

            @Override
            public void onResponse(Call<RankingItem> call, Response<RankingItem> response) {

                // Only a 200 updates the label; other codes, and failures (which only log the URL
                // and message), leave the text unchanged.
                if (ApiClient.getResponseCode(getContext(), response) == 200) {
                    showRanking(response);
                }
            }

            @Override
            public void onFailure(Call<RankingItem> call, Throwable t) {

                Logger.log("on failure : " + call.request().url().toString() + " / " + t.getLocalizedMessage());
            }
        });
    }

    private void showWallet(Response<WalletItem> response) {
        try {
            WalletItem walletItem = response.body();
            String label = getString(R.string.my_page_subtitle_2);
            // "%,d" groups digits with the locale's separator, e.g. 12345 becomes "12,345" in an
            // English locale.
            String cashText = String.format("%,d", walletItem.cash);
            int visibility = View.GONE;
            // The withdraw button is visible only at 10 or more cash: 9 hides it, 10 shows it.
            if (walletItem.cash > 9) {
                visibility = View.VISIBLE;
            }
            withdrawButton.setVisibility(visibility);
            withdrawButton.setText(label + " $" + cashText);

            // Sends the cash amount as a string analytics event each time the wallet loads.
            AnalyticsTracker.getInstance().sendEvent(getContext(), AnalyticsScreen.MY_PAGE, AnalyticsEvent.WALLET_CASH, walletItem.cash + "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void requestWallet() {

        Call<WalletItem> call = ApiClient.getService(this).getWallet();

        call.enqueue(new Callback<WalletItem>() {

            @Override
            public void onResponse(Call<WalletItem> call, Response<WalletItem> response) {

                if (ApiClient.getResponseCode(getContext(), response) == 200) {
                    showWallet(response);
                }
            }

            @Override
            public void onFailure(Call<WalletItem> call, Throwable t) {

                Logger.log("on failure : " + call.request().url().toString() + " / " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Needs outputUri set, which the request-0 branch checks. It sends the cropped file as the
     * "profile" multipart part and hides the progress dialog on both the response and failure
     * paths.
     */
    private void uploadProfileImage() {

        ProgressDialogs.showProgress(getContext());

        final File file = new File(outputUri.getPath());
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("profile", file.getName(), requestFile);

        Call<ResultItem> call = ApiClient.getService(this).uploadImage(body);
        call.enqueue(new Callback<ResultItem>() {

            @Override
            public void onResponse(Call<ResultItem> call, Response<ResultItem> response) {

                if (ApiClient.getResponseCode(getContext(), response) == 200) {
                    ResultItem result = response.body();
                    // A result of 0 means the upload succeeded: the local cropped file is shown at
                    // once and the session is asked to refresh the profile. A non-zero result or
                    // non-200 code only closes the progress dialog.
                    if (result.result == 0) {

                        profileImage.post(new Runnable() {

                            @Override
                            public void run() {

                                final File file = new File(outputUri.getPath());
                                profileImage.post(new Runnable() {

                                    @Override
                                    public void run() {

                                        glideManager
                                            .load(file)
                                            .placeholder(R.drawable.main_profile)
                                            .override(300, 300)
                                            .bitmapTransform(new CropCircleTransformation(getContext()))
                                            .into(profileImage);
                                    }
                                });
                            }
                        });
                        // Refresh is requested with a null second argument, so nothing here waits
                        // for it to finish.
                        SessionManager.getInstance().refreshProfile(getContext(), null);
                    }
                }

                ProgressDialogs.hideProgress();
            }

            @Override
            public void onFailure(Call<ResultItem> call, Throwable t) {

                ProgressDialogs.hideProgress();

                Logger.log("onFailure : " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Creates a uniquely named .jpg in the public Pictures directory and, as a side effect, points
     * outputUri at it. On an exception it returns null and outputUri keeps its earlier value.
     */
    private File createImageFile() {

        File file = null;
        File imageRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        try {
            file = File.createTempFile("benative_global_profile", ".jpg", imageRoot);
            outputUri = Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Runs only if some app handles image capture. The same temp file becomes the camera output
     * and sourceUri, and it is also outputUri, so the crop later overwrites the photo in place.
     */
    public void dispatchCameraIntent() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            try {
                File file = createImageFile();
                if (file != null) {
                    sourceUri = Uri.fromFile(file);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    startActivityForResult(takePictureIntent, 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The temp file is created only to set outputUri for the crop step; its return value is
     * ignored here.
     */
    private void pickImageFromGallery() {

        hideMenu();

        createImageFile();

        try {
            Intent photoIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(photoIntent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a 1:1 crop of sourceUri scaled to 200x200 and written to outputUri. If no activity
     * accepts the intent, the exception is printed and the chain stops before upload.
     */
    private void cropImage() {

        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            cropIntent.setDataAndType(sourceUri, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 200);
            cropIntent.putExtra("outputY", 200);
            startActivityForResult(cropIntent, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showMenu() {

        if (!isAnimating) {
            // Made visible before the slide-in starts so the animation can be seen.
            menuLayout.setVisibility(View.VISIBLE);
            isAnimating = true;
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    isAnimating = false;
                }
            });
            cameraPopup.startAnimation(anim);
        }
    }

    private void hideMenu() {

        if (!isAnimating) {
            isAnimating = true;
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    isAnimating = false;
                    // Hidden only after the slide-out ends, so the popup stays visible while it
                    // animates away.
                    menuLayout.setVisibility(View.INVISIBLE);
                }
            });
            cameraPopup.startAnimation(anim);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != Activity.RESULT_OK) { // 선택취소나 이전 화면으로 돌아온 경우.
            return;
        }
        // Request codes chain the steps: 1 (gallery) and 2 (camera) both lead to the crop, whose
        // result (0) leads to the upload.
        switch (requestCode) {
        case 0: {
            if (Activity.RESULT_OK == resultCode) {
                if (outputUri != null) {
                    imagePath = outputUri.getPath();
                    uploadProfileImage();
                }
            }
            break;
        }
        case 1: { // Gallery choice
            // If the gallery returns no data, sourceUri keeps its previous value and the crop runs
            // with that.
            if (data != null) {
                sourceUri = data.getData();
            }

            cropImage();
            break;
        }
        case 2: { // Camera start
            cropImage();
            break;
        }
        }
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);

        switch (v.getId()) {
        case R.id.profile_img:
            // Guest profiles cannot open the photo menu.
            if (!SessionManager.getInstance().getProfile().isGuest()) {
                showMenu();
            }
            break;
        case R.id.withdraw_btn: {
            // The withdraw page URL is AppConfig.WITHDRAW_URL with the auth query appended, opened
            // under a localized title.
            String url = AppConfig.WITHDRAW_URL + AuthHelper.getAuthQuery(getContext());
            String title = getContext().getString(R.string.withdraw_title);
            LocaleRefresher.openWebPage(getContext(), url, title);
        }
            break;

        case R.id.menu_layout:
            hideMenu();
            break;

        case R.id.album_pic:
            pickImageFromGallery();
            break;

        case R.id.camera_pic:
            try {
                hideMenu();
                dispatchCameraIntent();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
        }
    }
}
