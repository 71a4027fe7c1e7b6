/*
 * Runs the main learning screen: it loads the user's current course, profile, lesson progress and
 * categories from the server into a grouped lesson list, counts down to a reward end date and
 * animates cash gains. Startup is a chain of response handlers on the main thread:
 * requestCurrentItem, then getUserProfile, then optionally the Facebook friend lookup, then
 * getProgress and getCategory. getProgress and getFriendsProgress fill the maps keyed by learning
 * number that getCategory reads when it builds rows, so they must run first. Bus events re-enter
 * this chain at different points. getRewards sets endDate, which the one-second mHandler tick
 * turns into the countdown.
 */
package com.solriren.b2b;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.jirbo.adcolony.AdColony;
import com.solriren.b2b.Adapter.MainListAdapter;
import com.solriren.b2b.Info.MainInfo;
import com.solriren.b2b.Info.MainListInfo;
import com.solriren.b2b.constant.PlacementID;
import com.solriren.b2b.constant.ServiceCode;
import com.solriren.b2b.constant.URLDefinition;
import com.solriren.b2b.factory.IntentFactory;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.manager.Communicator;
import com.solriren.b2b.manager.RecycleUtils;
import com.solriren.b2b.manager.StaticData;
import com.solriren.b2b.model.course.CourseItem;
import com.solriren.b2b.model.net.HttpResult;
import com.solriren.b2b.model.user.CurrentItem;
import com.solriren.b2b.model.user.FacebookFriendItem;
import com.solriren.b2b.model.user.FacebookFriends;
import com.solriren.b2b.popup.CourseChoiceActivity;
import com.solriren.b2b.popup.FacebookFriendsActivity;
import com.solriren.nobug.activity.PendingActivity;
import com.solriren.nobug.constant.PreferenceProperty;
import com.solriren.nobug.event.NotificationEvent;
import com.solriren.nobug.event.provider.BusProvider;
import com.solriren.nobug.helper.glide.transformation.RoundedCornersTransformation;
import com.solriren.nobug.manager.ActivityManager;
import com.solriren.nobug.manager.AdvertisingManager;
import com.solriren.nobug.net.RetrofitBuilder;
import com.solriren.nobug.util.DeviceInfoUtil;
import com.solriren.nobug.util.PreferenceUtil;
import com.solriren.nobug.util.log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Handles clicks on the two course buttons through onClick; every other view gets its own listener
 * in setLayout.
 */
public class MainActivity extends PendingActivity implements View.OnClickListener {
    /**
     * Gates the self-rescheduling of mHandler: onPause clears it so the loop stops after its next
     * tick, and onResume sets it and restarts the loop.
     */
    private boolean isThread = true;
    private TimerTask mTask;
    private Timer mTimer;
    /**
     * Shared singleton whose isGuest, facebookUser, isChEnable, userServiceCode and courseNo
     * fields are written here from server responses.
     */
    private StaticData mData = StaticData.GetInstance();
    /**
     * Profile image URL from the last getUserProfile response; it is shown in userImg and passed
     * to MyPageActivity when the user area is tapped.
     */
    private String profile = "";
    /**
     * Backing list of the adapter, with one MainListInfo per sub-category group; getCategory
     * clears and refills it before notifying the adapter.
     */
    private ArrayList<MainListInfo> mainListInfoArrayList = new ArrayList<>();
    private TextView descriptionField;
    private TextView courseField;
    /**
     * Finished tab count per learning number, stored by getProgress only when above zero, so a
     * missing key means zero in getCategory.
     */
    private Map<String, Integer> progressMap = new HashMap<>();
    /**
     * Lock flag per learning number from getProgress; getCategory treats only "Y" as unlocked and
     * a missing key as "N".
     */
    private Map<String, String> progressLockMap = new HashMap<>();
    /**
     * Friend profile per learning number from getFriendsProgress; getCategory attaches it to each
     * lesson row, or leaves null when absent.
     */
    private Map<String, String> progressFriendMap = new HashMap<>();

    private ListView mainListView;
    private ProgressBar progressBar;

    private MainListAdapter mainListAdapter;
    /**
     * Reward end time as a UTC "yyyy-MM-dd HH:mm:ss" string set by getRewards; while it is empty
     * the one-second tick skips the countdown.
     */
    private String endDate = "";
    private TextView weeklyEnTextView;
    private TextView weeklyChTextView;
    /**
     * Weekly XP per service from the profile response, or -1 when that service key is absent; a
     * negative Chinese value leaves weeklyChTextView untouched.
     */
    private int weeklyEnXp;
    private int weeklyChXp;
    /**
     * Cash counter state: myCash is the wallet total, totalPrize the amount just won, and curCash
     * the value shown while cashCountHandler counts from myCash minus totalPrize up to myCash.
     */
    private int myCash = 0;
    private int totalPrize = 0;
    private int curCash = 0;
    private int xp;
    private LinearLayout chinaTextLayout;
    private LinearLayout myCashLayout;
    private TextView myCashTextView;
    private TextView xpTextView;
    private TextView dateText;
    private TextView hourText;
    private TextView minutesText;
    private TextView secondText;
    private ArrayList<FacebookFriendItem> friendItems;
    private RelativeLayout userLayout;
    /**
     * Public and static; showFacebookFriends sets it just before FacebookFriendsActivity is
     * started.
     */
    public static ArrayList<FacebookFriendItem> facebookFriendItems;
    /**
     * Top category number of the list last loaded by getCategory; updateCourseItem skips the
     * reload when a newly chosen category has the same number.
     */
    private int top_category_no;
    private ImageView userImg;
    public RequestManager mGlideRequestManager;
    /**
     * Friend ids joined with "|" by getFriendsProgress. requestFriendList also sends it, so it is
     * empty there if the friend lookup never ran.
     */
    private String accessIds = "";

