/*
 * Shows one course. It fetches a LessonGroup by course number, fills the title, intro, circular
 * image and lesson list, and then sets up the options menu and, while trial time remains, a
 * one-second countdown that refreshes it. Tapping a lesson chooses between opening it, starting a
 * trial, spending a beat, or sending the user to the store, based on user type, passes, trial
 * state and lock state. The trial-start and beat paths only remember selectedLessonId and post a
 * LearningProgressEvent on the Otto bus. The lesson then opens when a LESSON_OPEN or
 * LESSON_OPEN_TRIAL event returns through onLearningProgressEvent, which needs the bus
 * registration held from onCreate to onDestroy.
 */
package com.solriren.b2b.activity.main;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.solriren.b2b.R;
import com.solriren.b2b.adapter.course.LessonListAdapter;
import com.solriren.b2b.constant.extra.IntentKeys;
import com.solriren.b2b.dialog.ErrorDialogHelper;
import com.solriren.b2b.event.LearningProgressEvent;
import com.solriren.b2b.helper.AuthHelper;
import com.solriren.b2b.util.LocaleRefresher;
import com.solriren.b2b.manager.account.AccountManager;
import com.solriren.b2b.manager.session.SessionManager;
import com.solriren.b2b.model.learning.course.lesson.LessonGroup;
import com.solriren.b2b.model.learning.course.lesson.LessonItem;
import com.solriren.nobug.activity.BaseActivity;
import com.solriren.nobug.event.provider.BusProvider;
import com.solriren.nobug.net.ApiClient;
import com.solriren.nobug.util.Logger;
import com.solriren.nobug.util.ProgressDialogs;
import com.solriren.nobug.view.listview.ExpandableHeightListView;
import com.squareup.otto.Subscribe;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

public class CourseActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, retrofit2.Callback {
    private String courseNo;
    /**
     * An empty string means no lesson is waiting. It is set before trial or beat events are posted
     * and cleared in openLessonByKey, and open events are ignored while it is empty.
     */
    private String selectedLessonId = "";

    private ScrollView scrollView;
    private ImageView imageView;
    private TextView titleField;
    private TextView descriptionField;
    private ExpandableHeightListView listView;
    private LessonListAdapter lessonAdapter;
    private ProgressBar progressBar;

    private LessonGroup lessonGroup;
    private ProgressDialog loadingDialog;

    private RemainingTimeTask remainingTimeTask;
    /**
     * Null whenever no countdown is running; stopCountdown resets it.
     */
    private Timer timer;

