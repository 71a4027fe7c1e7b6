/*
 * Shows the user's page: profile picture, name, total and weekly XP, rankings, reward count and
 * cash balance, with buttons for settings, history, withdrawal, progress, login and sign-up.
 * onCreate registers on the event bus, sets up the Facebook login callback outside China, then
 * binds the views. setLayout starts a chain of server calls: ranking, then profile, then reward
 * count, then wallet. Each call is sent as soon as the one before it has been sent, not after its
 * reply, so replies can arrive in any order. The shared StaticData flags isGuest and facebookUser
 * decide which sections are visible and whether a Facebook login signs in or links an existing
 * account.
 */
package com.solriren.b2b;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.manager.Communicator;
import com.solriren.b2b.manager.RecycleUtils;
import com.solriren.b2b.manager.StaticData;
import com.solriren.b2b.model.net.HttpResult;
import com.solriren.b2b.util.CommonUtil;
import com.solriren.nobug.constant.PreferenceProperty;
import com.solriren.nobug.constant.property.BaseIntentExtryProperty;
import com.solriren.nobug.core.BaseActivity;
import com.solriren.nobug.event.NotificationEvent;
import com.solriren.nobug.event.provider.BusProvider;
import com.solriren.nobug.helper.glide.transformation.RoundedCornersTransformation;
import com.solriren.nobug.util.AlertUtil;
import com.solriren.nobug.util.DeviceInfoUtil;
import com.solriren.nobug.util.PreferenceUtil;
import com.solriren.nobug.util.log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPageActivity extends BaseActivity {
	
	//region box
	private StaticData mData = StaticData.GetInstance();
	/**
	 * Views that recycle() walks in onDestroy. Each successful profile response adds
	 * profileImageView again, so the same view can be listed more than once.
	 */
	private List<WeakReference<View>> mRecycleList = new ArrayList<>();
	
	/**
	 * Bound to this activity's context; used both for the profile URL and for image files
	 * delivered by bus events.
	 */
	private RequestManager mGlideRequestManager;
	
	private ImageView profileImageView;
	private TextView userNameTextView;
	private TextView totalXPTextView;
	private TextView totalRankTextView;
	private TextView weeklyEnTextView;
	private TextView weeklyChTextView;
	private TextView weeklyRankTextView;
	private TextView rewardCountTextView;
	private TextView chTextView;
	private TextView line2TextView;
	/**
	 * Profile image URL from the launching intent's "profile" extra, forwarded unchanged to
	 * SettingActivity.
	 */
	private String profile;
	private LinearLayout loginLayout;
	private LinearLayout chinaTextLayout;
	private LinearLayout facebookLayout;
	private Button withdrawBtn;
	private LinearLayout lineLayout;
	private TextView lineTextView;
	
	//endregion
	
	private int myCash = 0;

	/**
	 * Receives Facebook login results forwarded from onActivityResult. It is created even in
	 * China, where no callback is registered on it.
	 */
	CallbackManager callbackManager = CallbackManager.Factory.create();

	@Override
	public int getLayoutContentView() {
		return R.layout.activity_my_page;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slide-in animation, paired with the bottom_out transition in finish().
		overridePendingTransition(R.anim.bottom_in, R.anim.alpha_fixed);
		
		// Needed for onNotificationEvent to receive events; onDestroy undoes it.
		BusProvider.getInstance().register(this);
		
		mGlideRequestManager = Glide.with(getContext());
		
		// Compares only the country of the default locale with China's, so any locale whose
		// country is CN skips the Facebook callback.
		if (!(Locale.getDefault().getCountry().equals(Locale.CHINA.getCountry()))) {
			setFacebook();
		}
		
		// Must run before updateProfile because it binds profileImageView; it also starts the
		// network request chain.
		setLayout();
		
		if (getIntent() !=null) {
			profile = getIntent().getStringExtra("profile");
			updateProfile();
		}
	}
	
	@Override
	public void onDestroy() {
		// Unregisters before the superclass teardown so no bus event reaches a destroyed activity.
		BusProvider.getInstance().unregister(this);
		
		super.onDestroy();
		
		// Runs after super.onDestroy, once the activity is already torn down.
		recycle();
	}
	
	@Override
	public void finish() {
		CommonUtil.hideKeyboard((Activity) getContext());
		
		super.finish();
		overridePendingTransition(R.anim.alpha_fixed, R.anim.bottom_out);
	}
	
	/**
	 * Each weak reference is resolved at call time and its view, or null if it was collected, is
	 * passed to RecycleUtils.
	 */
	public void recycle() {
		for (WeakReference<View> ref : mRecycleList) {
			RecycleUtils.recursiveRecycle(ref.get());
		}
	}
	
	
	/**
	 * Guests see the login/join layout and the line text. Members see the line layout, and the
	 * Facebook layout only outside China and when not yet a Facebook user. Example: member, US
	 * locale, facebookUser false gives a visible Facebook layout. Called once with the flags as
	 * they stand at startup and again after every profile response.
	 */
	private void updateDisplay() {
		if (mData.isGuest) {
			loginLayout.setVisibility(View.VISIBLE);
			facebookLayout.setVisibility(View.GONE);
			lineLayout.setVisibility(View.GONE);
			lineTextView.setVisibility(View.VISIBLE);
		}
		else {
			loginLayout.setVisibility(View.GONE);
			lineLayout.setVisibility(View.VISIBLE);
			lineTextView.setVisibility(View.GONE);
			
			if (Locale.getDefault().getCountry().equals(Locale.CHINA.getCountry())) {
				facebookLayout.setVisibility(View.GONE);
			} else {
				if (mData.facebookUser) {
					facebookLayout.setVisibility(View.GONE);
				} else {
					facebookLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private void setLayout() {
		loginLayout = (LinearLayout)findViewById(R.id.login_layout);
		facebookLayout = (LinearLayout)findViewById(R.id.facebook_layout);
		chinaTextLayout = (LinearLayout)findViewById(R.id.chinaTextLayout);

		Button facebookBtn = (Button)findViewById(R.id.connect_facebook);
		if (Locale.getDefault().getCountry().equals(Locale.CHINA.getCountry())) {
			facebookBtn.setVisibility(View.GONE);
		} else {
			facebookBtn.setVisibility(View.VISIBLE);
			facebookBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Requests only the public_profile read permission; the result comes back
					// through callbackManager to the callback set in setFacebook.
					Collection<String> permissionNeeds = Arrays.asList("public_profile");
					LoginManager.getInstance().logInWithReadPermissions(MyPageActivity.this, permissionNeeds);
				}
			});
		}
		
		lineLayout = (LinearLayout)findViewById(R.id.line_layout);
		lineTextView = (TextView)findViewById(R.id.line_text);
		chTextView = (TextView)findViewById(R.id.ch_text);
		line2TextView = (TextView)findViewById(R.id.line2_text);

		// This first pass uses the isGuest and facebookUser values already in StaticData, before
		// the profile reply has updated them.
		updateDisplay();
		
		ImageButton backBtn = (ImageButton)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyPageActivity.this.finish();
			}
		});
		
		ImageButton settingBtn = (ImageButton)findViewById(R.id.setting_btn);
		settingBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyPageActivity.this, SettingActivity.class);
				intent.putExtra("profile", profile);
				startActivity(intent);
			}
		});
		
		LinearLayout historyBtn = (LinearLayout)findViewById(R.id.history_btn_layout);
		historyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guests get the sign-up prompt instead of the history screen.
				if (mData.isGuest) {
					showDialog();
				} else {
					Intent intent = new Intent(MyPageActivity.this, HistoryActivity.class);
					intent.putExtra(BaseIntentExtryProperty.TITLE, getString(R.string.history_title_mine));
					startActivity(intent);
				}
			}
		});
		
		withdrawBtn = (Button)findViewById(R.id.withdraw_btn);
		withdrawBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Withdrawal needs a balance of at least 10. Example: myCash 9 shows the error
				// toast; 10 opens WithdrawActivity with the balance in the "myCash" extra.
				if (mData.isGuest) {
					showDialog();
				} else {
					// 출금
					if (myCash < 10) {
						Toast.makeText(getContext(), getString(R.string.withdraw_cash_err), Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(MyPageActivity.this, WithdrawActivity.class);
						intent.putExtra("myCash", myCash);
						startActivity(intent);
					}
				}
			}
		});
		
		Button progressBtn = (Button)findViewById(R.id.progress_btn);
		progressBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mData.isGuest) {
					showDialog();
				} else {
					// 프로그레스 바
					Intent intent = new Intent(MyPageActivity.this, CashProgressActivity.class);
					// Guests reach this screen only through the else branch; for them showDialog
					// runs instead.
					startActivity(intent);
				}
			}
		});
		
		userNameTextView = (TextView)findViewById(R.id.username_text);
		totalXPTextView = (TextView)findViewById(R.id.total_xp_text);
		weeklyEnTextView = (TextView)findViewById(R.id.weekly_en_text);
		weeklyChTextView = (TextView)findViewById(R.id.weekly_ch_text);
		profileImageView = (ImageView)findViewById(R.id.profile_img);
		
		totalRankTextView = (TextView)findViewById(R.id.total_rank_text);
		weeklyRankTextView = (TextView)findViewById(R.id.weekly_rank_text);
		rewardCountTextView = (TextView)findViewById(R.id.reward_count_text);
		
		Button loginBtn = (Button)findViewById(R.id.login);
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// true selects the login labels and backgrounds in the dialog.
				showLoginDialog(true);
			}
		});
		
		Button joinBtn = (Button)findViewById(R.id.join);
		joinBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// false selects the join labels and backgrounds.
				showLoginDialog(false);
			}
		});

		// Starts the request chain: ranking, profile, reward count, wallet.
		getRankData();
	}
	
	/**
	 * Shows the placeholder while loading and applies the same rounded-corner transformation used
	 * for bus-delivered image files.
	 */
	private void updateProfile() {
		mGlideRequestManager.load(profile)
		.placeholder(R.drawable.main_profile)
		.bitmapTransform(new RoundedCornersTransformation(getContext(), 10, 0))
		.into(profileImageView);
	}
	
	/**
	 * PROFILE events carry a new image file to show at once. WITHDRAW_COMPLETE refreshes the
	 * wallet so both the button text and myCash reflect the new balance.
	 */
	@Subscribe
	public void onNotificationEvent(NotificationEvent event)
	{
		if(event.type == NotificationEvent.PROFILE) {
			if (event.data != null) {
				// Assumes every PROFILE event with data carries a File; any other type would throw
				// ClassCastException here.
				File file = (File)event.data;
				mGlideRequestManager.load(file)
				.placeholder(R.drawable.main_profile)
				.bitmapTransform(new RoundedCornersTransformation(getContext(), 10, 0))
				.into(profileImageView);
			}
		}
		else if (event.type == NotificationEvent.WITHDRAW_COMPLETE) {
			getWalletData();
		}
	}

	private void getMainData() {
		// The language code from preferences picks the language of the profile reply.
		String url = "/user/profile?language_code=" + PreferenceItemFactory.getLanguageCode(getContext());
		
		Communicator.getHttpsWithToken(getContext(), url, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String jsonString = "";
				// The reply comes as an HttpResult stored under the bundle key "jsonString". Only
				// a result that confirmedResult accepts is parsed; otherwise jsonString stays
				// empty and parsing is skipped.
				HttpResult httpResult = (HttpResult)msg.getData().getSerializable("jsonString");
				
				if (Communicator.confirmedResult(getContext(), httpResult)) {
					jsonString = httpResult.response;
				}
				
				if (jsonString != null && !jsonString.equals("")) {
					try {
						JSONObject tempObject = new JSONObject(jsonString);
						int enXP = 0;
						int chXP = 0;
						
						JSONArray serviceArray = tempObject.getJSONArray("service_codes");
						// More than one service code shows the China text layout; zero or one
						// hides it.
						if (serviceArray.length() > 1) {
							chinaTextLayout.setVisibility(View.VISIBLE);
						} else {
							chinaTextLayout.setVisibility(View.GONE);
						}
	
						String register_type = tempObject.getString("register_type");

						if (register_type != null) {
							// A register_type of "gs" marks a guest. This overwrites the shared
							// flag that the button handlers and updateDisplay read.
							mData.isGuest = register_type.equals("gs");
						}

						String fb_user_yn = tempObject.getString("fb_user_yn");
						if (fb_user_yn != null) {
							// Case-insensitive match, so "y" and "Y" both mark a Facebook user.
							mData.facebookUser = "Y".equals(fb_user_yn.toUpperCase());
						}
						String username = tempObject.getString("name");
						tempObject.getString("profile");
						int totalXP = tempObject.getInt("xp");
						
						// weekly_xp holds JSON encoded as a string. An empty string leaves both
						// values at 0, and a missing language key gives -1. Example: {"en":120}
						// gives enXP 120 and chXP -1, which hides the ch labels.
						if (!tempObject.getString("weekly_xp").equals("")) {
							String xpString = tempObject.getString("weekly_xp");
							
							JSONObject object = new JSONObject(xpString);
							if (object.has("en")) {
								enXP = object.getInt("en");
							} else {
								enXP = -1;
							}
							
							if (object.has("ch")) {
								chXP = object.getInt("ch");
								chTextView.setVisibility(View.VISIBLE);
								line2TextView.setVisibility(View.VISIBLE);
							} else {
								chXP = -1;
								chTextView.setVisibility(View.INVISIBLE);
								line2TextView.setVisibility(View.INVISIBLE);
							}
						}
						
						if (mData.isGuest) {
							userNameTextView.setText("Guest");
						} else {
							userNameTextView.setText(username);
						}
						
						totalXPTextView.setText(Integer.toString(totalXP));
						// The ch value is written only when present (non-negative); otherwise its
						// text view keeps whatever it showed before.
						if (chXP < 0) {
							weeklyEnTextView.setText(Integer.toString(enXP));
						} else {
							weeklyEnTextView.setText(Integer.toString(enXP));
							weeklyChTextView.setText(Integer.toString(chXP));
						}
						// Registers the image view for recycling when the activity is destroyed.
						mRecycleList.add(new WeakReference<View>(profileImageView));
					} catch (Exception e) {
						e.printStackTrace();
						// Any missing required key or malformed JSON aborts the rest of the
						// parsing and shows the exception message.
						Toast.makeText(MyPageActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
					}
				}
				
				// Runs even when the request or the parsing failed, applying whatever the flags
				// now hold.
				updateDisplay();
			}
		});
		
		// Sent right away, without waiting for this profile reply.
		getHistoryCountData();
	}
	
	private void getRankData() {
		String url = "/user/ranking";
		
		Communicator.getHttpsWithToken(getContext(), url, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String jsonString = "";
				HttpResult httpResult = (HttpResult)msg.getData().getSerializable("jsonString");
				
				if (Communicator.confirmedResult(getContext(), httpResult)) {
					jsonString = httpResult.response;
				}
				
				if (jsonString != null && !jsonString.equals("")) {
					try {
						JSONObject tempObject = new JSONObject(jsonString);
						// top_ranking is required; if it is absent, getInt throws and no ranking
						// text is set.
						int totalRank = tempObject.getInt("top_ranking");
						
						// A missing "en" or "ch" key in weekly_ranking counts as 0, shown as unranked.
						if (!tempObject.getString("weekly_ranking").equals("")) {
							String xpString = tempObject.getString("weekly_ranking");
							
							JSONObject object = new JSONObject(xpString);
							// optInt returns 0 for a missing key, which the branches below show as
							// unranked.
							int enRank = object.optInt("en");
							int chRank = object.optInt("ch");
							
							String rank1 = null;
							if (enRank == 0) {
								rank1 = getString(R.string.ranking_no_rank);
							} else {
								// Rank number followed by the localized suffix, e.g. enRank 5
								// becomes "5" plus the history_text_1 string.
								rank1= enRank + getText(R.string.history_text_1).toString();
							}
							
							String s = null;
							if (chRank == 0) {
								s = getString(R.string.ranking_no_rank);
							} else {
								s = chRank + getText(R.string.history_text_1).toString();
							}
							
							// Builds "label1:rank1 / label2:rank2". The second part is cleared
							// when isChEnable is false, leaving only the English ranking.
							String enString = (getString(R.string.ranking_newtap_1) + ":" + rank1);
							String chString = (" / " + getString(R.string.ranking_newtap_2) + ":" + s);
							
							if(!mData.isChEnable) {
								chString="";
							}
							
							String temp = enString + chString;
							weeklyRankTextView.setText(temp);
						}
						
						String s = null;
						// 0 means unranked, as in the weekly branch.
						if (totalRank == 0) {
							s = getString(R.string.ranking_no_rank);
						} else {
							s = totalRank + getText(R.string.history_text_1).toString();
						}
						totalRankTextView.setText(s);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		// Chained right after the ranking request is sent, not in its handler.
		getMainData();
	}
	
	private void getHistoryCountData() {
		String url = "/user/rewards/count";
		
		Communicator.getHttpsWithToken(getContext(), url, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String jsonString = "";
				HttpResult httpResult = (HttpResult)msg.getData().getSerializable("jsonString");
				
				if (Communicator.confirmedResult(getContext(), httpResult)) {
					jsonString = httpResult.response;
				}
				
				if (jsonString != null && !jsonString.equals("")) {
					try {
						JSONObject tempObject = new JSONObject(jsonString);
						int rewardCount = tempObject.getInt("reward_count");
						
						// Count followed by the localized unit suffix.
						rewardCountTextView.setText(rewardCount + getText(R.string.my_page_subtitle_4).toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		// Wallet is the last step of the chain.
		getWalletData();
	}
	
	private void getWalletData() {
		String url = "/user/wallet";
		
		Communicator.getHttpsWithToken(getContext(), url, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String jsonString = "";
				HttpResult httpResult = (HttpResult)msg.getData().getSerializable("jsonString");
				
				if (Communicator.confirmedResult(getContext(), httpResult)) {
					jsonString = httpResult.response;
				}
				
				if (jsonString != null && !jsonString.equals("")) {
					try {
						JSONObject tempObject = new JSONObject(jsonString);
						
						// When cash is absent, myCash keeps its previous value, so the button
						// shows the old balance.
						if (tempObject.has("cash")) {
						    myCash = tempObject.getInt("cash");
						}
						
						String tempString = getString(R.string.my_page_subtitle_2);
						
						String s = null;
						try {
							// %,d inserts grouping separators for the default locale, e.g. 12345
							// becomes "12,345" in English, giving "label $12,345".
							s = String.format("%,d", Long.parseLong(Integer.toString(myCash)));
						} catch (NumberFormatException nfe) {
						}
						withdrawBtn.setText(tempString + " $" + s);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Shared login and join dialog: isLogin picks the texts and the email button background. The
	 * Facebook button is hidden in China, and elsewhere it starts the login and closes the dialog.
	 */
	private void showLoginDialog(final boolean isLogin) {
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setContentView(R.layout.dialog_login);
		LinearLayout rootView = (LinearLayout)dialog.findViewById(R.id.root_view);
		AutoLayout.setView(rootView);
		
		Button facebookBtn = (Button)dialog.findViewById(R.id.facebook);
		
		if (Locale.getDefault().getCountry().equals(Locale.CHINA.getCountry())) {
			facebookBtn.setVisibility(View.GONE);
		} else {
			facebookBtn.setVisibility(View.VISIBLE);
			if (isLogin) {
				facebookBtn.setText(R.string.dialog_login_fb);
			} else {
				facebookBtn.setText(R.string.dialog_login_fb_join);
			}
			
			facebookBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Collection<String> pers = Arrays.asList("public_profile");
					LoginManager.getInstance().logInWithReadPermissions(MyPageActivity.this, pers);
					
					dialog.dismiss();
				}
			});
		}
		
		Button emailBtn = (Button)dialog.findViewById(R.id.email);
		if (isLogin) {
			emailBtn.setText(R.string.dialog_login_email_login);
			emailBtn.setBackgroundResource(R.drawable.common_login);
		} else {
			emailBtn.setText(R.string.dialog_login_email);
			emailBtn.setBackgroundResource(R.drawable.common_signup);
		}
		
		emailBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLogin) {
					dialog.dismiss();
					// Both the shared flag and Communicator's flag are set to guest before the
					// email login screen opens.
					mData.isGuest = true;
					Communicator.isGuest = true;
					Intent intent = new Intent(MyPageActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					dialog.dismiss();
					// Same guest flags as the login branch, then the sign-up flow starts.
					mData.isGuest = true;
					Communicator.isGuest = true;
					Intent intent = new Intent(MyPageActivity.this, SignUp1Activity.class);
					startActivity(intent);
				}
				
				dialog.dismiss();
			}
		});
		
		Button finishBtn = (Button)dialog.findViewById(R.id.finish);
		finishBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/**
	 * Sign-up prompt shown when a guest taps a members-only button. An outside touch does not
	 * dismiss it; only the cancel button does.
	 */
	private void showDialog() {
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setContentView(R.layout.dialog_sign_up);
		dialog.setCanceledOnTouchOutside(false);
		LinearLayout rootView = (LinearLayout)dialog.findViewById(R.id.root_view);
		AutoLayout.setView(rootView);
		
		Button cancelBtn = (Button)dialog.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Facebook sign-in for a guest. It posts the device id and switches both guest flags off
	 * before the request is sent. The progress dialog shown here is dismissed at the end of the
	 * reply handler, whatever the outcome.
	 */
	private void setFacebookLogin(final String facebookName, final String facebookImg) {
		final String url 			= "/user/auth/facebook/sign-in";
		
    	Map<String, String> postMap = new HashMap<String, String>();
    	AlertUtil.showProgressDialog(getContext());
        try {
        	// If reading the device id fails, the request is still sent without device_id.
        	String deviceId = DeviceInfoUtil.getDeviceId(getContext());
        	postMap.put("device_id", deviceId);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        mData.isGuest = false;
        Communicator.isGuest = false;

		Communicator.postHttpsWithFacebook(getContext(), url, postMap, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The token is cleared first, so an empty token after parsing means the sign-in
				// gave no usable session.
				mData.userToken = "";
				int result = -1;
				String jsonString = "";
				HttpResult httpResult = (HttpResult)msg.getData().getSerializable("jsonString");
				
    			if (Communicator.confirmedResult(getContext(), httpResult)) {
    				jsonString = httpResult.response;
    			}
    			
    			if (jsonString != null && !jsonString.equals("")) {
					try {
						// The reply is an array: element 0 holds the result code (0 means joined,
						// 2 means already logged in) and element 1 holds access-token.
						JSONArray jsonArray = new JSONArray(jsonString);
						if (jsonArray.length() > 0) {
							JSONObject tempObject = jsonArray.getJSONObject(0);
							if (tempObject.has("result")) {
								result = tempObject.getInt("result");
								
								if (result == 0) {
									Toast.makeText(getContext(), getString(R.string.facebook_join_complete), Toast.LENGTH_SHORT).show();
								} else if (result == 2) {
									Toast.makeText(getContext(), getString(R.string.facebook_already_login), Toast.LENGTH_SHORT).show();
								}
							}
							
							log.show("result : " + result);
						}
						
						if (jsonArray.length() > 1) {
							JSONObject tempObject = jsonArray.getJSONObject(1);
							if (!tempObject.isNull("access-token")) {
								mData.userToken = tempObject.getString("access-token");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
    			
    			// No token and a result other than 2 opens sign-up prefilled with the Facebook
    			// name and image. A token marks a Facebook user, saves it, clears the guest token
    			// and reloads all data. Example: result 2 with no token opens nothing and only the
    			// progress dialog closes.
    			if (mData.userToken.equals("") && result != 2) {
    				Intent intent = new Intent(MyPageActivity.this, SignUp1Activity.class);
    				intent.putExtra("isFacebook", true);
    				intent.putExtra("facebookName", facebookName);
    				intent.putExtra("facebookImg", facebookImg);
    				startActivity(intent);
    			} else if (!mData.userToken.equals("")) {
    				mData.facebookUser = true;
					PreferenceUtil.put(getContext(), PreferenceProperty.USER_TOKEN, mData.userToken);
					PreferenceUtil.put(getContext(), PreferenceProperty.USER_GUEST_TOKEN, "");

					getRankData();
				}
    			
    			AlertUtil.dismissProgressDialog();
			}
		});
	}
	
	private void setFacebook() {
		// Stores the Facebook token in Communicator and preferences along with the user id, then
		// needs the profile name and a 300x300 picture URL before going on.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			private ProfileTracker mProfileTracker;

			@Override
			public void onSuccess(LoginResult loginResult) {
				Communicator.facebookToken = loginResult.getAccessToken().getToken();
				PreferenceUtil.put(getContext(), PreferenceProperty.FRIEND_ACCESS_ID, loginResult.getAccessToken().getUserId());
				PreferenceUtil.put(getContext(), PreferenceProperty.FACEBOOK_TOKEN, loginResult.getAccessToken().getToken());
				
				// Wait for the profile to load when it is not available yet
				if (Profile.getCurrentProfile() == null) {
					// Waits for the first profile change when the SDK has no current profile yet.
					mProfileTracker = new ProfileTracker() {
						@Override
						protected void onCurrentProfileChanged(Profile profile, Profile profile2) {
							// profile2 is the newly loaded profile; profile is the previous one.
							String facebookName = profile2.getName();
							String facebookImg = profile2.getProfilePictureUri(300, 300).toString();
							
							facebookStart(facebookName, facebookImg);
							
							// Stops tracking so later profile changes do not start the sign-in or
							// link again.
							mProfileTracker.stopTracking();
						}
					};
				} else {
					Profile profile = Profile.getCurrentProfile();
					String facebookName = profile.getName();
					String facebookImg = profile.getProfilePictureUri(300, 300).toString();
					facebookStart(facebookName, facebookImg);
				}
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException exception) {
				log.show("facebook error : " + exception.getLocalizedMessage());
			}
		});
	}
	
	/**
	 * A guest signs in with Facebook; a member links Facebook to the current account.
	 */
	private void facebookStart(String facebookName, String facebookImg) {
		if (mData.isGuest) {
    		setFacebookLogin(facebookName, facebookImg);
		} else {
			setFacebookConnect();
		}
	}
	
	/**
	 * Links Facebook to a member account with an empty post body. Result 0 hides the Facebook
	 * layout; 2 and any other code show different error toasts. mData.facebookUser is not changed
	 * here; it changes when a later profile reply reports fb_user_yn.
	 */
	private void setFacebookConnect() {
		final String url 			= "/user/setting/facebook";
		log.show("setFacebook connect : ");

		Map<String, String> postMap = new HashMap<String, String>();
    	
        // Marks Communicator as non-guest before the request is sent.
        Communicator.isGuest = false;
        Communicator.postHttpsWithFacebook(getContext(), url, postMap, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String jsonString = "";
				HttpResult httpResult = (HttpResult)msg.getData().getSerializable("jsonString");
				
    			if (Communicator.confirmedResult(getContext(), httpResult)) {
    				jsonString = httpResult.response;
    			}
    			
    			if (jsonString != null && !jsonString.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						if (jsonObject.has("result")) {
							int result = jsonObject.getInt("result");
							
							if (result == 0) {
								facebookLayout.setVisibility(View.GONE);
								Toast.makeText(getContext(), getString(R.string.facebook_connect_success), Toast.LENGTH_SHORT).show();
							} else if (result == 2) {
								Toast.makeText(getContext(), getString(R.string.facebook_connect_err), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getContext(), getString(R.string.facebook_connect_err2), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Without this forwarding, Facebook login results never reach the callback registered in
		// setFacebook.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
