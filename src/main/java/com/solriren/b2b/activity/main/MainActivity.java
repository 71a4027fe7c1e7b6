/*
 * Runs the app's main screen and adds trial-time and beat handling on top of BaseMainActivity.
 * When the profile response arrives, it handles the launch intent's action, asks once about
 * notifications, schedules the first-run reminders, redraws the toolbar menu and arms a delayed
 * beat refill. Requests to start a trial or spend a beat arrive as LearningProgressEvent posts on
 * the Otto bus and go to the server through Retrofit; each success is written into the session
 * user and followed by more bus events. While a trial runs, a java.util.Timer ticks every second
 * to redraw the countdown. When the trial ends, the tick shows a beat guide, or, if the screen is
 * paused, sets a per-user preference that onResume reads later.
 */
package com.solriren.b2b.activity.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solriren.b2b.R;
import com.solriren.b2b.dialog.ErrorDialogHelper;
import com.solriren.b2b.event.LearningProgressEvent;
import com.solriren.b2b.manager.account.AccountManager;
import com.solriren.b2b.manager.session.SessionManager;
import com.solriren.b2b.model.notification.NotificationItem;
import com.solriren.b2b.model.profile.UseBeatItem;
import com.solriren.b2b.model.profile.UseTrialItem;
import com.solriren.b2b.helper.AuthHelper;
import com.solriren.b2b.util.LocaleRefresher;
import com.solriren.nobug.config.AppState;
import com.solriren.nobug.event.provider.BusProvider;
import com.solriren.nobug.manager.ActivityEventRegistry;
import com.solriren.nobug.manager.NotificationScheduler;
import com.solriren.nobug.manager.ServiceRegistry;
import com.solriren.nobug.net.ApiClient;
import com.solriren.nobug.util.Logger;
import com.solriren.nobug.util.PrefsUtil;
import com.solriren.nobug.util.ProgressDialogs;
import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BaseMainActivity {

    /**
     * Set by startTrialTimer. stopTrialTimer cancels and clears refreshTimer but leaves
     * refreshTask holding the last task, so after the first start every later start passes through
     * stopTrialTimer, which does nothing once the timer is already null.
     */
    private Timer refreshTimer;
    private RefreshTask refreshTask;
    /**
     * Set only in handleUseTrialResponse and cleared by RefreshTask when the countdown reaches
     * zero, so the end-of-trial guide appears only for a trial started through this activity
     * instance.
     */
    private boolean trialJustStarted = false;
    /**
     * Starts true, so a trial that expires before the first onResume is treated as unseen and its
     * guide is deferred through the preference flag rather than shown.
     */
    private boolean isPaused = true;

    @Override
    public void initialize() {
        super.initialize();
        // These global values are filled before any registration below, so later code that reads
        // AppState sees the current user id and device key.
        AppState.userId = AccountManager.getInstance().getUserId(this);
        AppState.deviceKey = AppState.computeDeviceKey(this);
        ActivityEventRegistry.getInstance().register(this);
        ActivityEventRegistry.getInstance().unregister(this);

        // Balanced by ServiceRegistry.unregister in onDestroy.
        ServiceRegistry.getInstance().register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, then the bus registration lets onLearningProgressEvent
        // receive posts until onDestroy unregisters it.
        super.onCreate(savedInstanceState);

        // 이벤트버스 사용하기
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // Runs on every resume so that a beat guide deferred by RefreshTask while the screen was
        // paused is shown once the user returns.
        checkBeatGuide();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // While this is true, an expiring trial only stores the guide flag instead of opening a
        // dialog.
        isPaused = true;

    }



    @Override
    protected void onDestroy() {
        // 이벤트버스 사용하기
        BusProvider.getInstance().unregister(this);
        // The trial timer is stopped before super.onDestroy; otherwise its thread would keep
        // ticking and posting UI work to a finished activity.
        ServiceRegistry.getInstance().unregister();

        // 시간 카운트 타이머 정지
        stopTrialTimer();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // getIntent would otherwise still return the launch intent, and handleIntentAction reads
        // its action and extras from getIntent.
        setIntent(intent); // 기존 인텐트에 새롭게 전달된 인텐트로 덮어씀.
        handleIntentAction();
    }



    @Override
    public void onReady() {
        super.onReady();
    }




    @Override
    protected void onProfileResponse(Response response) {
        super.onProfileResponse(response);
        // The order matters for what the user sees first: the intent's popup opens at once, the
        // permission or trial dialog follows after a one-second delay, and the one-time reminders,
        // menu refresh and beat refill come after that.
        handleIntentAction();

        checkNotificationPermission();
        scheduleInitialNotifications();

        // 메뉴 갱신
        updateMenuItems();

        // 비트 타이머
        scheduleBeatCharge();


    }

    private void handleIntentAction() {
        if (getIntent() != null && getIntent().getAction() != null) {
            // Only one action string is recognized; any other action, or none, does nothing.
            switch (getIntent().getAction()) {
                case "/main/popup/keyexpression":
                    showKeyExpressionPopup();
                    break;
            }
        }
    }

    private void checkNotificationPermission() {

        // The check runs one second later. On the very first run it shows the permission dialog
        // and stores the asked flag, so it is never shown again. On later runs, users without a
        // pass get the trial guide each time this path runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                boolean alerted = PrefsUtil.getBoolean(MainActivity.this, "isAskedNotification", false);
                if (alerted == false) {
                    showNotificationPermissionDialog();
                    PrefsUtil.putBoolean(MainActivity.this, "isAskedNotification", true);
                } else if (SessionManager.getInstance().getUser().isUsingPass(AuthHelper.getAuthKey(MainActivity.this)) == false) {
                    showTrialGuide();
                }

            }
        }, 1000);

    }

    private void scheduleInitialNotifications() {
        // The flag is stored right after scheduling, so the exclusive-video reminders are set up
        // only once for as long as the preference is kept.
        boolean registed = PrefsUtil.getBoolean(this, "isRegistedFirstNotification", false);

        if (registed == false) {
            scheduleExclusiveVideoNotifications();

            PrefsUtil.putBoolean(this, "isRegistedFirstNotification", true);
        }


    }

    private void showNotificationPermissionDialog() {
        final String infoMsg = getActivityContext().getString(R.string.allow_notification_msg);
        // Both buttons lead to the trial guide for users without a pass. Only the positive one
        // sets the "ActiveNotification" preference and refreshes notifications before dismissing.
        ProgressDialogs.showAlertDialog(getActivityContext(), getString(R.string.app_name), infoMsg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsUtil.putBoolean(MainActivity.this, "ActiveNotification", true);

                refreshNotification();

                ProgressDialogs.dismiss();

                if (SessionManager.getInstance().getUser().isUsingPass(AuthHelper.getAuthKey(MainActivity.this)) == false) {
                    showTrialGuide();
                }

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionManager.getInstance().getUser().isUsingPass(AuthHelper.getAuthKey(MainActivity.this)) == false) {
                    showTrialGuide();
                }
                ProgressDialogs.dismiss();
            }
        }, false);
    }

    /**
     * The title and description come from the "noti_data" bundle extra under "noti_key" and
     * "noti_desc". If anything throws, such as a missing bundle, the exception is printed and no
     * dialog appears.
     */
    private void showKeyExpressionPopup() {
        try {
            final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
            dialog.setContentView(R.layout.dialog_noti_keyexpression);
            dialog.setCancelable(false);

            final Bundle notiData = getIntent().getBundleExtra("noti_data");

            TextView titleTextview = (TextView) dialog.findViewById(R.id.titleTextview);
            titleTextview.setText(notiData.getString("noti_key"));
            TextView descTextview = (TextView) dialog.findViewById(R.id.descTextview);
            descTextview.setText(notiData.getString("noti_desc"));

            Button closeButton = (Button) dialog.findViewById(R.id.close_btn);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Both buttons do the same thing, closing the dialog; because it is not cancelable,
            // these buttons are the only way out.
            Button okButton = (Button) dialog.findViewById(R.id.ok_btn);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }



    private void showTrialGuide() {
        // 트라이얼 설명 가이드 출력하기.
        ErrorDialogHelper.showTrialGuideDialog(this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 시간 카운트 메뉴 출력 하기.
                if (SessionManager.getInstance().getUser().isGuest() == false) {
                    showTrialDurationDialog();
                }
                return false;
            }
        }),
        SessionManager.getInstance().getUser().trial.getDuration());

    }

    private void showTrialDurationDialog() {
        ErrorDialogHelper.showTrialTimeDialog(this, null, 1, SessionManager.getInstance().getUser().trial.getDuration());
    }

    private void showBeatGuide() {
        ErrorDialogHelper.showBeatGuideDialog(this, null, false);
    }

    private void showGuestBeatGuide() {
        // On the guide's callback, the stored account is cleared and the locale is refreshed. The
        // last value passed is user_duration divided with integer division, so 150 gives 2.
        ErrorDialogHelper.showGuestBeatGuideDialog(
                getActivityContext(),
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {

                        AccountManager.getInstance().clearAccount(getActivityContext());
                        LocaleRefresher.refresh(getActivityContext());
                        return false;
                    }
                }),
                SessionManager.getInstance().getUser().trial.user_duration / 60, true);
    }





    /**
     * The menu is redrawn in every case. If trial time remains, the first-trial guide is shown
     * once per user id, using the "is_first_trial_" key that defaults to true, and then the
     * countdown timer starts. With no time left, nothing else happens.
     */
    private void checkTrialState() {
        // 트라이얼 시간이 있다면 시간 표시하고, 없다면 비트표시

        updateMenuItems();
        if (SessionManager.getInstance().getUser().trial.getRemainingTime() > 0) {

            // 처음 시작하는 사용자에게 가이드 출력
            // 최초 1회만 출력
            if (SessionManager.getInstance().getUser().trial.isUsed() == false &&
                    PrefsUtil.getBoolean(this, "is_first_trial_" + AccountManager.getInstance().getUserId(this), true)) {
                PrefsUtil.putBoolean(this, "is_first_trial_" + AccountManager.getInstance().getUserId(this), false);
                showTrialGuide();
            }

            // 시간 카운트 타이머 시작
            startTrialTimer();

        }
    }

    private void checkBeatGuide() {
        // 무료사용자에게 비트 안내 가이드 출력하는 기능
        try {
            // Set to true by RefreshTask when a trial expired while paused. It defaults to false,
            // so users who never had that happen see nothing.
            boolean isGuide = PrefsUtil.getBoolean(this, "is_need_guide_beat_info_" + AccountManager.getInstance().getUserId(this), false);
            if (isGuide) {
                if (SessionManager.getInstance().getUser().isGuest()) {
                    // Guests and other users get different guides. In both cases the flag is
                    // cleared only after the delayed guide has actually run.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showGuestBeatGuide();
                            PrefsUtil.putBoolean(MainActivity.this, "is_need_guide_beat_info_" + AccountManager.getInstance().getUserId(MainActivity.this), false);
                        }
                    }, 1000);

                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showBeatGuide();
                            PrefsUtil.putBoolean(MainActivity.this, "is_need_guide_beat_info_" + AccountManager.getInstance().getUserId(MainActivity.this), false);
                        }
                    }, 1000);

                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog and then posts the trial request. A 200 response goes to
     * handleUseTrialResponse, 401 stops silently, and any other code or a network failure opens a
     * retry dialog. The user can press retry any number of times.
     */
    private void requestUseTrial() {
        ProgressDialogs.show(this);
        final Call<UseTrialItem> call = ApiClient.getApi(this).postUseTrial("a");
        call.enqueue(new retrofit2.Callback<UseTrialItem>() {
            @Override
            public void onResponse(Call<UseTrialItem> _call, Response<UseTrialItem> response) {
                ProgressDialogs.hide();

                // The returned code picks the branch; for 401 no retry dialog is opened.
                int statusCode = ApiClient.handleResponseCode(getActivityContext(), response);
                if (statusCode == 200) {
                    handleUseTrialResponse(response);
                } else if (statusCode == 401) {
                    return;
                } else {
                    ErrorDialogHelper.showRetryDialog(
                            getActivityContext(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        requestUseTrial();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    ProgressDialogs.dismiss();
                                }
                            });
                }


            }

            @Override
            public void onFailure(Call<UseTrialItem> call, Throwable t) {
                ProgressDialogs.hide();
                Logger.log("getLocalizedMessage : " + t.getLocalizedMessage());

                ErrorDialogHelper.showRetryDialog(
                        getActivityContext(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    requestUseTrial();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                ProgressDialogs.dismiss();
                            }
                        });

            }
        });
    }

    /**
     * Works like requestUseTrial but for one beat. The key comes from the REQUEST_USE_BEAT event
     * payload and is captured as final, so every retry resends the same key.
     */
    private void requestUseBeat(final String key) {
        ProgressDialogs.show(this);
        final Call<UseBeatItem> call = ApiClient.getApi(this).postUseBeat(key);
        call.enqueue(new retrofit2.Callback<UseBeatItem>() {
            @Override
            public void onResponse(Call<UseBeatItem> _call, Response<UseBeatItem> response) {
                ProgressDialogs.hide();

                int statusCode = ApiClient.handleResponseCode(getActivityContext(), response);
                if (statusCode == 200) {
                    handleUseBeatResponse(response, key);
                } else if (statusCode == 401) {
                    return;
                } else {
                    ErrorDialogHelper.showRetryDialog(
                            getActivityContext(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        requestUseBeat(key);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    ProgressDialogs.dismiss();
                                }
                            });
                }


            }

            @Override
            public void onFailure(Call<UseBeatItem> call, Throwable t) {
                ProgressDialogs.hide();
                Logger.log("getLocalizedMessage : " + t.getLocalizedMessage());

                ErrorDialogHelper.showRetryDialog(
                        getActivityContext(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    requestUseBeat(key);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                ProgressDialogs.dismiss();
                            }
                        });

            }
        });
    }

    private void handleUseBeatResponse(Response<UseBeatItem> response, final String key) {
        UseBeatItem item = response.body();

        // A result of 0 counts as success: the new beat state replaces the session user's beat,
        // and the refill check runs again in case the count is now zero. This activity is itself a
        // bus subscriber, so BEAT_CHANGED also redraws its menu through onLearningProgressEvent.
        if (item.result == 0) {
            SessionManager.getInstance().getUser().beat = item.beat;
            scheduleBeatCharge();
            BusProvider.getInstance().post(new LearningProgressEvent(LearningProgressEvent.BEAT_CHANGED)); // refresh beat view
            BusProvider.getInstance().post(new LearningProgressEvent(LearningProgressEvent.BEAT_USED));
            BusProvider.getInstance().post(new LearningProgressEvent(LearningProgressEvent.BEAT_LOADED));
        } else {
            // A non-zero result gets the same retry dialog as a failed HTTP call, so the server
            // can refuse and the user can retry with the same key.
            ErrorDialogHelper.showRetryDialog(
                    getActivityContext(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                requestUseBeat(key);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            ProgressDialogs.dismiss();
                        }
                    });
        }
    }

    private void handleGetBeatResponse(Response<UseBeatItem> response) {
        // BEAT_LOADED is posted here before the body is read, whereas handleUseBeatResponse posts
        // it last.
        BusProvider.getInstance().post(new LearningProgressEvent(LearningProgressEvent.BEAT_LOADED));
        UseBeatItem item = response.body();
        // 무조건 200 응답이라고 가정.

        SessionManager.getInstance().getUser().beat = item.beat;
        // If the refreshed count is still zero or below, this arms yet another delayed
        // requestBeat, so refills repeat until the server reports beats.
        scheduleBeatCharge();
        BusProvider.getInstance().post(new LearningProgressEvent(LearningProgressEvent.BEAT_CHANGED)); // refresh beat view

    }

    private void handleUseTrialResponse(Response<UseTrialItem> response) {
        UseTrialItem item = response.body();
        // On a result of 0, the trial is stored and its end time fixed, and checkTrialState then
        // starts the per-second timer. Non-guests also get a local notification for when the trial
        // ends. trialJustStarted enables the end-of-trial guide in RefreshTask.
        if (item.result == 0) {
            BusProvider.getInstance().post(new LearningProgressEvent(LearningProgressEvent.TRIAL_STARTED));
            SessionManager.getInstance().getUser().trial = item.trial;
            SessionManager.getInstance().getUser().trial.setEndTime();

            checkTrialState();

            if (SessionManager.getInstance().getUser().isGuest() == false) {
                scheduleTrialEndNotification();
            }
            trialJustStarted = true;
            BusProvider.getInstance().post(new LearningProgressEvent(LearningProgressEvent.TRIAL_TIME_CHANGED)); // refresh trial time view

        } else {
            // Any other result offers a retry that posts the trial request again.
            ErrorDialogHelper.showRetryDialog(
                    getActivityContext(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                requestUseTrial();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            ProgressDialogs.dismiss();
                        }
                    });
        }
    }

    /**
     * Runs only when the count is zero or below. The delay is the time left until the next charge
     * plus 3000 ms, so 57000 gives 60000 ms. A time-left value of -3000 or less gives a delay of
     * zero or below, and then no request is scheduled. The posted runnables are not kept, so each
     * call adds its own request.
     */
    private void scheduleBeatCharge() {
        if (SessionManager.getInstance().getUser().beat.cnt <= 0) {
            long remainingTime = SessionManager.getInstance().getUser().beat.getRemainingTimeForCharge() + 3000;

            if (remainingTime > 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestBeat();
                    }
                }, remainingTime);
            }
        }
    }

    /**
     * Fetches the current beat state with no progress dialog, but handles status codes and
     * failures with the same retry pattern as the other requests.
     */
    private void requestBeat() {
        final Call<UseBeatItem> call = ApiClient.getApi(this).getBeat();
        call.enqueue(new retrofit2.Callback<UseBeatItem>() {
            @Override
            public void onResponse(Call<UseBeatItem> _call, Response<UseBeatItem> response) {

                int statusCode = ApiClient.handleResponseCode(getActivityContext(), response);
                if (statusCode == 200) {
                    handleGetBeatResponse(response);
                } else if (statusCode == 401) {
                    return;
                } else {
                    ErrorDialogHelper.showRetryDialog(
                            getActivityContext(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        requestBeat();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    ProgressDialogs.dismiss();
                                }
                            });
                }


            }

            @Override
            public void onFailure(Call<UseBeatItem> call, Throwable t) {
                Logger.log("getLocalizedMessage : " + t.getLocalizedMessage());

                ErrorDialogHelper.showRetryDialog(
                        getActivityContext(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    requestBeat();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                ProgressDialogs.dismiss();
                            }
                        });

            }
        });
    }

    /**
     * Any running timer is cancelled first, so only one countdown thread runs at a time.
     */
    private void startTrialTimer() {
        if (refreshTask != null) {
            stopTrialTimer();
        }

        refreshTask = new RefreshTask();
        refreshTimer = new Timer();
        // A delay of 0 makes the first tick run at once, followed by one tick every 1000 ms on the
        // Timer's own thread.
        refreshTimer.schedule(refreshTask, 0 , 1000);
    }

    /**
     * purge drops cancelled tasks from the queue; setting the field to null lets the next start
     * create a fresh Timer, because a cancelled Timer cannot schedule again.
     */
    private void stopTrialTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
    }


    /**
     * Runs on the Timer thread, not the UI thread. Menu updates go through runOnUiThread inside
     * updateMenuItems, and the end-of-trial handling is posted the same way so that its dialogs
     * and preference writes happen on the UI thread.
     */
    class RefreshTask extends TimerTask {
        @Override
        public void run() {
            try {

                refreshMenuTick();

                // Once the remaining time is zero or below, this tick is the last: the UI work is
                // queued and then the timer is cancelled from inside its own task.
                if (SessionManager.getInstance().getUser().trial.getRemainingTime() <= 0) {
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                    // trialJustStarted is read and cleared here on the UI thread, so the guide
                    // opens at most once per started trial even if another tick queues this
                    // runnable again.
                    if (trialJustStarted) {
                        trialJustStarted = false;
                        // 트라이얼이 종료되었습니다 창 띄우기
                        if (isPaused) {  // 화면에 나가서 화면을 못보고 있다면
                            // The flag is only stored here; checkBeatGuide shows the guide on the
                            // next onResume.
                            PrefsUtil.putBoolean(MainActivity.this, "is_need_guide_beat_info_" + AccountManager.getInstance().getUserId(MainActivity.this), true);
                        } else {
                            if (SessionManager.getInstance().getUser().isGuest()) {
                                showGuestBeatGuide();
                            } else {
                                showBeatGuide();
                            }
                            PrefsUtil.putBoolean(MainActivity.this, "is_need_guide_beat_info_" + AccountManager.getInstance().getUserId(MainActivity.this), false);

                        }
                    }

                    // Posted on every expiry, whether or not a guide was shown, so views showing
                    // trial time can refresh to zero.
                    BusProvider.getInstance().post(new LearningProgressEvent(LearningProgressEvent.TRIAL_TIME_CHANGED));
                                }
                            }
                    );


                    // Calling this from the timer thread ends the countdown, while the runnable
                    // queued just above still runs on the UI thread.
                    stopTrialTimer();


                }


            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private void refreshMenuTick() {
        updateMenuItems();
    }

    /**
     * Switches exactly one of menu items 0 to 2 on and hides the rest. Guests with trial time get
     * 1 with the remaining-time text, and guests without it get 0. Normal-type users with a pass
     * get 0; without a pass, they get 1 with the countdown while trial time remains, otherwise 2
     * with the beat count. Item 3 is always hidden, and users who are neither guest nor normal
     * type are left unchanged. Any exception, such as from a menu with fewer items, is printed and
     * ignored.
     */
    private void updateMenuItems() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    if (SessionManager.getInstance().getUser().isGuest()) {
                        if (SessionManager.getInstance().getUser().trial.getRemainingTime() > 0) {
                            menu.getItem(0).setVisible(false);
                            menu.getItem(1).setVisible(true);
                            menu.getItem(2).setVisible(false);
                            menu.getItem(3).setVisible(false);
                            TextView descTextview = (TextView) menu.getItem(1).getActionView().findViewById(R.id.descTextview);
                            descTextview.setText(SessionManager.getInstance().getUser().trial.getRemainingTimeString());
                        } else {
                            menu.getItem(0).setVisible(true);
                            menu.getItem(1).setVisible(false);
                            menu.getItem(2).setVisible(false);
                            menu.getItem(3).setVisible(false);
                        }
                    } else {
                        if (SessionManager.getInstance().getUser().isNormalType()) {
                            if (SessionManager.getInstance().getUser().isUsingPass(AuthHelper.getAuthKey(MainActivity.this))) {
                                menu.getItem(0).setVisible(true);
                                menu.getItem(1).setVisible(false);
                                menu.getItem(2).setVisible(false);
                                menu.getItem(3).setVisible(false);
                            } else {
                                // 트라이얼 표시중?
                                if (SessionManager.getInstance().getUser().trial.getRemainingTime() > 0) {
                                    menu.getItem(0).setVisible(false);
                                    menu.getItem(1).setVisible(true);
                                    menu.getItem(2).setVisible(false);
                                    menu.getItem(3).setVisible(false);
                                    TextView descTextview = (TextView) menu.getItem(1).getActionView().findViewById(R.id.descTextview);
                                    descTextview.setText(SessionManager.getInstance().getUser().trial.getRemainingTimeString());
                                }
                                // 트라이얼 표시 안하고 비트 남은 수 표시중?
                                else {
                                    menu.getItem(0).setVisible(false);
                                    menu.getItem(1).setVisible(false);
                                    menu.getItem(2).setVisible(true);
                                    menu.getItem(3).setVisible(false);
                                    TextView descTextview = (TextView) menu.getItem(2).getActionView().findViewById(R.id.descTextview);
                                    // The empty-string concatenation turns the numeric count into
                                    // text for the label.
                                    descTextview.setText("" + SessionManager.getInstance().getUser().beat.cnt);
                                }
                            }
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    private void scheduleTrialEndNotification() {
        // The end time is now plus the trial duration times 1000, so a duration of 600 schedules
        // the notification 600000 ms from now.
        long endTime = Calendar.getInstance().getTimeInMillis() + (SessionManager.getInstance().getUser().trial.duration * 1000);
        NotificationItem item = new NotificationItem();
        item.exp_id = -1;
        item.description = getString(R.string.you_got_beat);
        NotificationScheduler.getInstance().schedule(this, endTime, item);
    }

    private void scheduleExclusiveVideoNotifications() {
        // 다음날 18시부터 2일 간격으로 알림 4개를 설정.
        Calendar calendar = Calendar.getInstance();
        // The first reminder falls on the next day at 18:00:00.
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 18);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);


        NotificationItem item = new NotificationItem();
        item.exp_id = 500;
        item.description = getString(R.string.exclusive_videos);
        NotificationScheduler.getInstance().schedule(this, calendar.getTimeInMillis(), item);

        // Each loop step moves the calendar forward two days, so the four reminders land one,
        // three, five and seven days ahead with ids 500, 501, 502 and 503.
        for (int i=0; i < 3; i++) {
            calendar.add(Calendar.DATE, 2);

            NotificationItem item1 = new NotificationItem();
            item1.exp_id = 500 + i + 1;
            item1.description = getString(R.string.exclusive_videos);

            NotificationScheduler.getInstance().schedule(this, calendar.getTimeInMillis(), item1);
        }
    }

    /**
     * Handles four event types and ignores the rest, including BEAT_USED, BEAT_LOADED,
     * TRIAL_STARTED and TRIAL_TIME_CHANGED, which this class posts itself. For PROFILE_UPDATED,
     * the four refreshes run in order, and an exception stops the remaining ones without reaching
     * Otto. REQUEST_USE_BEAT passes its payload as the beat key.
     */
    @Subscribe
    public void onLearningProgressEvent(LearningProgressEvent event) {
        if (event.type == LearningProgressEvent.PROFILE_UPDATED) {
            try {
                refreshProfile();
                refreshNotification();
                refreshSideMenu();
                refreshContent();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else if (event.type == LearningProgressEvent.REQUEST_TRIAL) {
            requestUseTrial();
        } else if (event.type == LearningProgressEvent.BEAT_CHANGED) {
            // update menu
            updateMenuItems();
        } else if (event.type == LearningProgressEvent.REQUEST_USE_BEAT) {
            requestUseBeat(event.payload);
        }
    }



}
