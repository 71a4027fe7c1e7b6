/*
 * Runs the settings screen: it shows the user's profile image, name, email, country, language and
 * app version, and lets the user change the photo, password, country and language, open other
 * account screens, or log out. Settings are fetched once through Retrofit, with this activity as
 * the callback, and onResponse fills the text views. A new photo takes a set path: the popup
 * slides in, then the album or camera result goes to a square crop written into the file behind
 * tempUri, and that file is uploaded with the current name and country. The photo fields tempUri,
 * mImageCaptureUri and filePath are shared across these steps and onActivityResult.
 */
package com.solriren.b2b;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import com.facebook.login.LoginManager;
import com.solriren.b2b.Info.LanguageInfo;
import com.solriren.b2b.constant.Language;
import com.solriren.b2b.constant.URLDefinition;
import com.solriren.b2b.factory.IntentFactory;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.manager.Communicator;
import com.solriren.b2b.manager.RecycleUtils;
import com.solriren.b2b.manager.StaticData;
import com.solriren.b2b.model.net.HttpResult;
import com.solriren.b2b.model.user.SettingItem;
import com.solriren.nobug.activity.PendingActivity;
import com.solriren.nobug.constant.PreferenceProperty;
import com.solriren.nobug.event.NotificationEvent;
import com.solriren.nobug.event.provider.BusProvider;
import com.solriren.nobug.helper.glide.transformation.RoundedCornersTransformation;
import com.solriren.nobug.manager.ActivityManager;
import com.solriren.nobug.net.RetrofitBuilder;
import com.solriren.nobug.util.AlertUtil;
import com.solriren.nobug.util.DeviceInfoUtil;
import com.solriren.nobug.util.PreferenceUtil;
import com.solriren.nobug.util.log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SettingActivity extends PendingActivity implements retrofit2.Callback {

    /**
     * Request codes matched in onActivityResult; CROP_FROM_ALBUM is used for the crop step of both
     * the album and the camera path.
     */
    private static final int CROP_FROM_ALBUM = 0;
    private static final int PICK_FROM_ALBUM = 1;
    private static final int PICK_FROM_CAMERA = 2;
    private static final int REQUEST_COUNTRY_CODE = 3;
    private static final int REQUEST_LANGUAGE_CODE = 4;

    private LinearLayout forUserLayout;
    private LinearLayout profileLayout;
    private RelativeLayout menuLayout;
    private LinearLayout cameraPop;
    /**
     * Set while the popup slides in or out and cleared in onAnimationEnd, so taps made during an
     * animation start no second one.
     */
    private boolean isAnimation = false;

    private TextView usernameTextView;
    private TextView emailTextView;
    private TextView passwordTextView;
    private TextView countryTextView;
    private TextView langTextView;
    private TextView versionField;
    private ImageView profileImgView;

    /**
     * Last settings body from the server; updateProfileImg re-sends its name and country with the
     * image, and sends only the file while it is still null.
     */
    private SettingItem settingItem;
    private ArrayList<LanguageInfo> languageInfo;
    private String myLanguage;
    private String profile ;
    /**
     * Path of the cropped image handed to Communicator; stays empty until a crop returns
     * RESULT_OK.
     */
    private String filePath = "";

    /**
     * Source image for the crop: the camera's temp file, or the content URI chosen in the album.
     */
    private Uri mImageCaptureUri;
    private StaticData mData = StaticData.GetInstance();
    private RequestManager mGlideRequestManager;
    private List<WeakReference<View>> mRecycleList = new ArrayList<>();
    /**
     * File made by createFile; the crop writes its output here, and the upload and PROFILE event
     * read it afterwards.
     */
    private Uri tempUri;
    /**
     * Country code from the settings response, passed to the country picker.
     */
    private String countryCode = "";

    @Override
    public int getLayoutContentView() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Glide manager and languageInfo must exist before setLayout, because setLayout calls
        // setupLanguage. profileImgView is bound inside setLayout, which is why updateProfile runs
        // after it.
        mGlideRequestManager = Glide.with(getContext());
        languageInfo = Language.getInfo(getContext());
        setLayout();
        if (getIntent() != null) {
            // A missing extra yields null; the error drawable is what shows when the load fails.
            profile = getIntent().getStringExtra("profile");
            updateProfile();
        }
    }

    /**
     * Passes each view still held in mRecycleList to RecycleUtils; onDestroy calls this after
     * super.onDestroy().
     */
    public void recycle() {
        for (WeakReference<View> ref : mRecycleList) {
            RecycleUtils.recursiveRecycle(ref.get());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recycle();
    }

    /**
     * Loads the profile URL with corners of radius 10 and margin 0, falling back to main_profile
     * on error.
     */
    private void updateProfile() {
        mGlideRequestManager
                .load(profile)
                .error(R.drawable.main_profile)
                .bitmapTransform(new RoundedCornersTransformation(getContext(), 10, 0))
                .into(profileImgView);
    }

    private void setLayout() {

        forUserLayout = (LinearLayout) findViewById(R.id.for_user_layout);
        profileLayout = (LinearLayout) findViewById(R.id.profileLayout);

        // Guests never see the user-only section.
        if (mData.isGuest) {
            forUserLayout.setVisibility(View.GONE);
        } else {
            forUserLayout.setVisibility(View.VISIBLE);
        }

        Button backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        profileImgView = (ImageView) findViewById(R.id.profileImgView);
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnimation();
            }
        });
        usernameTextView = (TextView) findViewById(R.id.username_text);
        emailTextView = (TextView) findViewById(R.id.user_id_text);
        passwordTextView = (TextView) findViewById(R.id.password_text);
        countryTextView = (TextView) findViewById(R.id.country_text);
        langTextView = (TextView) findViewById(R.id.lang_text);
        versionField = (TextView) findViewById(R.id.versionField);
        versionField.setText(DeviceInfoUtil.getAppVersion(getContext()));

        menuLayout = (RelativeLayout) findViewById(R.id.menu_layout);
        // The overlay starts hidden; showAnimation makes it visible before the popup slides in.
        menuLayout.setVisibility(View.INVISIBLE);
        // Tapping the dimmed area outside the popup closes it.
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAnimation();
            }
        });

        cameraPop = (LinearLayout) findViewById(R.id.camera_pop);
        // Consumes clicks so they do not reach the menu layout behind the popup
        cameraPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        Button finishCamera = (Button) findViewById(R.id.finish_camera);
        finishCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAnimation();
            }
        });

        Button albumPick = (Button) findViewById(R.id.album_pic);
        albumPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAnimation();
                // Called only to set tempUri as the crop output; the returned file is not needed
                // because the album returns its own content URI.
                createFile();
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, PICK_FROM_ALBUM);
            }
        });

        Button cameraPick = (Button) findViewById(R.id.camera_pic);
        cameraPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creates the temp file and starts the camera, then closes the popup.
                takePictureIntent();
                hideAnimation();
            }
        });


        LinearLayout changePwdLayout = (LinearLayout) findViewById(R.id.change_pwd);
        changePwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, ChangePwActivity.class);
                startActivity(intent);
            }
        });


        LinearLayout country = (LinearLayout) findViewById(R.id.set_country);
        country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The country picker is opened in setting mode with the current code; its
                // "country" extra is read back under REQUEST_COUNTRY_CODE.
                Intent intent = new Intent(SettingActivity.this, SignUp5Activity.class);
                intent.putExtra("countryCode", countryCode);
                intent.putExtra("isSetting", true);
                startActivityForResult(intent, REQUEST_COUNTRY_CODE);
            }
        });

        LinearLayout langLayout = (LinearLayout) findViewById(R.id.lang_layout);
        langLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, ChangeLangActivity.class);
                // Whatever the result, returning from this screen makes onActivityResult call
                // setupLanguage to re-read the stored code.
                startActivityForResult(intent, REQUEST_LANGUAGE_CODE);
            }
        });

        LinearLayout freePassLayout = (LinearLayout) findViewById(R.id.free_pass_layout);
        freePassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, FreePassActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout freeHistoryLayout = (LinearLayout) findViewById(R.id.free_history_layout);
        freeHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, PurchaseHistoryActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout termsLayout = (LinearLayout) findViewById(R.id.terms_layout);
        termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentFactory.showWebView(getContext(), URLDefinition.TERMS, null);
            }
        });

        LinearLayout logoutLayout = (LinearLayout) findViewById(R.id.logout_layout);
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        // Both calls write into text views, so they must stay after every findViewById above.
        setupLanguage();
        request();
    }

    /**
     * Finds the stored language code in languageInfo and shows its display name. For example, with
     * codes [en, ko, ja] and a stored ko, index becomes 1. An unmatched code leaves index 0, so
     * the first entry is shown.
     */
    private void setupLanguage() {

        myLanguage = PreferenceItemFactory.getLanguageCode(getContext());
        int i = 0;
        int index = 0;
        for (LanguageInfo info : languageInfo) {
            if (info.getCode().equals(myLanguage)) {
                index = i;
                break;
            }
            i++;
        }
        langTextView.setText(languageInfo.get(index).getLanguage());
    }

    private void request() {
        // Runs asynchronously; the reply comes back to onResponse or onFailure below.
        RetrofitBuilder.withUnsafe(getContext(), "https://api.sample-service.example/").getSetting().enqueue(this);
    }

    /**
     * Uploads the cropped file at filePath together with name and country to /user/setting through
     * Communicator. A Handler created here binds to the main looper, so handleMessage can touch
     * the UI. The progress dialog opened before sending is closed at the end of handleMessage on
     * every path, because parse errors are caught.
     */
    private void updateProfileImg() {

        String url = "/user/setting";
        Map<String, String> postMap = new HashMap<>();

        if(settingItem != null){
            postMap.put("name", settingItem.name);
            postMap.put("country", settingItem.country);
        }

        AlertUtil.showProgressDialog(getContext());
        Communicator.sendSettingData(getContext(), url, postMap, filePath, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String jsonString = "";
                HttpResult httpResult = (HttpResult) msg.getData().getSerializable("jsonString");

                // If the result is not confirmed, jsonString stays empty and parsing is skipped.
                if (Communicator.confirmedResult(getContext(), httpResult)) {
                    jsonString = httpResult.response;
                }

                if (jsonString != null && !jsonString.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // Only a "result" of 0 with a known tempUri posts the PROFILE event
                        // carrying the image file, for bus subscribers to pick up.
                        if(jsonObject.getInt("result") == 0 && tempUri != null){
                            File imgFile = new File(tempUri.getPath());
                            BusProvider.getInstance().post(new NotificationEvent(NotificationEvent.PROFILE, imgFile));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                AlertUtil.dismissProgressDialog();

            }
        });
    }

    private void showDialog() {
        // Reuses the dialog_lang layout with a different title as the logout confirmation; outside
        // touches do not close it.
        final Dialog dialog = new Dialog(SettingActivity.this, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_lang);
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout rootView = (LinearLayout) dialog.findViewById(R.id.root_view);
        AutoLayout.setView(rootView);

        TextView mainTextView = (TextView) dialog.findViewById(R.id.main_text);
        mainTextView.setText(R.string.dialog_lang_title2);

        Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out first, then dismisses the dialog.
                logout();
                dialog.dismiss();
            }
        });

        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    private void showAnimation() {
        // The overlay is made visible before the animation starts so the popup is seen sliding in.
        // Taps during a running animation are ignored.
        if (!isAnimation) {
            menuLayout.setVisibility(View.VISIBLE);
            isAnimation = true;
            Animation animation = AnimationUtils.loadAnimation(SettingActivity.this, R.anim.bottom_in);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimation = false;
                }
            });
            cameraPop.startAnimation(animation);
        }
    }

    private void hideAnimation() {
        // The overlay is hidden only in onAnimationEnd; hiding it here would remove the popup
        // before it slides out.
        if (!isAnimation) {
            isAnimation = true;
            Animation animation = AnimationUtils.loadAnimation(SettingActivity.this, R.anim.bottom_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimation = false;
                    menuLayout.setVisibility(View.INVISIBLE);
                }
            });
            cameraPop.startAnimation(animation);
        }
    }

    /**
     * Clears the stored tokens, service codes and lesson selection as empty strings and the course
     * selection as -1. It then calls ActivityManager.reset(null), logs out of Facebook and opens
     * IntroActivity.
     */
    private void logout() {
        PreferenceUtil.put(getContext(), PreferenceProperty.USER_TOKEN, "");
        PreferenceUtil.put(getContext(), PreferenceProperty.USER_GUEST_TOKEN, "");
        PreferenceUtil.put(getContext(), PreferenceProperty.SERVICE_CODE, "");
        PreferenceUtil.put(getContext(), PreferenceProperty.USER_SERVICE_CODE, "");
        PreferenceUtil.put(getContext(), PreferenceProperty.SELECTED_LESSON_NO, "");
        PreferenceUtil.put(getContext(), PreferenceProperty.SELECTED_COURSE_NO, -1);
        ActivityManager.getInstance().reset(null);
        LoginManager.getInstance().logOut();
        Intent intent = new Intent(SettingActivity.this, IntroActivity.class);
        startActivity(intent);
    }


    /**
     * createTempFile adds a unique part between the prefix and ".jpg" inside the public Pictures
     * directory. Each call makes a new file and moves tempUri to it. On an exception it returns
     * null and tempUri keeps its earlier value.
     */
    private File createFile(){

        String imageFileName = "sample_global_profile";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = null;

        try {
            image = File.createTempFile(imageFileName,  /* prefix */ ".jpg",         /* suffix */ storageDir      /* directory */);
            tempUri = Uri.fromFile(image);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return image;
    }


    public void takePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app to resolve the intent, nothing happens.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile =  createFile();
                if (photoFile != null) {
                    // The same file is the camera output, and later both the crop input and crop
                    // output.
                    mImageCaptureUri = Uri.fromFile(photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    startActivityForResult(takePictureIntent, PICK_FROM_CAMERA);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Asks the system crop activity for a 1:1 square of 200 by 200 pixels, read from
     * mImageCaptureUri and written to tempUri. Any exception, including a missing crop app, is
     * printed and the flow stops.
     */
    private void cropImage(){

        try{
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.putExtra("output", tempUri);
            intent.setDataAndType(mImageCaptureUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            startActivityForResult(intent, CROP_FROM_ALBUM);

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Fills the name, email and country views from the response body. Any exception, such as a
     * null body, is printed and leaves the remaining views unchanged. When no country name is
     * given, the country picker's subtitle text is shown instead.
     */
    private void update(Response response){
        try{

            settingItem = (SettingItem) response.body();

            usernameTextView.setText(settingItem.name);
            emailTextView.setText(settingItem.user_email);
            countryCode = settingItem.country;
            countryTextView.setText(settingItem.country_name != null ? settingItem.country_name : getText(R.string.sign_up5_subtitle).toString());

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        switch (requestCode){
            case CROP_FROM_ALBUM:
                // Shows the local cropped file right away, then uploads it. A cancelled crop or a
                // missing tempUri changes nothing.
                if(RESULT_OK == resultCode && tempUri != null){
                    File imgFile = new File(tempUri.getPath());
                    mGlideRequestManager
                            .load(imgFile)
                            .placeholder(R.drawable.main_profile)
                            .bitmapTransform(new RoundedCornersTransformation(getContext(), 10, 0))
                            .into(profileImgView);
                    filePath = tempUri.getPath();
                    updateProfileImg();
                }
                break;
            case PICK_FROM_ALBUM:
                // return, not break: a cancelled pick has no data and must not fall into the crop
                // step.
                if(data == null){
                    return;
                }

                // The picked content URI replaces the crop source. The RESULT_OK check in the next
                // case then applies to the album too.
                mImageCaptureUri = data.getData();
                // falls through to crop the picked image

            case PICK_FROM_CAMERA:
                // The camera result carries no data here; its output is already in the file behind
                // mImageCaptureUri.
                if(RESULT_OK == resultCode){
                    cropImage();
                }
                break;

            case REQUEST_COUNTRY_CODE:
                if(data == null){
                    return;
                }

                // Only the label changes; countryCode keeps the value from the settings response.
                String item = data.getStringExtra("country");
                if(item != null){
                    countryTextView.setText(item);
                }
                break;


            case REQUEST_LANGUAGE_CODE:
                // Runs whatever the result code, so a cancelled change simply redraws the current
                // language.
                setupLanguage();
                break;
        }
    }



    @Override
    public void onResponse(Call call, Response response) {
        // Views are filled only when RetrofitBuilder.confirmedResult accepts the response.
        if (RetrofitBuilder.confirmedResult(getContext(), response)) {
            update(response);
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // A failure is only logged; the views keep their layout defaults and nothing retries.
        log.show("onFailure : " + t.getLocalizedMessage());
    }
}
