/*
 * Eager singleton over the stored login. Reads go to preferences and StaticData. removeAccount
 * resets the stored tokens, the user id, the in-memory token and both guest flags together.
 */
package com.solriren.b2b.manager.account;

import android.content.Context;

import com.solriren.b2b.manager.Communicator;
import com.solriren.b2b.manager.StaticData;
import com.solriren.nobug.constant.PreferenceProperty;
import com.solriren.nobug.util.PreferenceUtil;

/**
 * The stored login: user id and token.
 */
public class AccountManager {

    private static final AccountManager instance = new AccountManager();

    public static AccountManager getInstance() {
        return instance;
    }

    /** Id of the signed-in user (stored with each profile load), "" when unknown. */
    public String getUserId(Context context) {
        return PreferenceUtil.getString(context, PreferenceProperty.USER_ID);
    }

    /** The login's token. */
    public String getAccountKey(Context context) {
        return StaticData.GetInstance().getUserToken(context);
    }

    /** Deletes the stored login (user and guest token, user id). */
    public void removeAccount(Context context) {
        PreferenceUtil.put(context, PreferenceProperty.USER_TOKEN, "");
        PreferenceUtil.put(context, PreferenceProperty.USER_GUEST_TOKEN, "");
        PreferenceUtil.put(context, PreferenceProperty.USER_ID, "");
        // The in-memory copy is blanked as well, not only the stored preference.
        StaticData.GetInstance().userToken = "";
        StaticData.GetInstance().isGuest = false;
        // With this reset, Communicator.guestToken returns "" straight away, without reading
        // preferences.
        Communicator.isGuest = false;
    }

    /**
     * Does exactly what removeAccount does; SessionManager.expire calls it under this name.
     */
    public void clearAccount(Context context) {
        removeAccount(context);
    }
}
