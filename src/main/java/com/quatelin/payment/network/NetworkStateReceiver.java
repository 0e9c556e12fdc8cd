/*
 * Handles network-change broadcasts by asking the shared NetworkConnectivity for its status code
 * and logging a warning when it is 500, meaning neither wifi nor mobile is active; it takes no
 * other action.
 */
package com.quatelin.payment.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.net.HttpURLConnection;

import timber.log.Timber;

/**
 * Broadcast Receiver for any network change .
 */
public class NetworkStateReceiver  extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = NetworkConnectivity.getInstance(context).getConnectivityStatusCode();
        if (status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            Timber.w("Network disconnected.");
        }
    }
}
