package com.quatelin.rm_agency_info;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A network interceptor that intercepts calls to replace any occurrence of FILLER_URL with the current agency URL when
 * making calls to the Retrofit Client
 */
public class AgencyInfoUrlInterceptor implements Interceptor {

    /**
     * Services use this as their base URL, and every occurrence of it in a request URL is swapped
     * for the stored agency URL.
     */
    public static final String FILLER_URL = "http://url.url";
    private static final String AGENCY_URL_KEY = "AGENCY_URL_KEY";
    private static final String AGENCY_ABBR_KEY = "AGENCY_ABBR_KEY";
    private static AgencyInfoUrlInterceptor sInstance;
    private String mConfig;
    private PreferencesHelper mPreferencesHelper;

    /**
     * A null or empty abbreviation leaves any previously stored abbreviation in place, because
     * preferences persist across instances.
     */
    private AgencyInfoUrlInterceptor(@Nullable String agencyAbbr, String config, Context context) {
        mPreferencesHelper = new PreferencesHelper(context);
        mConfig = config;
        if(agencyAbbr != null && !agencyAbbr.isEmpty()) {
            setAgencyAbbr(agencyAbbr);
        }
    }

    /**
     * Construct a new instance of the interceptor to handle calls to the client
     * @param agencyAbbr Agency abbreviation passed as a string.
     * @param config What artifact config to target.
     * @param context Any Android context.
     * @return A new interceptor for the client friendly urls.
     */
    public static AgencyInfoUrlInterceptor getInstance(@Nullable String agencyAbbr, String config, Context context){
        // Each call replaces the shared instance. Stored abbreviation and URL carry over, since
        // all instances read the same preference file, unless the abbreviation changes.
        sInstance = new AgencyInfoUrlInterceptor(agencyAbbr, config, context);
        return sInstance;
    }

    /**
     * Retrieve the singleton instance of the interceptor. Only usable after constructing an instance of the interceptor,
     * other wise returns null.
     * @return An AgencyInfoUrlInterceptor if already constructed, otherwise it returns null.
     */
    public static AgencyInfoUrlInterceptor getInstance(){
        return sInstance;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String calledUrl = chain.request().url().url().toString();
        // With no stored URL, this blocks the network thread for a synchronous lookup. A failed
        // lookup throws IOException and fails this request.
        String agencyHostURL = mPreferencesHelper.getSharedPreferenceString(AGENCY_URL_KEY, "");
        if (agencyHostURL.isEmpty()) {
            resetAgencyUrlSync();
            agencyHostURL = mPreferencesHelper.getSharedPreferenceString(AGENCY_URL_KEY, "");
        }

        // Only the filler text is replaced; the path and query of the call stay as they were.
        String newUrl = calledUrl.replace(FILLER_URL, agencyHostURL);

        Request newRequest = chain.request().newBuilder()
                .url(newUrl)
                .build();

        return chain.proceed(newRequest);
    }


    /**
     * To be call externally whenever the app needs to reset the AgencyLocation URL
     */
    public void resetAgencyUrlAsync(final AgencyInfo.GotAgencyUrlCallback gotAgencyUrlCallback) {
        // Uses an empty abbreviation if none has been set.
        String agencyAbbr = mPreferencesHelper.getSharedPreferenceString(AGENCY_ABBR_KEY, "");
        AgencyInfo.getAgencyUrlAsync(agencyAbbr, mConfig, new AgencyInfo.GotAgencyUrlCallback() {
            @Override
            public void gotAgencyURL(String agencyUrl) {
                // Stored before the caller is notified, so requests made from the callback already
                // use the new URL.
                setAgencyUrl(agencyUrl);
                gotAgencyUrlCallback.gotAgencyURL(agencyUrl);
            }

            @Override
            public void failed(String reason) {
                gotAgencyUrlCallback.failed(reason);
            }
        });
    }

    /**
     * To be call externally whenever the app needs to reset the AgencyLocation URL
     *
     * @throws IOException
     */
    public String resetAgencyUrlSync() throws IOException {
        String agencyAbbr = mPreferencesHelper.getSharedPreferenceString(AGENCY_ABBR_KEY, "");
        // Interceptors may only throw IOException, so the checked exception is wrapped to let it
        // pass through OkHttp.
        try {
            String agencyUrl = AgencyInfo.getAgencyUrl(agencyAbbr, mConfig);
            setAgencyUrl(agencyUrl);
            return agencyUrl;
        } catch (AgencyNotFoundException anfe) {
            // Rethrow as IO exception
            throw new IOException("Could not load agency information", anfe);
        }
    }

    /**
     * Set the abbreviation of the desired agency so the correct url can be returned; another
     * agency's stored url is cleared, so it is looked up again.
     * @param agencyAbbr The abbreviation as a string.
     */
    public void setAgencyAbbr(String agencyAbbr) {
        if (!agencyAbbr.equals(mPreferencesHelper.getSharedPreferenceString(AGENCY_ABBR_KEY, ""))) {
            setAgencyUrl("");
        }
        mPreferencesHelper.setSharedPreferenceString(AGENCY_ABBR_KEY, agencyAbbr);
    }

    /**
     * Returns what should be the replacement agency URL for any call to the retrofit client to target
     *
     * @return Returns the current URL for an agency
     */
    public String getAgencyUrl() {
        return mPreferencesHelper.getSharedPreferenceString(AGENCY_URL_KEY, "");
    }

    /**
     * Sets a new URL for an agency
     */
    public void setAgencyUrl(String newUrl) {
        mPreferencesHelper.setSharedPreferenceString(AGENCY_URL_KEY, newUrl);
    }
}
