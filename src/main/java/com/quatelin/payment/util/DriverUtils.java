/*
 * Coordinates driver session work against the back end and the local Realm database through one
 * shared instance that holds the auth, rules, token, sync, DB and no-pay helpers. authenticate
 * sends the login or retry call and fires a separate business-rules fetch. When a driver comes
 * back, it writes the token to Realm and the token store, then syncs queued fares, loads coupons
 * and reports to the caller's ResultReceiver. grabRules parses the rules response into the Rule
 * singleton and the settings, and getAgencyInfo resolves and stores the platform URL.
 * getCurrentDriver and logOff find the driver by the id kept in driver preferences and mark the
 * session closed.
 */
package com.quatelin.payment.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.quatelin.payment.MainApplication;
import com.quatelin.payment.data.CustomerSyncHandler;
import com.quatelin.payment.data.DBHandler;
import com.quatelin.payment.models.Driver;
import com.quatelin.payment.models.Rule;
import com.quatelin.payment.services.AgencyInfo;
import com.quatelin.payment.services.AuthService;
import com.quatelin.payment.services.BusinessRulesService;
import com.quatelin.payment.services.RestCallback;
import com.quatelin.payment.services.ServiceProvider;
import com.quatelin.rm_agency_info.AgencyInfoUrlInterceptor;

import io.realm.DriverRealmProxy;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import routematch.payment.R;

import timber.log.Timber;

public class DriverUtils {

    private static final String MSG_BACKEND_UNREACHABLE = "RMPay back-end is unreachable";
    /**
     * Result codes sent through the ResultReceiver: -1 for a successful login and 0 for any
     * failure.
     */
    public static final int RESPONSE_CODE_SUCCESS = -1;
    public static final int RESPONSE_CODE_FAILURE = 0;

    /**
     * Bundle key for the status string that is sent alongside the result code.
     */
    public final static String STATUS_CODE = "StatusCode";

    /**
     * Each rule has an IDENTITY string, matched against rule.meta.identity, and a VALUE key that
     * names the field holding its setting inside the nested rule.rule object.
     */
    private final static String ALLOWABLE_PAY_NEGATIVE_VALUE = "allowablePayNegative";
    private final static String ALLOWABLE_PAY_NEGATIVE_IDENTITY = "ALLOWABLE_PAY_NEGATIVE";

    private final static String ALLOWABLE_NOPAY_NEGATIVE_VALUE = "allowableNopayNegative";
    private final static String ALLOWABLE_NOPAY_NEGATIVE_IDENTITY = "ALLOWABLE_NOPAY_NEGATIVE";

    private static final String SHOW_RMDP_RIDER_BALANCE_VALUE = "showRmdpRiderBalance";
    private static final String SHOW_RMDP_RIDER_BALANCE_IDENTITY = "SHOW_RMDP_RIDER_BALANCE";

    /**
     * Realm field queried by getCurrentDriver; the shared-preference key below stores that same id
     * as a string.
     */
    private static final String DB_FIELD_DRIVER_ID = "id";
    public static final String SHARED_PREF_KEY_DRIVER_ID = "driverID";

    /**
     * Path segments for reading rules: body[0].rules[i].rule.meta.identity and
     * body[0].rules[i].rule.rule.<value key>.
     */
    private static final String META = "meta";
    private static final String IDENTITY = "identity";
    private static final String RULES = "rules";
    private static final String RULE = "rule";

    @NonNull private final AuthService mAuthService;
    @NonNull private final BusinessRulesService mBusinessRulesService;
    @NonNull private final TokenStore mTokenStore;
    @NonNull private final CustomerSyncHandler mCustomerSyncHandler;
    @NonNull private final DBHandler mDBHandler;
    @NonNull private final NoPayUtils mNoPayUtils;

    /**
     * Created on the first getInstance call; the context passed on any later call is ignored.
     */
    private static DriverUtils sInstance;

    public static DriverUtils getInstance(@NonNull Context context) {
        if (sInstance == null)
            sInstance = new DriverUtils(
                    DBHandler.getInstance(),
                    ServiceProvider.getAuthService(context),
                    ServiceProvider.getBusinessRulesService(context),
                    TokenStore.getInstance(),
                    CustomerSyncHandler.getInstance(context),
                    NoPayUtils.getInstance(context));
        return sInstance;
    }

