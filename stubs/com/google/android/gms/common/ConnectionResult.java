// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services): the outcome of
// a failed GoogleApiClient connection, and the screen that may resolve it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class ConnectionResult {

    private final PendingIntent mResolution;

    /**
     * resolution is null when nothing the user can do fixes the failure.
     */
    public ConnectionResult(PendingIntent resolution) {
        mResolution = resolution;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    /**
     * Starts the resolution; its result comes back to the activity's onActivityResult with
     * requestCode.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startIntentSenderForResult(mResolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }
}
