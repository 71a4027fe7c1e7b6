/*
 * Loads a country list from the server, lets the user narrow it with a search box and tap one
 * country, then either saves that choice as a user setting or finishes an email sign-up. onCreate
 * reads the sign-up fields and mode flags from the launching intent, setLayout wires the views and
 * listeners, and setData fetches the list. Two lists share the same CountryInfo objects: the full
 * fetched list and the filtered list that the adapter shows. Because of this, a row's marked state
 * carries across filtering. The isSetting flag decides both the button text and which request the
 * button sends.
 */
package com.solriren.b2b;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solriren.b2b.Adapter.SignUpCountryAdapter;
import com.solriren.b2b.Info.CountryInfo;
import com.solriren.b2b.manager.Communicator;
import com.solriren.b2b.manager.StaticData;
import com.solriren.b2b.model.net.HttpResult;
import com.solriren.nobug.activity.PendingActivity;
import com.solriren.nobug.constant.PreferenceProperty;
import com.solriren.nobug.util.AlertUtil;
import com.solriren.nobug.util.DeviceInfoUtil;
import com.solriren.nobug.util.PreferenceUtil;
import com.solriren.nobug.util.log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignUp5Activity extends PendingActivity {

	private ArrayList<CountryInfo> countryInfoList = new ArrayList<CountryInfo>();  // countries currently shown (filtered by search)
	/**
	 * Full list as parsed from the server; the shown list is always rebuilt from it, so it must
	 * never be filtered itself.
	 */
	private ArrayList<CountryInfo> countrySaveInfoList = new ArrayList<CountryInfo>();
	private ListView countryListView;

	private String email = "";
	private String name = "";
	private String pwd = "";
	private String imgPath = "";

	private SignUpCountryAdapter signUpCountryAdapter;
	private LinearLayout startLayout;
	/**
	 * Set on the first row tap so the start layout is revealed only once; it is never reset.
	 */
	private boolean isClick = false;
	private StaticData mData = StaticData.GetInstance();
	/**
	 * Country code sent to the server; only a row tap sets it, since setData's preselection in
	 * settings mode changes the marks and label but not this field.
	 */
	private String country = "";
	private TextView selectedTextView;
	/**
	 * Display name handed back to the caller after a successful settings update.
	 */
	private String selectedItem = "";
	private boolean isSetting = false;
	private boolean isFacebook = false;
	/**
	 * Code of the caller's current country, used by setData to mark that row in settings mode.
	 */
	private String countryCode = "";

	@Override
	public int getLayoutContentView() {
		return R.layout.activity_sign_up5;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
  	Intent intent = getIntent();
	if (intent != null) {
  	  email=intent.getStringExtra("email");
  	  name=intent.getStringExtra("name");
  	  pwd=intent.getStringExtra("pwd");
  	  imgPath=intent.getStringExtra("imgPath");
	  countryCode = intent.getStringExtra("countryCode");
	  isSetting = intent.getBooleanExtra("isSetting", false);
	  // A missing isFacebook extra counts as true, while a missing isSetting extra counts as
	  // false.
	  isFacebook = intent.getBooleanExtra("isFacebook", true);
	}
		setLayout();
		setData();
	}
	@Override
	public void onBackPressed() {
		hideKeyboard();
		super.onBackPressed();
	}
	
	private void setLayout() {
		Button backBtn = (Button)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
	
			  @Override
			  public void onClick(View v) {
			    hideKeyboard();
			    finish();
			  }
			  
			});
		countryListView = (ListView)findViewById(R.id.country_listview);
		// The adapter keeps this exact list instance, so filtering and loading mutate it in place
		// rather than reassigning it.
		signUpCountryAdapter = new SignUpCountryAdapter(this, R.layout.list_item_country, countryInfoList);
		countryListView.setAdapter(signUpCountryAdapter);
		countryListView.setDividerHeight(0);
		
		startLayout = (LinearLayout)findViewById(R.id.start_layout);
		// Hidden until the user taps a country.
		startLayout.setVisibility(View.GONE);
		TextView titleTextView = (TextView)findViewById(R.id.title_text);
		String title;
		// With no email extra, which is the settings case, a generic settings title is shown
		// instead.
		if (email != null) {
			title = email;
		} else {
			title = getString(R.string.setting_text_5);
		}
		titleTextView.setText(title);

		selectedTextView = (TextView)findViewById(R.id.selected_country);
		
		Button startButton = (Button)findViewById(R.id.start_btn);
		if (isSetting) {
			startButton.setText(getText(R.string.sign_up5_btn2).toString());
		} else {
			startButton.setText(R.string.sign_up5_btn);
		}
		startButton.setOnClickListener(new View.OnClickListener() {
	
			  @Override
			  public void onClick(View v) {
			      if (isSetting) {
				  updateCountry();
			      } else {
				  signUp();
			      }
				  
			  }
			  
			});
		
		EditText searchEditText = (EditText)findViewById(R.id.search_text);
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Case-insensitive substring match, so typing "an" keeps both "Japan" and
				// "France". Clearing the box restores the full list.
				countryInfoList.clear();
				if (s.toString().equals("")) {
					countryInfoList.addAll(countrySaveInfoList);
				} else {
					for (CountryInfo tempInfo : countrySaveInfoList) {
						if (tempInfo.getCountry().toUpperCase().contains(s.toString().toUpperCase())) {
							countryInfoList.add(tempInfo);
						}
					}
				}
				signUpCountryAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				if (!isClick) {
					isClick = true;
					startLayout.setVisibility(View.VISIBLE);
				}
				
				// The position indexes the filtered list, so the lookup must use countryInfoList
				// and not the full list.
				country = countryInfoList.get(position).getCode();
				selectedItem = countryInfoList.get(position).getCountry();
				selectedTextView.setText(countryInfoList.get(position).getCountry());
				// Opaque green in ARGB form, the same color setData uses for the preselected
				// country.
				selectedTextView.setTextColor(0xff3fc756);
				// Un-marks the full list, so a row picked under an earlier filter does not stay marked.
				for (int i=0; i<countrySaveInfoList.size(); i++) {
					countrySaveInfoList.get(i).setUnClick();
				}
				countryInfoList.get(position).setClick();
				signUpCountryAdapter.notifyDataSetChanged();
			}
			
		});
		
	}
	
	private void setData() {
		// The progress dialog stays up until the handler runs on the response. If confirmedResult
		// rejects it, the list ends up empty, but the dialog is still dismissed.
		String url = "/setting/nation_list";
		
		AlertUtil.showProgressDialog(getContext());
		Communicator.getHttps(url, new Handler() {
			public void handleMessage(android.os.Message msg) {
				String jsonString = "";
				HttpResult httpResult = (HttpResult)msg.getData().getSerializable("jsonString");
				
				if (Communicator.confirmedResult(getContext(), httpResult))
					jsonString = httpResult.response;
				
				// Cleared before parsing so a repeated load does not duplicate entries. If parsing
				// throws partway, the entries parsed so far are kept.
				countrySaveInfoList.clear();
				
				if (jsonString != null && !jsonString.equals("")) {
					try {
						
						JSONArray tempArray = new JSONArray(jsonString);

						for (int i=0; i<tempArray.length(); i++) {
							JSONObject tempObject = tempArray.getJSONObject(i);
							String code = tempObject.getString("country_code");
							String country = tempObject.getString("country_name");
							countrySaveInfoList.add(new CountryInfo(country, code));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				countryInfoList.clear();
				countryInfoList.addAll(countrySaveInfoList);

				// Marks only the row whose code equals the caller's countryCode and shows its
				// name. A null or unmatched code leaves every row unmarked.
				if (isSetting) {
					for (int i=0; i<countryInfoList.size(); i++) {
						if (!countryInfoList.get(i).getCode().equals(countryCode)) {
							countryInfoList.get(i).setUnClick();
						} else {
							countryInfoList.get(i).setClick();
							selectedTextView.setText(countryInfoList.get(i).getCountry());
							selectedTextView.setTextColor(0xff3fc756);
						}
					}
					
				}
				
				signUpCountryAdapter.notifyDataSetChanged();
				AlertUtil.dismissProgressDialog();
				
			};
		});
		
	}
	
	/**
	 * Posts the chosen code. A JSON reply with result 0 returns the country name with RESULT_OK
	 * and closes the screen. Any other reply keeps the screen open, and the dialog closes either
	 * way.
	 */
	private void updateCountry() {
		AlertUtil.showProgressDialog(getContext());
		String url = "/user/setting";
		Map<String, String> postMap = new HashMap<String, String>();
		postMap.put("country", country);
		
		Communicator.sendSettingData(getContext(), url, postMap,
			"", new Handler() {
						public void handleMessage(Message msg) {
						  String jsonString = "";
						  HttpResult httpResult = (HttpResult)msg.getData()
						                          .getSerializable("jsonString");
				
						  if (Communicator.confirmedResult(getContext(), httpResult))
						    jsonString = httpResult.response;
							  if (jsonString != null && !jsonString.equals("")) {
					        try {
					          JSONObject tempObject = new JSONObject(jsonString);
					          int result = tempObject.getInt("result");
					          if (result == 0) {
					        	  Intent intent = new Intent();
					        	  intent.putExtra("country", selectedItem);
					        	  setResult(RESULT_OK, intent);
					        	  finish();
					          }
					        } catch (Exception e) {
					          e.printStackTrace();
					        }
							  }
							  AlertUtil.dismissProgressDialog();
				};
	});
	}

private void signUp() {
	AlertUtil.showProgressDialog(getContext());
	String url = "/user/auth/email/sign-up";
	Map<String, String> postMap = new HashMap<String, String>();
	// The device id is fetched first, so if it throws, none of the fields are put and the request
	// is sent with an empty map.
	try {
		String deviceId = DeviceInfoUtil.getDeviceId(getContext());
	postMap.put("email", email);
	postMap.put("name", name);
	postMap.put("password", pwd);
	postMap.put("country", country);
	postMap.put("device_id", deviceId);
	} catch (Exception e) {
		e.printStackTrace();
	}
	Communicator.sendSignUpImg(getContext(), url, postMap, imgPath, new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Resetting the token first means only a token parsed from this response can count as
			// success.
			mData.userToken = "";
			String jsonString = "";
			HttpResult httpResult = (HttpResult)msg.getData() .getSerializable("jsonString");
			if (Communicator.confirmedResult(getContext(), httpResult))
	       jsonString = httpResult.response;
			
			if (jsonString != null && !jsonString.equals("")) {
				try {
					// The reply is expected as a JSON array whose second element holds
					// access-token. A shorter array or a null token leaves the token empty, which
					// shows the network error toast.
					JSONArray jsonArray = new JSONArray(jsonString);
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
			log.show("mData user token : " + mData.userToken);
			if (mData.userToken.equals("")) {
				Toast.makeText(SignUp5Activity.this, R.string.network_error_message, Toast.LENGTH_SHORT).show();
			} else {
				// Stores the new login token and blanks the guest token before opening the main
				// screen with the isFacebook flag.
				PreferenceUtil.put(getContext(), PreferenceProperty.USER_TOKEN, mData.userToken);
				PreferenceUtil.put(getContext(), PreferenceProperty.USER_GUEST_TOKEN, "");
				
				Intent intent = new Intent(SignUp5Activity.this, MainActivity.class);
				intent.putExtra("isFacebook", isFacebook);
				startActivity(intent);
				finish();
				
			}
			AlertUtil.dismissProgressDialog();
  		}
	});
}

	  /**
	   * Gives four hex digits per UTF-16 unit, low byte first: "A" becomes bytes 0x41 0x00 and
	   * then "4100". %02X formats a negative byte as its unsigned value, so each byte always
	   * yields two digits.
	   */
	  static String encodeAsUcs2(String messageContent) throws UnsupportedEncodingException {
	    // Hex-encodes the string's UTF-16 little-endian bytes.
	    byte[] bytes = messageContent.getBytes("UTF-16LE");
	    StringBuilder sb = new StringBuilder();
	    for (byte b : bytes)
	    {
	      sb.append(String.format("%02X", b));
	    }

	    return sb.toString();
	  }
  	/**
  	 * Does nothing when no view has focus, since a window token is then unavailable. It runs
  	 * before both back paths close the screen.
  	 */
  	private void hideKeyboard() {
  		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
  		View focusView = getCurrentFocus();
  		if (focusView != null) {
  			inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  		}
  	}
}
