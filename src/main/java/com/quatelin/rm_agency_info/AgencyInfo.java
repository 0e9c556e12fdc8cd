package com.quatelin.rm_agency_info;

import com.quatelin.rm_agency_info.model.AgencyInfoModel;
import com.quatelin.rm_agency_info.model.AllAgencyModel;
import com.quatelin.rm_agency_info.rest.RetrofitManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Provides static methods to retrieve available agency names and urls
 * Note: The synchronous methods block. DO NOT CALL THEM FROM UI THREAD
 */
public class AgencyInfo {

    /**
     * For each request exactly one of the two methods is called, on whatever thread Retrofit
     * delivers callbacks.
     */
    public interface GotAgencyUrlCallback {
        void gotAgencyURL(String agencyURL);

        void failed(String reason);
    }

    public interface GotAgenciesCallback {
        void gotAgencies(List<AgencyInfoModel> agencies);

        void failed(String reason);
    }

    public interface GotAgencyCallback {
        void gotAgency(AgencyInfoModel agencyInfo);

        void failed(String reason);
    }

    public interface GotAgencyAbbrsCallback {
        void gotAgencyAbbrs(List<String> agencyAbbrs);

        void failed(String reason);
    }

    /**
     * Get the agency url for the agency with the passed abbreviation.
     *
     * @param agencyAbbr The agency abbreviation.
     * @param config     What configuration to pull up (production, stage, development)
     * @param gotAgencyCallback   Agency URL Callback
     */
    public static void getAgencyUrlAsync(String agencyAbbr, final String config, final GotAgencyUrlCallback gotAgencyCallback) {
        // A final copy lets the anonymous callback capture the abbreviation.
        final String finalAgencyAbbr = agencyAbbr;
        Call<AgencyInfoModel> call = RetrofitManager.getRestService().getAgencyInfo(agencyAbbr);
        Timber.i("Retrieving agency url for agency : %s", agencyAbbr);
        call.enqueue(new Callback<AgencyInfoModel>() {
            @Override
            public void onResponse(Call<AgencyInfoModel> call, Response<AgencyInfoModel> response) {
                Timber.i("Got agency url for agency : %s", finalAgencyAbbr);
                AgencyInfoModel agencyInfoModel = response.body();
                // A non-2xx response has a null body, and an agency without this config key has no
                // URL. Both report failed.
                if (agencyInfoModel != null && agencyInfoModel.getAgency().getDataCentreURL().has(config)) {
                    gotAgencyCallback.gotAgencyURL(agencyInfoModel.getAgency().getDataCentreURL().get(config).getAsString());
                } else {
                    Timber.e("Failed to get agency url for agency : %s", finalAgencyAbbr);
                    gotAgencyCallback.failed("Could not load agency information.");
                }
            }

            @Override
            public void onFailure(Call<AgencyInfoModel> call, Throwable t) {
                Timber.e("Failed to get agency url for agency : %s", finalAgencyAbbr);
                Timber.e(t);
                gotAgencyCallback.failed("Could not load agency information.");
            }
        });
    }

    /**
     * Get the agency url for the agency with the passed abbreviation.
     *
     * @param agencyAbbr The agency abbreviation.
     * @param config     What configuration to pull up (production, stage, development)
     * @return The agency URL.
     * @throws IOException
     * @throws AgencyNotFoundException
     */
    public static String getAgencyUrl(String agencyAbbr, final String config) throws IOException, AgencyNotFoundException {

        AgencyInfoModel agencyInfoModel = getAgency(agencyAbbr);
        // If the config key is absent, get returns null and this line throws NullPointerException,
        // not AgencyNotFoundException.
        return agencyInfoModel.getAgency().getDataCentreURL().get(config).getAsString();
    }

    /**
     * Get the agency info for the agency with the passed abbreviation.
     *
     * @param agencyAbbr The agency abbreviation.
     * @return The agency info model.
     * @throws IOException
     * @throws AgencyNotFoundException
     */
    public static AgencyInfoModel getAgency(String agencyAbbr) throws IOException, AgencyNotFoundException {
        Call<AgencyInfoModel> call = RetrofitManager.getRestService().getAgencyInfo(agencyAbbr);
        Timber.i("Retrieving agency info for agency : %s", agencyAbbr);
        // Blocks until the call completes. Network errors surface as IOException, and a non-2xx
        // response has a null body, which becomes AgencyNotFoundException.
        Response<AgencyInfoModel> response = call.execute();
        if (response == null || response.body() == null) {
            Timber.e("Failed to get agency info for agency : %s", agencyAbbr);
            throw new AgencyNotFoundException("Could not find Agency : " + agencyAbbr);
        } else {
            return response.body();
        }
    }

    /**
     * Get the agency info for the agency with the passed abbreviation.
     *
     * @param agencyAbbr The agency abbreviation.
     * @param gotAgencyCallback Agency info callback
     * @throws IOException
     * @throws AgencyNotFoundException
     */
    public static void getAgency(final String agencyAbbr, final GotAgencyCallback gotAgencyCallback) throws IOException, AgencyNotFoundException {
        // Errors are delivered only through the callback's failed method.
        Call<AgencyInfoModel> call = RetrofitManager.getRestService().getAgencyInfo(agencyAbbr);
        Timber.i("Retrieving agency info for agency : %s", agencyAbbr);
        call.enqueue(new Callback<AgencyInfoModel>() {
            @Override
            public void onResponse(Call<AgencyInfoModel> call, Response<AgencyInfoModel> response) {
                Timber.i("Got agency info for agency : %s", agencyAbbr);
                AgencyInfoModel agencyInfoModel = response.body();
                if (agencyInfoModel != null) {
                    gotAgencyCallback.gotAgency(agencyInfoModel);
                } else {
                    Timber.e("Failed to get agency info for agency : %s", agencyAbbr);
                    gotAgencyCallback.failed("Could not load agency information.");
                }
            }

            @Override
            public void onFailure(Call<AgencyInfoModel> call, Throwable t) {
                Timber.e("Failed to get agency url for agency : %s", agencyAbbr);
                Timber.e(t);
                gotAgencyCallback.failed("Could not load agency information.");
            }
        });
    }

