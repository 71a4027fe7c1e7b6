/*
 * Lets the user choose a cash amount and a prize type, then submit a withdrawal request with a
 * comment. setProperties reads the balance from the intent, starts the amount at the full balance,
 * and calls getMainData, which fills prizeTypeInfo. That list is shared with the adapter. The plus
 * and minus images change the amount by 10 on a tap, and a Timer repeats the step while they are
 * held. Tapping a row checks the minimum amount for that type, marks the row and stores typeCode.
 * The confirm button checks the minimum again and opens the comment dialog, whose confirm sends
 * applyWithdrawal.
 */
package com.solriren.b2b;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solriren.b2b.Adapter.WithdrawAdapter;
import com.solriren.b2b.Info.PrizeTypeInfo;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.manager.Communicator;
import com.solriren.b2b.model.net.HttpResult;
import com.solriren.nobug.activity.PendingActivity;
import com.solriren.nobug.event.NotificationEvent;
import com.solriren.nobug.event.provider.BusProvider;
import com.solriren.nobug.util.log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawActivity extends PendingActivity implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener {

	private TextView priceTextView;
	private TextView myCashTextView;
	private LinearLayout confirmLayout;
	private ListView cashListView;
	private ImageView minusImg, plusImg;
	private Button confirmBtn, backBtn;

	/**
	 * Backed by the same prizeTypeInfo list, so rows are changed in place and then shown through
	 * notifyDataSetChanged.
	 */
	private WithdrawAdapter withdrawAdapter;

	private ArrayList<PrizeTypeInfo> prizeTypeInfo = new ArrayList<>();

	/**
	 * Amount to withdraw. minus and plus keep it between 0 and myCash, and only ever change it by
	 * 10.
	 */
	private int price = 0;

	/**
	 * Balance from the "myCash" intent extra, or 0 when the extra is missing; it is the upper
	 * bound for price.
	 */
	private int myCash = 0;

	private boolean isClick = false;
	/**
	 * Type code of the selected row. It stays empty until a row passes the check in onItemClick,
	 * and confirm compares it with "bank".
	 */
	private String typeCode = "";
	private Dialog commentDialog;

	private String userComment = "";

	/**
	 * Repeat timer for a held plus or minus image; startTimer creates the pair and removeTimer
	 * cancels it.
	 */
	private Timer mTimer;
	private TimerTask mTask;

	@Override
	public int getLayoutContentView() {
		return R.layout.activity_withdraw;
	}

	@Override
	public void createChildren() {
		super.createChildren();
		priceTextView = (TextView) findViewById(R.id.price_text);
		myCashTextView = (TextView) findViewById(R.id.my_cash_text);
		confirmLayout = (LinearLayout) findViewById(R.id.confirm_layout);
		cashListView = (ListView) findViewById(R.id.cash_listview);
		minusImg = (ImageView) findViewById(R.id.minus_img);
		plusImg = (ImageView) findViewById(R.id.plus_img);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		backBtn = (Button) findViewById(R.id.back_btn);
	}

	@Override
	public void configureListener() {
		super.configureListener();
		cashListView.setOnItemClickListener(this);
		minusImg.setOnClickListener(this);
		plusImg.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		minusImg.setOnTouchListener(this);
		plusImg.setOnTouchListener(this);
	}

	/**
	 * Relies on createChildren having already bound the views it writes to.
	 */
	@Override
	public void setProperties() {
		super.setProperties();
		if(getIntent() != null) {
			myCash = getIntent().getIntExtra("myCash", 0);
		}
		// The amount starts at the whole balance and need not be a multiple of 10. For example,
		// with myCash 25, minus gives 15, then 5, and plus goes back up through 15 to 25.
		price = myCash;
		priceTextView.setText("$"+getFormatString(price));
		myCashTextView.setText("My Cash : $"+getFormatString(myCash));
		confirmLayout.setVisibility(View.GONE);
		withdrawAdapter = new WithdrawAdapter(this, R.layout.list_item_withdraw, prizeTypeInfo);
		cashListView.setAdapter(withdrawAdapter);
		setPlusMinusImg();
		getMainData();
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled before teardown so no queued tick calls plus or minus after
		// destruction.
		removeTimer();
		super.onDestroy();
	}

	/**
	 * Formats with the default locale's grouping separator; for example, 12345 becomes "12,345" in
	 * an English locale. Returns an empty string if parsing fails.
	 */
	private String getFormatString(int value) {
		String s = "";
		try {
			s = String.format("%,d", Long.parseLong(Integer.toString(value)));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Unmarks every row and hides the confirm bar after a row fails its minimum check; typeCode is
	 * left as it was.
	 */
	private void clearSelection() {
		for (int i = 0; i < prizeTypeInfo.size(); i++) {
			prizeTypeInfo.get(i).setUnClick();
		}
		confirmLayout.setVisibility(View.GONE);
	}

	/**
	 * Each image looks active exactly when its matching guard in plus or minus would allow a step.
	 */
	private void setPlusMinusImg() {
		int plusId = R.drawable.mypage_plus_none;
		if (myCash - price >= 10) {
			plusId = R.drawable.mypage_plus_active;
		}

		int minusId = R.drawable.mypage_min_none;
		if (price >= 10) {
			minusId = R.drawable.mypage_min_active;
		}
		plusImg.setBackgroundResource(plusId);
		minusImg.setBackgroundResource(minusId);
	}

	/**
	 * Does nothing below 10, so price never goes negative.
	 */
	private void minus() {
		if (price >= 10) {
			price -= 10;
			setPlusMinusImg();
			priceTextView.setText("$" + getFormatString(price));
		}
	}

	/**
	 * Steps up only while at least 10 remains below myCash, so price never exceeds the balance.
	 */
	private void plus() {
		log.show("myCash : " + myCash + " / price : " + price);
		if (myCash - price >= 10) {
			price += 10;
			setPlusMinusImg();
			priceTextView.setText("$" + getFormatString(price));
		}
	}

	/**
	 * Loads the prize list for the current language code and rebuilds prizeTypeInfo from the
	 * response.
	 */
	private void getMainData() {
		String url = "/user/cash/withdrawal/prize" + "?language_code="
				+ PreferenceItemFactory.getLanguageCode(this.getContext());

		Communicator.getHttpsWithToken(this.getContext(), url, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String jsonString = "";
				HttpResult httpResult = (HttpResult) msg.getData()
						.getSerializable("jsonString");
				if (Communicator.confirmedResult(
						WithdrawActivity.this.getContext(), httpResult)) {
					jsonString = httpResult.response;
				}
				// Cleared before parsing, so a failed or empty response leaves no old rows in the
				// list.
				prizeTypeInfo.clear();
				if (jsonString == null || jsonString.equals("")) {

				} else {
					try {
						JSONArray jsonArray = new JSONArray(jsonString);
						// The response is a two-element array: withdrawal methods at index 0 and
						// products grouped by country at index 1.
						JSONArray methodArray = jsonArray.getJSONArray(0);
						JSONArray productArray = jsonArray.getJSONArray(1);
						// These locals shadow the typeCode field, so parsing never changes the
						// current selection.
						String typeCode = "";
						String typeSubName = "";
						String typeName = "";
						String countryCode = "";
						// Rows of kind 0 and kind 1 are section headers that carry only a text
						// string; kind 2 marks method rows and kind 3 marks product rows.
						prizeTypeInfo.add(new PrizeTypeInfo(0, getText(R.string.withdraw_text1).toString(), "", "", ""));
						JSONObject tempObject;
						for (int i = 0; i < methodArray.length(); i++) {
							tempObject = methodArray.getJSONObject(i);
							typeCode = tempObject.getString("prize_type_code");
							typeName = tempObject.getString("prize_type_name");
							typeSubName = "";
							if (tempObject.has("prize_type_img_path")) {
								typeSubName = tempObject.getString("prize_type_img_path");
							}
							countryCode = "";
							prizeTypeInfo.add(new PrizeTypeInfo(2, typeCode, typeName, typeSubName, countryCode));
						}
						prizeTypeInfo.add(new PrizeTypeInfo(1,  getText(R.string.withdraw_text2).toString(), "", "", ""));
						JSONObject object;
						for (int j = 0; j < productArray.length(); j++) {
							object = productArray.getJSONObject(j);
							countryCode = object.getString("prize_country_code");
							JSONArray dataArray = object.getJSONArray("data");
							for (int k = 0; k < dataArray.length(); k++) {
								typeCode = dataArray.getJSONObject(k).getString("prize_type_code");
								typeName = "";
								if (!dataArray.getJSONObject(k).isNull("prize_type_name")) {
									typeName = dataArray.getJSONObject(k).getString("prize_type_name");
								}
								// Only the first product of each country keeps the country code.
								// Later products in that country get null, so the code appears
								// once per group.
								if (k != 0) {
									countryCode = null;
								}
								typeSubName = null;
								prizeTypeInfo.add(new PrizeTypeInfo(3, typeCode, typeName, typeSubName, countryCode));
							}
						}
					} catch (Exception e) {
						// Rows added before a parse error remain, and the adapter is still
						// notified below.
						e.printStackTrace();
					}

					withdrawAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Posts the amount, the selected typeCode and the comment. It is only reached from the comment
	 * dialog, so commentDialog is set.
	 */
	private void applyWithdrawal() {
		String url = "/user/cash/withdrawal";
		
		// The comment goes as typed; Communicator form-encodes every field once.
		Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("request_withdraw_cash", Integer.toString(price));
        postMap.put("request_prize_type_code", typeCode);
        postMap.put("user_comment", userComment);
		
		Communicator.postHttpsWithToken(this.getContext(), url, postMap, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String jsonString = "";
				HttpResult httpResult = (HttpResult) msg.getData().getSerializable("jsonString");
				if (Communicator.confirmedResult(WithdrawActivity.this.getContext(), httpResult)) {
					jsonString = httpResult.response;
				}
				
				if (jsonString == null || jsonString.equals("")) {

				} else {
					try {
						JSONObject tempObject = new JSONObject(jsonString);
						if (tempObject.has("result")) {
							int result = tempObject.getInt("result");
							// Result 0 broadcasts WITHDRAW_COMPLETE on the bus and replaces the
							// comment dialog with the completion dialog.
							if (result == 0) {
								BusProvider.getInstance().post(new NotificationEvent(NotificationEvent.WITHDRAW_COMPLETE));
								commentDialog.dismiss();
								showApplyDialog();
							} else if (result == 2) {
								commentDialog.dismiss();
								Toast.makeText(WithdrawActivity.this, R.string.withdraw_err, Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Unparseable JSON is reported to the user as a network error.
						Toast.makeText(WithdrawActivity.this, R.string.network_error_message, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Builds a new comment dialog on each confirm. Tapping outside does not close it, and the
	 * keyboard opens at once.
	 */
	private void showDialog() {
		commentDialog = new Dialog(this, R.style.Theme_Dialog);
		commentDialog.setContentView(R.layout.dialog_review);
        commentDialog
                .setCanceledOnTouchOutside(false);

        commentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        LinearLayout rootView = (LinearLayout) commentDialog.findViewById(R.id.root_view);
        AutoLayout.setView(rootView);

        final EditText commentEditText = (EditText) commentDialog.findViewById(R.id.comment_edit);
        Button confirmBtn = (Button) commentDialog.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty comment is ignored, so no request is sent until text is entered.
				if (!commentEditText.getText().toString().equals("")) {
					userComment = commentEditText.getText().toString();
					applyWithdrawal();
				}
            }
        });
        
        TextView closeTextView = (TextView) commentDialog.findViewById(R.id.close_text);
        closeTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				commentDialog.dismiss();
            }
		});
        
        commentDialog.show();
	}
	
	/**
	 * Completion dialog. Its only button closes the whole activity as well.
	 */
	private void showApplyDialog() {
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_apply_done);
        dialog.setCanceledOnTouchOutside(false);
        
        LinearLayout rootView = (LinearLayout) dialog.findViewById(R.id.root_view);
        AutoLayout.setView(rootView);
        
        Button confirmBtn = (Button) dialog.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				WithdrawActivity.this.finish();
            }
		});
        
        dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.minus_img:
			minus();
			break;
		case R.id.plus_img:
			plus();
			break;
		case R.id.confirm_btn:
			// The amount may have been lowered since the row was picked, so its minimum is checked again.
			if ("bank".equals(typeCode) ? price < 100 : price < 10) {
				Toast.makeText(getContext(), "bank".equals(typeCode) ? R.string.withdraw_cash_err_100 : R.string.withdraw_cash_err, Toast.LENGTH_SHORT).show();
				break;
			}
			showDialog();
			break;
		case R.id.back_btn:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!isClick) {
			isClick = true;
		}
		// Tapping a "bank" row needs at least 100, and any other row needs at least 10. For
		// example, price 50 on a bank row shows the 100 error and clears the selection.
		if (prizeTypeInfo != null && prizeTypeInfo.get(position) != null) {
			if (prizeTypeInfo.get(position) instanceof PrizeTypeInfo) {
				if ("bank".equals(prizeTypeInfo.get(position).getTypeCode())) {
					if (price < 100) {
						String message = getString(R.string.withdraw_cash_err_100);
						Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
						clearSelection();
						return;
					}
				} else {
					if (price < 10) {
						String message = getString(R.string.withdraw_cash_err);
						Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
						clearSelection();
						return;
					}
				}
			}
			// Exactly the tapped row is marked, so one selection exists at a time.
			for (int i = 0; i < prizeTypeInfo.size(); i++) {
				if (i != position) {
					prizeTypeInfo.get(i).setUnClick();
				} else {
					prizeTypeInfo.get(i).setClick();
				}
			}
			confirmLayout.setVisibility(View.VISIBLE);
			typeCode = prizeTypeInfo.get(position).getTypeCode();
            withdrawAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Any running timer is cancelled first, so only one repeat runs. Ticks are moved to the UI
	 * thread because plus and minus update views.
	 */
	private void startTimer(final int value) {
        removeTimer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
            			if (value < 0) {
            				minus();
            			} else {
            				plus();
            			}
                    }
                });
            }
        };
        mTimer = new Timer();
        // The first repeat comes after 1000 ms, then one every 100 ms. Holding plus for 1.5 s
        // therefore adds six steps.
        mTimer.schedule(mTask,1000,100);
    }

    /**
     * Cancelling an already cancelled Timer has no effect, so repeated calls here are harmless.
     */
    private void removeTimer() {
        if (mTimer != null && mTask != null) {
            mTimer.cancel();
            mTask.cancel();
        }
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.minus_img:
				press(event, -10);
				break;
			case R.id.plus_img:
				press(event, 10);
				break;
		}
		// Returning false lets normal click handling go on, so a short tap still steps once
		// through onClick.
		return false;
	}

	/**
	 * A press starts repeating in the given direction; release or cancel stops it.
	 */
	private void press(MotionEvent event, int value) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startTimer(value);

		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			removeTimer();

		}
	}

}
