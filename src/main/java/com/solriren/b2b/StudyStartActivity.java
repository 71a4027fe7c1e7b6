/*
 * Shows the start screen of one lesson. The lesson id from the launching intent is kept in a field
 * and in the shared StaticData, the background is tinted by the stored service code, and the
 * lesson record is fetched. Only after that record arrives is the per-tab progress fetched,
 * because ordering the progress rows needs the lesson's template tab data. The ordered rows then
 * feed a single LessonAdapter on the list. setProperties uses views looked up in createChildren,
 * so those lookups must come first, and every later resume fetches progress again to refresh the
 * list.
 */
package com.solriren.b2b;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.solriren.b2b.Adapter.LessonAdapter;
import com.solriren.b2b.constant.ServiceCode;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.b2b.manager.StaticData;
import com.solriren.b2b.model.lesson.LessonItem;
import com.solriren.b2b.model.lesson.LessonProgressItem;
import com.solriren.b2b.util.CommonUtil;
import com.solriren.nobug.activity.PendingActivity;
import com.solriren.nobug.net.RetrofitBuilder;
import com.solriren.nobug.util.log;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudyStartActivity extends PendingActivity implements View.OnClickListener{

    /**
     * Shared singleton; createChildren writes the current lesson id into it.
     */
    private StaticData mData = StaticData.GetInstance();

    @Override
    public int getLayoutContentView() {
        return R.layout.activity_start;
    }

    @Override
    public void onResume() {
        super.onResume();
        // lessonItem stays null until the first lesson response is handled, so on the first resume
        // no progress request is sent. updateLesson sends that first request instead, since
        // getConvertItems cannot order rows without lessonItem.
        if (lessonItem != null) {
            requestLessonProgress();
        }
    }

    private String lessonId;
    private RequestManager mGlideRequestManager;
    private RelativeLayout layer;
    private ListView listView;
    private ImageButton closeButton;
    private TextView titleField;
    private TextView descriptionField;
    private ImageView titleImage;

    private LessonItem lessonItem;

    private LessonAdapter lessonAdapter;
    private ProgressBar progressBar;

    @Override
    public void createChildren() {

        if (getIntent() != null) {
            // Without this extra, lessonId stays null and both requests are sent with null.
            lessonId = getIntent().getStringExtra("lessonId");
            mData.lessonId = lessonId;
        }

        mGlideRequestManager = Glide.with(getContext());

        layer = (RelativeLayout) findViewById(R.id.layer);
        listView = (ListView) findViewById(R.id.listView);
        closeButton = (ImageButton) findViewById(R.id.closeButton);
        titleField = (TextView) findViewById(R.id.titleField);
        descriptionField = (TextView) findViewById(R.id.descriptionField);
        titleImage = (ImageView) findViewById(R.id.titleImage);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    public void configureListener() {
        closeButton.setOnClickListener(this);
    }


    @Override
    public void setProperties() {
        updateBackgroundColor();
        requestLesson();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Entry animation; finish plays the matching zoom_out exit.
        overridePendingTransition(R.anim.zoom_in, R.anim.alpha_fixed);
    }

    @Override
    public void finish() {
        // The keyboard is hidden before the activity goes away.
        CommonUtil.hideKeyboard((Activity) getContext());
        super.finish();

        overridePendingTransition(R.anim.alpha_fixed, R.anim.zoom_out);
    }

    private void updateBackgroundColor() {
        String code = PreferenceItemFactory.getServiceCode(getContext());
        // Only the EN service code selects the en colour; any other code, null included, falls
        // back to ch. Calling equals on the constant keeps a null code from throwing.
        int color = ServiceCode.EN.equals(code) ? R.color.en : R.color.ch;
        layer.setBackgroundColor(ContextCompat.getColor(getContext(), color));
    }


    /**
     * Only the first lesson in the body is used. A null body or empty list throws here, the catch
     * hides the spinner, and progress is then never requested for this screen.
     */
    private void updateLesson(Response<ArrayList<LessonItem>> response) {
        try {
            lessonItem = response.body().get(0);
            titleField.setText(lessonItem.lesson_name);
            descriptionField.setText(lessonItem.lesson_introduction);
            mGlideRequestManager.load(lessonItem.lesson_detail_img_path).into(titleImage);

            requestLessonProgress();
        }catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private ArrayList<LessonProgressItem> getConvertItems(ArrayList<LessonProgressItem> items) {
        // Tab names are split on a literal pipe, so "A|B|C" gives three slots. Every slot starts
        // as an empty LessonProgressItem and keeps it when no row carries that tab_type.
        String[] datas = lessonItem.learning_template_tab_data.split("\\|");

        ArrayList<LessonProgressItem> progressItems = new ArrayList<>();

        for (int j=0; j<datas.length; j++) {
            progressItems.add(new LessonProgressItem());
        }

        // Each row goes to the slot whose name equals its tab_type: with "A|B|C", a row of type B
        // lands in slot 1. Only the first four names are checked, so slots past index 3 stay
        // empty. Rows matching no name are dropped, and a later row of the same type replaces an
        // earlier one. A null tab data string throws, and the caller's catch absorbs it.
        for (LessonProgressItem item : items) {
            if (datas[0].equals(item.tab_type)) {
                progressItems.set(0,item);
            } else if (datas.length > 1 && datas[1].equals(item.tab_type)) {
                progressItems.set(1,item);
            } else if (datas.length > 2 && datas[2].equals(item.tab_type)) {
                progressItems.set(2,item);
            } else if (datas.length > 3 && datas[3].equals(item.tab_type)) {
                progressItems.set(3,item);
            }
        }

        return progressItems;
    }

    private void updateLessonProgress(Response<ArrayList<LessonProgressItem>> response) {
        try {
            ArrayList<LessonProgressItem> items = getConvertItems(response.body());
            // The adapter is built on the first response and only updated afterwards, so refreshes
            // from onResume reuse it.
            if (lessonAdapter == null) {
                lessonAdapter = new LessonAdapter(getContext(), items, lessonItem);
                listView.setAdapter(lessonAdapter);
            } else {
                lessonAdapter.update(items, lessonItem);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after success and after a caught error alike, so the spinner never stays up once a
        // progress response is handled.
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void requestLesson() {
        // Sends the lesson id and the preferred language code. The lesson is applied only when
        // RetrofitBuilder.confirmedResult accepts the response, and network failures are only
        // logged.
        RetrofitBuilder.withUnsafe(getContext(), "https://api.lessons.example/").getLessonItems(lessonId, PreferenceItemFactory.getLanguageCode(getContext()))
                .enqueue(new Callback<ArrayList<LessonItem>>() {
                    @Override
                    public void onResponse(Call<ArrayList<LessonItem>> call, Response<ArrayList<LessonItem>> response) {
                        if (RetrofitBuilder.confirmedResult(getContext(), response)) {
                            updateLesson(response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<LessonItem>> call, Throwable t) {
                        log.show("onFaile : " + t.getLocalizedMessage());
                    }
                });
    }

    private void requestLessonProgress() {
        // Re-run on every resume once the lesson is known, each time rebuilding the ordered rows
        // from scratch.
        RetrofitBuilder.withUnsafe(getContext(), "https://api.lessons.example/").getLessonProgressItems(lessonId)
                .enqueue(new Callback<ArrayList<LessonProgressItem>>() {
                    @Override
                    public void onResponse(Call<ArrayList<LessonProgressItem>> call, Response<ArrayList<LessonProgressItem>> response) {
                        if (RetrofitBuilder.confirmedResult(getContext(), response)) {
                            updateLessonProgress(response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<LessonProgressItem>> call, Throwable t) {
                        log.show("onFaile : " + t.getLocalizedMessage());
                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeButton:
                finish();
                break;
            default:
                break;
        }
    }

}
