package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

/**
 * Stand-in for the Crashlytics kit (a remote crash-reporting service that cannot be reached here).
 * It is built with a core and reports nothing.
 */
public class Crashlytics {

    public static class Builder {
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
