/*
 * Static accessors for the signed-in user's token and id, the service and language codes, and the
 * pending payment's transaction number. Codes are read from preferences first, with the Store
 * selection as the fallback when nothing is stored. The auth token comes from StaticData, and
 * getAuthQuery wraps it for use in a URL.
 */
package com.solriren.b2b.helper;

import android.content.Context;

import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.b2b.manager.StaticData;
import com.solriren.b2b.manager.account.AccountManager;
import com.solriren.b2b.model.Store;
import com.solriren.nobug.constant.HeaderProperty;
import com.solriren.nobug.constant.PreferenceProperty;
import com.solriren.nobug.util.PreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The user's credentials and the codes requests are made for.
 */
public class AuthHelper {

    /** The auth-token header value. */
    public static String getAuthToken(Context context) {
        return StaticData.GetInstance().getUserToken(context);
    }

    public static String getAccessToken(Context context) {
        // Always returns the same value as getAuthToken.
        return getAuthToken(context);
    }

    public static String getUserId(Context context) {
        return AccountManager.getInstance().getUserId(context);
    }

    /** The learning service code ("en"/"ch") of the selected course. */
    public static String getAuthKey(Context context) {
        String code = PreferenceItemFactory.getServiceCode(context);
        // An empty stored code falls back to Store.selectedServiceCode, so a stored value always
        // takes priority.
        return "".equals(code) ? Store.selectedServiceCode : code;
    }

    /** The app language code. */
    public static String getLanguageCode(Context context) {
        String code = PreferenceItemFactory.getLanguageCode(context);
        // Same fallback as getAuthKey, using Store.selectedLanguageCode.
        return "".equals(code) ? Store.selectedLanguageCode : code;
    }

    /** Query string that signs a web page request in: "?auth-token=…". */
    public static String getAuthQuery(Context context) {
        String token = getAuthToken(context);
        try {
            // The token is URL-encoded, so "a+b" becomes "a%2Bb"; UTF-8 is a charset every Java
            // runtime must support, and if encoding ever failed the raw token would be used.
            token = URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The parameter name comes from HeaderProperty.AUTH_TOKEN, the same constant used for the
        // header.
        return "?" + HeaderProperty.AUTH_TOKEN + "=" + token;
    }

    /** Keeps the pending payment's transaction number ("" clears it). */
    public static void saveTransactionNumber(Context context, String tn) {
        // A null number is stored as "", so a later read never sees null.
        PreferenceUtil.put(context, PreferenceProperty.TRANSACTION_NUMBER, tn == null ? "" : tn);
    }

    /** The pending payment's transaction number, "" when none. */
    public static String getTransactionNumber(Context context) {
        return PreferenceUtil.getString(context, PreferenceProperty.TRANSACTION_NUMBER);
    }
}