    /**
     * Returns a list of available agencies. Will only return agencies that have the passed application name in their available apps
     *
     * @param isDemo  If true, will return a list of all applicable agencies, including demo. If false, will filter to not return demo agencies
     * @param appName The name of the application to filter for.
     * @param gotAgenciesCallback Available agency info callback
     */
    public static void getAllAgenciesAsync(boolean isDemo, String appName, final GotAgenciesCallback gotAgenciesCallback) {
        final boolean demoMode = isDemo;
        final String finalAppName = appName;
        Call<AllAgencyModel> call = RetrofitManager.getRestService().getAllAgencies();
        call.enqueue(new Callback<AllAgencyModel>() {
            @Override
            public void onResponse(Call<AllAgencyModel> call, Response<AllAgencyModel> response) {
                // The catch also covers a null body and an exception thrown by gotAgencies itself.
                // In that case failed can be called after gotAgencies.
                try {
                    List<AgencyInfoModel> agencyList = getAvailableAgencies(demoMode, finalAppName, response.body().getAllAgencies());
                    gotAgenciesCallback.gotAgencies(agencyList);
                } catch (Exception e) {
                    Timber.e("Failed to get agency url for agencies");
                    Timber.e(e);
                    gotAgenciesCallback.failed("Could not load agency information.");
                }
            }

            @Override
            public void onFailure(Call<AllAgencyModel> call, Throwable t) {
                Timber.e("Failed to get agencies.");
                Timber.e(t);
                gotAgenciesCallback.failed("Could not load agency information.");
            }
        });
    }

    /**
     * Returns a list of available agencies. Will only return agencies that have the passed application name in their available apps
     *
     * @param isDemo  If true, will return a list of all applicable agencies, including demo. If false, will filter to not return demo agencies
     * @param appName The name of the application to filter for.
     * @return A list of the available agencies.
     * @throws IOException
     */
    public static List<AgencyInfoModel> getAllAgencies(boolean isDemo, String appName) throws IOException, AgencyNotFoundException {
        Call<AllAgencyModel> call = RetrofitManager.getRestService().getAllAgencies();

        // Blocks the calling thread, so this must not run on the UI thread.
        Response<AllAgencyModel> response = call.execute();
        if (response == null || response.body() == null){
            throw new AgencyNotFoundException("Could not find Agencies : " + response.toString());
        }else {
            return getAvailableAgencies(isDemo, appName, response.body().getAllAgencies());
        }
    }

    /**
     * Returns a list of the abbreviations of the available agencies.
     *
     * @param isDemo  If true, will return a list of all applicable agencies, including demo. If false, will filter to not return demo agencies
     * @param appName The name of the application to filter for.
     * @return A list of agency abbreviations.
     * @throws IOException
     */
    public static List<String> getAllAgencyAbbrs(boolean isDemo, String appName) throws IOException, AgencyNotFoundException {
        // Blocking, because it runs getAllAgencies synchronously.
        return getAgencyAbbrs(getAllAgencies(isDemo, appName));
    }

    /**
     * Returns a list of the abbreviations of the available agencies.
     *
     * @param isDemo  If true, will return a list of all applicable agencies, including demo. If false, will filter to not return demo agencies
     * @param appName The name of the application to filter for.
     * @param gotAgencyAbbrsCallback A callback to receive a list of agency abbreviations.
     */
    public static void getAllAgencyAbbrsAsync(boolean isDemo, String appName, final GotAgencyAbbrsCallback gotAgencyAbbrsCallback) {

        // The filtered list comes from getAllAgenciesAsync, and failures pass through with their
        // reason unchanged.
        getAllAgenciesAsync(isDemo, appName, new GotAgenciesCallback() {
            @Override
            public void gotAgencies(List<AgencyInfoModel> agencies) {
                gotAgencyAbbrsCallback.gotAgencyAbbrs(getAgencyAbbrs(agencies));
            }

            @Override
            public void failed(String reason) {
                gotAgencyAbbrsCallback.failed(reason);
            }
        });

    }

    /**
     * Returns each agency's abbreviation in input order, and an empty list for empty input.
     */
    private static List<String> getAgencyAbbrs(List<AgencyInfoModel> agencyInfoModels) {
        List<String> agencyAbbrs = new ArrayList<>();
        for (AgencyInfoModel agencyInfoModel : agencyInfoModels) {
            agencyAbbrs.add(agencyInfoModel.getAgency().getAgencyAbbreviation());
        }
        return agencyAbbrs;
    }

    /**
     * Example: with isDemo false, a demo agency listing appName is dropped. With isDemo true it is
     * kept. Input order is preserved.
     */
    private static List<AgencyInfoModel> getAvailableAgencies(boolean isDemo, String appName, AgencyInfoModel[] agencies) {
        ArrayList<AgencyInfoModel> agencyList = new ArrayList<>();
        // Keep only agencies available in the chosen app, skipping demo agencies when demo is false
        for (AgencyInfoModel agency : agencies) {
            if (agency.getAgency().getAvailableApps().contains(appName) && (isDemo || !agency.getAgency().isDemoMode())) {
                agencyList.add(agency);
            }
        }
        return agencyList;
    }
}
