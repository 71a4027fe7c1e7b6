/*
 * Shows a notice screen whose close button, found in createChildren and wired in
 * configureListener, finishes the activity.
 */
package com.solriren.b2b;

import android.view.View;
import android.widget.Button;

import com.solriren.nobug.activity.PendingActivity;

public class DdaySoonActivity extends PendingActivity implements View.OnClickListener {

	private Button closeButton;

	@Override
	public int getLayoutContentView() {
		return R.layout.activity_dday_soon;
	}

	@Override
	public void createChildren() {
		super.createChildren();

		closeButton = (Button) findViewById(R.id.closeButton);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Depends on createChildren having assigned closeButton first; otherwise setOnClickListener is
	 * called on a null field.
	 */
	@Override
	public void configureListener() {
		super.configureListener();

		closeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

}
