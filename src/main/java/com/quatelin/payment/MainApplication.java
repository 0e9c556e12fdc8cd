/*
 * Sets up process-wide services when the application starts and exposes them through static
 * getters. onCreate runs a fixed sequence: preferences, then the encrypted Realm database through
 * setupRealm, then the remote log file and logger, the Timber report tree and crash reporting, the
 * shared Otto bus, the task scheduler and a binding to the SmartCardReader service, and finally
 * logs device and build details. Activities reach the bus, logger, report tree and application
 * context through the static getters, which return null until onCreate has set them. onTerminate
 * unbinds the reader service and closes the report tree's output stream.
 */
package com.quatelin.payment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.logentries.logger.AndroidLogger;
import com.quatelin.payment.models.ReportTree;
import com.quatelin.payment.tasks.TaskScheduler;
import com.quatelin.payment.util.KeyStoreFactory;
import com.quatelin.payment.util.PreferenceHelper;
import com.quatelin.payment.util.SmartCardReader;
import com.quatelin.payment.util.SmartCardReaderConnection;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import io.fabric.sdk.android.Fabric;
import io.realm.CompactOnLaunchCallback;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.io.IOException;

import routematch.payment.BuildConfig;
import routematch.payment.R;

import timber.log.Timber;

public class MainApplication extends Application {

    /**
     * Build flavor names; a flavor equal to any of these three takes the else branch of the crash
     * reporting check in onCreate.
     */
    private static final String ENV_PREPROD = "pre_prod";
    private static final String ENV_DEMO = "demo";
    private static final String ENV_PROD = "prod";

    /**
     * These static fields hold one shared instance each for the process; they are written only in
     * onCreate and read through the static getters.
     */
    private static Bus bus;
    private static AndroidLogger mLogger;
    private static ReportTree mReportObj;
    private static Context context;

    /**
     * Name of the file that is created in the app's private files directory before the remote
     * logger is started.
     */
    private final static String LOGENTRIES_LOG = "LogentriesLogStorage.log";
    private CrashlyticsCore mCore;

    private static RealmConfiguration mRealmConfiguration;

    private SmartCardReaderConnection mReaderServiceConnection;

