package net.hockeyapp.android;

import android.content.Context;

/**
 * Stand-in for HockeyApp's crash manager (a remote crash-report service that cannot be reached
 * here). register() accepts the app id and sends nothing.
 */
public class CrashManager {

    public static void register(Context context, String appIdentifier) {
    }
}
