/*
 * Shows a splash layer and, after a delay, either passes a logged-in user on through
 * NavigationUtil or reveals an intro pager. On creation it registers with the Otto bus and asks
 * the App Invite API for an invitation, whose outcome is only logged. IndexEvents posted on the
 * bus switch the pager page and the sub page inside the auth fragment. The back button and the Up
 * button both return from the auth page to the intro page. The authFragment taken from the pager
 * adapter in setupPager is shared by navigateToPage and onIndexEvent, so it must be set before
 * either one runs. The skip text starts a guest login.
 */
package com.solriren.b2b.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.solriren.b2b.R;
import com.solriren.b2b.event.IndexEvent;
import com.solriren.b2b.fragment.auth.AuthFragment;
import com.solriren.b2b.manager.session.SessionManager;
import com.solriren.b2b.model.auth.FacebookItem;
import com.solriren.b2b.util.IntroPages;
import com.solriren.b2b.util.NavigationUtil;
import com.solriren.nobug.event.provider.BusProvider;
import com.solriren.nobug.view.viewpager.NonViewPager;
import com.solriren.nobug.view.viewpager.adapter.BasePagerAdapter;
import com.squareup.otto.Subscribe;

public class IntroActivity extends BaseSplashActivity implements View.OnClickListener {

    private RelativeLayout splashLayer;
    private NonViewPager viewPager;
    private BasePagerAdapter pagerAdapter;
    private TextView skipField;
    private Toolbar toolbar;
    private AuthFragment authFragment;
    private Handler splashHandler;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_intro;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister in onDestroy, so onIndexEvent receives events only while this
        // activity exists.
        BusProvider.getInstance().register(this);
        checkDeepLink();
    }

    @Override
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        // The splash end must not pass a user on from a screen that is gone.
        if (splashHandler != null) {
            splashHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void initViews() {
        super.initViews();

        // Layer
        splashLayer = (RelativeLayout) findViewById(R.id.splashLayer);

        // View
        viewPager = (NonViewPager) findViewById(R.id.viewPager);

        // Text
        skipField = (TextView) findViewById(R.id.skipField);

        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Making the toolbar the action bar is what routes its Up button to onOptionsItemSelected
        // as android.R.id.home.
        setSupportActionBar(toolbar);
    }

    @Override
    public void setupPager() {
        super.setupPager();

        // Up is hidden on the intro page, and navigateToPage turns it on for the auth and Facebook
        // pages.
        setHomeEnabled(false);

        pagerAdapter = new BasePagerAdapter(this, getSupportFragmentManager(), IntroPages.createFragments());

        // The cast assumes the page at PAGE_AUTH is an AuthFragment.
        authFragment = (AuthFragment) pagerAdapter.getFragment(IndexEvent.PAGE_AUTH);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();

        // Text
        skipField.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // On the auth page, back returns to the intro page instead of leaving the activity, and
        // every other page uses the default behaviour.
        if (viewPager.getCurrentItem() == IndexEvent.PAGE_AUTH) {
            navigateToPage(IndexEvent.PAGE_INTRO, 0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so that the home case reports the item as handled, while other items take
        // the base class's answer.
        boolean handled = true;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home: {
                navigateToPage(IndexEvent.PAGE_INTRO, 0);
            }
            break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void scheduleSplashEnd() {
        // The Handler is bound to the calling thread's looper, and the check runs 2000 ms later
        // unless the activity is destroyed first.
        splashHandler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // A logged-in user is forwarded with the intent that launched this activity, and
                // anyone else sees the pager from page 0.
                if (SessionManager.getInstance().isLoggedIn(IntroActivity.this)) {
                    NavigationUtil.handleIntent(IntroActivity.this, getIntent());
                } else {
                    showPager(0);
                }
            }
        };
        // Delay
        splashHandler.postDelayed(r, 2000);
    }

    private void checkDeepLink() {
        // For getting Invite Data
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        Log.d("Benative", "connectionResult - " + connectionResult.getErrorMessage());
                    }
                })
                .addApi(AppInvite.API)
                .build();

        // Passing false means the deep link is not launched automatically, and the callback only
        // logs whether an invitation was found.
        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, false)
                .setResultCallback(new ResultCallback<AppInviteInvitationResult>() {
                    @Override
                    public void onResult(AppInviteInvitationResult result) {
                        if (result.getStatus().isSuccess()) {
                            Intent intent = result.getInvitationIntent();
                            AppInviteReferral.getDeepLink(intent);
                            Log.d("Benative", "Deep link found.");
                        } else {
                            Log.d("Benative", "getInvitation: no deep link found.");
                        }

                    }
                });
    }

    //---------------------------------------------------------------------
    // Other Method
    //---------------------------------------------------------------------
    private void showPager(int index) {
        // The adapter is attached only at this point, so the pager stays empty while the splash
        // layer is visible. Setting the off-screen limit to the page count keeps every page alive
        // while the user swipes. Any exception is printed, and the splash state stays as it was at
        // the point of failure.
        try {
            splashLayer.setVisibility(View.GONE);
            skipField.setVisibility(View.VISIBLE);

            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(pagerAdapter.getPageCount());
            viewPager.setCurrentItem(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For the auth and Facebook pages, sets the auth fragment's inner page and shows the Up
     * button, and for any other page hides it, before moving the pager. For example,
     * navigateToPage(PAGE_INTRO, 0) hides Up, ignores innerIndex and shows the intro page.
     */
    private void navigateToPage(int pageIndex, int innerIndex) {
        if (pageIndex == IndexEvent.PAGE_AUTH) {
            authFragment.showSubPage(innerIndex);
            setHomeEnabled(true);
        } else if (pageIndex == IndexEvent.PAGE_FACEBOOK) {
            authFragment.showSubPage(innerIndex);
            setHomeEnabled(true);
        } else {
            setHomeEnabled(false);
        }
        viewPager.setCurrentItem(pageIndex);
    }

    //---------------------------------------------------------------------
    // Event Receiver
    //---------------------------------------------------------------------
    @Subscribe
    public void onIndexEvent(IndexEvent event) {
        // SUB_PAGE_ONLY changes only the auth fragment's inner page and leaves the pager position
        // and Up button untouched.
        if (event.page == IndexEvent.SUB_PAGE_ONLY) {
            authFragment.showSubPage(event.targetSubPage);
        } else {
            if (event.page == IndexEvent.PAGE_FACEBOOK) {
                // The event data is cast to FacebookItem so its name and email can prefill the
                // auth fragment. subPage is then overwritten with the PAGE_FACEBOOK value, which
                // becomes the inner page index.
                FacebookItem item = (FacebookItem) event.data;
                authFragment.setUserInfo(item.name, item.email);

                event.subPage = IndexEvent.PAGE_FACEBOOK;
            } else {
                // Any page other than PAGE_FACEBOOK clears the prefilled name and email.
                authFragment.setUserInfo("", "");
            }

            navigateToPage(event.page, event.subPage);
        }
    }

    //---------------------------------------------------------------------
    // Impelemnted Override Method
    // View.OnClickListener
    //---------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        // Only skipField is given this listener here, so a tap on the skip text starts the guest
        // login.
        SessionManager.getInstance().getGuestLogin().start(this);
    }
}//endclass
