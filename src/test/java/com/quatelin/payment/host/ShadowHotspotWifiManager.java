package com.quatelin.payment.host;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The device's hotspot state, which Robolectric does not keep: the hidden isWifiApEnabled that
 * NetworkConnectivity asks answers what a test set, off by default.
 */
@Implements(WifiManager.class)
public class ShadowHotspotWifiManager extends ShadowWifiManager {

    private static boolean sHotspotOn;

    public static void setHotspotOn(boolean on) {
        sHotspotOn = on;
    }

    @Implementation
    protected boolean isWifiApEnabled() {
        return sHotspotOn;
    }

    @Resetter
    public static void resetHotspot() {
        sHotspotOn = false;
    }
}
