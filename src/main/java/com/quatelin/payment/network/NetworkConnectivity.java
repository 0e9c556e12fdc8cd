/*
 * Reports the device's connectivity by asking the system ConnectivityManager for the active
 * network and mapping it to wifi, mobile or not connected, then to an HTTP-style 200 or 500 for
 * callers that check status codes. One lazily created instance holds the application context and
 * is shared by every caller. Hotspot state is read separately from the WifiManager through
 * reflection.
 */
package com.quatelin.payment.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;

/**
 * Take care of Network Connection. Includes and Connectivity and Tethering checks.
 */
public class NetworkConnectivity {

    /**
     * Created on the first getInstance call; later calls return it whatever context they pass.
     */
    private static NetworkConnectivity sInstance;
    @NonNull private Context mContext;

    /**
     * Codes returned by getConnectivityStatus; these are this class's own values, not the
     * ConnectivityManager type constants.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;


    @NonNull
    public static NetworkConnectivity getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new NetworkConnectivity(context.getApplicationContext());
        }
        return sInstance;
    }

    NetworkConnectivity(@NonNull Context context) {
        mContext = context;
    }

    /**
     * Return mobile data or wifi connectivity.
     * @return int associated with the network  - not connected = 0, wifi = 1, mobile = 2.
     */
    public int getConnectivityStatus() {
        ConnectivityManager cm = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no active network, or one that is neither wifi nor mobile (for example ethernet),
        // the result falls through to TYPE_NOT_CONNECTED.
        if (null != activeNetwork) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * Returns http version of network connection status.
     * @return int, 500 failure, 200 success.
     */
    public int getConnectivityStatusCode() {
        int conn = getConnectivityStatus();
        // Starts at 500, so any value other than wifi or mobile ends as failure; both connected
        // types give 200.
        int status = HttpURLConnection.HTTP_INTERNAL_ERROR;
        if (conn == NetworkConnectivity.TYPE_WIFI) {
            status = HttpURLConnection.HTTP_OK;
        } else if (conn == NetworkConnectivity.TYPE_MOBILE) {
            status = HttpURLConnection.HTTP_OK;
        } else if (conn == NetworkConnectivity.TYPE_NOT_CONNECTED) {
            status = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
        return status;
    }

    /**
     * Check if hotspot is on or off.
     * @return boolean whether network is on hotspot.
     */
    public boolean isTetheringEnabled() {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Searches the WifiManager's declared methods by name and invokes the match; if none is
        // found or the call throws, the result stays false.
        Method[] wmMethods = wifi.getClass().getDeclaredMethods();
        boolean isTetheringEnabled = false;
        for (Method method: wmMethods) {
            if (method.getName().equals("isWifiApEnabled")) {
                try {
                    isTetheringEnabled = (boolean) method.invoke(wifi);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        return isTetheringEnabled;
    }

}
