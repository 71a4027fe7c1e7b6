/*
 * Shows a title-less popup, anchored to the bottom and shorter than the screen, that lists courses
 * for one service code. setProperties reads the code from the intent, moves an arrow icon and
 * requests the course list; a confirmed reply is rendered through CourseChoiceAdapter, and the
 * progress bar is hidden on success and failure alike. Pressing close fetches the user's current
 * course, stores it in preferences, posts a lesson status event and only then finishes.
 */
package com.solriren.b2b.popup;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.solriren.b2b.Adapter.CourseChoiceAdapter;
import com.solriren.b2b.R;
import com.solriren.b2b.constant.ServiceCode;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.manager.StaticData;
import com.solriren.b2b.model.course.CourseItem;
import com.solriren.b2b.model.user.CurrentItem;
import com.solriren.nobug.constant.PreferenceProperty;
import com.solriren.nobug.core.BaseActivity;
import com.solriren.nobug.event.NotificationEvent;
import com.solriren.nobug.event.provider.BusProvider;
import com.solriren.nobug.net.RetrofitBuilder;
import com.solriren.nobug.util.DisplayUtil;
import com.solriren.nobug.util.PreferenceUtil;
import com.solriren.nobug.util.log;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourseChoiceActivity extends BaseActivity implements Callback, View.OnClickListener {

    private ImageView directionIcon;
    private ListView listView;
    private Button closeButton;
    private ProgressBar progressBar;
    /**
     * Starts as EN, but setProperties replaces it with the serviceCode extra, which is null when
     * the intent lacks that extra.
     */
    private String serviceCode = ServiceCode.EN;
    private StaticData mData = StaticData.GetInstance();

    @Override
    public int getLayoutContentView() {
        return R.layout.activity_course_choice_popup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    /**
     * The decor view only has window layout params once it is attached, so resizing waits for this
     * callback.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateWindow();
    }

    @Override
    public void createChildren() {
        directionIcon = (ImageView) findViewById(R.id.directionIcon);
        listView = (ListView) findViewById(R.id.listView);
        closeButton = (Button) findViewById(R.id.closeButton);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    public void setProperties() {
        super.setProperties();
        // setProperties relies on createChildren having already bound directionIcon. Without an
        // intent, the icon keeps its layout position and serviceCode stays EN.
        if (getIntent() != null) {
            serviceCode = getIntent().getStringExtra("serviceCode");
            updateServicePosition();
        }
        // Runs whether or not an intent exists, so the request sends whatever serviceCode holds.
        request();
    }

    @Override
    public void configureListener() {
        closeButton.setOnClickListener(this);
    }

    // 윈도우 사이즈 결정
    private void updateWindow() {
        // The window height is the device height minus the scaled 304; e.g. if calSize(304)
        // returned 300 on a 1920-pixel-high screen, the popup would be 1620 high, sitting at the
        // bottom.
        int h = DisplayUtil.getDeviceHeight(getContext()) - AutoLayout.calSize(304);
        View view = getWindow().getDecorView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        getWindow().setBackgroundDrawable(null);
        lp.gravity = Gravity.BOTTOM;
        lp.height = h;
        getWindowManager().updateViewLayout(view, lp);
    }

    // 지침 위치 결정
    private void updateServicePosition() {
        // Offsets before AutoLayout scaling: w1 = 255, w2 = 487, w3 = 765.
        int w = 510;
        int w1 = w / 2;
        int w2 = w - 23;
        int w3 = w + 255;

        // With isChEnable set, EN puts the icon at 255 and any other code, null included, puts it
        // at 765. Otherwise it always sits at 487.
        if (mData.isChEnable) {
            if (ServiceCode.EN.equals(serviceCode))
                directionIcon.setX(AutoLayout.calSize(w1));
            else
                directionIcon.setX(AutoLayout.calSize(w3));
        } else
            directionIcon.setX(AutoLayout.calSize(w2));
    }

    private void request() {
        // The stored language code and serviceCode select the course list; the reply arrives in
        // onResponse.
        String language_code = PreferenceItemFactory.getLanguageCode(getContext());
        RetrofitBuilder.withUnsafe(getContext(),
                "https://api.app-service.example/")
                .getContentCourse(language_code, serviceCode)
                .enqueue(this);
    }

    private void update(Response response) {
        try {
            // Any exception while casting or building the adapter is only printed, and the list
            // then stays without an adapter.
            ArrayList<CourseItem> items = (ArrayList<CourseItem>) response.body();
            CourseChoiceAdapter adapter = new CourseChoiceAdapter(getContext(), items, serviceCode);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 현재 수강중인 Item 불러옴
    private void requestCurrentItem() {
        // The popup finishes only inside these callbacks, so it stays open until this request
        // succeeds or fails.
        String language_code = PreferenceItemFactory.getLanguageCode(getContext());
        RetrofitBuilder.withUnsafe(getContext(),
                "https://api.app-service.example/")
                .getUserCurrent(language_code)
                .enqueue(new Callback<ArrayList<CurrentItem>>() {
                    @Override
                    public void onResponse(Call<ArrayList<CurrentItem>> call, Response<ArrayList<CurrentItem>> response) {
                        // A rejected reply stores nothing and posts no event, but the popup still
                        // finishes.
                        if (RetrofitBuilder.confirmedResult(getContext(), response)) {
                            try {
                                ArrayList<CurrentItem> items = response.body();
                                // An empty list resets the selection to course -1, an empty lesson
                                // and service EN. A null body throws and is printed, yet the event
                                // is still posted.
                                if (items.size() > 0) {
                                    CurrentItem item = items.get(0);
                                    PreferenceUtil.put(getContext(), PreferenceProperty.SERVICE_CODE, item.learning_service_code);
                                    PreferenceUtil.put(getContext(), PreferenceProperty.SELECTED_LESSON_NO, item.last_learning_no);
                                    PreferenceUtil.put(getContext(), PreferenceProperty.SELECTED_COURSE_NO, item.learning_category_no);

                                } else {
                                    PreferenceUtil.put(getContext(), PreferenceProperty.SELECTED_COURSE_NO, -1);
                                    PreferenceUtil.put(getContext(), PreferenceProperty.SELECTED_LESSON_NO, "");
                                    PreferenceUtil.put(getContext(), PreferenceProperty.SERVICE_CODE, ServiceCode.EN);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            BusProvider.getInstance().post(new NotificationEvent(NotificationEvent.LESSON_STATUS));
                        }
                        finish();
                    }

                    @Override
                    public void onFailure(Call<ArrayList<CurrentItem>> call, Throwable t) {
                        log.show("onFailure : " + t.getLocalizedMessage());
                        finish();
                    }
                });
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (RetrofitBuilder.confirmedResult(getContext(), response)) {
            update(response);
        }
        // Hidden even for a rejected reply, so the spinner also stops when nothing is rendered.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        log.show("onFailure : " + t.getLocalizedMessage());
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Only closeButton registers this listener, so every click here means close.
        requestCurrentItem();
    }
}
