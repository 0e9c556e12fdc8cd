package com.crashlytics.android.core;

/**
 * Stand-in for Crashlytics' core kit (a remote crash-reporting service that cannot be reached
 * here). It only carries the builder that MainApplication calls.
 */
public class CrashlyticsCore {

    public static class Builder {
        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
