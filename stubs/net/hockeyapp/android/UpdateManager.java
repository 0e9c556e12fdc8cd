package net.hockeyapp.android;

import android.app.Activity;

/**
 * Stand-in for HockeyApp's update manager (a remote app-distribution service that cannot be
 * reached here). register() accepts the app id and never offers an update.
 */
public class UpdateManager {

    public static void register(Activity activity, String appIdentifier) {
    }
}