    private RequestManager glideManager;
    /**
     * Its item layout depends on the menu resource inflated for the user type, so the indexes used
     * in updateMenuItems carry different meanings per layout.
     */
    private Menu optionsMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);

        // Cancelling the timer keeps the background task from touching the menu after the activity
        // is gone.
        stopCountdown();

        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_course;
    }

    @Override
    public void bindViews() {
        super.bindViews();

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        imageView = (ImageView) findViewById(R.id.imageView);
        titleField = (TextView) findViewById(R.id.titleField);
        descriptionField = (TextView) findViewById(R.id.descriptionField);
        listView = (ExpandableHeightListView) findViewById(R.id.listView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    public void initData() {
        super.initData();

        setTitle(R.string.course);

        if (getIntent() != null) {
            courseNo = getIntent().getStringExtra(IntentKeys.COURSE_NO);
        }

        glideManager = Glide.with(getContext());

        // courseNo stays null without an intent, yet the request is still sent.
        loadLesson();
    }

    @Override
    public void setupListeners() {
        super.setupListeners();

        listView.setOnItemClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Normal-type users get menu_main, whose action views on items 1 and 2 route taps to
            // onClick and so to the store; other users get menu_main_empty.
            if (SessionManager.getInstance().getUser().isNormalType()) {
                getMenuInflater().inflate(R.menu.menu_main, menu);

                menu.getItem(1).getActionView().setOnClickListener(this);
                menu.getItem(2).getActionView().setOnClickListener(this);
            } else {
                getMenuInflater().inflate(R.menu.menu_main_empty, menu);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stored even if inflation threw; updateMenuItems checks the size before using it.
        optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The store, trial and beat items all lead to the same store screen.
        if (id == R.id.action_store
                || id == R.id.action_trial
                || id == R.id.action_beat) {
            LocaleRefresher.openStore(this);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // load lesson
    private void loadLesson() {
        // Sends the auth key and language code; the reply arrives in this class's onResponse or
        // onFailure.
        String authKey = AuthHelper.getAuthKey(this);
        String regKey = AuthHelper.getLanguageCode(this);
        Logger.log("courseNo : " + courseNo + " / " + authKey + " / " + regKey + " / " + AccountManager.getInstance().getAccountKey(this));

        Call<LessonGroup> getCall = ApiClient.getService(this).getLesson(courseNo, authKey, regKey);
        getCall.enqueue(this);
    }

    private void onLessonLoaded(Response response) {
        try {
            int resCode = ApiClient.getResponseCode(getContext(), response);

            // Only a 200 reply fills the views, but the menu and countdown refresh runs for any
            // reply.
            if (resCode == 200) {
                lessonGroup = (LessonGroup) response.body();

                titleField.setText(lessonGroup.name);
                descriptionField.setText(lessonGroup.intro);

                if (glideManager != null) {
                    glideManager.load(lessonGroup.img).bitmapTransform(new CropCircleTransformation(getContext())).into(imageView);
                }

                lessonAdapter = new LessonListAdapter(this, lessonGroup.lessons, glideManager);
                listView.setAdapter(lessonAdapter);

                // Returns the scroll view to the top once the expanded list content has been
                // replaced.
                scrollView.smoothScrollTo(0, 0);
            }

            refreshMenuAndCountdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // click listener
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        try {
            // Example path: a non-guest normal user with no pass, whose trial is used up, taps a
            // locked lesson while holding beats, and gets the use-beat dialog.
            final LessonItem lessonItem = (LessonItem) listView.getItemAtPosition(position);

            // Users who are not of normal type open any lesson with no trial, pass or lock checks,
            // and trialMode is left unchanged.
            if (!SessionManager.getInstance().getUser().isNormalType()) {
                openLesson(lessonItem);

                return;
            }

            // Guests: an unused trial offers to start one, remaining time opens the lesson in
            // trial mode, and otherwise the expired dialog leads to logout.
            if (SessionManager.getInstance().getUser().isGuest()) {
                if (!SessionManager.getInstance().getUser().trial.isUsed()) {
                    startTrialAndOpen(position);
                } else {
                    if (SessionManager.getInstance().getUser().trial.getRemainingTime() > 0) {
                        SessionManager.getInstance().trialMode = true;

                        openLesson(lessonItem);
                    } else {
                        showTrialExpired();
                    }
                }
            } else {
                // check passes : if you have passes, just open lesson
                if (SessionManager.getInstance().getUser().isUsingPass(AuthHelper.getAuthKey(this))) {
                    SessionManager.getInstance().trialMode = false;

                    openLesson(lessonItem);

                    return;
                }

                // check trial
                if (!SessionManager.getInstance().getUser().trial.isUsed()) {
                    startTrialAndOpen(position);
                } else {
                    if (SessionManager.getInstance().getUser().trial.getRemainingTime() > 0) {
                        SessionManager.getInstance().trialMode = true;

                        openLesson(lessonItem);
                    } else {
                        // Once the trial has run out, unlocked lessons still open outside trial
                        // mode; locked ones need a beat.
                        if (!lessonItem.isLock()) {
                            SessionManager.getInstance().trialMode = false;

                            openLesson(lessonItem);
                        } else {
                            // check beat
                            if (lessonItem.isLock()) {
                                if (SessionManager.getInstance().getUser().beat.hasBeat()) {
                                    ErrorDialogHelper.showUseBeatDialog(getContext(), new Handler(new Handler.Callback() {
                                        @Override
                                        public boolean handleMessage(Message message) {
                                            // Confirming shows a blocking loading dialog and posts
                                            // BEAT_USE. The lesson is not opened here but when the
                                            // matching LESSON_OPEN event arrives, and the next
                                            // event of any type dismisses the dialog.
                                            showLoadingDialog();

                                            String lessonId = "" + lessonItem.id;
                                            selectedLessonId = new String("" + lessonItem.id);

                                            BusProvider.getInstance().post(new LearningProgressEvent(
                                                    LearningProgressEvent.BEAT_USE, lessonId));

                                            return false;
                                        }
                                    }), 1);
                                } else {
                                    // you dont have any item to open lesson
                                    String sorryString = getString(R.string.sorry);
                                    String msg = getString(R.string.you_dont_have_access);

                                    ProgressDialogs.showAlert(getContext(), sorryString, msg, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            LocaleRefresher.openStore(getContext());

                                            ProgressDialogs.dismiss();
                                        }
                                    }, null, true);
                                }
                            } else {
                                SessionManager.getInstance().trialMode = false;
                                openLesson(lessonItem);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // open lesson
    private void openLesson(LessonItem lessonItem) {
        LocaleRefresher.openLesson(this, "" + lessonItem.id);
    }

    private void openLessonByKey(String lessonKey) {
        LocaleRefresher.openLesson(this, lessonKey);

        // Clearing the id keeps a repeated open event from reopening the same lesson.
        selectedLessonId = "";
    }

    // start trial
    private void startTrialAndOpen(final int position) {
        // The dialog is given the trial's duration. On confirm, the lesson at the tapped position
        // is looked up again and remembered, and TRIAL_START is posted; opening waits for a later
        // open event.
        ErrorDialogHelper.showStartTrialDialog(getContext(), new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                ProgressDialogs.show(CourseActivity.this);

                LessonItem lessonItem = (LessonItem) listView.getItemAtPosition(position);
                selectedLessonId = "" + lessonItem.id;

                BusProvider.getInstance().post(new LearningProgressEvent(LearningProgressEvent.TRIAL_START));

                return false;
            }
        }), SessionManager.getInstance().getUser().trial.getDuration());
    }

    // show expired trial dialog
    private void showTrialExpired() {
        ErrorDialogHelper.showTrialExpiredDialog(
                getContext(),
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {

                        // Confirming the expired-trial dialog removes the stored account before
                        // opening login.
                        AccountManager.getInstance().removeAccount(getContext());

                        LocaleRefresher.openLogin(getContext());

                        return false;
                    }
                }),
                SessionManager.getInstance().getUser().trial.user_duration / 60, true);
    }

    // for refreshing trial status
    private void refreshMenu() {
        updateMenuItems();
    }

    private void updateMenuItems() {
        // Posted to the UI thread because RemainingTimeTask calls this from the Timer's background
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (optionsMenu != null && optionsMenu.size() > 0) {
                    // Guests: with time left, only item 1 shows, holding the remaining-time text;
                    // after expiry only item 0 shows.
                    if (SessionManager.getInstance().getUser().isGuest()) {
                        if (SessionManager.getInstance().getUser().trial.getRemainingTime() > 0) {
                            optionsMenu.getItem(0).setVisible(false);
                            optionsMenu.getItem(1).setVisible(true);
                            optionsMenu.getItem(2).setVisible(false);

                            TextView remaingTimeField = (TextView) optionsMenu.getItem(1).getActionView().findViewById(R.id.descTextview);
                            remaingTimeField.setText(SessionManager.getInstance().getUser().trial.getRemainingTimeString());
                        } else {
                            optionsMenu.getItem(0).setVisible(true);
                            optionsMenu.getItem(1).setVisible(false);
                            optionsMenu.getItem(2).setVisible(false);
                        }
                    } else {
                        // normal type
                        if (SessionManager.getInstance().getUser().isNormalType()) {
                            // check passes
                            if (SessionManager.getInstance().getUser().isUsingPass(AuthHelper.getAuthKey(CourseActivity.this))) {
                                optionsMenu.getItem(0).setVisible(true);
                                optionsMenu.getItem(1).setVisible(false);
                                optionsMenu.getItem(2).setVisible(false);
                                optionsMenu.getItem(3).setVisible(false);
                            }
                            // check trial
                            else // not using pass
                            if (SessionManager.getInstance().getUser().trial.getRemainingTime() > 0) {
                                optionsMenu.getItem(0).setVisible(false);
                                optionsMenu.getItem(1).setVisible(true);
                                optionsMenu.getItem(2).setVisible(false);
                                optionsMenu.getItem(3).setVisible(false);

                                TextView remaingTimeField = (TextView) optionsMenu.getItem(1).getActionView().findViewById(R.id.descTextview);
                                remaingTimeField.setText(SessionManager.getInstance().getUser().trial.getRemainingTimeString());
                            } else {
                                // trial expired
                                optionsMenu.getItem(0).setVisible(false);
                                optionsMenu.getItem(1).setVisible(false);
                                optionsMenu.getItem(2).setVisible(true);
                                optionsMenu.getItem(3).setVisible(false);

                                TextView beatCountField = (TextView) optionsMenu.getItem(2).getActionView().findViewById(R.id.descTextview);
                                beatCountField.setText("" + SessionManager.getInstance().getUser().beat.cnt);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The spinner is hidden for any reply, including error codes.
        progressBar.setVisibility(View.GONE);

        onLessonLoaded(response);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        progressBar.setVisibility(View.GONE);

        Logger.log("on failure : " + t.getLocalizedMessage());
    }

    //
    // learning progress event handler
    //
    @Subscribe
    public void onLearningProgressEvent(LearningProgressEvent event) {
        try {
            // Every event type dismisses the beat loading dialog, whatever it is.
            dismissLoadingDialog();

            if (event.type == LearningProgressEvent.LESSON_RELOAD) {
                try {
                    loadLesson();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (event.type == LearningProgressEvent.LESSON_UPDATE) {

                // refresh lesson list
                lessonAdapter.notifyDataSetChanged();

            } else if (event.type == LearningProgressEvent.STATUS_UPDATE) {
                // refresh menu items
                updateMenuItems();

                try {
                    loadLesson();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (event.type == LearningProgressEvent.LESSON_OPEN) {

                // The two open events differ only in the trialMode they set before opening the
                // remembered lesson.
                if (!selectedLessonId.equals("")) {
                    SessionManager.getInstance().trialMode = false;
                    openLessonByKey(selectedLessonId);
                }
            } else if (event.type == LearningProgressEvent.LESSON_OPEN_TRIAL) {
                if (!selectedLessonId.equals("")) {
                    SessionManager.getInstance().trialMode = true;
                    openLessonByKey(selectedLessonId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Any exception thrown while handling an event falls to this catch, which opens the
            // login screen.
            LocaleRefresher.openLogin(this);
        }
    }

    private void startCountdown() {
        // An earlier task is cancelled first, so only one timer ever ticks.
        if (remainingTimeTask != null) {
            stopCountdown();
        }

        remainingTimeTask = new RemainingTimeTask();
        timer = new Timer();
        // Runs at once and then every 1000 ms on the Timer's own thread.
        timer.schedule(remainingTimeTask, 0, 1000);
    }

    private void stopCountdown() {
        if (timer != null) {
            // cancel stops future runs, and purge removes the cancelled tasks from the queue;
            // remainingTimeTask is left set, so a later start just calls stopCountdown again.
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    private void refreshMenuAndCountdown() {
        updateMenuItems();

        // A countdown is started only while trial time remains; otherwise the menu is set once.
        if (SessionManager.getInstance().getUser().trial.getRemainingTime() > 0) {
            startCountdown();
        }
    }

    class RemainingTimeTask extends TimerTask {

        @Override
        public void run() {

            try {
                // Each tick redraws the menu first, so the tick that finds the time used up still
                // shows the expired layout before the timer stops itself.
                refreshMenu();

                if (SessionManager.getInstance().getUser().trial.getRemainingTime() <= 0) {
                    // stop countdown
                    stopCountdown();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Registered only on the menu action views in onCreateOptionsMenu, so any tap here opens
        // the store.
        LocaleRefresher.openStore(this);
    }

    private void showLoadingDialog() {
        try {
            // Neither back nor an outside touch can dismiss it; it stays until
            // onLearningProgressEvent receives the next event.
            loadingDialog = new ProgressDialog(this, R.style.Theme_Default_Dialog_Alert);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(getString(R.string.default_loading_comment));

            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) loadingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