    /**
     * Package-private, so code in this package can build an instance with its own dependencies
     * instead of the shared ones.
     */
    DriverUtils(@NonNull DBHandler dbHandler, @NonNull AuthService authService,
                       @NonNull BusinessRulesService businessRulesService,
                       @NonNull TokenStore tokenStore,
                       @NonNull CustomerSyncHandler customerSyncHandler,
                       @NonNull NoPayUtils noPayUtils) {
        mDBHandler = dbHandler;
        mAuthService = authService;
        mBusinessRulesService = businessRulesService;
        mTokenStore = tokenStore;
        mCustomerSyncHandler = customerSyncHandler;
        mNoPayUtils = noPayUtils;
    }

    /**
     * this method gets the agency info, it always hits the pre-production
     * if grabbed, it will store it
     * @param callback - invoked on success or failure
     */
    public void getAgencyInfo(RestCallback callback){
        // Works from the application context, so no caller context is needed or kept.
        final Context context = MainApplication.getAppContext();
        final SharedPreferences pref = PreferenceHelper.getPreference(PreferenceHelper.DRIVER_PREFERENCES);
        // hardcode to preproduction now
        // The agency designator comes from settings, with a null default. The environment is
        // always "preproduction".
        AgencyInfo.getAgencyUrlAsync(SettingUtil.getInstance(context).getSetting(context.getString(R.string.key_agency_designator), null),
                "preproduction", new AgencyInfo.GotAgencyCallback(){
                    @Override
                    public void gotAgencyURL(String agencyUrl) {
                        // A null URL from a completed lookup is treated the same as a failed
                        // lookup.
                        if(agencyUrl!=null) {
                            SharedPreferences.Editor edit = pref.edit();
                            // The URL interceptor's agency URL is cleared, and the resolved URL
                            // is stored under the platform URL key.
                            AgencyInfoUrlInterceptor.getInstance().setAgencyUrl("");
                            // apply writes the preference asynchronously, while readers of the
                            // preferences see the new value at once.
                            edit.putString(context.getString(R.string.key_platform_url), agencyUrl);
                            edit.apply();
                            // Success carries no payload, so callers read the URL back from driver
                            // preferences under the platform URL key.
                            callback.onSuccess(null);
                        }else{
                            callback.onFailure(RestCallback.GENERIC_FAILURE);
                        }
                    }

                    @Override
                    public void failed(String s) {
                        // The failure text is dropped; callers only ever see GENERIC_FAILURE.
                        callback.onFailure(RestCallback.GENERIC_FAILURE);
                    }
                });
    }

    /**
     * this method takes no arguments
     * takes the agency from setting and fetches its rules
     */
    public void grabRules() {

        final Context context = MainApplication.getAppContext();
        // This fallback differs from the null that getAgencyInfo uses, so an unset designator
        // still produces a rules request.
        final String agency = SettingUtil.getInstance(context).getSetting(context.getString(R.string.key_agency_designator), "");
        grabRules(agency);
    }

