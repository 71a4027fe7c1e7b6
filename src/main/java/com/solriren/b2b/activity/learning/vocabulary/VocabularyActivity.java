/*
 * Shows a lesson's vocabulary as a pager of step pages with Previous and Next buttons, a step
 * progress bar and an "n/total" menu title. initData reads the lesson key from the intent and
 * registers with ActivityEventRegistry. It then either reuses the vocabulary list already held in
 * the registry's learningData or requests it, with this activity as the Retrofit callback. Both
 * paths end in buildPages and submitHashKey. onPageSelected keeps the indicator, progress and
 * buttons in step, and on the final page hands over to lastPage. Back leaves directly only from
 * the last page and otherwise asks for confirmation.
 */
package com.solriren.b2b.activity.learning.vocabulary;

import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solriren.b2b.R;
import com.solriren.b2b.callback.VocabularyCallback;
import com.solriren.b2b.constant.analytics.AnalyticsScreen;
import com.solriren.b2b.fragment.vocabulary.VocabularyPageFragment;
import com.solriren.b2b.fragment.vocabulary.step.VocabularyStepFragment;
import com.solriren.b2b.helper.AuthHelper;
import com.solriren.b2b.util.IntroPages;
import com.solriren.b2b.model.ResultItem;
import com.solriren.b2b.service.video.LearningManagerService;
import com.solriren.nobug.activity.BaseStepActivity;
import com.solriren.nobug.fragment.BaseFragment;
import com.solriren.nobug.manager.ActivityEventRegistry;
import com.solriren.nobug.manager.ServiceRegistry;
import com.solriren.nobug.net.ApiClient;
import com.solriren.nobug.util.DeviceInfoUtil;
import com.solriren.nobug.util.Logger;
import com.solriren.nobug.util.ProgressDialogs;
import com.solriren.nobug.util.StepProgress;
import com.solriren.nobug.view.viewpager.NonViewPager;
import com.solriren.nobug.view.viewpager.adapter.PageFragmentAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class VocabularyActivity extends BaseStepActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, retrofit2.Callback {
    /**
     * Intent extra keyed by this class's simple name; it is used for the vocabulary request, page
     * creation and the hash-key post.
     */
    protected String lessonKey;
    /**
     * Lesson-level step read from StepProgress in initData, not the page number; onPageSelected
     * uses a local of the same name for the 1-based page.
     */
    protected int stepNumber;
    /**
     * Set only in buildPages and 0 until then, so indicators built earlier read "1/0".
     */
    protected int pageCount;

    protected VocabularyPageFragment lastPage;
    /**
     * Held so the page indicator title can be changed later; null until onCreateOptionsMenu runs,
     * in which case setPageIndicator does nothing.
     */
    protected Menu optionsMenu;

    protected Button previousButton;
    protected Button nextButton;
    protected ProgressBar progressBar;
    protected RelativeLayout stepProgress;
    protected NonViewPager pager;
    protected PageFragmentAdapter pagerAdapter;
    protected LinearLayout stepButtonBar;

    /**
     * Handed to every page through IntroPages. onComplete re-enables Next, which updateStepState
     * disables on middle pages, so each middle page must report completion before the user can
     * move forward with the button.
     */
    private VocabularyCallback navigationListener = new VocabularyCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onComplete() {
            nextButton.setEnabled(true);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_vocabulary;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The ServiceRegistry singleton is stopped whenever the screen leaves the foreground;
        // onPageSelected makes the same call on every page change.
        ServiceRegistry.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        // Undoes the register call made in initData, before the base class tears down.
        ActivityEventRegistry.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void bindViews() {
        super.bindViews();

        stepProgress = (RelativeLayout) findViewById(R.id.stepProgress);
        stepButtonBar = (LinearLayout) findViewById(R.id.stepButtonBar);

        previousButton = (Button) findViewById(R.id.previousButton);
        nextButton = (Button) findViewById(R.id.nextButton);

        pager = (NonViewPager) findViewById(R.id.view_pager);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    public void initData() {
        super.initData();

        try {
            setTitle(R.string.vocabulary);
            stepNumber = StepProgress.getStepNumber(getContext());
            // Both buttons stay disabled until pages exist.
            setButtonsEnabled(false, false);
            // Without an intent there is no lesson key, no registration and nothing is loaded, so
            // the screen stays empty.
            if (getIntent() == null) return;

            lessonKey = getIntent().getStringExtra(VocabularyActivity.class.getSimpleName());
            // Registered while it lives, so the lesson's words are let go with the last lesson screen.
            ActivityEventRegistry.getInstance().register(this);

            // The list lives in the shared registry, so a list loaded by an earlier screen skips
            // the network request.
            if (ActivityEventRegistry.getInstance().learningData.vocab == null) {
                loadVocabulary();
            } else {
                progressBar.setVisibility(View.GONE);

                submitHashKey();
                buildPages();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setupListeners() {
        super.setupListeners();

        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        pager.addOnPageChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;

        getMenuInflater().inflate(R.menu.menu_lesson_text, menu);

        // Shows page 1 against the current pageCount; if pages are built after the menu,
        // buildPages sets the title again.
        setPageIndicator(1);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // The toolbar home button takes the same route as the hardware back key.
        if (item.getItemId() == android.R.id.home) {
            handleBack();

            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPageProgress(int step) {
        try {
            // forward the progress to the current page
            int currentPageIdx = pager.getCurrentItem();
            // The bounds check skips forwarding while no pages exist, when pageCount is 0.
            if (currentPageIdx >= 0 && currentPageIdx < pageCount) {
                VocabularyStepFragment page = (VocabularyStepFragment) pagerAdapter.getItem(currentPageIdx);
                page.onPageProgress(step);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * With 5 pages: position 0 disables Previous and enables Next; position 4 enables both;
     * positions 1 to 3 enable Previous and leave Next off until navigationListener.onComplete.
     * With one page, position 0 takes the first branch. Position -1 also hides the button bar.
     */
    protected void updateStepState(int position) {
        try {
            if (position == -1) {
                stepButtonBar.setVisibility(View.GONE);
            } else {
                stepButtonBar.setVisibility(View.VISIBLE);
            }

            if (position == 0) {
                setButtonsEnabled(false, true);
            } else if (position == pageCount - 1) {
                setButtonsEnabled(true, true);
            } else {
                setButtonsEnabled(true, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setButtonsEnabled(boolean isPreviousEnabled, boolean isNextEnabled) {
        previousButton.setEnabled(isPreviousEnabled);
        nextButton.setEnabled(isNextEnabled);
    }

    private void setPageIndicator(int current) {
        try {
            // For example, current 3 with 5 pages gives the title "3/5" on the first menu item.
            String pageIndicator = current + "/" + pageCount;

            if (optionsMenu != null) {
                optionsMenu.getItem(0).setTitle(pageIndicator);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadVocabulary() {
        // The second request argument is the language code from AuthHelper; the reply arrives in
        // this class's onResponse or onFailure.
        String authKey = AuthHelper.getLanguageCode(getContext());

        ApiClient.getService(getContext()).getVocabulary(lessonKey, authKey).enqueue(this);
    }

    private void onVocabularyLoaded(Response response) {
        try {
            int resCode = ApiClient.getResponseCode(getContext(), response);

            // Any code other than 200 leaves the spinner visible and builds no pages.
            if (resCode == 200) {
                progressBar.setVisibility(View.GONE);

                // Storing the body in the shared registry lets a later open of the screen skip the
                // request, as checked in initData.
                ActivityEventRegistry.getInstance().learningData.vocab = (ArrayList) response.body();
                LearningManagerService learning = ServiceRegistry.getInstance().getLearningService();
                // Media download starts from index 0 for the vocabulary type, and only if the
                // learning service is currently available.
                if (learning != null) learning.downloadMedia(0, LearningManagerService.vocabularyType);

                buildPages();

                submitHashKey();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildPages() {
        try {
            // The page count comes from IntroPages, given the vocabulary size, so it need not
            // equal that size. If the shared list is null, the exception is caught and no pages
            // appear.
            ArrayList<BaseFragment> pages = IntroPages.createVocabularyPages(lessonKey, ActivityEventRegistry.getInstance().learningData.vocab.size(), learningMode, navigationListener);

            pagerAdapter = new PageFragmentAdapter(getContext(), getSupportFragmentManager(), pages);

            pageCount = pages.size();

            pager.setAdapter(pagerAdapter);
            // Keeping every page offscreen-alive preserves each fragment's state, and the
            // instances returned by pagerAdapter.getItem, across navigation.
            pager.setOffscreenPageLimit(pageCount);

            StepProgress.update(stepProgress, stepNumber, pageCount, 1);

            setPageIndicator(1);
            // A newly set adapter starts at item 0, so this opens with Previous disabled and Next
            // enabled.
            updateStepState(pager.getCurrentItem());

            // Must be the final page; onPageSelected calls onPageShown on it when the last position is
            // reached.
            lastPage = (VocabularyPageFragment) pages.get(pageCount - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void submitHashKey() {
        try {
            // Posts the lesson key, the vocabulary screen tag and the device id. On 200 the
            // returned data is kept in learningData.vocabulary_hashKey; failures are only logged.
            String tab = AnalyticsScreen.VOCABULARY;
            String deviceId = DeviceInfoUtil.getDeviceId(this);

            Call<ResultItem> call = ApiClient.getService(this).postLearningHashKey(lessonKey, tab, deviceId);
            call.enqueue(new retrofit2.Callback<ResultItem>() {
                @Override
                public void onResponse(Call<ResultItem> call, Response<ResultItem> response) {
                    try {
                        int resCode = ApiClient.getResponseCode(getContext(), response);

                        if (resCode == 200) {
                            ResultItem result = response.body();

                            ActivityEventRegistry.getInstance().learningData.vocabulary_hashKey = result.data;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResultItem> call, Throwable t) {
                    Logger.log("on failure : " + call.request().url().toString() + " / " + t.getLocalizedMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The activity-level callback serves only the vocabulary request; the hash-key call has
        // its own anonymous callback.
        onVocabularyLoaded(response);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // On failure no pages are built, so handleBack falls through to the exit dialog.
        progressBar.setVisibility(View.GONE);

        Logger.log("onfailure : " + call.request().url().toString() + " / " + t.getLocalizedMessage());
    }

    private void handleBack() {
        try {
            // No pages (the load failed): leaving still goes through the confirmation.
            int count = pagerAdapter != null ? pagerAdapter.getCount() : 0;
            // With 5 pages, only index 4 returns RESULT_OK and finishes; any other index opens the
            // exit dialog.
            if (pager.getCurrentItem() == count - 1) {
                setResult(RESULT_OK);
                finish();
            } else {
                showExitDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirming finishes without calling setResult, so the caller receives Android's default
     * RESULT_CANCELED, unlike the direct exit from the last page.
     */
    private void showExitDialog() {
        ProgressDialogs.showAlert(this, null, getString(R.string.vocabulary_xp_bonus_not_ready_continue),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProgressDialogs.dismiss();

                        finish();
                    }
                },
                null, true);
    }

    // navigation buttons
    @Override
    public void onClick(View v) {
        // Previous and Next move one page from the current item; the resulting page change is then
        // handled in onPageSelected.
        int index = 1;

        if (v.getId() == R.id.previousButton) {
            index = pager.getCurrentItem() - 1;
        } else if (v.getId() == R.id.nextButton) {
            index = pager.getCurrentItem() + 1;
        }

        pager.setCurrentItem(index);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageSelected(int position) {
        // Converts the 0-based position to a 1-based page number; for example, position 4 of 5
        // gives "5/5" and takes the last-page branch below.
        int stepNumber = position + 1;

        try {
            setPageIndicator(stepNumber);
            StepProgress.update(stepProgress, this.stepNumber, pageCount, stepNumber);
            updateStepState(position);

            // Stopping the registry on every page change keeps anything started by the previous
            // page from carrying over.
            ServiceRegistry.getInstance().stop();

            if (stepNumber == pageCount) {
                lastPage.onPageShown();

                // Hides the bar that updateStepState just made visible, so the final page has no
                // Previous or Next.
                stepButtonBar.setVisibility(View.GONE);

                if (getController() != null) getController().setEnabled(false);
            } else {
                VocabularyStepFragment page = (VocabularyStepFragment) pagerAdapter.getItem(position);

                // Non-final pages are told they are selected through the same adapter instances
                // that the offscreen limit keeps alive.
                page.setPageSelected(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
