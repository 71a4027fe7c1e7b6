/*
 * Runs a four-step sign-up form on one screen. It shows one of four stacked layouts at a time and
 * moves through them with a single next button, then passes the email, password, name, image path
 * and Facebook flag to SignUp5Activity. Each text field's watcher sets the shared nextEnable flag
 * and the button background, and setNext only moves on while that flag is set. The first step
 * posts the email to the server and advances only if the reply says the email does not exist yet.
 * The last step takes a picture from the album or camera, sends it through a system crop activity
 * that writes into a temp file, and shows the result with Glide.
 */
package com.solriren.b2b;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.manager.Communicator;
import com.solriren.b2b.manager.MLog;
import com.solriren.b2b.model.net.HttpResult;
import com.solriren.nobug.activity.PendingActivity;
import com.solriren.nobug.helper.glide.transformation.RoundedCornersTransformation;
import com.solriren.b2b.util.CommonUtil;
import com.solriren.nobug.util.DisplayUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The position field (0 to 3) indexes signLayout, and the progress bar and focused field follow
 * it. It only ever increases, because both back paths finish the activity instead of stepping
 * back.
 */
public class SignUp1Activity extends PendingActivity {
    private RequestManager mGlideRequestManager;

    /**
     * Step layouts in order; exactly one is VISIBLE at a time and the rest are GONE.
     */
    private LinearLayout[] signLayout = new LinearLayout[4];
    /**
     * Set while any slide or popup animation runs, and cleared by whichever end listener fires
     * first. layoutAnimation, showAnimation and hideAnimation all do nothing while it is true.
     */
    private boolean isAnimation = false;
    private int position = 0;

    private Button nextButton;
    /**
     * One flag for all steps, set by whichever watcher fired last. setNext and setEmailCheck
     * refuse to go on while it is false.
     */
    private boolean nextEnable = false;

    private Button emailXBtn;
    private Button pwdXBtn;

    private Button nameXBtn;

    private EditText emailText;
    private EditText nameText;
    private EditText pwdText;
    private ImageView profileImageView;
    private RelativeLayout menuLayout;
    private LinearLayout cameraPop;
    private View progress;
    private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

    /**
     * Request codes passed to startActivityForResult and dispatched in onActivityResult.
     */
    private static final int CROP_FROM_ALBUM = 0;
    private static final int PICK_FROM_ALBUM = 1;
    private static final int PICK_FROM_CAMERA = 2;

    /**
     * The image the crop activity reads: either the camera output file or the URI returned by an
     * album pick.
     */
    private Uri mImageCaptureUri;
    /**
     * The file the crop activity writes to, set each time createFile succeeds. For a camera
     * capture it is the same file as mImageCaptureUri.
     */
    private Uri tempUri;
    /**
     * Path of the cropped image, passed on as imgPath; it stays empty if no crop has completed.
     */
    private String filePath = "";

    private int deviceWidth = 0;

    private boolean isFacebook = false;
    private String facebookName = "";
    private String facebookImgUrl = "";

