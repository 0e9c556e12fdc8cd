/*
 * Runs driver commands delivered as intents, chosen by the "command" extra: a trip manifest sync,
 * a driver login and a log-off. IntentService handles each intent on its worker thread, one at a
 * time, using helpers set up in onCreate. A login checks the configured agency and the
 * comma-separated credentials, stores the driver id in preferences and the driver in Realm, then
 * fetches agency info before authenticating. The outcome goes back through an optional
 * ResultReceiver, either at once with a status code or from the agency-info failure handler.
 */
package com.quatelin.payment.util;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.quatelin.payment.data.CustomerSyncHandler;
import com.quatelin.payment.models.Driver;
import com.quatelin.payment.services.RestCallback;

import io.realm.Realm;

import java.util.ArrayList;

import retrofit2.Response;

import routematch.payment.R;

import timber.log.Timber;

public class CustomerService extends IntentService {

    private static final String COMMAND_LOGOFF = "logoff";
    private static final String COMMAND_MUW = "manifest sync";
    private static final String COMMAND_LOGIN = "login";

    private static final String KEY_MUW_DATA = "MUW Data";
    private static final String KEY_LOGIN_DATA = "Login Data";

    private ArrayList<String> mCustomerList;
    private DriverUtils mDriverUtils;
    private CustomerSyncHandler mCustomerSyncHandler;
    private SettingUtil mSettings;

    public CustomerService() {
        super(CustomerService.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // These helpers are obtained here rather than in the constructor because the service's
        // context is only usable once onCreate runs.
        mSettings = SettingUtil.getInstance(this);
        mDriverUtils = DriverUtils.getInstance(this);
        mCustomerSyncHandler = CustomerSyncHandler.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing command, or one that matches no case, does nothing.
        String command = intent.getStringExtra("command");
        if (command != null) {
            switch (command) {
                case COMMAND_MUW:
                    // The list goes to the sync handler as is, so it is null if the intent has no
                    // such extra.
                    mCustomerList = intent.getStringArrayListExtra(KEY_MUW_DATA);
                    mCustomerSyncHandler.processTripManifest(mCustomerList);
                    break;
                case COMMAND_LOGIN:
                    final String loginData = intent.getStringExtra(KEY_LOGIN_DATA);
                    final ResultReceiver resultReceiver = intent.getParcelableExtra("receiver");
                    final CustomerService service = this;
                    // Every early failure leaves this true, so the bundle is sent after the
                    // checks. The one path that starts the network call clears it and leaves any
                    // reply to that call.
                    boolean shouldAbortAuthAttempt = true;
                    Bundle result = new Bundle();
                    String errorMessage = null;
                    // The agency is checked first, so a missing agency is reported even when the
                    // credentials are also missing.
                    String agencyDesignator = mSettings.getSetting(getString(R.string.key_agency_designator), null);
                    if (TextUtils.isEmpty(agencyDesignator)) {
                        errorMessage = "No agency configured for driver login.";
                        Timber.e("Failed to log the driver in, Message=%s", errorMessage);
                        result.putString(DriverUtils.STATUS_CODE, getString(R.string.status_code_agency_not_configured));
                    } else if (loginData == null) {
                        errorMessage = "The login data from RMMobile does not include the driverId or driverPassword";
                        Timber.e("Failed to log the driver in, Error:%s, Data:%s", errorMessage, loginData);
                        result.putString(DriverUtils.STATUS_CODE, getString(R.string.status_code_missing_driver_credentials));
                    } else {
                        // Fields are comma-separated with the id at index 1 and the password at
                        // index 2; index 0 is not read. "x, 42 ,pw" gives id "42" and password
                        // "pw". Fewer than three fields leave both empty.
                        String[] loginDataArr = loginData.split(",");
                        String driverId = loginDataArr.length > 2 ? loginDataArr[1].trim() : "";
                        String driverPassword = loginDataArr.length > 2 ? loginDataArr[2].trim() : "";
                        // The id must be all digits before it reaches Long.valueOf below; for
                        // example "4a2" is rejected here with the missing-credentials status code.
                        if (TextUtils.isEmpty(driverId) || TextUtils.isEmpty(driverPassword) || !TextUtils.isDigitsOnly(driverId)) {
                            errorMessage = "Credentials from RMMobile contained null, empty or non-numeric values.";
                            Timber.e("Failed to log the driver in, Message=%s", errorMessage);
                            result.putString(DriverUtils.STATUS_CODE, getString(R.string.status_code_missing_driver_credentials));
                        } else {
                            shouldAbortAuthAttempt = false;
                            // The id and the driver are stored before any server contact, so both
                            // stay stored even if the agency request or authentication later
                            // fails.
                            updateDriverSharedPref(driverId);
                            // The id was checked to be numeric above.
                            final Driver driver = new Driver(agencyDesignator, Long.valueOf(driverId), driverPassword);
                            saveDriver(driver);
                            mDriverUtils.getAgencyInfo(new RestCallback() {
                                @Override
                                public void onSuccess(Response<?> response) {
                                    // The receiver is passed on to authenticate; nothing in this
                                    // service sends to it on this path.
                                    mDriverUtils.authenticate(service, driver, resultReceiver, false);
                                }

                                @Override
                                public void onFailure(Integer failureCode) {
                                    // The receiver is told of the failure as for a failed
                                    // authentication.
                                    Timber.e("Authentication failed with code: %d; unable to obtain agency info.", failureCode);
                                    if (resultReceiver != null) {
                                        result.putString(DriverUtils.STATUS_CODE, getString(R.string.status_code_failure));
                                        resultReceiver.send(0, result);
                                    }
                                }
                            });
                        }
                    }
                    // Result code 0 is sent for every rejected login, and the bundle's status code
                    // tells the receiver which check failed.
                    if (shouldAbortAuthAttempt && resultReceiver != null) {
                        resultReceiver.send(0, result);
                    }
                    break;
                case COMMAND_LOGOFF:
                    mDriverUtils.logOff();
                    break;
            }
        }
    }

    /**
     * Opens the default Realm, inserts or replaces the driver by its primary key in one
     * transaction, then closes the instance. Being static, it can be called without a running
     * service.
     */
    public static void saveDriver(Driver driver) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(driver);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * apply writes the preference asynchronously, so this returns without waiting for the write to
     * disk.
     */
    private void updateDriverSharedPref(String driverId) {
        SharedPreferences pref = PreferenceHelper.getPreference(PreferenceHelper.DRIVER_PREFERENCES);
        SharedPreferences.Editor driverPrefEditor = pref.edit();
        driverPrefEditor.putString(DriverUtils.SHARED_PREF_KEY_DRIVER_ID, driverId);
        driverPrefEditor.apply();
    }
}
