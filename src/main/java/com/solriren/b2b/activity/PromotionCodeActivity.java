/*
 * Lets the user check and then redeem an eight-character promotion code. Input is run through
 * CodeInputFilter, upper-cased and capped at eight characters. The apply button only checks the
 * code and shows a preview of days and item in errorField, restyling the submit button as active
 * or inactive. The submit button redeems the code, stores the result in promotionResult and shows
 * a dialog that refreshes the locale when confirmed. Both paths turn server result codes into text
 * through getErrorMessage.
 */
package com.solriren.b2b.activity;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solriren.b2b.R;
import com.solriren.b2b.filter.CodeInputFilter;
import com.solriren.b2b.model.ResultItem;
import com.solriren.b2b.util.LocaleRefresher;
import com.solriren.nobug.activity.BaseActivity;
import com.solriren.nobug.net.ApiClient;
import com.solriren.nobug.util.ProgressDialogs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PromotionCodeActivity extends BaseActivity {

    /*
        applyButton      ID값을 가지고 있는 버튼
        submitButton     ID값을 가지고 있는 버튼
        promotionResult  결과값을 저장하고 있는 아이템 객체
        codeInput        프로모션 값이랑 바인딩 되는것을 가지고 있는 클래스
        errorField       에러를 표시하는 창
    */
    private Button applyButton;
    private TextView submitButton;
    private ResultItem promotionResult;
    private EditText codeInput;
    private TextView errorField;

    @Override
    public int getLayoutId() {

        return R.layout.activity_promotion_code;
    }

    @Override
    public void findViews() {

        super.titleEnabled = false;

        super.findViews();

        this.applyButton = (Button) this.findViewById(R.id.applyButton);
        this.submitButton = (TextView) this.findViewById(R.id.submitButton);
        this.errorField = (TextView) this.findViewById(R.id.errorField);
        this.codeInput = (EditText) this.findViewById(R.id.promotionEditField);
    }

    @Override
    public void initData() {

        super.initData();

        // 프로모션 페이지의 Title ID값
        this.setTitle(getString(R.string.promotion_code));

        // Filters run in order: CodeInputFilter, then upper-casing, then a cap of 8 characters, so
        // later checks can compare the length to exactly 8.
        codeInput.setFilters(
            new InputFilter[]{new CodeInputFilter(), new InputFilter.AllCaps(), new InputFilter.LengthFilter(8)});
        // Asks keyboards that read this private IME option to start in English input mode.
        codeInput.setPrivateImeOptions("defaultInputmode=english;");
    }

    /**
     * Sets this activity as the click listener of the buttons.
     */
    @Override
    public void setListeners() {

        super.setListeners();

        // Both buttons go to the onClick override below, which switches on the view id.
        this.applyButton.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);
    }

    /**
     * Shows the result of checking a promotion code.
     * 
     * @param response
     *            - the HTTP response of the promotion code check.
     */

    private void showResult(Response<ResultItem> response) {

        try {

            promotionResult = response.body();// 결과값을 받아오는 설정.
            // Result 0 means the code is valid: the submit button gets the active style and
            // errorField shows the preview, e.g. period_day 30 with item "Premium" reads "30
            // <days> - Premium".
            if (promotionResult.result == 0) {
                submitButton.setTextColor(Color.parseColor("#FFFFFF"));// 프로모션 버튼 색상 설정
                
                submitButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_radius_green_72));
                errorField.setTextColor(Color.parseColor("#3FC756"));
                String text = promotionResult.period_day + " " + getString(R.string.main_days) + " - "
                    + promotionResult.item_name;
                errorField.setText(text);
            } else {// 프로모션 에러 값이 있을 경우.
                submitButton.setTextColor(Color.parseColor("#909090"));
                submitButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_radius_gray_72));
                errorField.setTextColor(Color.parseColor("#D83A3A"));
                errorField.setText(getErrorMessage(getContext(), promotionResult.result));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies(check input !!) the code.
     * 
     * @param code
     *            string should be the code format that users input.
     */
    private void applyCode(String code) {

        try {
            // Three outcomes: empty text shows the input hint in the neutral color, a length other
            // than 8 shows the invalid-code message, and exactly 8 sends the check request. For
            // example, "ABC12" (5 characters) gets the invalid-code message without a request.
            if (code == null) {
                errorField.setTextColor(Color.parseColor("#909090"));
                errorField.setText(getString(R.string.input_text_message));
            } else {
                if (!"".equals(code)) {
                    if (code.length() == 8) {
                        // the code length must be 8 digit or show the error message.
                        ProgressDialogs.showProgress(getContext());
                        Call<ResultItem> callReq = ApiClient.getService(getContext()).getPromotionCode(code);
                        callReq.enqueue(new Callback<ResultItem>() {

                            @Override
                            public void onResponse(Call<ResultItem> call, Response<ResultItem> response) {

                                // The progress dialog is closed first in both callbacks; a non-200
                                // response leaves the field unchanged.
                                ProgressDialogs.hideProgress();
                                if (ApiClient.getResponseCode(getContext(), response) == 200) {
                                    showResult(response);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResultItem> call, Throwable t) {

                                ProgressDialogs.hideProgress();
                                // A network failure shows the exception's localized message as a
                                // short toast.
                                Toast.makeText(getContext(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        errorField.setTextColor(Color.parseColor("#D83A3A"));
                        errorField.setText(getString(R.string.invalid_promotion_code));
                    }
                } else {
                    // 프로모션 입력시 도움설정.
                    errorField.setTextColor(Color.parseColor("#909090"));
                    errorField.setText(getString(R.string.input_text_message));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the Success Dialog.
     */
    private void showSuccessDialog() {

        // The dialog title joins days, the days label and the item name with no spaces, unlike the
        // spaced preview in showResult. Confirming dismisses it and calls LocaleRefresher.refresh.
        ProgressDialogs.showAlert(this, promotionResult.period_day + "" + getString(R.string.main_days) + "" + promotionResult.item_name,
            getString(R.string.promotion_code_successfully), new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ProgressDialogs.dismissAlert();
                    LocaleRefresher.refresh(getContext());
                }
            }, null, true);
    }

    /**
     * Submits(check input !!) the code.
     */
    private void submitCode() {

        // Reads and trims the field itself, then applies the same empty, length-8 and request
        // checks as applyCode, but calls the redeem endpoint.
        try {
            String code = codeInput.getText().toString();
            if (code == null) {
                errorField.setTextColor(Color.parseColor("#909090"));
                errorField.setText(getString(R.string.input_text_message));
            } else {
                code = code.trim();
                if (!"".equals(code)) {
                    if (code.length() == 8) {
                        // Must be pass the code length (8 digit) !
                        ProgressDialogs.showProgress(getContext());
                        Call<ResultItem> callReq = ApiClient.getService(getContext()).postSubmitPromotionCode(code);
                        callReq.enqueue(new Callback<ResultItem>() {

                            @Override
                            public void onResponse(Call<ResultItem> call, Response<ResultItem> response) {

                                ProgressDialogs.hideProgress();
                                // The status is read before the body so the branches below can
                                // still choose a message when the body is missing.
                                int responseCode = ApiClient.getResponseCode(getContext(), response);
                                try {
                                    ResultItem item = response.body();
                                    if (responseCode == 200) {
                                        // promotionResult must be set before showSuccessDialog,
                                        // which builds its title from that field.
                                        if (item.result == 0) {
                                            promotionResult = item;
                                            showSuccessDialog();
                                        } else {
                                            errorField.setTextColor(Color.parseColor("#D83A3A"));
                                            errorField.setText(getErrorMessage(getContext(), item.result));
                                        }
                                    } else {
                                        // A non-200 answer has no body; its message is the default one.
                                        errorField.setTextColor(Color.parseColor("#D83A3A"));
                                        // When a body is present, its result still picks the
                                        // message, e.g. 3 selects the end-time text.
                                        errorField.setText(getErrorMessage(getContext(), item != null ? item.result : 0));
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResultItem> call, Throwable t) {

                                ProgressDialogs.hideProgress();
                                Toast.makeText(getContext(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        errorField.setTextColor(Color.parseColor("#D83A3A"));
                        errorField.setText(getString(R.string.invalid_promotion_code));
                    }
                } else {
                    errorField.setTextColor(Color.parseColor("#909090"));
                    errorField.setText(getString(R.string.input_text_message));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gets the error message from number type of error code.
     * 
     * @param ctx
     *            activity context.
     * @param errorCode
     *            number type of error code.
     * @return the corresponding error message
     */
    public String getErrorMessage(Context ctx, int errorCode) {

        // Codes 1 to 5 each map to their own string; any other value, including 0 or a negative
        // number, falls back to the same invalid-code text as 1.
        if (errorCode == 1) {
            return ctx.getString(R.string.invalid_promotion_code);
        } else if (errorCode == 2) {
            return ctx.getString(R.string.invalid_promotion_code_end_count);
        } else if (errorCode == 3) {
            return ctx.getString(R.string.invalid_promotion_code_end_time);
        } else if (errorCode == 4) {
            return ctx.getString(R.string.invalid_promotion_code_user_count);
        } else if (errorCode == 5) {
            return ctx.getString(R.string.this_code_has);
        }
        return ctx.getString(R.string.invalid_promotion_code);
    }

    /**
     * Performs an action when user clicks on a button according to button's id.
     */
    @Override
    public void onClick(final View v) {

        super.onClick(v);

        switch (v.getId()) {
        case R.id.applyButton:
            // Apply passes trimmed text in, whereas submitCode trims inside itself.
            applyCode(codeInput.getText().toString().trim());
            break;
        case R.id.submitButton:
            submitCode();
            break;
        }
    }
}
