/*
 * Shows a title-less popup with two challenge prize tiers fetched from the server. onCreate binds
 * the views and then enqueues the challenge request with this activity as its callback; onResponse
 * fills the texts only when RetrofitBuilder.confirmedResult accepts the reply, and failures are
 * only logged. The cancel button closes the popup, and the more button opens a web view at the
 * compensation base URL plus the stored language code.
 */
package com.solriren.b2b.popup;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solriren.b2b.R;
import com.solriren.b2b.constant.URLDefinition;
import com.solriren.b2b.factory.IntentFactory;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.b2b.model.reward.ChallengeItem;
import com.solriren.nobug.core.BaseActivity;
import com.solriren.nobug.net.RetrofitBuilder;
import com.solriren.nobug.util.log;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChallengePopupActivity extends BaseActivity implements View.OnClickListener, Callback {

    private TextView textCount1, textCount2, textPrice1, textPrice2;
    private Button moreButton;

    @Override
    public int getLayoutContentView() {
        return R.layout.activity_challenge_popup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setLayout();
        // The request is enqueued after setLayout, so the text views already exist when the
        // callback writes to them.
        RetrofitBuilder.withUnsafe(getContext(), "https://api.app-service.example/").getChallenge().enqueue(this);
    }

    private void setLayout() {
        textCount1 = (TextView) findViewById(R.id.textCount1);
        textCount2 = (TextView) findViewById(R.id.textCount2);
        textPrice1 = (TextView) findViewById(R.id.textPrice1);
        textPrice2 = (TextView) findViewById(R.id.textPrice2);

        Button cancelBtn = (Button) findViewById(R.id.cancel_btn);
        moreButton = (Button) findViewById(R.id.moreButton);
        cancelBtn.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    /**
     * Expects at least two items: index 0 fills the first row and index 1 the second. A null body
     * or a shorter list throws, and the catch only prints it, so with one item the first row is
     * filled and the second is left as laid out. Example: ranking_number 10 and prize 1000 give 10
     * followed by the challenge_count string, and $1,000 with the default locale's grouping
     * separator.
     */
    private void update(Response response) {
        try {
            ArrayList<ChallengeItem> items = (ArrayList<ChallengeItem>) response.body();
            ChallengeItem item = items.get(0);
            textCount1.setText(item.ranking_number + getString(R.string.challenge_count));
            textPrice1.setText(String.format("$%,d", item.prize));
            item = items.get(1);
            textCount2.setText(item.ranking_number + getString(R.string.challenge_count));
            textPrice2.setText(String.format("$%,d", item.prize));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.moreButton:
                String languageCode = PreferenceItemFactory.getLanguageCode(getContext());
                // The language code is appended directly to the base with no separator added, so
                // the base must already end where the code belongs.
                String url = URLDefinition.COMPENSATION + languageCode;
                IntentFactory.showWebView(getContext(), url, null);
                break;
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (RetrofitBuilder.confirmedResult(getContext(), response)) {
            update(response);
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        log.show("onFailure : " + t.getLocalizedMessage());
    }
}
