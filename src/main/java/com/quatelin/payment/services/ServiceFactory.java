package com.quatelin.payment.services;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quatelin.payment.serializers.DriverSerializer;
import com.quatelin.payment.serializers.PaymentSerializer;
import com.quatelin.payment.serializers.TransactionSerializer;
import com.quatelin.payment.serializers.TripManifestsSerializer;
import com.quatelin.payment.util.PreferenceHelper;
import com.quatelin.payment.util.SettingUtil;
import com.quatelin.payment.util.TokenStore;
import com.quatelin.rm_agency_info.AgencyInfoUrlInterceptor;

import io.realm.RealmObject;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import routematch.payment.R;

import timber.log.Timber;

/**
 * This class has functions that create Retrofit services.
 */
public final class ServiceFactory {
    /**
     * Shared by every Retrofit instance built here. It is set once in the static block and stays
     * null if any Realm proxy class cannot be loaded.
     */
    private final static Gson sServicesGson;

    /**
     * Retrieves the singleton Gson object used by Retrofit that
     * serializes and deserializes some model objects (e.g. Drivers).
     *
     * About how Gson is used with the following services.
     *  1. Gson with default naming policy.
     *
     *  2. The models interact with Realm for persistence through Realm Proxy and thus,
     *  need some customization.
     *
     *      a. Skip serialization (used by gson) for fields declared in RealmObject.
     *
     *      b. Realm Proxy classes are looked up by name at runtime. Type adapters are
     *      registered for them in order to serialize those classes.
     * @return the Gson object with customized exclusion strategies and type adapters
     */
    public static Gson getServicesGson() {
        // Always the same instance; null under the same condition as the field.
        return sServicesGson;
    }

    /**
     * Creates a Retrofit AuthService to handles REST calls from the RouteMatch
     * platform concerning Authorization.
     *
     * @param context
     * @return an instance of AuthService
     */
    public static AuthService createAuthService(@NonNull Context context) {
        // No TokenStore is passed, so these requests get no DriverAuthInterceptor.
        return createRetrofitWithoutAuthentication(context, R.string.key_platform_url, R.string
                .auth_service_path).create(AuthService.class);
    }

    /**
     * Creates a Retrofit BusinessRulesService to handles REST calls from the RouteMatch
     * platform concerning BusinessRules.
     *
     * @param context
     * @return an instance of BusinessRulesService
     */
    public static BusinessRulesService createBusinessRulesService(@NonNull Context context) {
        return createRetrofitWithoutAuthentication(context, R.string.key_platform_url, R.string
                .business_rules_path).create(BusinessRulesService.class);
    }

    /**
     * Creates a Retrofit CustomerService to handles REST calls from the RouteMatch
     * platform concerning Customer.
     *
     * @param context
     * @return an instance of CustomerService
     */
    public static CustomerService createCustomerService(@NonNull Context context,
                                                        @NonNull TokenStore tokenStore) {
        return createRetrofitWithAuthentication(context, R.string.key_platform_url,  R.string
                .auth_service_path, tokenStore).create(CustomerService.class);
    }


    /**
     * Creates a Retrofit BalanceService to handle REST calls from the RouteMatch
     * platform concerning Balance
     *
     * @param context
     * @return an instance of BalanceService
     */
    public static BalanceService createBalanceService(@NonNull Context context,
                                                      @NonNull TokenStore tokenStore) {
        return createRetrofitWithAuthentication(context, R.string.key_platform_url, R.string
                .balance_service_path, tokenStore).create(BalanceService.class);
    }

    /**
     * Creates a Retrofit PaymentService to handles REST calls from the RouteMatch
     * platform concerning payments.
     *
     * @param context
     * @return an instance of PaymentService
     */
    public static PaymentService createPaymentService(@NonNull Context context,
                                                      @NonNull TokenStore tokenStore) {
        return createRetrofitWithAuthentication(context, R.string.key_platform_url,  R.string
                .payment_service_path, tokenStore).create(PaymentService.class);
    }

    /**
     * Creates a Retrofit SmartCardService to handles REST calls from the RouteMatch
     * platform concerning smartcards.
     *
     * @param context
     * @return an instance of SmartCardService
     */
    public static SmartCardService createSmartCardService(@NonNull Context context,
                                                          @NonNull TokenStore tokenStore) {
        return createRetrofitWithAuthentication(context, R.string.key_platform_url,
                R.string.smartcard_service_path, tokenStore).create(SmartCardService.class);
    }

    /**
     * Creates a Retrofit TicketService to handle REST calls from the RouteMatch
     * platform concerning tickets
     *
     * @param context
     * @return an instance of TicketService
     */
    public static TicketService createTicketService(@NonNull Context context,
                                                    @NonNull TokenStore tokenStore) {
        return createRetrofitWithAuthentication(context, R.string.key_platform_url,
                R.string.ticket_service_path, tokenStore).create(TicketService.class);
    }

