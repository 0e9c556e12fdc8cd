package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric, the host of the Crashlytics kit (a remote service that cannot be reached
 * here). with() starts nothing.
 */
public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