    // Storage Permissions variables
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Read and write permissions are requested together, though verifyStoragePermissions checks
     * only the write permission first.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onCreate() {
        // Read/Write the Global Preference File
        PreferenceHelper.initPreference(this);
        // Initiate Realm Database
        setupRealm();

        // Preferences and the Realm configuration are prepared before super.onCreate, so both are
        // ready before anything else in this method runs.
        super.onCreate();

        // Cached so that code without its own Context can call getAppContext; it stays null until
        // this line runs.
        context = getApplicationContext();

        // start logging module
        try {
            // The file is created if it is missing; a failure here is only printed, and startup
            // continues.
            final File logsFile = new File(getFilesDir(), LOGENTRIES_LOG);
            if (!logsFile.exists()) {
                try {
                    logsFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // If createInstance throws, mLogger stays null, and getLoggerInstance then returns
            // null to its callers.
            mLogger = AndroidLogger.createInstance(getApplicationContext(), false, false, false, null, 0, getString(R.string.logentries_key), true);

        } catch (IOException e) {
            e.printStackTrace();
        }

        mReportObj = new ReportTree();

        // Both branches currently set up the same crash reporting
        if (!ENV_PREPROD.equals(BuildConfig.FLAVOR) && !ENV_DEMO.equals(BuildConfig.FLAVOR) && !ENV_PROD.equals(BuildConfig.FLAVOR)) {
            mCore = new CrashlyticsCore.Builder().build();
            Timber.plant(mReportObj);
        } else {
            mCore = new CrashlyticsCore.Builder().build();
            Timber.plant(mReportObj);
        }

        // The bus is static, so the null check keeps a single instance for the process.
        // ThreadEnforcer.MAIN makes Otto reject register, unregister and post calls made from
        // other threads.
        if (bus == null) {
            bus = new Bus(ThreadEnforcer.MAIN);
        }

        // Generate Encryption Key if not exist.
        final KeyStoreFactory store = new KeyStoreFactory(this);
        byte[] realmKey = store.getEncryptedRealmKey();
        if (realmKey == null || !store.containsEncryptionKey()) {
            final byte[] newRealmKey = KeyStoreFactory.generateKeyForRealm();
            store.generateKeyInKeystore();
            store.encryptAndSaveKeyForRealm(newRealmKey);
        }

        // Crash reporting starts only here, with the core built in the flavor branch above, so
        // crashes earlier in onCreate come before Fabric is initialised.
        Fabric.with(this, new Crashlytics.Builder().core(mCore).build());

        // Start the Task Scheduler on initialize
        TaskScheduler.setTaskScheduler(this).startTaskScheduler();

        mReaderServiceConnection = new SmartCardReaderConnection();
        Intent intent = new Intent(this,SmartCardReader.class);
        // BIND_AUTO_CREATE starts the reader service if it is not already running; the connection
        // is kept in a field so that onTerminate can unbind it.
        bindService(intent, mReaderServiceConnection, Context.BIND_AUTO_CREATE);

        // Logging essential system information
        String sysInfo = "\nBUILD INFO\n" +
                "=================\n" +
                "Android Release: " + Build.VERSION.RELEASE + "\n" +
                "Incremental: " + Build.VERSION.INCREMENTAL + "\n" +
                "Codename: " + Build.VERSION.CODENAME + "\n" +
                "Build Type: " + Build.TYPE + "\n" +
                "Build Fingerprint: " + Build.FINGERPRINT + "\n" +
                "Build Tags: " + Build.TAGS + "\n\n" +
                "HARDWARE INFO\n" +
                "==================\n" +
                "Hardware: " + Build.HARDWARE + "\n" +
                "Device: " + Build.BRAND + " | " + Build.MODEL + " | " + Build.DEVICE +"\n" +
                "Manufacturer: " + Build.MANUFACTURER + "\n" +
                "CPU: " + Build.CPU_ABI + "\n" +
                "CPU2: " + Build.CPU_ABI2 + "\n" +
                "Board: " + Build.BOARD + "\n" +
                "Bootloader: " + Build.BOOTLOADER + "\n" +
                "Board Name: " + Build.BOARD + "\n" +
                "Radio: " + Build.RADIO + "\n" +
                "Serial: " + Build.SERIAL + "\n" +
                "Display: " + Build.DISPLAY + "\n" +
                "Product: " + Build.PRODUCT + "\n";

        String appInfo = "\nSOFTWARE INFO\n" +
                "==================\n" +
                "Application Version: " + BuildConfig.VERSION_NAME + "\n";

        // This is logged after the report tree is planted, so that tree receives the entry.
        Timber.i(sysInfo + appInfo);

    }

    /**
     * Checks if the app has permission to write to device storage
     *
     * If the app does not has permission then the user will be prompted to grant permissions
     *
     * @param activity the activity used to request the permissions
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // If the permission is already granted, nothing is requested. Otherwise the user's answer
        // is delivered to the activity's onRequestPermissionsResult with request code
        // REQUEST_EXTERNAL_STORAGE.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Uses the same connection object that was bound in onCreate.
        unbindService(mReaderServiceConnection);
        mReportObj.closeFileOutputStream();
    }

    public static Bus getBusInstance() {
        return bus;
    }

    public static AndroidLogger getLoggerInstance() {
        return mLogger;
    }

    public static ReportTree getReportObj() {
        return mReportObj;
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * Reads the stored encrypted Realm key. When none is stored or the keystore key is missing, it
     * generates a new key, creates the keystore key and saves the new key encrypted. It then uses
     * the plain key for the database configuration.
     */
    private void setupRealm() {
        final KeyStoreFactory store = new KeyStoreFactory(this);
        byte[] realmKey = store.getEncryptedRealmKey();
        if (realmKey == null || !store.containsEncryptionKey()) {
            realmKey = KeyStoreFactory.generateKeyForRealm();
            store.generateKeyInKeystore();
            store.encryptAndSaveKeyForRealm(realmKey);
        }
        // Realm.init must run before the configuration builder is used.
        Realm.init(this);
        // When the schema changes, this configuration deletes the local database instead of
        // migrating it.
        mRealmConfiguration = new RealmConfiguration.Builder()
                .name(getString(R.string.db_name))
                .encryptionKey(realmKey)
                .compactOnLaunch(new CompactOnLaunchCallback() {
                    @Override
                    public boolean shouldCompact(long totalBytes, long usedBytes) {
                        // Logs the file's total and used bytes and returns false, so the database
                        // is never compacted on launch.
                        Log.d("size", "total :" + totalBytes + "  used :" + usedBytes);
                        return false;
                    }
                })
                .deleteRealmIfMigrationNeeded()
                .build();
        // Made the default so that Realm.getDefaultInstance opens this encrypted, named database.
        Realm.setDefaultConfiguration(mRealmConfiguration);
    }
}