    /**
     * fetches the business rules of the given agency and stores them
     */
    public void grabRules(String agency) {
        // LinkedHashMap keeps the categories entry ahead of the agency entry whenever the query
        // map is iterated.
        LinkedHashMap<String, String> queryMap = new LinkedHashMap<>();
        final Context context = MainApplication.getAppContext();
        queryMap.put(context.getString(R.string.rules_categories), context.getString(R.string.rules_categories_key));
        queryMap.put(context.getString(R.string.rules_agency), agency);
        final Call<List<JsonElement>> businessRuleCall = mBusinessRulesService.getRules(queryMap);

        // A null call means no request is made and nothing is logged.
        if (businessRuleCall != null) {
            // Runs asynchronously: grabRules returns at once and no caller is told the outcome.
            // The result shows only in Rule and the settings.
            businessRuleCall.enqueue(new retrofit2.Callback<List<JsonElement>>() {
                @Override
                public void onResponse(Call<List<JsonElement>> call, Response<List<JsonElement>> response) {
                    // Accepts only HTTP 200 with a non-empty list whose first element is not JSON
                    // null. Only that first element is read.
                    if(response.code() == 200 && response.body() != null && response.body().size() > 0 && !response.body().get(0).isJsonNull()) {
                        try {
                            Timber.i("successfully obtained business rules");
                            JsonArray rules = response.body().get(0).getAsJsonObject().getAsJsonArray(RULES);
                            for (int i = 0; i < rules.size(); i++) {
                                // The identity is trimmed, so whitespace around it in the response
                                // still matches the constants.
                                String identity = rules.get(i).getAsJsonObject().getAsJsonObject(RULE).getAsJsonObject(META).get(IDENTITY).getAsString().trim();
                                switch (identity)
                                {
                                    case ALLOWABLE_PAY_NEGATIVE_IDENTITY:
                                        // Example: an ALLOWABLE_PAY_NEGATIVE entry whose
                                        // allowablePayNegative is 5 gives 5.0 here. Rule then
                                        // holds it, and the setting is stored as "5.0".
                                        double allowableNegative = rules.get(i).getAsJsonObject().getAsJsonObject(RULE).getAsJsonObject(RULE).get(ALLOWABLE_PAY_NEGATIVE_VALUE).getAsDouble();
                                        Rule.getInstance().setAllowablePayNegative(allowableNegative);
                                        Timber.i("allowableNegative is %s", Rule.getInstance().getAllowablePayNegative().toPlainString());
                                        // Written to the settings as well as to Rule, so the value
                                        // outlives the in-memory singleton.
                                        SettingUtil.getInstance(context).updateSetting(context.getString(R.string.key_rule_allowable_pay_negative), Double.toString(allowableNegative));
                                        break;
                                    case ALLOWABLE_NOPAY_NEGATIVE_IDENTITY:
                                        double allowableNopayNegative = rules.get(i).getAsJsonObject().getAsJsonObject(RULE).getAsJsonObject(RULE).get(ALLOWABLE_NOPAY_NEGATIVE_VALUE).getAsDouble();
                                        Rule.getInstance().setAllowableNopayNegative(allowableNopayNegative);
                                        Timber.i("allowableNopayNegative is %s", Rule.getInstance().getAllowableNopayNegative().toPlainString());
                                        SettingUtil.getInstance(context).updateSetting(context.getString(R.string.key_rule_allowable_nopay_negative), Double.toString(allowableNopayNegative));
                                        break;
                                    case SHOW_RMDP_RIDER_BALANCE_IDENTITY:
                                        // The setting is updated with the boolean itself rather
                                        // than with a string, unlike the two numeric rules.
                                        boolean showRiderBalance = rules.get(i).getAsJsonObject().getAsJsonObject(RULE).getAsJsonObject(RULE).get(SHOW_RMDP_RIDER_BALANCE_VALUE).getAsBoolean();
                                        Rule.getInstance().setShowRiderBalance(showRiderBalance);
                                        Timber.i("showRmdpRiderBalance is %s", showRiderBalance);
                                        SettingUtil.getInstance(context).updateSetting(context.getString(R.string.key_rule_show_rider_balance), showRiderBalance);
                                        break;
                                    // Unknown identities are logged and skipped, and the remaining
                                    // rules in the array are still processed.
                                    default:
                                        Timber.i("no match found for business rule identity: %s",identity);
                                }
                            }
                        } catch (Exception e) {
                            // Any missing field or wrong JSON type stops the loop here. Rules
                            // already applied keep their new values, and the rest keep their old
                            // ones.
                            Timber.e("failure to grab business rules: %s", e);
                        }

                    }else{
                        // On a rejected response, Rule and the settings are left unchanged.
                        Timber.e("Invalid rules response: %s",response.toString());
                    }
                }
                @Override
                public void onFailure(Call<List<JsonElement>> call, Throwable t) {
                    Timber.e("Failure during Business Rules call %s", t.getMessage());
                }
            });
        }
    }

    /**
     * Fetches rules for one fixed agency designator instead of the stored setting.
     */
    public void testGrabRules()
    {
        grabRules("md_rta");
    }

