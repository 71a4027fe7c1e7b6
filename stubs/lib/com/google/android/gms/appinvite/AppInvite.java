/*
 * Stand-in for Google Play services' AppInvite (not served by any registry). Written from the app's
 * calls only. Play services cannot be reached here, so an invitation is never found: every
 * getInvitation answers with an unsuccessful status and no intent.
 */
package com.google.android.gms.appinvite;

import android.app.Activity;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class AppInvite {

    public static final Api API = new Api("AppInvite.API");

    public interface AppInviteApiInterface {
        PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity, boolean autoLaunchDeepLink);
    }

    public static final AppInviteApiInterface AppInviteApi = new AppInviteApiInterface() {
        // All three arguments are ignored, so nothing is launched even when autoLaunchDeepLink is
        // true, whereas the real API starts a found invitation's deep link then.
        @Override
        public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity, boolean autoLaunchDeepLink) {
            return new PendingResult<AppInviteInvitationResult>(
                    new AppInviteInvitationResult(new Status(Status.API_NOT_CONNECTED), null));
        }
    };

    private AppInvite() {
    }
}