    /**
     * Creates a Retrofit NoPayService to handle REST calls from the RouteMatch
     * platform concerning refunds
     *
     * @param context
     * @return an instance of NoPayService
     */
    public static NoPayService createNoPayService(@NonNull Context context,
                                                  @NonNull TokenStore tokenStore) {
        return createRetrofitWithAuthentication(context, R.string.key_platform_url,
                R.string.nopay_service_path, tokenStore).create(NoPayService.class);
    }

    /**
     *  Creates a Retrofit service without request authentication
     * @param context
     * @param baseUrl
     * @param path Constant part of a service path
     * @return the configured Retrofit instance
     */
    private static Retrofit createRetrofitWithoutAuthentication(@NonNull Context context,
                                                                @StringRes int baseUrl,
                                                                @StringRes int path) {
        // A null TokenStore is what leaves out the auth interceptor below.
        return createRetrofitWithAuthentication(context, baseUrl, path, null);
    }

    /**
     * Builds a new OkHttpClient and Retrofit on every call. ServiceProvider caches the resulting
     * services, so this normally runs once per service type.
     */
    private static Retrofit createRetrofitWithAuthentication(@NonNull Context context,
                                                             @StringRes int baseUrl,
                                                             @StringRes int path,
                                                             @Nullable TokenStore tokenStore) {
        // Define the logging interceptor.
        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // Sends OkHttp log lines through Timber, so they obey whatever trees the app
                // plants.
                Timber.i(message);
            }
        });
        final boolean debuggable =
                (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // BODY logs headers and full request and response bodies, so it is used only in debuggable
        // builds. Other builds log only request and response lines.
        logging.setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY
                : HttpLoggingInterceptor.Level.BASIC);

        // AgencyInfoUrlInterceptor points requests at the agency URL.
        SettingUtil settingUtil = SettingUtil.getInstance(context);
        // Null when no agency designator is stored; it is passed on as is.
        String designator = settingUtil.getSetting(context.getString(R.string.key_agency_designator), null);
        AgencyInfoUrlInterceptor urlInterceptor = AgencyInfoUrlInterceptor.getInstance(designator, "preproduction", context);

        Timber.i("pay driver setting agency url to: " + PreferenceHelper.getDriverPreferences().getString(context.getString(R.string.key_platform_url), null));
        // Read from the driver preferences each time a client is built; null if no platform URL is
        // stored.
        urlInterceptor.setAgencyUrl(PreferenceHelper.getDriverPreferences().getString(context.getString(R.string.key_platform_url), null));

        // Build the client.
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Application interceptors run in the order added, so logging sees each request before the
        // URL interceptor changes it.
        builder.addInterceptor(logging);
        builder.addInterceptor(urlInterceptor);

        // Only add the auth interceptor if we have a TokenStore provided.
        if (tokenStore != null) {
            // A network interceptor runs on every network attempt, including redirects and
            // retries. It runs after both application interceptors, so the logging interceptor
            // never sees what it adds.
            builder.addNetworkInterceptor(new DriverAuthInterceptor(tokenStore));
        }

        OkHttpClient client = builder.build();

        // Set up Retrofit.
        final String urlAppended = context.getString(baseUrl) + context.getString(path);
        final GsonConverterFactory gsonFactory = GsonConverterFactory.create(sServicesGson);
        final Retrofit retrofit =  new Retrofit.Builder()
                .baseUrl("http://url.url")
            .client(client)
            .callFactory(client)
            .addConverterFactory(gsonFactory)
            .build();

        return retrofit;
    }

    static {
        // Initialize the services Gson object to handle serialization/deserialization.
        Gson servicesGson = null;
        // Class.forName throws ClassNotFoundException if any proxy class is absent, which leaves
        // servicesGson null.
        try {
            final ExclusionStrategy exclusionStrategy = new ExclusionStrategy() {
                /**
                 * Fields declared in RealmObject should be skipped for serialization.
                 */
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // Skips only fields declared on RealmObject itself. Fields of the model
                    // subclasses are still serialized.
                    return f.getDeclaringClass().equals(RealmObject.class);
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    // No class is excluded as a whole.
                    return false;
                }
            };
            // registerTypeAdapter matches the exact type. Managed Realm objects are instances of
            // the generated proxy subclasses, so adapters are bound to those names. Dates are a
            // four-digit year, month, day, a literal T, then 24-hour time with no separators.
            // There is no zone offset, so the device time zone applies.
            servicesGson = new GsonBuilder()
                    .setExclusionStrategies(exclusionStrategy)
                    .registerTypeAdapter(Class.forName("io.realm.TransactionRealmProxy"),
                            new TransactionSerializer())
                    .registerTypeAdapter(Class.forName("io.realm.PaymentRealmProxy"), new
                            PaymentSerializer())
                    .registerTypeAdapter(Class.forName("io.realm.DriverRealmProxy"), new
                            DriverSerializer())
                    .registerTypeAdapter(Class.forName("io.realm.TripManifestRealmProxy"), new
                            TripManifestsSerializer())
                    .setDateFormat("yyyyMMdd'T'HHmmss")
                    .create();
        } catch (ClassNotFoundException e) {

        }
        // Assigned outside the try, so the final field is definitely assigned even when a lookup
        // fails.
        sServicesGson = servicesGson;
    }
}
