/*
 * Ends a study section: it shows the XP earned, the section icon and a full progress count,
 * reports completion to the server, and on the start button either closes or first shows an
 * interstitial ad. The studyPosition extra selects the total count, the icon, the server path
 * segment and the ad placement. Completion is posted during onCreate, and a result of 0 posts two
 * NotificationEvents on the bus. In the ad flow, startRequestFbAD picks by service codes and
 * requestAD shows or loads an ad. The listener closes the screen after dismissal or on error.
 */
package com.solriren.b2b;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.solriren.b2b.constant.PlacementID;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.b2b.manager.Communicator;
import com.solriren.b2b.manager.StaticData;
import com.solriren.b2b.model.net.HttpResult;
import com.solriren.nobug.activity.PendingActivity;
import com.solriren.nobug.event.NotificationEvent;
import com.solriren.nobug.event.provider.BusProvider;
import com.solriren.nobug.manager.AdvertisingManager;
import com.solriren.nobug.util.DeviceInfoUtil;
import com.solriren.nobug.util.log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class StudyFinishActivity extends PendingActivity {
	private StaticData mData = StaticData.GetInstance();

	private ImageView iconImgView;
	private int position;
	
	private String listSize = "0";

	private InterstitialAd fbInterstitialChargeCoinAd = null;
	
	@Override
	public int getLayoutContentView() {
		return R.layout.activity_study_finish;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		position = getIntent().getIntExtra("studyPosition", 0);
		// Each total matches its section's progress formula, e.g. 3 expressions gives 3*2+2 = 8.
		// Any position other than 0, 1 or 2 takes the quiz total.
		if(position == 0) {
			listSize = Integer.toString(mData.studyVocaInfoList.size() + 3);
		} else if(position == 1) {
			listSize = Integer.toString(mData.studyExpresstionsInfoList.size() * 2 + 2);
		} else if(position == 2) {
			listSize = Integer.toString(mData.studyVideoInfoList.size() + 2);
		} else {
			listSize = Integer.toString(mData.studyQuizzeInfoList.size() + 2);
		}
		setLayout();
		sendFinishData();
	}
	
	private void setLayout() {
		//Header bar
		TextView textView = (TextView)this.findViewById(R.id.xp_text_view);
		textView.setText("xp +" + mData.studyXp);
		
		//icon
		iconImgView = (ImageView)this.findViewById(R.id.study_icon_img);
		int[] resIds = {R.drawable.study_icon_vocab,R.drawable.study_icon_expression,R.drawable.study_icon_realvideo,R.drawable.study_icon_quiz,R.drawable.study_icon_lecture};
		// position indexes this array here and the four-entry tapcodes array in sendFinishData, so
		// it must be 0 to 3 for both.
		iconImgView.setBackgroundResource(resIds[position]);
		
		//진행상태 셋트
		TextView progressTextView = (TextView)this.findViewById(R.id.progress_text);
		// Both sides are the same total, so the counter reads complete, e.g. "8/8".
		progressTextView.setText(listSize + "/" + listSize);
		
		//start btn
		Button nextBtn = (Button) this.findViewById(R.id.start_btn);
		nextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The video section (2) always closes without an ad, as does a China locale. Other
				// sections request an ad only when AdvertisingManager allows it.
				if(position == 2) {
					finish();
				} else {
					if(AdvertisingManager.isShowAd()) {
                        if(Locale.getDefault().getCountry().equals(Locale.CHINA.getCountry())){
                            finish();
                        }else{
                            startRequestFbAD();
                        }
					}else{
                        finish();
                    }
				}
			}
		});	
	}

	private void sendFinishData() {
		String[] tapcodes = {"vocab","expressions","videos","quizzes"};
		// E.g. lessonId 12 at position 1 gives "/learning/lessons/12/progress/expressions".
		String url = "/learning/lessons/" + mData.lessonId + "/progress/" + tapcodes[position];
		
		Map<String, String> postMap = new HashMap<>();
		// The device id is fetched before either put. If that call throws, the map stays empty and
		// the post still goes out.
		try {
			String deviceId = DeviceInfoUtil.getDeviceId(getContext());
			postMap.put("hashkey", mData.hashKey);
			postMap.put("request_device_id", deviceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Communicator.postHttpsWithToken(getContext(), url, postMap, new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				String jsonString = "";
				// The result is read under the key "jsonString". Its response is used only when
				// confirmedResult accepts it; otherwise the empty string makes the handler return.
				HttpResult httpResult = (HttpResult) msg.getData().getSerializable("jsonString");
				if(Communicator.confirmedResult(getContext(), httpResult)) {
					jsonString = httpResult.response;
				}
				
				if (jsonString == null || jsonString.equals("")) {
					return;
				}
				try {
					JSONObject tempObject = new JSONObject(jsonString);
					if(tempObject.has("result")) {
						int result = tempObject.getInt("result");
						// Only a result of 0 posts both events. Any other value, or a missing key,
						// does nothing.
						if(result == 0) { //세부 lesson 진채 성공.
							BusProvider.getInstance().post(new NotificationEvent(NotificationEvent.LESSON_PROGRESS));
							BusProvider.getInstance().post(new NotificationEvent(NotificationEvent.PROGRESS));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private String getPlacementID(int position){
		// Uses the same position mapping; anything other than 0 to 2 gets the quiz placement.
		return position == 0 ? PlacementID.FACEBOOK_VOCABULARY : position == 1 ? PlacementID.FACEBOOK_EXPRESSION : position == 2 ? PlacementID.FACEBOOK_VIDEO : PlacementID.FACEBOOK_QUIZ ;
	}

	private void startRequestFbAD(){
		String userServiceCode = PreferenceItemFactory.getUserServiceCode(getContext());
		String serviceCode = PreferenceItemFactory.getServiceCode(getContext());

		log.show("start request fa ad : " + userServiceCode + " / " + serviceCode);

		// ALL, or a user code equal to serviceCode, closes without an ad. An empty user code or a
		// differing one requests an ad.
		if(PreferenceItemFactory.ALL.equals(userServiceCode)){

			finish();

		}else if("".equals(userServiceCode)){

			requestAD();

		}else if(!serviceCode.equals(userServiceCode)){

			requestAD();

		}else{

			finish();

		}
	}

	private void requestAD(){
		// Reuses an ad that has already loaded; otherwise it loads a new one, and onAdLoaded shows
		// it.
		if(fbInterstitialChargeCoinAd != null && fbInterstitialChargeCoinAd.isAdLoaded()){
			showFbAD();
		}else{
			loadInterstitialAd();
		}
	}

	private void failedFacebook(){
		finish();
	}

	private void loadInterstitialAd() {
		// Each load replaces the field with a new ad. The screen stays open until the listener
		// finishes it on dismissal or on error.
		fbInterstitialChargeCoinAd = new InterstitialAd(this,  getPlacementID(position));
		// Set listeners for the Interstitial Ad
        fbInterstitialChargeCoinAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                log.show("onInterstitialDismissed : ");

                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                failedFacebook();

                log.show("onError adError : " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                showFbAD();

                log.show("onAdLoaded facebook");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }
        });
		fbInterstitialChargeCoinAd.loadAd();
	}

	/**
	 * Called only after isAdLoaded or onAdLoaded, so show() always runs on a loaded ad.
	 */
	private void showFbAD(){
		// Show the ad
		fbInterstitialChargeCoinAd.show();
	}
}
