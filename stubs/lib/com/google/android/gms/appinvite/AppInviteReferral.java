/*
 * Stand-in for Google Play services' AppInviteReferral (not served by any registry).
 */
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteReferral {

    /** The deep link an invitation intent carries as its data, or null. */
    public static String getDeepLink(Intent intent) {
        // This reads the intent's data, whereas the real class reads the deep link from the
        // invitation's referral extras.
        return intent != null && intent.getData() != null ? intent.getData().toString() : null;
    }

    private AppInviteReferral() {
    }
}
