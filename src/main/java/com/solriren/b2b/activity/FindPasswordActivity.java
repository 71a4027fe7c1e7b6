/*
 * Provides a forgot-password form with one email field. Each text change shows or hides the clear
 * button and restyles the find button according to whether the text matches
 * Patterns.EMAIL_ADDRESS. Pressing the find button sends an analytics event, validates the email
 * again, and if it is valid, shows a progress dialog and queues the postForgotPassword call
 * through Retrofit. The callback hides the progress dialog and turns the server's result code into
 * a toast. The base class hooks findViews, setupViews and setListeners each call super first. The
 * views must be found before setupViews and setListeners touch them.
 */
package com.solriren.b2b.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solriren.b2b.R;
import com.solriren.b2b.constant.analytics.AnalyticsAction;
import com.solriren.b2b.constant.analytics.AnalyticsCategory;
import com.solriren.b2b.model.BaseResultItem;
import com.solriren.nobug.activity.BaseViewActivity;
import com.solriren.nobug.helper.DialogHelper;
import com.solriren.nobug.util.Logger;
import com.solriren.nobug.net.NetworkBuilder;
import com.solriren.nobug.analytics.tracker.AnalyticsTracker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FindPasswordActivity extends BaseViewActivity implements TextWatcher, View.OnClickListener {

    private EditText emailText;
    private Button findButton;
    private Button clearButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_find_pw;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the screen view once per creation, with an empty label.
        AnalyticsTracker.getInstance().sendEvent(getContext(), AnalyticsCategory.FIND_PASSWORD, AnalyticsAction.VIEW_FIND_PASSWORD, "");
    }

    @Override
    public void findViews() {
        super.findViews();

        emailText = (EditText) findViewById(R.id.email_text);
        findButton = (Button) findViewById(R.id.find_pw_btn);
        clearButton = (Button) findViewById(R.id.email_x_btn);
    }

    @Override
    public void setupViews() {
        super.setupViews();

        // The clear button starts hidden and only becomes visible when onTextChanged sees
        // non-empty text.
        setTitle(R.string.forgot_password);

        // UI
        clearButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setListeners() {
        super.setListeners();

        emailText.addTextChangedListener(this);
        clearButton.setOnClickListener(this);
        findButton.setOnClickListener(this);
    }

    /**
     * Only changes the look of the find button and never disables it. requestPasswordReset checks
     * the email again on click, so the style alone does not block a request.
     */
    private void updateFindButtonState() {
        boolean isValid = isValidEmail(emailText.getText().toString());
        if (isValid) {
            findButton.setBackgroundResource(R.drawable.btn_main_enable);
            findButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        } else {
            findButton.setBackgroundResource(R.drawable.btn_main);
            findButton.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_909090));
        }
    }

    private void handlePasswordResponse(Response<BaseResultItem> response) {
        // Only an HTTP status of 200 from NetworkBuilder.getStatusCode leads to a toast, so any
        // other status ends here without one. Result 0 shows success and closes the screen, result
        // 2 shows the temporary-password message and keeps the screen open, and any other result
        // shows the incorrect-address message. An exception thrown while reading the body is
        // printed and swallowed, so no toast appears.
        int networkStatus = 0;
        try {
            BaseResultItem item;
            networkStatus = NetworkBuilder.getStatusCode(getContext(), response);
            if (networkStatus == 200) {
                item = response.body();
                if (item.result == 0) {
                    Toast.makeText(getContext(), getString(R.string.find_pwd_success), Toast.LENGTH_SHORT).show();
                    this.finish();
                } else if (item.result == 2) {
                    Toast.makeText(getContext(), getString(R.string.sent_temp_password), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), getString(R.string.incorrect_email_password_address), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestPasswordReset() {
        String email = emailText.getText().toString();
        boolean isValid = isValidEmail(email);
        // Invalid input gets a toast and no network call, so no progress dialog needs hiding.
        if (!isValid) {
            Toast.makeText(getContext(), getString(R.string.splash_text_1), Toast.LENGTH_SHORT).show();
        } else {
            DialogHelper.showProgress(getContext());

            // Both callbacks hide the progress dialog first. On failure only the request URL and
            // error text are logged, and the user sees no message.
            NetworkBuilder.getService(this).postForgotPassword(email).enqueue(new Callback<BaseResultItem>() {
                @Override
                public void onResponse(Call<BaseResultItem> call, Response<BaseResultItem> response) {
                    DialogHelper.hideProgress();
                    handlePasswordResponse(response);
                }

                @Override
                public void onFailure(Call<BaseResultItem> call, Throwable t) {
                    DialogHelper.hideProgress();
                    Logger.log("onFailure : " + call.request().url().toString() + " / " + t.getLocalizedMessage());
                }
            });
        }
    }

    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    //---------------------------------------------------------------------
    // Override Event
    // TextWatcher
    //---------------------------------------------------------------------
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Keeps the clear button visible exactly while the field has text, then updates the find
     * button's style for the new text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int visibility;
        String text = s.toString();
        if (!"".equals(text)) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.INVISIBLE;
        }

        clearButton.setVisibility(visibility);

        updateFindButtonState();
    }

    //---------------------------------------------------------------------
    // Override Event
    // View.OnClickListener
    //---------------------------------------------------------------------
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.email_x_btn: {
                // setText fires this activity's TextWatcher, so onTextChanged also runs and
                // restyles the find button for the empty text.
                emailText.setText("");
                clearButton.setVisibility(View.INVISIBLE);
            }
            break;
            case R.id.find_pw_btn: {
                // The click is recorded before validation, so it is counted even when the email is
                // invalid.
                AnalyticsTracker.getInstance().sendEvent(getContext(), AnalyticsCategory.FIND_PASSWORD, AnalyticsAction.CLICK_FIND_PASSWORD, "");
                requestPasswordReset();
            }
            break;
        }
    }
}
