/*
 * Shows the current user's purchase history in a list. setProperties opens a progress dialog and
 * requests the history for the stored language code, with this activity as the callback.
 * onResponse and onFailure both dismiss that dialog and hide the inline progress bar. A confirmed
 * response goes to update, which either fills the list or shows the notice text when the history
 * is empty.
 */
package com.solriren.b2b;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solriren.b2b.Adapter.PurchaseHistoryAdapter;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.b2b.model.purchase.PurchaseHistoryItem;
import com.solriren.nobug.activity.PendingActivity;
import com.solriren.nobug.net.RetrofitBuilder;
import com.solriren.nobug.util.AlertUtil;
import com.solriren.nobug.util.log;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PurchaseHistoryActivity extends PendingActivity implements View.OnClickListener, Callback {
	private Button closeButton;
	private ListView listView;
	private ProgressBar progressBar;
	private TextView noticeTextView;
	
	private PurchaseHistoryAdapter adapter;
	
	@Override
	public int getLayoutContentView() {
		return R.layout.activity_purchase_history;
	}

	@Override
	public void createChildren() {
		closeButton = (Button) findViewById(R.id.back_btn);
		noticeTextView = (TextView) findViewById(R.id.notice_text);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		listView = (ListView) findViewById(R.id.history_listview);
	}

	@Override
	public void configureListener() {
		closeButton.setOnClickListener(this);
	}

	@Override
	public void setProperties() {
		// The dialog opened here is closed in both onResponse and onFailure, so every way the
		// request can end dismisses it.
		AlertUtil.showProgressDialog(getContext());

		String code = PreferenceItemFactory.getLanguageCode(getContext());

		RetrofitBuilder.withUnsafe(getContext(), "https://api.rankservice.example/").getPurchaseHistory(code).enqueue(this);
	}

	private void update(Response response) {
		// The inline spinner is hidden before parsing, so it is gone even if the parsing below
		// throws.
		progressBar.setVisibility(View.GONE);
		try {
			ArrayList<PurchaseHistoryItem> items = (ArrayList<PurchaseHistoryItem>) response.body();
			// An empty body, such as zero items, shows noticeTextView and hides listView instead
			// of binding an adapter. A null body throws here, and the catch prints it.
			if (items.size() > 0) {
				noticeTextView.setVisibility(View.INVISIBLE);
				adapter = new PurchaseHistoryAdapter(getContext(), items);
				listView.setAdapter(adapter);
			} else {
				noticeTextView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		// Only the back button is registered with this listener, in configureListener, so any
		// other id falls through without doing anything.
		switch (view.getId()) {
			case R.id.back_btn:
				finish();
				break;
		}
	}

	@Override
	public void onResponse(Call call, Response response) {
		if (RetrofitBuilder.confirmedResult(getContext(), response)) {
			update(response);
		} else {
			progressBar.setVisibility(View.GONE);
		}
		AlertUtil.dismissProgressDialog();
	}

	@Override
	public void onFailure(Call call, Throwable t) {
		log.show("onFailure : " + t.getLocalizedMessage());
		progressBar.setVisibility(View.GONE);
		AlertUtil.dismissProgressDialog();
	}
}
