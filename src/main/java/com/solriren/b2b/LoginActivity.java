/*
 * Runs the email and password login screen. Text watchers on both fields toggle each field's clear
 * button and call checkEnableBtn, which sets the login button's look and the loginEnable flag.
 * setLogin checks the email format, posts device id, email and password, and reads the JSON array
 * reply, where element 0 holds the result code and element 1 the access-token. On code 0 the token
 * is stored, the guest token cleared, ActivityManager reset and MainActivity opened.
 */
package com.solriren.b2b;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solriren.b2b.manager.Communicator;
import com.solriren.b2b.manager.StaticData;
import com.solriren.b2b.model.net.HttpResult;
import com.solriren.nobug.activity.PendingActivity;
import com.solriren.nobug.constant.PreferenceProperty;
import com.solriren.nobug.manager.ActivityManager;
import com.solriren.nobug.util.AlertUtil;
import com.solriren.nobug.util.DeviceInfoUtil;
import com.solriren.nobug.util.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends PendingActivity {
	private StaticData mData = StaticData.GetInstance();

	private EditText emailText;
	private EditText pwdText;
	private Button pwdXBtn;
	private Button emailXBtn;
	private Button loginBtn;
	/**
	 * Mirrors the login button's enabled look; while false, taps on the button are ignored.
	 */
	private boolean loginEnable = false;

	@Override
	public int getLayoutContentView() {
		return R.layout.activity_login;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout();
	}

	private void setLayout(){
		emailText = (EditText)findViewById(R.id.email_text);
		pwdText = (EditText)findViewById(R.id.pwd_text);

		// Masks the password field as typed.
		pwdText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		emailText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if(s.toString().equals("")){
					emailXBtn.setVisibility(View.INVISIBLE);
				}else{
					emailXBtn.setVisibility(View.VISIBLE);
				}
				// Called from both watchers, so after every edit the button state reflects both
				// fields together.
				checkEnableBtn();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		pwdText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if(s.toString().equals("")){
					pwdXBtn.setVisibility(View.INVISIBLE);
				}else{
					pwdXBtn.setVisibility(View.VISIBLE);
				}
				checkEnableBtn();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		emailXBtn = (Button)findViewById(R.id.email_x_btn);
		emailXBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Setting empty text also fires the email watcher, which hides this button and
				// recomputes the login button state.
				emailText.setText("");
				emailXBtn.setVisibility(View.INVISIBLE);
			}
		});
		pwdXBtn = (Button)findViewById(R.id.pwd_x_btn);
		pwdXBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				pwdText.setText("");
				pwdXBtn.setVisibility(View.INVISIBLE);
			}
		});
		// Both clear buttons start hidden and only appear once a watcher sees non-empty text.
		emailXBtn.setVisibility(View.INVISIBLE);
		pwdXBtn.setVisibility(View.INVISIBLE);

		Button backBtn = (Button)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView findPw = (TextView)findViewById(R.id.find_pw_btn);
		findPw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(LoginActivity.this, FindPWActivity.class);
				startActivity(intent);
			}
		});

		loginBtn = (Button)findViewById(R.id.login_button);
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(loginEnable){
					setLogin();
				}
			}
		});
	}

	private void checkEnableBtn(){
		// Needs any non-empty email and a password of at least six characters: "a@b" with "12345"
		// stays disabled, and a sixth character enables it. The email format is only checked later
		// in setLogin.
		if(emailText.getText().length() > 0 &&
				pwdText.getText().length() > 5){
			loginBtn.setBackgroundResource(R.drawable.btn_main_enable);
			loginBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_enable));
			loginEnable = true;
		}else{
			loginBtn.setBackgroundResource(R.drawable.btn_main);
			loginBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_disable));
			loginEnable = false;
		}
	}

	//email validation
	public final static boolean isValidEmail(CharSequence target) {
	    // Null or empty input returns false without running the matcher; otherwise Android's
	    // EMAIL_ADDRESS pattern must match the whole text.
	    if (TextUtils.isEmpty(target)) {
	        return false;
	    } else {
	        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	    }
	}

	private void setLogin(){
		final String email = emailText.getText().toString();
		final String password = pwdText.getText().toString();
		String url = "/user/auth/email/sign-in";

		// An invalid email only shows the splash_text_1 message and sends no request.
		if(!isValidEmail(email)){
			Toast.makeText(getContext(), getString(R.string.splash_text_1), Toast.LENGTH_SHORT).show();
		}else{
			Map<String, String> maps = new HashMap<String, String>();
			// All three puts share one try, so if the device id lookup throws, email and password
			// are not added either.
			try {
				String deviceId = DeviceInfoUtil.getDeviceId(getContext());
				maps.put("device_id", deviceId);
				maps.put("email", email);
				maps.put("password", password);
			} catch (Exception e) {
				e.printStackTrace();
			}

			AlertUtil.showProgressDialog(getContext());

			Communicator.postHttps(url, maps, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// Dismissed before parsing, so the dialog closes whatever the reply holds.
					AlertUtil.dismissProgressDialog();

					String jsonString = "";
					HttpResult result = (HttpResult)msg.getData().getSerializable("jsonString");
					if(Communicator.confirmedResult(getContext(), result))
						jsonString = result.response;
					int res = -1;

					if(jsonString != null && !jsonString.equals("")){
						try{
							JSONArray jsonArray = new JSONArray(jsonString);
							// Needs at least two elements; otherwise res stays -1 and the screen
							// does nothing further. Code 1 and code 2 each show their own message,
							// and code 0 reads the access-token from element 1 when present.
							if(jsonArray.length() > 1){
								res = jsonArray.getJSONObject(0).getInt("result");
								if(res == 1){
									Toast.makeText(getContext(), getString(R.string.splash_text_0), Toast.LENGTH_SHORT).show();
								} else if(res == 2){
									Toast.makeText(getContext(), getString(R.string.splash_text_3), Toast.LENGTH_SHORT).show();
								} else if(res == 0){
									JSONObject tempObject = jsonArray.getJSONObject(1);

									if(tempObject.has("access-token")){
										mData.userToken = tempObject.getString("access-token");
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Only code 0 continues; it saves mData.userToken as it stands as the user
					// token and empties the guest token before starting MainActivity and closing
					// this screen.
					if(res == 0){
						PreferenceUtil.put(getContext(), PreferenceProperty.USER_TOKEN, mData.userToken);
						PreferenceUtil.put(getContext(), PreferenceProperty.USER_GUEST_TOKEN, "");

						ActivityManager.getInstance().reset(null);

						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				}
			});
		}
	}
}
