/*
 * Runs the entry screen, which offers Facebook sign-in, email login, sign-up, guest entry and a
 * terms page, and sends the user on to the next screen. Every action except the terms link first
 * passes checkPermission, which returns false (so the tap does nothing) until the audio and
 * storage permissions are granted. A Facebook login result comes back through onActivityResult
 * into callbackManager and the registered callback. From there it goes to setFacebookLogin, which
 * posts the device id and picks MainActivity or SignUp1Activity from the JSON reply. Outcomes are
 * shared through the StaticData singleton's userToken and Communicator's static facebookToken and
 * isGuest fields.
 */
package com.solriren.b2b;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.solriren.b2b.constant.URLDefinition;
import com.solriren.b2b.factory.IntentFactory;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.b2b.manager.Communicator;
import com.solriren.b2b.manager.StaticData;
import com.solriren.b2b.model.net.HttpResult;
import com.solriren.nobug.activity.PendingActivity;
import com.solriren.nobug.constant.PreferenceProperty;
import com.solriren.nobug.util.AlertUtil;
import com.solriren.nobug.util.DeviceInfoUtil;
import com.solriren.nobug.util.PreferenceUtil;
import com.solriren.nobug.util.log;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntroActivity extends PendingActivity {
	/**
	 * Process-wide singleton: onCreate fills pref and editor, and both server handlers overwrite
	 * userToken.
	 */
	private StaticData mData = StaticData.GetInstance();
	/**
	 * Holds the pending Facebook login; it only delivers results if onActivityResult forwards them
	 * to it.
	 */
	CallbackManager callbackManager = CallbackManager.Factory.create();


	@Override
	public int getLayoutContentView() {
		return R.layout.activity_intro_entry;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Opens the private "beNative" preferences into the shared singleton before setLayout, so
		// code reached from the buttons finds them set.
		mData.pref = getApplicationContext().getSharedPreferences("beNative", Context.MODE_PRIVATE);
		mData.editor = mData.pref.edit();
		setLayout();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forward, the LoginManager callback's onSuccess, onCancel and onError would
		// never run after the Facebook screen closes.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	private void setLayout() {
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					private ProfileTracker mProfileTracker;
					@Override
					public void onSuccess(LoginResult loginResult) {
						// The token goes both into the static Communicator field and into
						// preferences, together with the Facebook user id.
						Communicator.facebookToken = loginResult.getAccessToken().getToken();
						PreferenceUtil.put(getContext(), PreferenceProperty.FRIEND_ACCESS_ID, loginResult.getAccessToken().getUserId());
						PreferenceUtil.put(getContext(), PreferenceProperty.FACEBOOK_TOKEN, loginResult.getAccessToken().getToken());
						// If the SDK has no profile loaded yet, a ProfileTracker waits for the
						// first change, calls setFacebookLogin and then stops tracking, so sign-in
						// runs once; otherwise the current profile is used at once. The picture
						// URI is requested at 300 by 300.
						if(Profile.getCurrentProfile() == null) {
							mProfileTracker = new ProfileTracker() {
								@Override
								protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
									String facebookName = currentProfile.getName();
									String facebookImg = currentProfile.getProfilePictureUri(300,300).toString();

									setFacebookLogin(facebookName, facebookImg);
									mProfileTracker.stopTracking();
								}
							};
						} else {
							Profile profile = Profile.getCurrentProfile();
							String facebookName = profile.getName();
							String facebookImg = profile.getProfilePictureUri(300,300).toString();

							setFacebookLogin(facebookName, facebookImg);
						}
					}

					@Override
					public void onCancel() {
						log.show("facebook onCancel : ");
					}

					@Override
					public void onError(FacebookException exception) {
						Toast.makeText(getContext(), exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
						log.show("facebook onError : "+exception.toString());
					}
                }
        );

		Button facebookBtn = (Button)findViewById(R.id.facebook);

		// Compares only the country part of the default locale; for a device set to China the
		// Facebook button is hidden but keeps its space in the layout.
		if(Locale.getDefault().getCountry().equals(Locale.CHINA.getCountry())){
			facebookBtn.setVisibility(View.INVISIBLE);
		} else{
			facebookBtn.setVisibility(View.VISIBLE);
		}

		facebookBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean permission = checkPermission();
				if(permission){
					// Asks for the public_profile and user_friends read permissions; the outcome
					// arrives through onActivityResult and the callback above.
					Collection<String> pers = Arrays.asList("public_profile", "user_friends");
					LoginManager.getInstance().logInWithReadPermissions(IntroActivity.this, pers);
				}
			}

		});

		Button loginBtn = (Button)findViewById(R.id.login);
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean permission = checkPermission();
				if(permission){
					Intent intent = new Intent(IntroActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		Button joinBtn = (Button)findViewById(R.id.join);
		joinBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean permission = checkPermission();
				if(permission){
					// Clears any Facebook token and the guest flag so sign-up starts as a plain
					// account; the extras mark it non-Facebook with empty name and image.
					Communicator.facebookToken = "";
					Communicator.isGuest = false;

					Intent intent = new Intent(IntroActivity.this, SignUp1Activity.class);
					intent.putExtra("isFacebook", false);
					intent.putExtra("facebookName", "");
					intent.putExtra("facebookImg", "");

					startActivity(intent);
				}
			}
		});

		TextView skipTextView = (TextView)findViewById(R.id.skip_text);
		skipTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean permission = checkPermission();
				if(permission){
					setGuestLogin();
				}
			}
		});

		TextView termsField = (TextView)findViewById(R.id.termsField);
		termsField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				IntentFactory.showWebView(getContext(), URLDefinition.TERMS, null);
			}
		});
	}

	//Permission 체크.
	@TargetApi(Build.VERSION_CODES.M)
	private boolean checkPermission() {

		// Below Android M it returns true, since permissions are granted at install. On M and
		// later, if any one of the three is missing, all three are requested under MY_PERMISSION
		// and false is returned, so the caller skips its action and the user must tap again after
		// answering.
		boolean result = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
					|| checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					|| checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
						MY_PERMISSION);
				result = false;
			}
		}
		return result;
	}

	//Permission callback.
	private static final int MY_PERMISSION = 0;

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
		// Only MY_PERMISSION is matched and nothing is re-run here, so the button action the user
		// tapped is not resumed automatically.
		switch(requestCode){
			case MY_PERMISSION:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

				}
				break;
		}
	}

	/**
	 * Request body shared by Facebook and guest sign-in; if the device id lookup throws, the map
	 * is returned empty and the request still goes out.
	 */
	private Map<String, String> getPostMap() {
		Map<String, String> maps = new HashMap<String, String>();

		try {
			String deviceId = DeviceInfoUtil.getDeviceId(getContext());
			maps.put("device_id", deviceId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return maps;
	}

	private void setFacebookLogin(final String facebookName, final String facebookImg){
		final String url = "/user/auth/facebook/sign-in";
		AlertUtil.showProgressDialog(getContext());

		log.show("setFacebookLogin : ");
		Communicator.isGuest = false;

		Communicator.postHttpsWithFacebook(getContext(), url, getPostMap(), new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Reset first, so a failed, empty or unparseable reply leaves the token empty,
				// which the branch below treats as no existing account.
				mData.userToken = "";

				String jsonString = "";
				// The reply arrives as an HttpResult under the "jsonString" key; its response text
				// is only used when confirmedResult accepts it.
				HttpResult result = (HttpResult)msg.getData().getSerializable("jsonString");
				if(Communicator.confirmedResult(getContext(), result))
					jsonString = result.response;

				// Expected reply is a JSON array: element 0 carries the result code and element 1
				// the access-token. res stays -1 when element 0 or its result is missing; code 2
				// shows the already-logged-in message.
				int res = -1;
				if(jsonString != null && !jsonString.equals("")){
					try{
						JSONArray jsonArray = new JSONArray(jsonString);
						if(jsonArray.length() > 0){
							JSONObject tempObject = jsonArray.getJSONObject(0);

							if(!tempObject.isNull("result")){
								res = tempObject.getInt("result");
								if(res == 2){
									Toast.makeText(getContext(), getString(R.string.facebook_already_login), Toast.LENGTH_SHORT).show();
								}
							}
						}

						if(jsonArray.length() > 1){
							JSONObject tempObject = jsonArray.getJSONObject(1);

							if(!tempObject.isNull("access-token")){
								mData.userToken = tempObject.getString("access-token");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Example: reply [{"result":0}] with no second element leaves the token empty and
				// res 0, so SignUp1Activity opens with the Facebook name and picture. A token
				// saves it as the user token, clears the guest token and opens MainActivity. Code
				// 2 without a token stays here after the toast.
				if("".equals(mData.userToken) && res != 2){
					Communicator.isGuest = false;

					Intent intent = new Intent(IntroActivity.this, SignUp1Activity.class);
					intent.putExtra("isFacebook", true);
					intent.putExtra("facebookName", facebookName);
					intent.putExtra("facebookImg", facebookImg);
					startActivity(intent);
				}else{
					if(!mData.userToken.equals("")){
						PreferenceUtil.put(getContext(), PreferenceProperty.USER_TOKEN, mData.userToken);
						PreferenceUtil.put(getContext(), PreferenceProperty.USER_GUEST_TOKEN, "");
						Intent intent = new Intent(IntroActivity.this, MainActivity.class);
						intent.putExtra("isFacebook", true);
						startActivity(intent);
						finish();
					}
				}

				// Reached on every path of the handler, so the dialog opened in setFacebookLogin
				// is always dismissed once the reply is handled.
				AlertUtil.dismissProgressDialog();
			}
		});
	}

	private void setGuestLogin(){
		// When a guest token is already stored, this step skips the network and makes the stored
		// guest token the user token again.
		if(!"".equals(PreferenceItemFactory.getGuestUserToken(getContext()))){
			mData.userToken = PreferenceItemFactory.getGuestUserToken(getContext());

			PreferenceUtil.put(getContext(), PreferenceProperty.USER_TOKEN, PreferenceItemFactory.getGuestUserToken(getContext()));
			Intent intent = new Intent(IntroActivity.this, MainActivity.class);
			startActivity(intent);
			finish();

		}else{
			// With no stored guest token, asks the server for one using the device id. The reply
			// handler marks the session as guest, takes the token from element 1 and saves it as
			// both user and guest token, so a later skip reuses it; an empty token shows the
			// network error and stays on this screen.
			AlertUtil.showProgressDialog(getContext());
			String url = "/user/auth/guest/sign-in";
			log.show("set Guest login");

			Communicator.postHttps(url, getPostMap(), new Handler(){
				@Override
				public void handleMessage(Message msg) {
					mData.userToken = "";
					Communicator.isGuest = true;

					String jsonString = "";
					HttpResult result = (HttpResult)msg.getData().getSerializable("jsonString");

					if(Communicator.confirmedResult(getContext(), result))
						jsonString = result.response;

					if(jsonString != null && !jsonString.equals("")){
						try{
							JSONArray jsonArray = new JSONArray(jsonString);

							if(jsonArray.length() > 1){
								JSONObject tempObject = jsonArray.getJSONObject(1);

								if(!tempObject.isNull("access-token")){
									mData.userToken = tempObject.getString("access-token");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if("".equals(mData.userToken)){
						Toast.makeText(IntroActivity.this, R.string.network_error_message, Toast.LENGTH_SHORT).show();
					} else{
						PreferenceUtil.put(getContext(), PreferenceProperty.USER_TOKEN, mData.userToken);
						PreferenceUtil.put(getContext(), PreferenceProperty.USER_GUEST_TOKEN, mData.userToken);

						Intent intent = new Intent(IntroActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}

					AlertUtil.dismissProgressDialog();
				}
			});
		}
	}
}
