/*
 * Drives the home screen through the base activity's lifecycle hooks. findViews caches the header
 * and content views, and initData sets the title, removes the up arrow and calls the initialize
 * hook. onPostInit then calls the onReady hook. The first menu creation starts the profile load
 * through SessionManager: a 200 answer repaints header and content from the session's user, while
 * any other status except 401, and any transport failure, opens a retry dialog that reloads. Every
 * store, trial and beat tap opens the store, whether it lands on a menu item or an action view.
 */
package com.solriren.b2b.activity.main;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solriren.b2b.R;
import com.solriren.b2b.broadcast.NotificationReceiver;
import com.solriren.b2b.dialog.ErrorDialogHelper;
import com.solriren.b2b.manager.session.SessionManager;
import com.solriren.b2b.model.profile.ProfileItem;
import com.solriren.b2b.util.LocaleRefresher;
import com.solriren.nobug.activity.BaseActivity;
import com.solriren.nobug.net.ApiClient;
import com.solriren.nobug.util.Logger;
import com.solriren.nobug.util.ProgressDialogs;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen of the new generation: the user's header (avatar, name, e-mail), the content (XP and
 * attendance) and the menu_main menu (store; trial time and beat count for the subclass to show).
 * initialize() runs first; the profile is requested once the menu exists, and onProfileResponse gets
 * each loaded profile once the session holds it.
 */
public class BaseMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until the first onCreateOptionsMenu, which uses that to tell the first creation from a
     * rebuild; subclasses read it to update the trial and beat items.
     */
    protected Menu menu;

    private ImageView profileImage;
    private TextView nameField;
    private TextView emailField;
    private TextView xpField;
    private TextView attendanceField;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_home;
    }

    @Override
    public void findViews() {
        super.findViews();

        // refreshSideMenu and refreshContent write to these fields without null checks, so a
        // profile answer must not arrive before findViews has run.
        profileImage = (ImageView) findViewById(R.id.profileImage);
        nameField = (TextView) findViewById(R.id.nameField);
        emailField = (TextView) findViewById(R.id.emailField);
        xpField = (TextView) findViewById(R.id.xpField);
        attendanceField = (TextView) findViewById(R.id.attendanceField);
    }

    @Override
    public void initData() {
        super.initData();

        setToolbarTitle(getString(R.string.app_name));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        // Runs after the toolbar title is set; the profile load is only started later, from
        // onCreateOptionsMenu.
        initialize();
    }

    @Override
    public void onPostInit() {
        super.onPostInit();
        onReady();
    }

    /**
     * Sets up the app-wide state the home screen needs; runs once, before the profile request.
     */
    public void initialize() {
    }

    /**
     * The home screen is set up; its profile is on the way.
     */
    public void onReady() {
    }

    /**
     * A profile answer with status 200; the session holds the new profile by now.
     */
    protected void onProfileResponse(Response response) {
        refreshSideMenu();
        refreshContent();
    }

    public Context getActivityContext() {
        return this;
    }

    /**
     * Loads the profile into the session, then hands it to onProfileResponse; a failure offers a
     * retry.
     */
    public void refreshProfile() {
        SessionManager.getInstance().refreshProfile(this, new Callback<ProfileItem>() {
            @Override
            public void onResponse(Call<ProfileItem> call, Response<ProfileItem> response) {
                // Retrofit delivers this on the main thread on Android, so the views can be
                // written directly; ApiClient turns the response into a status code.
                int statusCode = ApiClient.getResponseCode(getActivityContext(), response);
                if (statusCode == 200) {
                    onProfileResponse(response);
                } else if (statusCode != 401) {
                    showProfileRetry();
                }
            }

            @Override
            public void onFailure(Call<ProfileItem> call, Throwable t) {
                // A transport failure, such as no connection or a timeout, gets the same retry
                // dialog as a bad status.
                Logger.log("onFailure : " + t.getLocalizedMessage());
                showProfileRetry();
            }
        });
    }

    /**
     * Arms notification fetching (NotificationReceiver "getNotifications").
     */
    public void refreshNotification() {
        Intent intent = new Intent(this, NotificationReceiver.class);
        // The explicit component plus this action is all the receiver gets; nothing comes back to
        // this screen.
        intent.setAction("getNotifications");
        sendBroadcast(intent);
    }

    /**
     * The header: avatar, name and e-mail of the session's user.
     */
    public void refreshSideMenu() {
        ProfileItem user = SessionManager.getInstance().getUser();
        nameField.setText(user.name);
        emailField.setText(user.email);
        // The placeholder shows while the thumbnail loads; the circle crop is applied to the
        // loaded bitmap.
        Glide.with(this).load(user.thumbnail).placeholder(R.drawable.profile_default)
                .bitmapTransform(new CropCircleTransformation(this)).into(profileImage);
    }

    /**
     * The content: XP and attendance of the session's user.
     */
    public void refreshContent() {
        ProfileItem user = SessionManager.getInstance().getUser();
        // For example, xp 120 gives "120 " followed by the new_main_xp string.
        xpField.setText(user.xp + " " + getString(R.string.new_main_xp));
        attendanceField.setText(getString(R.string.new_main_attendance, user.attendance));
    }

    /**
     * The profile is first requested once the menu exists, so its answer can fill the menu's
     * trial and beat items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Items at positions 1 and 2 carry their own action views, which take taps before
        // onOptionsItemSelected sees them, so their clicks are wired here; reordering menu_main
        // breaks this.
        menu.getItem(1).getActionView().setOnClickListener(this);
        menu.getItem(2).getActionView().setOnClickListener(this);
        // Tested before the field is assigned, so only the very first inflation counts as first.
        boolean first = this.menu == null;
        this.menu = menu;
        if (first) {
            // A menu rebuild re-inflates and rewires the action views but does not reload the
            // profile.
            refreshProfile();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_store || id == R.id.action_trial || id == R.id.action_beat) {
            LocaleRefresher.openStore(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The trial and beat items' action views open the store, as their menu items do.
     */
    @Override
    public void onClick(View v) {
        LocaleRefresher.openStore(this);
    }

    private void showProfileRetry() {
        ErrorDialogHelper.showRetryDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshProfile();
                // The new request starts before the dialog closes; dismiss closes the current
                // ProgressDialogs alert, which is this retry dialog.
                ProgressDialogs.dismiss();
            }
        });
    }
}
