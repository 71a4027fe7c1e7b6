/*
 * Lets a signed-in user change their password. Each edit in any of the three password fields calls
 * checkPwd, which only recolors the save button as a readiness cue. The button stays clickable,
 * and setSave repeats its own checks before posting the old and new passwords with the token. The
 * response handler closes the screen on success and otherwise shows a toast. The keyboard is
 * hidden on back, on the back button and before the request is sent.
 */
package com.solriren.b2b;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solriren.b2b.manager.Communicator;
import com.solriren.b2b.model.net.HttpResult;
import com.solriren.nobug.activity.PendingActivity;
import com.solriren.nobug.util.AlertUtil;
import com.solriren.nobug.util.log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePwActivity extends PendingActivity {

	private Button savePwdBtn;
	private EditText currentText;
	private EditText pwdText;
	private EditText rePwdText;

	@Override
	public int getLayoutContentView() {
		return R.layout.activity_change_pw;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout();
	}


	@Override
	public void onBackPressed() {
		hideKeyboard();
        super.onBackPressed();
    }


	private void setLayout() {

		savePwdBtn = (Button) findViewById(R.id.login_button);
		savePwdBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSave();
			}
		});

		currentText = (EditText) findViewById(R.id.cur_pwd);
		pwdText = (EditText) findViewById(R.id.new_pwd);
		rePwdText = (EditText) findViewById(R.id.re_pwd);

		// Masks the typed characters in all three fields.
		currentText.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwdText.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		rePwdText.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		currentText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkPwd();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		pwdText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkPwd();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		rePwdText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkPwd();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				finish();
			}
		});
	}

	/**
	 * Green styling needs the current and new passwords to have at least four characters and the
	 * confirmation to match. For example, current "1234", new "abcd" and confirmation "abcd" turn
	 * it green, while a three-character current password keeps it gray.
	 */
	private void checkPwd() {

		String currentString = currentText.getText().toString();
		String newPwdString = pwdText.getText().toString();
		String rePwdString = rePwdText.getText().toString();
		if (currentString.length() > 3 && newPwdString.length() > 3 && newPwdString.equals(rePwdString)) {
			savePwdBtn.setBackgroundResource(R.drawable.mypage_green);
			savePwdBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_enable));
		} else {
			savePwdBtn.setBackgroundResource(R.drawable.mypage_gray);
			savePwdBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_disable));
		}
	}

	/**
	 * Checks run in order and stop at the first failure, so only one toast appears. Here the
	 * current password only needs to be non-empty, unlike the four-character cue in checkPwd.
	 */
	private void setSave() {

		String currentString = currentText.getText().toString();
		String newPwdString = pwdText.getText().toString();
		String rePwdString = rePwdText.getText().toString();

		if (currentString.equals("")) {
			Toast.makeText(this, R.string.change_pwd_text0, Toast.LENGTH_SHORT).show();

		} else if (newPwdString.equals("")) {
			Toast.makeText(this, R.string.change_pwd_text1, Toast.LENGTH_SHORT).show();

		} else if (newPwdString.length() < 4) {
			Toast.makeText(this, R.string.change_pwd_text2, Toast.LENGTH_SHORT).show();

		} else if (!newPwdString.equals(rePwdString)) {
			Toast.makeText(this, R.string.change_pwd_text3, Toast.LENGTH_SHORT).show();

		} else {
			hideKeyboard();

			String url = "/user/auth/email/change-password";
			Map<String, String> postMap = new HashMap<String, String>();
			postMap.put("old_password", currentString);
			postMap.put("new_password", newPwdString);

			// Shown before the request and dismissed first thing in the handler, whatever the
			// result.
			AlertUtil.showProgressDialog(getContext(), null);
			Communicator.postHttpsWithToken(getContext(), url, postMap, new Handler() {

				@Override
				public void handleMessage(Message msg) {
					AlertUtil.dismissProgressDialog();
					String jsonString = "";
					HttpResult httpResult = (HttpResult) msg.getData().getSerializable("jsonString");
					// An unconfirmed result leaves jsonString empty, so the only effect is the
					// dismissed dialog.
					if (Communicator.confirmedResult(getContext(), httpResult)) {
						jsonString = httpResult.response;
					}
					if (jsonString != null && !jsonString.equals("")) {
						try {
							JSONObject tempObject = new JSONObject(jsonString);
							// A response without a result field is ignored and the screen stays
							// open.
							if (!tempObject.isNull("result")) {
								int result = tempObject.getInt("result");
								log.show("passward result : " + result);
								// A result of 0 closes the screen; any other value shows the
								// splash_text_3 toast and keeps the fields for another try.
								if (result == 0) {
									finish();
								} else {
									Toast.makeText(getContext(), R.string.splash_text_3, Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Malformed JSON or a non-integer result is reported with the network
							// error toast.
							Toast.makeText(getContext(), R.string.network_error_message, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}


	/**
	 * Hides the soft keyboard only if some view has focus, since the window token comes from that
	 * view.
	 */
	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