    /**
     * Course to load and scroll to. Its learning_category_level_group_seq becomes the category
     * number in request URLs, and its learning_category_level_group is matched against lesson
     * numbers to find the row. It stays null until a current item, a course choice or a
     * LESSON_STATUS event sets it.
     */
    private CourseItem selectedCourseitem;
    /**
     * Group index and in-group lesson index of the selected lesson, found by getCategory; -1 means
     * not found, and moveLessonPosition acts only when both are set.
     */
    private int categoryIndex = -1;
    private int selectedLessonIndex = -1;
    private TextView categoryField;
    /**
     * True when the next list build should scroll to the selected lesson; getCategory clears it
     * after one scroll, and a LESSON_STATUS event sets it again.
     */
    private boolean lessonStatus = true;

    private RelativeLayout englishButton;
    private RelativeLayout categoryButton;
    /**
     * Makes updateLanguage open the course dialog and start the first getRewards only once per
     * activity instance, although the profile is reloaded many times.
     */
    private boolean created = false;
    private LinearLayout timeLayout;
    private ImageView dayIcon;
    /**
     * Main-thread handler that setupTask uses to move work off the Timer thread, so getRewards and
     * the timer cancel run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Round number from the latest getRewards response; it is reset to -1 at each response and
     * passed to ScholarshipActivity.
     */
    private int rewardRound = -1;

    /**
     * Reward polling settings: the timer fires every TIME_DELAY milliseconds, each firing waits a
     * further 1 to RANDOM_DELAY seconds, and polling stops once scholarCount passes
     * REPEAT_LIMIT_COUNT.
     */
    private int TIME_DELAY = 30000;
    private int RANDOM_DELAY = 10;
    private int REPEAT_LIMIT_COUNT = 50;

    /**
     * Starts at 1 and is incremented before the limit check. With a limit of 50, getRewards runs
     * for counts 2 to 50, which is 49 polls, and the 50th firing cancels the timer.
     */
    private int scholarCount = 1;