    /**
     * Makes a call to the RMPay back-end API to authenticate driver info. On success, the auth
     * token is stored on the driver and in the token store, queued fares are synced and coupons
     * are fetched. The driver is saved to the DB in every case.
     *
     * @param ctx      calling context
     * @param driver   driver object to log in
     * @param receiver bundle received by calling activity
     * @param isRetry  logic branch to manage retry authentication requests
     */
    public void authenticate(final Context ctx, final Driver driver, final ResultReceiver receiver,
                             boolean isRetry) {
        // When isRetry is true, the driver must be a Realm-managed DriverRealmProxy, or the cast
        // below throws ClassCastException.
        Call<Driver> authCall;
        // One bundle is filled by whichever callback runs and is sent once.
        final Bundle resultData = new Bundle();

        // Determine retry logic and prepare an object that handles whatever decision is made
        if (isRetry)
            authCall = mAuthService.retryAuthenticateDriver((DriverRealmProxy) driver);
        else
            authCall = mAuthService.authenticateDriver(driver);

        //get latest rules
        grabRules();

        // The rules fetch above runs alongside this call and is not awaited, so login completes
        // whether or not the rules arrive.
        authCall.enqueue(new retrofit2.Callback<Driver>() {
            @Override
            public void onResponse(Call<Driver> call, Response<Driver> response) {
                // Success is judged only by a non-null body, which Retrofit gives for 2xx
                // responses; the status code is not otherwise checked.
                if (response.body() != null) {
                    // Only the token is taken from the response; the driver passed in is the
                    // object that gets updated and saved.
                    final String authToken = response.body().getAuthToken();
                    Realm transactionRealm = Realm.getDefaultInstance();
                    // The setters run inside the transaction because a managed driver can only be
                    // changed in a write transaction. copyToRealmOrUpdate then inserts or
                    // overwrites the record with the same primary key.
                    transactionRealm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            driver.setAuthToken(authToken);
                            driver.setStatus(true);
                            realm.copyToRealmOrUpdate(driver);
                        }
                    });
                    // Closes the instance opened above; the transaction has already committed by
                    // this point.
                    transactionRealm.close();
                    // The token goes to the token store as well as to the driver record, before
                    // the sync and coupon calls that follow are started.
                    mTokenStore.setToken(TokenStore.KEY_AUTH_TOKEN, authToken);

                    // sync queued fares after successful authentication
                    mCustomerSyncHandler.retryManifestSync();

                    // get coupons
                    CouponUtils.getInstance(ctx).getCoupons();

                    // No-pay reasons are fetched only when a receiver was supplied.
                    if (receiver != null) {
                        resultData.putString(STATUS_CODE, ctx.getString(R.string.status_code_success));
                        receiver.send(RESPONSE_CODE_SUCCESS, resultData);
                        mNoPayUtils.getReasons();
                    }
                } else {
                    if (receiver != null) {
                        resultData.putString(STATUS_CODE, ctx.getString(R.string.status_code_failure));
                        receiver.send(RESPONSE_CODE_FAILURE, resultData);
                    }
                    // errorBody().string() reads the body and can throw IOException, which is
                    // printed rather than reported.
                    try {
                        Timber.e("Driver is failed to login, Message=Error: %s, driverId: %s, agencyDesignator: %s"
                                , response.errorBody().string(),driver.getId(), driver.getAgencyDesignator());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after both branches, so the driver is saved whether or not the login
                // succeeded.
                mDBHandler.save(driver);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // On a network failure the driver is saved before the receiver is told, the
                // reverse of the order in onResponse.
                mDBHandler.save(driver);
                if (receiver != null) {
                    resultData.putString(STATUS_CODE, ctx.getString(R.string.status_code_failure));
                    receiver.send(RESPONSE_CODE_FAILURE, resultData);
                }

                Timber.e("Driver is failed to login, Message=Error: %s, driverId: %s, agencyDesignator: %s"
                        , t.getMessage(),driver.getId(), driver.getAgencyDesignator());
            }

        });

    }

    public void logOff()
    {
        // The driver is looked up by the id stored in driver preferences.
        Driver driver = getCurrentDriver();
        if(null != driver) {
            logOff(driver);
            // The report output is closed only when a driver was found and marked as logged off.
            MainApplication.getReportObj().closeFileOutputStream();
            Timber.i("Driver is logged out successfully, Message=Data:driverId=%s, agencyDesignator=%s," +
                            "logoutDate=%s", driver.getId(), driver.getAgencyDesignator(), driver.getLogoutDate());
        }else{
            Timber.e("Driver is failed to log out, Message=Error: %s",
                    "driver does exist in the db");
        }
    }

    /**
     * A safe way of getting the current driver record from the db, and return it
     *
     * @return Currently logged in driver
     */
    public Driver getCurrentDriver() {
        // Returns a managed object from the default Realm, or null when no id is stored or no
        // record matches.
        Driver driver = null;
        // The id is kept as a string and parsed with Long.valueOf, so a non-numeric value throws
        // NumberFormatException.
        String driverId = PreferenceHelper.getPreference(PreferenceHelper.DRIVER_PREFERENCES).getString(SHARED_PREF_KEY_DRIVER_ID, null);
        if (driverId != null) {
            //safely read from Realm driver
            Realm realm = Realm.getDefaultInstance();
            RealmQuery<Driver> query = realm.where(Driver.class);
            query.equalTo(DB_FIELD_DRIVER_ID, Long.valueOf(driverId));
            RealmResults<Driver> results = query.findAll();
            // If more than one record matches, the first result is returned.
            if (results.size() > 0) {
                driver = results.get(0);
            }
        }
        return driver;
    }

    private void logOff(Driver driver) {
        Realm realm = Realm.getDefaultInstance();
        // Changing the driver returned by getCurrentDriver, a managed object, requires this write
        // transaction around the setters.
        realm.beginTransaction();
        driver.setLoggedIn(false);
        driver.setLogoutDate(new Date());
        realm.commitTransaction();
        realm.close();

        // clears the auth token on logout
        mTokenStore.setToken(TokenStore.KEY_AUTH_TOKEN, null);

    }
}
