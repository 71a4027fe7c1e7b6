/*
 * Eager singleton holding one mutable ProfileItem that screens share by reference. refreshProfile
 * loads the profile through ApiClient and installs it with setUser, which also saves the user id.
 * Login state is read from StaticData's token. expire is reached from Communicator.confirmedResult
 * on a 401; it wipes the login through AccountManager and restarts at IntroActivity. GuestLogin
 * creates a guest session through Communicator and writes the token into StaticData, Communicator
 * and preferences.
 */
package com.solriren.b2b.manager.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solriren.b2b.IntroActivity;
import com.solriren.b2b.R;
import com.solriren.b2b.manager.Communicator;
import com.solriren.b2b.manager.StaticData;
import com.solriren.b2b.manager.account.AccountManager;
import com.solriren.b2b.model.net.HttpResult;
import com.solriren.b2b.model.profile.ProfileItem;
import com.solriren.b2b.util.NavigationUtil;
import com.solriren.nobug.constant.PreferenceProperty;
import com.solriren.nobug.net.ApiClient;
import com.solriren.nobug.util.DeviceInfoUtil;
import com.solriren.nobug.util.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The signed-in user of the new screens: the live profile, login state, guest login and
 * session expiry.
 */
public class SessionManager {

    private static final SessionManager instance = new SessionManager();

    /** True while the open lesson is played on the trial. */
    public boolean trialMode = false;

    /**
     * Starts as an empty ProfileItem, and setUser ignores null, so getUser never returns null,
     * even before the first load.
     */
    private ProfileItem user = new ProfileItem();

    public static SessionManager getInstance() {
        return instance;
    }

    /** The live profile object; callers update its beat and trial in place. */
    public ProfileItem getUser() {
        return user;
    }

    /**
     * getProfile and getUserData return the very same object as getUser.
     */
    public ProfileItem getProfile() {
        return user;
    }

    public ProfileItem getUserData() {
        return user;
    }

    /** Takes a freshly loaded profile as the session's user. */
    public void setUser(Context context, ProfileItem profile) {
        // A null body, such as an empty 200, keeps the current user.
        if (profile == null) {
            return;
        }
        // The old object is replaced, not updated. Anyone still holding the previous ProfileItem
        // will not see later changes.
        user = profile;
        if (profile.id != null) {
            // Saved so that AccountManager.getUserId can answer without a loaded profile.
            PreferenceUtil.put(context, PreferenceProperty.USER_ID, profile.id);
        }
        if (user.trial != null) {
            user.trial.setEndTime();
        }
    }

    public boolean isLoggedIn(Context context) {
        // Logged in means only that the token is not ""; there is no check with the server.
        return !"".equals(StaticData.GetInstance().getUserToken(context));
    }

    /** Reloads the profile; callback (may be null) gets the response after the session took it. */
    public void refreshProfile(final Context context, final Callback<ProfileItem> callback) {
        ApiClient.getService(context).getProfile().enqueue(new Callback<ProfileItem>() {
            @Override
            public void onResponse(Call<ProfileItem> call, Response<ProfileItem> response) {
                // Only a 200 replaces the user, and it does so before the callback runs, so the
                // callback already sees the new profile through getUser.
                if (ApiClient.getResponseCode(context, response) == 200) {
                    setUser(context, response.body());
                }
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<ProfileItem> call, Throwable t) {
                // A network failure is only passed on; the session keeps its current user.
                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        });
    }

    /**
     * The server refused the user's token (401): the stored login is removed and the app starts
     * again at its entry screen. Nothing happens when no login is stored.
     */
    public void expire(Context context) {
        if (!isLoggedIn(context)) {
            return;
        }
        AccountManager.getInstance().clearAccount(context);
        Intent intent = new Intent(context, IntroActivity.class);
        // NEW_TASK lets a non-activity context start the screen; CLEAR_TASK removes every screen
        // of the signed-out user from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public GuestLogin getGuestLogin() {
        // Each call returns a new helper; it keeps no state between calls.
        return new GuestLogin();
    }

    /**
     * Signs in as a guest (POST /user/auth/guest/sign-in), stores the token as user and guest
     * token, and passes the user on to the home screen.
     */
    public static class GuestLogin {

        public void start(final Activity activity) {
            // The device id is optional: if reading it throws, the form is sent without it.
            Map<String, String> form = new HashMap<String, String>();
            try {
                form.put("device_id", DeviceInfoUtil.getDeviceId(activity));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Handler() binds to the calling thread's Looper, so start must run on a thread that
            // has one, normally the main thread. handleMessage then runs on that thread.
            Communicator.postHttps("/user/auth/guest/sign-in", form, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    String token = "";
                    HttpResult result = (HttpResult) msg.getData().getSerializable(Communicator.RESULT_KEY);
                    if (Communicator.confirmedResult(activity, result)) {
                        try {
                            // The body is expected to be a JSON array whose second element holds
                            // "access-token". Example: a one-element array, or a null
                            // access-token, leaves token as "" and ends in the toast below.
                            JSONArray array = new JSONArray(result.response);
                            if (array.length() > 1) {
                                JSONObject object = array.getJSONObject(1);
                                if (!object.isNull("access-token")) {
                                    token = object.getString("access-token");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Every failure path (bad status, parse error, missing token) ends at this
                    // single check.
                    if ("".equals(token)) {
                        Toast.makeText(activity, R.string.network_error_message, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // All four places must be set. StaticData is used for user-token lookups,
                    // Communicator.isGuest makes guestToken send the token, and both preference
                    // keys let the login survive a restart.
                    StaticData.GetInstance().userToken = token;
                    StaticData.GetInstance().isGuest = true;
                    Communicator.isGuest = true;
                    PreferenceUtil.put(activity, PreferenceProperty.USER_TOKEN, token);
                    PreferenceUtil.put(activity, PreferenceProperty.USER_GUEST_TOKEN, token);
                    NavigationUtil.handleIntent(activity, activity.getIntent());
                }
            });
        }
    }
}
