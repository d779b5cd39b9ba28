// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services sign-in): it
// connects with the device's Google account and reports the outcome to its callbacks.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * connect() looks for an account of type "com.google". With one, the client is connected to the
 * first such account and every ConnectionCallbacks gets onConnected; without one, every
 * OnConnectionFailedListener gets a ConnectionResult without resolution. Callbacks are posted on
 * the main looper. connect() does nothing while connecting or connected. After setResolution the
 * next connect() fails with that resolution instead (the user has first to pick or allow something).
 */
public class GoogleApiClient {

    private static final String ACCOUNT_TYPE = "com.google";

    private final Context mContext;
    private final List<ConnectionCallbacks> mConnectionCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private static PendingIntent sResolution;

    private boolean mConnecting;
    private Account mAccount;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mConnectionCallbacks = new ArrayList<ConnectionCallbacks>(builder.mConnectionCallbacks);
        mFailedListeners = new ArrayList<OnConnectionFailedListener>(builder.mFailedListeners);
    }

    public void connect() {
        if (mConnecting || mAccount != null) {
            return;
        }
        mConnecting = true;
        Account[] accounts = AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE);
        final Account account = accounts.length > 0 ? accounts[0] : null;
        final PendingIntent resolution = sResolution;
        sResolution = null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mConnecting = false;
                if (account != null && resolution == null) {
                    mAccount = account;
                    for (ConnectionCallbacks callbacks : mConnectionCallbacks) {
                        callbacks.onConnected(null);
                    }
                } else {
                    ConnectionResult result = new ConnectionResult(resolution);
                    for (OnConnectionFailedListener listener : mFailedListeners) {
                        listener.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    public static void setResolution(PendingIntent resolution) {
        sResolution = resolution;
    }

    public void disconnect() {
        mAccount = null;
    }

    /**
     * The Google account the client is connected with, null when not connected.
     */
    public Account getAccount() {
        return mAccount;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context mContext;
        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Every API is served by the one sign-in, so the API is not kept.
         */
        public Builder addApi(Api api) {
            return this;
        }

        /**
         * The account grants every scope, so the scope is not kept.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            mConnectionCallbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