    /**
     * Any message delivered here opens the photo popup, the same way a tap on the profile area
     * does.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showAnimation();
        }
    };

    @Override
    public int getLayoutContentView() {
        return R.layout.activity_sign_up1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGlideRequestManager = Glide.with(getContext());

        deviceWidth = DisplayUtil.getDeviceWidth(getContext());

        Intent intent = getIntent();
        // facebookName and facebookImgUrl may be null when the extras are absent, and both uses
        // below check for that.
        isFacebook = intent.getBooleanExtra("isFacebook", false);
        facebookName = intent.getStringExtra("facebookName");
        facebookImgUrl = intent.getStringExtra("facebookImg");

        setLayout();
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        finish();
    }

    private void setLayout() {

        Button backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });

        // set progress
        progress = findViewById(R.id.progress);

        // set layout
        signLayout[0] = (LinearLayout) findViewById(R.id.first_layout);
        signLayout[1] = (LinearLayout) findViewById(R.id.second_layout);
        signLayout[2] = (LinearLayout) findViewById(R.id.third_layout);
        signLayout[3] = (LinearLayout) findViewById(R.id.fourth_layout);

        nextButton = (Button) findViewById(R.id.next_btn);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the email step goes through the server check. Later steps call setNext
                // directly, and setNext checks nextEnable itself.
                if (position == 0) {
                    setEmailCheck();
                } else {
                    setNext();
                }
            }
        });

        // Shows the layout at position, which is 0 when the screen is first built.
        for (int i = 0; i < signLayout.length; i++) {
            if (position == i) {
                signLayout[i].setVisibility(View.VISIBLE);
            } else {
                signLayout[i].setVisibility(View.GONE);
            }
        }

        emailText = (EditText) findViewById(R.id.email_text);
        pwdText = (EditText) findViewById(R.id.pwd_text);
        nameText = (EditText) findViewById(R.id.name_text);

        // Prefills the name only when a non-empty Facebook name was passed in.
        if (isFacebook && facebookName != null && !facebookName.equals("")) {
            nameText.setText(facebookName);
        }

        pwdText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        emailText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // The x button appears whenever there is any text, but next is enabled only for
                // text that CommonUtil.isEmailValid accepts.
                String str = s.toString();
                if (str.equals("")) {
                    emailXBtn.setVisibility(View.INVISIBLE);
                } else {
                    emailXBtn.setVisibility(View.VISIBLE);
                }
                
                if (CommonUtil.isEmailValid(str)) {
                    setNextEnable();
                } else {
                    setNextDisable();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        pwdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (s.toString().equals("")) {
                    pwdXBtn.setVisibility(View.INVISIBLE);
                } else {
                    pwdXBtn.setVisibility(View.VISIBLE);
                }

                String str = s.toString();
                // Needs at least six characters after trimming. For example, "  abc12 " trims to
                // length 5 and keeps next disabled, while "abc123" enables it.
                if (str.trim().length() > 5) {
                    setNextEnable();
                } else {
                    setNextDisable();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nameText.setInputType(InputType.TYPE_CLASS_TEXT);
        nameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (s.toString().equals("")) {
                    nameXBtn.setVisibility(View.INVISIBLE);
                } else {
                    nameXBtn.setVisibility(View.VISIBLE);
                }

                String str = s.toString();
                // Needs at least two characters after trimming. For example, " a " keeps next
                // disabled, while "Al" enables it.
                if (str.trim().length() > 1) {
                    setNextEnable();
                } else {
                    setNextDisable();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // x button click listener
        emailXBtn = (Button) findViewById(R.id.email_x_btn);
        // Clearing the text also fires the field's watcher, which hides the button and disables
        // next. The watchers above read these button fields, which are assigned here, before the
        // user can type anything.
        emailXBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                emailText.setText("");
                emailXBtn.setVisibility(View.INVISIBLE);
            }
        });

        pwdXBtn = (Button) findViewById(R.id.pwd_x_btn);
        pwdXBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdText.setText("");
                pwdXBtn.setVisibility(View.INVISIBLE);
            }
        });

        nameXBtn = (Button) findViewById(R.id.name_x_btn);
        nameXBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nameText.setText("");
                nameXBtn.setVisibility(View.INVISIBLE);
            }
        });

        // All three start hidden whatever the field holds, including a prefilled Facebook name,
        // until that field's text next changes.
        emailXBtn.setVisibility(View.INVISIBLE);
        pwdXBtn.setVisibility(View.INVISIBLE);
        nameXBtn.setVisibility(View.INVISIBLE);

        RelativeLayout profileLayout = (RelativeLayout) findViewById(R.id.profile_layout);

        Button profileButton = (Button) findViewById(R.id.profileButton);
        // The button and the surrounding profile layout both open the photo popup.
        profileButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnimation();
            }
        });

        profileLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnimation();
            }
        });

        profileImageView = (ImageView) findViewById(R.id.profile_imageview);

        // The Facebook picture is only a preview. filePath stays empty, so no image path is passed
        // on unless the user also crops a picture.
        if (isFacebook && facebookImgUrl != null) {

            // Loads a square image sized by AutoLayout.calWidth(300) with the rounded-corner
            // transformation (arguments 10 and 0), and falls back to main_profile if the load
            // fails.
            mGlideRequestManager.load(facebookImgUrl)
                    .error(R.drawable.main_profile)
                    .override(AutoLayout.calWidth(300),
                            AutoLayout.calWidth(300))
                    .bitmapTransform(
                            new RoundedCornersTransformation(getContext(), 10,
                                    0)).into(profileImageView);
        }

        menuLayout = (RelativeLayout) findViewById(R.id.menu_layout);
        // menuLayout starts hidden. showAnimation reveals it, hideAnimation hides it once its
        // slide-out ends, and tapping menuLayout closes the popup.
        menuLayout.setVisibility(View.INVISIBLE);
        menuLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAnimation();
            }
        });

        cameraPop = (LinearLayout) findViewById(R.id.camera_pop);
        // An empty handler makes the popup consume its own taps, so they are not taken as taps on
        // the views behind it.
        cameraPop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // camera finish button
        Button finishCamera = (Button) findViewById(R.id.finish_camera);
        finishCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAnimation();
            }
        });

        // album select button
        Button albumPick = (Button) findViewById(R.id.album_pic);
        albumPick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // createFile is called only to set tempUri, which the crop step will write to; its
                // return value is not needed here.
                hideAnimation();
                createFile();

                // 앨범 가져오기
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The result arrives in onActivityResult under PICK_FROM_ALBUM, which then starts
                // cropImage.
                startActivityForResult(intent, PICK_FROM_ALBUM);
            }
        });

        // camera select button
        Button cameraPick = (Button) findViewById(R.id.camera_pic);
        cameraPick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAnimation();
                takePictureIntent();
            }
        });

        // set progress
        updateProgress(position);
    }

    /**
     * Creates an empty, uniquely named .jpg in the public Pictures directory (the prefix plus a
     * random part chosen by File.createTempFile) and points tempUri at it. On failure it prints
     * the error, returns null and leaves tempUri at its previous value, which may be null.
     */
    private File createFile() {
        String imageFileName = "benative_global_profile";
        File image = null;
        File storageDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
            tempUri = Uri.fromFile(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Starts the camera only when some activity can handle ACTION_IMAGE_CAPTURE; otherwise the tap
     * does nothing. The photo is written to the new temp file, which becomes both mImageCaptureUri
     * (crop input) and tempUri (crop output), so the crop overwrites the photo in place.
     */
    public void takePictureIntent() {
        Intent intent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createFile();
                if (photoFile != null) {
                    mImageCaptureUri = Uri.fromFile(photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                    startActivityForResult(intent, PICK_FROM_CAMERA);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Asks a system crop activity to cut mImageCaptureUri to a 1:1 square of 200 by 200 and write
     * it to tempUri. If no activity handles the action, the exception is printed and no result
     * comes back.
     */
    private void cropImage() {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
            intent.setDataAndType(mImageCaptureUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            startActivityForResult(intent, CROP_FROM_ALBUM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while next is disabled. Otherwise it posts the email and handles the reply on a
     * Handler. The response is used only when Communicator.confirmedResult accepts it; an empty or
     * rejected response leaves the screen unchanged.
     */
    private void setEmailCheck() {
        if (nextEnable) {
            String email = emailText.getText().toString();

            String url = "/user/auth/email/is-exist";

            Map<String, String> postMap = new HashMap<String, String>();
            postMap.put("email", email);

            Communicator.postHttps(url, postMap, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    String jsonString = "";
                    HttpResult httpResult = (HttpResult) msg.getData()
                            .getSerializable("jsonString");
                    if (Communicator.confirmedResult(getContext(),
                            httpResult)) {
                        jsonString = httpResult.response;
                    }

                    if (jsonString != null && !jsonString.equals("")) {
                        try {
                            JSONObject job = new JSONObject(jsonString);
                            // The exist value is compared as text, so only exactly "false"
                            // advances. Anything else shows the duplicate-email message, and a
                            // missing key or bad JSON lands in the catch and shows the network
                            // error.
                            String exist = job.getString("exist");
                            if (exist.equals("false")) {
                                setNext();
                            } else {
                                Toast.makeText(
                                        getContext(),
                                        getString(R.string.join_email_check_err),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(),
                                    R.string.network_error_message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * The flag and the button background always change together here and in setNextDisable, so the
     * button look matches what setNext will allow.
     */
    private void setNextEnable() {
        nextEnable = true;
        nextButton.setBackgroundResource(R.drawable.btn_next_enable);
    }

    private void setNextDisable() {
        nextEnable = false;
        nextButton.setBackgroundResource(R.drawable.btn_next);
    }

    /**
     * At position 3 it starts SignUp5Activity with everything gathered and finishes this screen.
     * Otherwise it advances one step, resets next for the new step and starts the slide. Nothing
     * happens while nextEnable is false.
     */
    private void setNext() {

        if (nextEnable) {
            if (position == 3) {
                Intent intent = new Intent(getContext(), SignUp5Activity.class);
                intent.putExtra("email", emailText.getText().toString());
                intent.putExtra("name", nameText.getText().toString());
                intent.putExtra("pwd", pwdText.getText().toString());
                // Empty when no crop has finished.
                intent.putExtra("imgPath", filePath);
                intent.putExtra("isFacebook", isFacebook);

                startActivity(intent);
                finish();
            } else {
                // Visibility switches at once. layoutAnimation only adds the slide and may be
                // skipped while another animation runs, which does not change which step is shown.
                position++;
                for (int i = 0; i < signLayout.length; i++) {
                    if (position == i) {
                        signLayout[i].setVisibility(View.VISIBLE);
                    } else {
                        signLayout[i].setVisibility(View.GONE);
                    }
                }

                // The photo step needs no input, so next is enabled on arrival. Earlier steps
                // start disabled until their field's watcher accepts the text.
                if (position == 3) {
                    setNextEnable();
                } else {
                    setNextDisable();
                }
                if (position == 0) {
                    emailText.requestFocus();
                } else if (position == 1) {
                    pwdText.requestFocus();
                } else if (position == 2) {
                    nameText.requestFocus();
                    // The prefilled name was set before its watcher existed, so no text event has
                    // enabled the button yet. Same rule as the watcher: 2 trimmed characters.
                    if (nameText.getText().toString().trim().length() > 1) {
                        setNextEnable();
                    }
                } else {
                    // No field takes input at the photo step, so the keyboard opened for the name
                    // field is closed using that field's window token.
                    hideKeyboard(nameText);
                }
                updateProgress(position);
                layoutAnimation();
            }
        }
    }

    private void updateProgress(int position) {
        // Each step fills a fifth of the screen width. With deviceWidth 1080 each step adds 216,
        // so position 0 gives 216 and position 3 gives 864. Integer division drops the remainder,
        // so 1082 also gives 216 per step.
        int width = (deviceWidth / 5) * (position + 1);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.MATCH_PARENT);
        progress.setLayoutParams(lp);
    }

    private void layoutAnimation() {
        // Slides the previous step out and the new one in at the same time; the flag clears when
        // the first of the two ends.
        if (!isAnimation) {
            isAnimation = true;
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.left_out);
            animation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimation = false;
                    MLog.d("show onAnimationEnd");
                }
            });

            // After setNext's increment, position is 1 to 3, so position - 1 is always a valid
            // earlier layout.
            if (position > 0 && position < signLayout.length + 1)
                signLayout[position - 1].startAnimation(animation);

            Animation animation2 = AnimationUtils.loadAnimation(this,
                    R.anim.right_in);
            animation2.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimation = false;
                    MLog.d("show onAnimationEnd");
                }
            });
            if (position >= 0 && position < signLayout.length)
                signLayout[position].startAnimation(animation2);
        }
    }

    private void showAnimation() {
        // Shows menuLayout first so the popup's bottom_in slide is visible, and leaves it shown
        // after the animation ends.
        if (!isAnimation) {
            menuLayout.setVisibility(View.VISIBLE);
            isAnimation = true;
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.bottom_in);
            animation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimation = false;
                    MLog.d("show onAnimationEnd");
                }
            });

            cameraPop.startAnimation(animation);
        }
    }

    private void hideAnimation() {
        // menuLayout is hidden only in onAnimationEnd, after the bottom_out slide finishes. A hide
        // request made while another animation runs is dropped, and the popup stays open.
        if (!isAnimation) {
            isAnimation = true;

            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.bottom_out);
            animation.setAnimationListener(new AnimationListener() {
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
                    MLog.d("hide onAnimationEnd");
                }
            });

            cameraPop.startAnimation(animation);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        // A cancelled or failed pick, capture or crop leaves the image, filePath and next state
        // unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
        case CROP_FROM_ALBUM: {
            // Shows the cropped file from tempUri, records its path for SignUp5Activity and
            // enables next.
            if (RESULT_OK == resultCode && tempUri != null) {
                File imgFile = new File(tempUri.getPath());
                mGlideRequestManager
                        .load(imgFile)
                        .bitmapTransform(
                                new RoundedCornersTransformation(getContext(),
                                        10, 0))
                        .into(profileImageView);
                filePath = tempUri.getPath();
                setNextEnable();
            }
        }
            break;
        case PICK_FROM_ALBUM: {
            // If the picker returns no intent, the previous mImageCaptureUri is kept and cropped
            // again.
            if (intent != null) {
                mImageCaptureUri = intent.getData();
            }

            cropImage();
        }
            break;
        case PICK_FROM_CAMERA: {
            // The camera already wrote the photo to mImageCaptureUri, so it goes straight to
            // cropping.
            cropImage();
        }
            break;
        default:
            break;
        }
    }

    /**
     * Hides the keyboard using the given view's window token, whichever view has focus.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void hideKeyboard() {
        // Does nothing when no view has focus or the focused view has no window token.
        // HIDE_NOT_ALWAYS leaves alone a keyboard the user opened explicitly.
        if (getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                InputMethodManager inputManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                inputManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

}