    /**
     * Counts the shown cash up by one every 10 ms until it reaches myCash, then slides the cash
     * layout out; a prize of 30 takes 30 steps, roughly 300 ms. It is created as a field while the
     * activity is constructed, so it runs on the main looper.
     */
    Handler cashCountHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(curCash < myCash) {
                ++curCash;
                myCashTextView.setText("$" + curCash);
                sendEmptyMessageDelayed(0, 10);
            } else {
                hideAnimation();
            }
        }
    };

    @Override
    public int getLayoutContentView() {
        return R.layout.activity_main;
    }

    /**
     * One-second tick that refreshes the countdown whenever getRewards has set endDate, and
     * reschedules itself only while isThread is true.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!endDate.equals("")) {
                updateCountdown();
            }
            if (isThread)
                sendEmptyMessageDelayed(0, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so onNotificationEvent receives bus
        // events for the activity's whole life.
        BusProvider.getInstance().register(this);

        // Starts the startup chain. Its Retrofit callback is delivered on the main thread after
        // onCreate returns, so setLayout below has already bound the views the chain writes to.
        requestCurrentItem();
        AdvertisingManager.setup();

        // Tag passed to AdColony.configure, combining the installed app version with a fixed store
        // name.
        String keyString = "version:" + DeviceInfoUtil.getAppVersion(getContext()) + ",store:google";

        AdColony.configure(this, keyString, getString(R.string.adcolony_id),
                PlacementID.ADCOLONY);

        // Glide manager for the profile images; the list scroll listener pauses and resumes its
        // requests.
        mGlideRequestManager = Glide.with(getContext());

        setLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        isThread = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isThread = true;
        // Restarts the countdown tick at once instead of waiting a second after the screen
        // returns.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);

        RecycleUtils.recursiveRecycle(this.getWindow().getDecorView());

        // mTimer exists only after setupTask ran, and setupTask always sets mTask first, so both
        // can be cancelled together here.
        if (mTimer != null) {
            mTimer.cancel();
            mTask.cancel();
        }
        super.onDestroy();
    }

    private void showCourseDialog(String serviceCode) {
        Intent intent = new Intent(this, CourseChoiceActivity.class);
        intent.putExtra("serviceCode", serviceCode);
        startActivity(intent);
    }

    /**
     * Loads the course the user last studied. The first item becomes selectedCourseitem and is
     * saved to preferences; an empty list resets the saved course to -1, the lesson to empty and
     * the service to EN. Both a confirmed response and a network failure then call
     * getUserProfile(true); an unconfirmed response ends the chain here.
     */
    private void requestCurrentItem() {
        RetrofitBuilder.withUnsafe(getContext(), "https://api.learning.example/").getUserCurrent(PreferenceItemFactory.getLanguageCode(getContext())).enqueue(new retrofit2.Callback<ArrayList<CurrentItem>>() {

            @Override
            public void onResponse(Call<ArrayList<CurrentItem>> call, Response<ArrayList<CurrentItem>> response) {
                if (RetrofitBuilder.confirmedResult(getContext(), response)) {
                    try {
                        ArrayList<CurrentItem> items = response.body();
                        // A null body throws here and is caught below, which leaves
                        // selectedCourseitem as it was while getUserProfile still runs.
                        if (items.size() > 0) {
                            CurrentItem currentItem = items.get(0);
                            selectedCourseitem = new CourseItem();
                            // The current item's category number and last lesson number become the
                            // selection that getProgress and getCategory later use.
                            selectedCourseitem.service_code = currentItem.learning_service_code;
                            selectedCourseitem.learning_category_level_group_seq = currentItem.learning_category_no;
                            selectedCourseitem.learning_category_level_group = currentItem.last_learning_no;

                            PreferenceUtil.put(getContext(), PreferenceProperty.SERVICE_CODE, currentItem.learning_service_code);
                            PreferenceUtil.put(getContext(), PreferenceProperty.SELECTED_LESSON_NO, currentItem.last_learning_no);
                            PreferenceUtil.put(getContext(), PreferenceProperty.SELECTED_COURSE_NO, currentItem.learning_category_no);

                        } else {
                            PreferenceUtil.put(getContext(), PreferenceProperty.SELECTED_COURSE_NO,-1);
                            PreferenceUtil.put(getContext(), PreferenceProperty.SELECTED_LESSON_NO, "");
                            PreferenceUtil.put(getContext(), PreferenceProperty.SERVICE_CODE, ServiceCode.EN);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    getUserProfile(true);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<CurrentItem>> call, Throwable t) {
                log.show("onFailure : " + t.getLocalizedMessage());
                getUserProfile(true);
            }
        });
    }

    /**
     * Binds the screen's views and listeners once, from onCreate; every network callback later
     * writes to the fields set here.
     */
    private void setLayout() {
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);

        this.dayIcon = (ImageView) findViewById(R.id.dayIcon);
        this.chinaTextLayout = (LinearLayout) findViewById(R.id.chinaTextLayout);
        this.categoryField = (TextView) findViewById(R.id.categoryField);

        this.englishButton = (RelativeLayout) findViewById(R.id.englishButton);
        this.categoryButton = (RelativeLayout) findViewById(R.id.categoryButton);
        englishButton.setOnClickListener(this);
        categoryButton.setOnClickListener(this);

        this.timeLayout = (LinearLayout) findViewById(R.id.time_layout);
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the compensation page in a web view, with the language code appended to
                // the base address.
                String url = URLDefinition.COMPENSATION + PreferenceItemFactory.getLanguageCode(getContext());
                IntentFactory.showWebView(getContext(), url, null);
            }
        });


        myCashLayout = (LinearLayout) findViewById(R.id.my_cash_layout);
        myCashTextView = (TextView) findViewById(R.id.my_cash_text);

        // Stays hidden until showAnimation reveals it for a cash gain.
        myCashLayout.setVisibility(View.GONE);

        userImg = (ImageView) findViewById(R.id.user_img);
        this.xpTextView = (TextView) findViewById(R.id.xp_text_view);
        this.weeklyEnTextView = (TextView) findViewById(R.id.weekly_en_text);
        this.weeklyChTextView = (TextView) findViewById(R.id.weekly_ch_text);
        this.dateText = (TextView) findViewById(R.id.day_text);
        this.hourText = (TextView) findViewById(R.id.hour_text);
        this.minutesText = (TextView) findViewById(R.id.minute_text);
        this.secondText = (TextView) findViewById(R.id.second_text);
        userLayout = (RelativeLayout) findViewById(R.id.user_layout);
        // Opens MyPageActivity with the current profile URL, which is empty until the first
        // profile response arrives.
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, MyPageActivity.class);
                intent.putExtra("profile", profile);
                startActivity(intent);
            }
        });

        userLayout.setVisibility(View.VISIBLE);

        TextView rewardField = (TextView) findViewById(R.id.rewardField);
        rewardField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, RewardActivity.class);
                startActivity(intent);
            }
        });

        TextView rankingField = (TextView) findViewById(R.id.rankingField);
        rankingField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, RankingActivity.class);
                startActivity(intent);
            }
        });

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; its description and course title fields are kept for
        // getCategory to fill.
        View header_main_listview = inflater.inflate(R.layout.header_main_listview, null);

        AutoLayout.setView(header_main_listview);

        this.descriptionField = (TextView) header_main_listview.findViewById(R.id.descriptionField);
        this.courseField = (TextView) header_main_listview.findViewById(R.id.courseField);

        mainListView = (ListView) findViewById(R.id.main_listview);
        // The header is added before setAdapter. It also shifts every group row down by one, which
        // moveLessonPosition corrects with getHeaderViewsCount.
        mainListView.addHeaderView(header_main_listview);
        mainListAdapter = new MainListAdapter(this, R.layout.list_item_ranking, mainListInfoArrayList);
        mainListView.setAdapter(mainListAdapter);
        mainListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // image loading is paused only while flinging
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        mGlideRequestManager.resumeRequests();
                        break;
                    // Covers SCROLL_STATE_FLING, the only other scroll state.
                    default:
                        mGlideRequestManager.pauseRequests();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        });
    }

    /**
     * Starts reward polling after the countdown ends. The Timer fires at once and then every
     * TIME_DELAY milliseconds on its own thread, and each firing posts a getRewards call to the
     * main thread after a random extra delay. Polling ends when getRewards opens the scholarship
     * screen, when scholarCount passes the limit, or in onDestroy.
     */
    private void setupTask() {
        mTask = new TimerTask() {
            @Override
            public void run() {
                // Math.random() is in [0, 1), so the delay is 1 to 10 seconds. For 0.37 it gives
                // 3.7 + 1 = 4.7, truncated to 4, so 4000 ms.
                int time = (((int)((Math.random() * RANDOM_DELAY) + 1)) * 1000);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scholarCount++;

                        log.show("setupTask : " + scholarCount + " / " + (scholarCount > REPEAT_LIMIT_COUNT));
                        // Past the limit the timer and task are cancelled, so no further firings
                        // are scheduled.
                        if(scholarCount > REPEAT_LIMIT_COUNT) {
                            mTimer.cancel();
                            mTask.cancel();
                        } else {
                            getRewards();
                        }
                    }
                }, time);
            }
        };
        // Reached only when updateCountdown finds ActivityManager.DdaySoon false, and that method
        // sets the flag first, so repeated expired ticks do not start more timers.
        mTimer = new Timer();

        mTimer.schedule(mTask, 0, TIME_DELAY);
    }

    /**
     * Applies a course chosen elsewhere. The event's position selects a category, whose
     * top_category_no becomes the course number, and the list reloads only if that number differs
     * from the one shown. A null data field is ignored.
     */
    private void updateCourseItem(NotificationEvent event) {
        if (event.data != null) {
            selectedCourseitem = (CourseItem) event.data;
            selectedCourseitem.learning_category_level_group_seq = selectedCourseitem.categories.get(event.position).top_category_no;
            PreferenceUtil.put(getContext(), PreferenceProperty.SERVICE_CODE, selectedCourseitem.service_code);

            if (top_category_no != selectedCourseitem.learning_category_level_group_seq) {
                getProgress();
            }
        }
    }

    /**
     * Shows a newly chosen profile image file at once, with the same placeholder, size and rounded
     * corners as the server profile image.
     */
    private void updateProfile(NotificationEvent event) {
        if(event.data != null) {
            File file = (File)event.data;

            mGlideRequestManager.load(file)
                    .placeholder(R.drawable.main_profile)
                    .override(AutoLayout.calWidth(300), AutoLayout.calWidth(300))
                    .bitmapTransform(new RoundedCornersTransformation(getContext(), 10, 0))
                    .into(userImg);
        }
    }
    /**
     * Dispatches bus events by type; each branch re-enters the load chain at a different step,
     * from a full profile reload down to only the progress and list.
     */
    @Subscribe
    public void onNotificationEvent(NotificationEvent event) {
        if (event.type == NotificationEvent.COURSE_SELECT) {
            updateCourseItem(event);
        } else if(event.type == NotificationEvent.PROFILE) {
            updateProfile(event);
        } else if(event.type == NotificationEvent.LESSON_PROGRESS) {
            // With flag false the profile and XP refresh, but the friend lookup is skipped, and
            // getProgress runs only for the China locale.
            getUserProfile(false);
        } else if(event.type == NotificationEvent.FRIEND_MEMBER) {
            if(event.data != null) {
                requestFriendList(event.data.toString());
            }
        }else if (event.type == NotificationEvent.PROGRESS) {
            getProgress();
        } else if (event.type == NotificationEvent.LESSON_STATUS) {
            // Rebuilds the selection from saved preferences and sets lessonStatus, so the rebuilt
            // list scrolls to the saved lesson.
            lessonStatus = true;
            selectedCourseitem = new CourseItem();
            selectedCourseitem.service_code = PreferenceItemFactory.getServiceCode(getContext());
            selectedCourseitem.learning_category_level_group = PreferenceItemFactory.getSelectedLessonNo(getContext());
            selectedCourseitem.learning_category_level_group_seq = PreferenceItemFactory.getSelectedCourseNo(getContext());

            getProgress();
        } else if(event.type == NotificationEvent.PURCHASE_COMPLETE) {
            // Runs the whole chain with flag true, as at startup.
            getUserProfile(true);
        }else if(event.type == NotificationEvent.CASH_UPDATE) {
            try {
                if(event.data != null) {
                    // event.data must be an Integer prize; any other type throws
                    // ClassCastException, which is caught and only logged.
                    getMyCash((Integer) event.data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the friend list in the static field and opens FacebookFriendsActivity only when it
     * has at least one entry; a null body throws and is caught.
     */
    private void showFacebookFriends(Response<FacebookFriends> response) {
        try {
            FacebookFriends items = response.body();
            facebookFriendItems = items.friends;

            if(facebookFriendItems != null && facebookFriendItems.size() > 0) {
                Intent intent = new Intent(this, FacebookFriendsActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for friends tied to one learning number and sends the ids collected by
     * getFriendsProgress; only a confirmed response shows them, and failures are logged.
     */
    private void requestFriendList(String learningNo) {
        RetrofitBuilder.withUnsafe(getContext(), "https://api.learning.example/").getFriendsLearning(learningNo, accessIds).enqueue(new retrofit2.Callback<FacebookFriends>() {

            @Override
            public void onResponse(Call<FacebookFriends> call, Response<FacebookFriends> response) {
                if (RetrofitBuilder.confirmedResult(getContext(), response)) {
                    showFacebookFriends(response);
                }
            }

            @Override
            public void onFailure(Call<FacebookFriends> call, Throwable t) {
                log.show("onFailure : " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Applies the service availability set by getUserProfile. With Chinese enabled, the English
     * button shows and the category label changes; otherwise the saved service code is forced to
     * EN before getProgress reads it.
     */
    private void updateLanguage() {

        if(mData.isChEnable) {
            englishButton.setVisibility(View.VISIBLE);
            categoryField.setText(getString(R.string.chinese_course_choice));
        } else {
            englishButton.setVisibility(View.GONE);
            categoryField.setText(getString(R.string.choice_course));
            PreferenceUtil.put(getContext(), PreferenceProperty.SERVICE_CODE, ServiceCode.EN);
        }

        categoryButton.setVisibility(View.VISIBLE);

        // getRewards starts here rather than in onCreate, so endDate is first set after the
        // profile has loaded.
        if(!created) {
            created = true;
            showCourseDialog(PreferenceItemFactory.getServiceCode(getContext()));
            getRewards();
        }
    }
    /**
     * Compares endDate, read as UTC, with the current time. A future end updates the four
     * countdown fields; a past one opens DdaySoonActivity and starts reward polling, once while
     * ActivityManager.DdaySoon stays set. A string that does not parse is logged, and the fields
     * keep their last values.
     */
    private void updateCountdown() {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
            Date d1 = new Date();
            Date d2 = format.parse(endDate);
            long diff = d2.getTime() - d1.getTime();

            if (diff > 0){
                setTimeProperties(diff);
            } else {
                if(!ActivityManager.DdaySoon) {
                    ActivityManager.DdaySoon = true;
                    Intent intent = new Intent(this, DdaySoonActivity.class);
                    startActivity(intent);
                    setupTask();
                }

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the remaining milliseconds into whole days and the hour, minute and second
     * remainders; 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second.
     */
    private void setTimeProperties(long diff) {
        long seconds = diff / 1000 % 60;
        long minutes = diff / (60 * 1000) % 60;
        long hours = diff / (60 * 60 * 1000) % 24;
        long days = diff / (24 * 60 * 60 * 1000);

        dateText.setText(Long.toString(days));
        hourText.setText(Long.toString(hours));
        minutesText.setText(Long.toString(minutes));
        secondText.setText(Long.toString(seconds));

        // The plural icon is used only above one day, so 1 day and 0 days both use R.drawable.day.
        int icon = days > 1 ? R.drawable.days : R.drawable.day;

        dayIcon.setBackgroundResource(icon);
    }

    /**
     * Collects Facebook friend ids when a current token has the user_friends permission. Every
     * path, including no token, no permission or a failed parse, ends in getProgress, so the list
     * always loads.
     */
    private void getFacebookFriendsList() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null) {
            if (AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends")) {
                Bundle bundle = new Bundle();
                // Only the id field is requested, and getFriendsProgress reads nothing else.
                bundle.putString("fields", "id");
                GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken,
                        new GraphRequest.GraphJSONArrayCallback() {
                            @Override
                            public void onCompleted(JSONArray jsonArray, GraphResponse response) {
                                try {
                                    getFriendsProgress(jsonArray);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    getProgress();
                                }
                            }
                        });
                request.setParameters(bundle);
                request.executeAsync();
            } else {
                getProgress();
            }
        } else {
            getProgress();
        }
    }

    /**
     * Joins the friend ids, asks the server for friend items and fills progressFriendMap from
     * learning_no to friend profile. A bad array leaves accessIds holding the ids joined so far;
     * with no ids the server call is skipped. Every outcome then calls getProgress.
     */
    private void getFriendsProgress(JSONArray jsonArray) {
        try {
            int size = jsonArray.length();
            accessIds = "";
            JSONObject json;

            // friend ids joined with '|'
            for (int i = 0; size > i; i++) {
                json = jsonArray.getJSONObject(i);
                // The last id gets no separator: for ids a, b and c the loop adds "a|", "b|" and
                // then "c", giving "a|b|c".
                accessIds += size == i + 1 ? json.getString("id") : json.getString("id") + "|";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!"".equals(accessIds)) {

            RetrofitBuilder.withUnsafe(getContext(), "https://api.learning.example/").getFriends(accessIds).enqueue(new retrofit2.Callback<ArrayList<FacebookFriendItem>>() {

                @Override
                public void onResponse(Call<ArrayList<FacebookFriendItem>> call, Response<ArrayList<FacebookFriendItem>> response) {
                    if (RetrofitBuilder.confirmedResult(getContext(), response)) {
                        friendItems = response.body();

                        if(friendItems != null) {

                            for(FacebookFriendItem item : friendItems) {
                                // A later item overwrites an earlier one for the same learning
                                // number, so each lesson holds one friend profile.
                                progressFriendMap.put(item.learning_no, item.friend_user_profile);
                            }
                        }
                    }
                    getProgress();
                }

                @Override
                public void onFailure(Call<ArrayList<FacebookFriendItem>> call, Throwable t) {
                    log.show("onFailure : " + t.getLocalizedMessage());
                    getProgress();
                }
            });
        } else {
            getProgress();
        }
    }

    /**
     * Loads the user profile and applies it to shared state and the header views. With flag true
     * it is a full reload that continues to the friend lookup or straight to getProgress. With
     * false it refreshes the profile only, except in the China locale, where getProgress always
     * follows. The continuation runs even when the response is unconfirmed or fails to parse.
     */
    private void getUserProfile(final boolean flag) {
        String URL = "/user/profile?language_code=" + PreferenceItemFactory.getLanguageCode(getContext());

        Communicator.getHttpsWithToken(getContext(), URL, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String jsonString = "";
                HttpResult httpResult = (HttpResult) msg.getData().getSerializable("jsonString");

                if (Communicator.confirmedResult(getContext(), httpResult)) {
                    jsonString = httpResult.response;
                }

                if (jsonString != null && !jsonString.equals("")) {
                    try {
                        JSONObject object = new JSONObject(jsonString);
                        // getInt and getString throw when a key is missing, which aborts the rest
                        // of the parse, and the catch shows the message as a toast; keys checked
                        // with has() first are optional.
                        xp = object.getInt("xp");
                        int adTime = 0;
                        if(object.has("ad_initial_time")) {
                            adTime = object.getInt("ad_initial_time");
                        }
                        // An absent ad_initial_time gives a delay of 0.
                        AdvertisingManager.delayTime = adTime;

                        String register_type = object.getString("register_type");
                        if(register_type != null) {
                            // Only "gs" marks a guest.
                            mData.isGuest = register_type.equals("gs");
                        }

                        String fb_user_yn = object.getString("fb_user_yn");
                         if(fb_user_yn != null) {
                            // Compared case-insensitively, so "y" also counts.
                            mData.facebookUser = "Y".equals(fb_user_yn.toUpperCase());
                        }

                        // Outside the China locale, Facebook users on a full reload go through
                        // getFacebookFriendsList, which itself ends in getProgress; the final
                        // block therefore calls getProgress only for non-Facebook users.
                        if (!Locale.getDefault().getCountry().equals(Locale.CHINA.getCountry())) {
                            if (mData.facebookUser) {
                                if (flag) {
                                    getFacebookFriendsList();
                                }
                            }
                        }

                        JSONArray array = object.getJSONArray("service_codes");
                        JSONObject weekly_xp = object.getJSONObject("weekly_xp");

                        JSONArray userItemArray = object.getJSONArray("user_item");

                        if(array != null) {
                            // More than one service code enables Chinese; updateLanguage reads
                            // this flag next, so it must be set first.
                            mData.isChEnable = array.length() > 1;
                        }

                        // Runs before the remaining fields are parsed, so the dialog and reward
                        // lookup still start if a later key is missing. A missing service_codes,
                        // weekly_xp or user_item key throws before this call and skips it.
                        updateLanguage();

                        if(userItemArray.length() > 0) {
                            JSONObject userItemObject = userItemArray.getJSONObject(0);

                            // Only the first user item counts; its service code, or empty when
                            // absent, is cached in mData and saved to preferences.
                            mData.userServiceCode = userItemObject.has("item_service_code") ? userItemObject.getString("item_service_code") : "";
                            PreferenceUtil.put(getContext(), PreferenceProperty.USER_SERVICE_CODE, mData.userServiceCode);

                        } else {
                            mData.userServiceCode = "";
                            PreferenceUtil.put(getContext(), PreferenceProperty.USER_SERVICE_CODE, "");
                        }

                        weeklyEnXp = weekly_xp.has("en") ? weekly_xp.getInt("en") : -1;
                        weeklyChXp = weekly_xp.has("ch") ? weekly_xp.getInt("ch") : -1;

                        if (mData.isChEnable) {
                            chinaTextLayout.setVisibility(View.VISIBLE);
                        } else {
                            chinaTextLayout.setVisibility(View.GONE);
                        }

                        profile = object.getString("profile");

                        userLayout.setVisibility(View.VISIBLE);
                        xpTextView.setText(Integer.toString(xp));
                        // A negative Chinese value means the key was absent, so only the English
                        // figure is shown.
                        if (weeklyChXp < 0) {
                            weeklyEnTextView.setText(Integer.toString(weeklyEnXp));
                        } else {
                            weeklyEnTextView.setText(Integer.toString(weeklyEnXp));
                            weeklyChTextView.setText(Integer.toString(weeklyChXp));
                        }

                        // Loads the profile URL at AutoLayout.calWidth(300) square with rounded
                        // corners and shows main_profile until it arrives.
                        mGlideRequestManager.load(profile)
                                .placeholder(R.drawable.main_profile)
                                .override(AutoLayout.calWidth(300), AutoLayout.calWidth(300))
                                .bitmapTransform(new RoundedCornersTransformation(getContext(), 10, 0))
                                .into(userImg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                // In the China locale, getProgress always follows. Elsewhere, Facebook users reach
                // it through the friend lookup, and flag false stops here.
                if (Locale.getDefault().getCountry().equals(Locale.CHINA.getCountry())) {
                    getProgress();
                } else {
                    if (flag) {
                        if (!mData.facebookUser) {
                            getProgress();
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads the category tree and rebuilds the grouped list from it, merging the maps filled by
     * getProgress and getFriendsProgress into each lesson row, so it must run after them.
     */
    private void getCategory() {

        String URL = "/contents/courses/categories?language_code=" + PreferenceItemFactory.getLanguageCode(getContext()) + "&service_code=" + PreferenceItemFactory.getServiceCode(getContext());
        // The course number comes from selectedCourseitem; without one, or with a negative number,
        // mData.courseNo is -1 and the learning_category_no parameter is omitted.
        if (selectedCourseitem != null) {
            if (selectedCourseitem.learning_category_level_group_seq > -1) {
                mData.courseNo = selectedCourseitem.learning_category_level_group_seq;
            } else {
                mData.courseNo = -1;
            }
        } else {
            mData.courseNo = -1;
        }

        if (mData.courseNo > -1) {
            URL += "&learning_category_no=" + mData.courseNo;
        }

        log.show("get category : " + URL);
        Communicator.getHttpsWithToken(getContext(), URL, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String jsonString = "";
                HttpResult httpResult = (HttpResult) msg.getData().getSerializable("jsonString");

                if (Communicator.confirmedResult(getContext(), httpResult)) {
                    jsonString = httpResult.response;
                }

                if (jsonString != null && !jsonString.equals("")) {
                    try {
                        // Cleared before parsing, so a response with fewer than two arrays leaves
                        // the list empty, and a parse error keeps only the groups added so far.
                        mainListInfoArrayList.clear();

                        JSONArray jsonArray = new JSONArray(jsonString);

                        // Element 0 holds the top category and element 1 the sub-categories, each
                        // with a lesson_json array of lessons.
                        if (jsonArray.length() > 1) {
                            JSONArray array = jsonArray.getJSONArray(0);
                            JSONObject object = array.getJSONObject(0);

                            top_category_no = object.getInt("top_category_no");
                            String top_category_name = object.getString("top_category_name");
                            String description = "";
                            // The description follows the saved service code: EN gives the English
                            // text, and any other code gives the Chinese text.
                            if (ServiceCode.EN.equals(PreferenceItemFactory.getServiceCode(getContext()))) {
                                description = getString(R.string.learning_english);
                            } else {
                                description = getString(R.string.learning_chinese);
                            }
                            descriptionField.setText(description);
                            courseField.setText(top_category_name);

                            JSONArray array2 = jsonArray.getJSONArray(1);

                            for (int i = 0; i < array2.length(); i++) {
                                JSONObject tempObject = array2.getJSONObject(i);
                                ArrayList<MainInfo> mainInfoArrayList = new ArrayList<>();
                                String title = "";

                                // Sub-categories with a null lesson_json are skipped and take no
                                // group index; one with an empty array still adds a group with an
                                // empty title.
                                if (!tempObject.isNull("lesson_json")) {
                                    JSONArray tempArray = tempObject.getJSONArray("lesson_json");

                                    for (int j = 0; j < tempArray.length(); j++) {

                                        JSONObject lessonObject = tempArray.getJSONObject(j);
                                        title  = tempObject.getString("sub_learning_category_name");

                                        String lesson_no = lessonObject.getString("learning_no");
                                        String lesson_name = lessonObject.getString("lesson_name");
                                        String lesson_detail_image = lessonObject.getString("lesson_detail_img_path");
                                        int totalCount = lessonObject.getInt("learning_template_tab_count");
                                        String content_json = lessonObject.getString("learning_template_tab_data");
                                        String description_text = lessonObject.getString("lesson_name");
                                        String description_image = lesson_detail_image;

                                        // Progress defaults to 0 when getProgress stored nothing
                                        // for this lesson.
                                        int finishProgress = 0;
                                        if (progressMap.containsKey(lesson_no)) {
                                            finishProgress = progressMap.get(lesson_no);
                                        }

                                        String progressLock = "N";
                                        if (progressLockMap.containsKey(lesson_no)) {
                                            progressLock = progressLockMap.get(lesson_no);
                                        }

                                        // This local holds the friend's image and shadows the
                                        // field, so the user's own profile URL is untouched.
                                        String profile = null;
                                        if (progressFriendMap.containsKey(lesson_no)) {
                                            profile = progressFriendMap.get(lesson_no);
                                        }

                                        boolean isUnLock = false;
                                        if("Y".equals(progressLock)) {
                                            isUnLock = true;
                                        }

                                        // When the lesson matches the selected one, the group
                                        // index is the list size before this group is added, for
                                        // example 2 when two groups are already in the list.
                                        if(selectedCourseitem != null) {
                                            if (selectedCourseitem.learning_category_level_group.equals(lesson_no)) {
                                                categoryIndex = mainListInfoArrayList.size();
                                                selectedLessonIndex = j;
                                            }
                                        }

                                        mainInfoArrayList.add(new MainInfo(lesson_no, lesson_name, title, finishProgress, totalCount, isUnLock, lesson_detail_image, description_text, description_image, content_json, profile));
                                    }

                                    mainListInfoArrayList.add(new MainListInfo(title, mainInfoArrayList));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    // Notified even after a parse error, so the adapter shows the cleared or
                    // partial list.
                    mainListAdapter.notifyDataSetChanged();
                    // Scrolls only on the first list build after startup or after a LESSON_STATUS
                    // event, so later reloads keep the user's scroll position.
                    if(lessonStatus) {
                        lessonStatus = false;
                        moveLessonPosition();
                    }
                }

                // The spinner hides after every response, including unconfirmed ones.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Scrolls the selected lesson's group row to the top offset of the current first visible row;
     * group 2 with one header is list position 3. selectedLessonIndex only has to be set and does
     * not move the list within the group.
     */
    private void moveLessonPosition() {
        try {
            if (categoryIndex > -1 && selectedLessonIndex > -1) {
                int position = 0;
                View v = mainListView.getChildAt(position);
                int offset = (v == null ? 0 : v.getTop());
                mainListView.setSelectionFromTop(categoryIndex + mainListView.getHeaderViewsCount(), offset);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears the list, shows the spinner and loads per-lesson progress for the selected course
     * into progressLockMap and progressMap. It then always calls getCategory, even after a failed
     * or unconfirmed response, so the list is rebuilt from whatever the maps hold.
     */
    private void getProgress() {

        if (mainListAdapter != null) {
            mainListAdapter.clear();
            progressBar.setVisibility(View.VISIBLE);
        }

        String URL = "/learning/courses/progress?service_code=" + PreferenceItemFactory.getServiceCode(getContext()) + "&language_code=" + PreferenceItemFactory.getLanguageCode(getContext());
        if (selectedCourseitem != null) {
            if (selectedCourseitem.learning_category_level_group_seq > -1) {
                mData.courseNo = selectedCourseitem.learning_category_level_group_seq;
            } else {
                mData.courseNo = -1;
            }
        } else {
            mData.courseNo = -1;
        }

        if (mData.courseNo > -1) {
            URL += "&learning_category_no=" + mData.courseNo;
        }

        log.show("getProgress : " + URL);
        Communicator.getHttpsWithToken(getContext(), URL, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String jsonString = "";
                HttpResult httpResult = (HttpResult) msg.getData().getSerializable("jsonString");

                if (Communicator.confirmedResult(getContext(), httpResult)) {
                    jsonString = httpResult.response;
                }

                if (jsonString != null && !jsonString.equals("")) {
                    try {
                        JSONArray jsonArray = new JSONArray(jsonString);

                        // Only the third element of the response carries progress; shorter
                        // responses leave the maps unchanged.
                        if (jsonArray.length() > 2) {
                            JSONArray array = jsonArray.getJSONArray(2);

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject elementObject = array.getJSONObject(i);
                                String learning_no = elementObject.getString("learning_no");
                                Integer finished_tab_count = elementObject.getInt("tab_complete_cnt");
                                String is_lock_yn = elementObject.getString("is_lock_yn");

                                progressLockMap.put(learning_no, is_lock_yn);

                                // Zero counts are not stored, and an earlier nonzero count for the
                                // same lesson stays in the map.
                                if (finished_tab_count > 0) {
                                    progressMap.put(learning_no, finished_tab_count);
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
                getCategory();
            }
        });
    }
    
    /**
     * Loads the current reward round: element 0 gives endDate, element 1 the round number and
     * announcement flag, and element 2 whether the confirmation popup was already shown. It runs
     * once after the first profile load and then on each setupTask poll.
     */
    private void getRewards() {
        String URL = "/user/rewards/rounds/main?language_code=" + PreferenceItemFactory.getLanguageCode(getContext());
        Communicator.getHttpsWithToken(getContext(), URL, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String jsonString = "";
                HttpResult httpResult = (HttpResult) msg.getData().getSerializable("jsonString");

                if (Communicator.confirmedResult(getContext(), httpResult)) {
                    jsonString = httpResult.response;
                }

                if (jsonString != null && !jsonString.equals("")) {
                    try {
                        JSONArray jsonArray = new JSONArray(jsonString);

                        if(jsonArray.length() > 0) {
                            JSONArray array = jsonArray.getJSONArray(0);
                            JSONObject elementObject = array.getJSONObject(0);
                            endDate = elementObject.getString("reward_end_date");
                            // Refreshes the countdown at once instead of waiting for the next
                            // tick; if the end has already passed, this starts polling.
                            updateCountdown();
                        }

                        String reward_announcement_yn = "";
                        String confirm_popup_yn = "";
                        // Reset for each response, so a missing element 1 leaves the round at -1
                        // and no announcement.
                        rewardRound = -1;

                        if(jsonArray.length() > 1) {
                            JSONArray confirmArray = jsonArray.getJSONArray(1);

                            if(confirmArray.length() > 0) {
                                JSONObject scholarshipObject = confirmArray.getJSONObject(0);
                                rewardRound = scholarshipObject.getInt("reward_round");
                                reward_announcement_yn = scholarshipObject.getString("reward_announcement_yn");
                            }
                        }

                        if(jsonArray.length() > 2) {
                            JSONArray confirmArray = jsonArray.getJSONArray(2);

                            if(confirmArray.length() > 0) {
                                JSONObject confirmObject = confirmArray.getJSONObject(0);
                                confirm_popup_yn = confirmObject.getString("confirm_popup_yn");
                            }
                        }

                        // An announced round whose popup is not yet confirmed opens
                        // ScholarshipActivity, clears the DdaySoon state and stops polling; any
                        // other combination leaves polling running until the limit.
                        if("Y".equals(reward_announcement_yn)) {
                            if(!"Y".equals(confirm_popup_yn)) {
                                Intent intent = new Intent(MainActivity.this, ScholarshipActivity.class);
                                intent.putExtra("rewardRound", rewardRound);
                                startActivity(intent);
                                DdaySoonActivity ddaySoonActivity = new DdaySoonActivity();
                                ActivityManager.getInstance().pop(ddaySoonActivity);
                                // Clearing ActivityManager.DdaySoon lets a later expired countdown
                                // show DdaySoonActivity and start polling again.
                                ActivityManager.DdaySoon = false;
                                if (mTimer != null) {
                                    mTimer.cancel();
                                    mTask.cancel();
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Only a positive prize fetches the wallet and starts the cash animation; zero or negative
     * amounts do nothing.
     */
    public void getMyCash(int cash) {
        totalPrize = cash;
        if(totalPrize > 0) {
            getWalletData();
        }
    }

    /**
     * Fetches the wallet total into myCash and starts the animation; an unconfirmed response, a
     * failure or a missing cash key shows nothing.
     */
    private void getWalletData() {
        String URL = "/user/wallet";
        Communicator.getHttpsWithToken(getContext(), URL, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String jsonString = "";
                HttpResult httpResult = (HttpResult) msg.getData().getSerializable("jsonString");

                if (Communicator.confirmedResult(getContext(), httpResult)) {
                    jsonString = httpResult.response;
                }

                if (jsonString != null && !jsonString.equals("")) {
                    try {
                        JSONObject tempObject = new JSONObject(jsonString);
                        myCash = tempObject.getInt("cash");
                        showMyCashAnim();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The count starts from the total minus the prize: a wallet of 120 after a prize of 20 shows
     * $100, then counts to $120 in 20 steps of 10 ms.
     */
    private void showMyCashAnim() {
        // showAnimation runs before curCash is set, but the counter starts only when the slide-in
        // ends, by which time the start value is in place.
        showAnimation();
        curCash = myCash - totalPrize;
        myCashTextView.setText("$" + curCash);
    }

    private void showAnimation() {
        myCashLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                myCashLayout.clearAnimation();
                // Counting starts 50 ms after the slide-in finishes.
                cashCountHandler.sendEmptyMessageDelayed(0, 50);
            }
        });
        myCashLayout.startAnimation(animation);
    }

    private void hideAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Set to GONE after the slide-out, so the hidden layout takes no space.
                myCashLayout.setVisibility(View.GONE);
            }
        });
        myCashLayout.startAnimation(animation);
    }

    /**
     * englishButton always opens the English course list. categoryButton opens the Chinese list
     * when englishButton is visible, which updateLanguage ties to Chinese being enabled, and the
     * English list otherwise.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.englishButton:
                showCourseDialog(ServiceCode.EN);
                break;
            case R.id.categoryButton:
                String serviceCode = (englishButton.getVisibility() == View.GONE) ? ServiceCode.EN : ServiceCode.CH;
                showCourseDialog(serviceCode);
                break;
        }
    }
}
