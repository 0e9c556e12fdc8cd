package com.quatelin.payment.services;

import com.google.gson.JsonElement;
import com.quatelin.payment.models.ReportTree;
import com.quatelin.rm_agency_info.model.AgencyInfoModel;
import com.quatelin.rm_agency_info.model.AllAgencyModel;
import com.quatelin.rm_agency_info.rest.RetrofitManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Retrieves information about the agency from the api info endpoint, using a Retrofit Manager.
 */
public class AgencyInfo {

    /**
     * Gets the URL for the agency specified. Calls the callback with the url when done,
     * or its failed method if the url could not be loaded.
     * @param agencyAbrv The abrivaition for the agency
     * @param config the config you want to minipulate (base, paramater, etc)
     * @param gotAgencyCallback the callback
     */
    public static void getAgencyUrlAsync(final String agencyAbrv, final String config,
                                         final GotAgencyCallback gotAgencyCallback) {

        Timber.i("Retrieving agency url for agency : %s", agencyAbrv);

        Call<AgencyInfoModel> call = RetrofitManager.getRestService().getAgencyInfo(agencyAbrv);
        // Retrofit delivers the response on the main thread on Android, so the callbacks run
        // there.
        call.enqueue(new Callback<AgencyInfoModel>() {
            @Override
            public void onResponse(Call<AgencyInfoModel> call, Response<AgencyInfoModel> response) {
                Timber.i("Got agency url for agency : %s", agencyAbrv);
                // The agency is recorded for reporting before the body is checked. It is set even
                // when the lookup then goes to failed.
                ReportTree.setAgencyString(agencyAbrv);
                AgencyInfoModel agencyInfoModel = response.body();
                // Retrofit gives a null body for a non-2xx status. That case and a config key
                // absent from the data-centre URLs both end in failed. config picks one entry of
                // that object.
                if (agencyInfoModel != null && agencyInfoModel.getAgency().getDataCentreURL().has(config)) {
                    String url = agencyInfoModel.getAgency().getDataCentreURL()
                            .get(config).getAsString();
                    Timber.i("Agency url is: %s", url);
                    gotAgencyCallback.gotAgencyURL(url);
                } else {
                    Timber.e("Failed to get agency url for agency : %s", agencyAbrv);
                    gotAgencyCallback.failed("Could not load agency information.");
                }
            }

            @Override
            public void onFailure(Call<AgencyInfoModel> call, Throwable t) {
                Timber.e("Failed to get agency url for agency : %s", agencyAbrv);
                // getCause is null for a throwable created without a cause, so this line can log
                // null.
                Timber.e("Failed to get agency url: %s", t.getCause());
                gotAgencyCallback.failed("Could not load agency information.");
            }
        });

    }

    /**
     * Used to retrieve the url given an agency.
     * @param agencyAbrv The abrivation given to the app
     * @param config the config you want to minipulate (base, paramater, etc)
     * @return String url for the server especified.
     * @throws IOException If the call failed.
     */
    public static String getAgencyUrl(String agencyAbrv, String config) throws IOException, AgencyNotFoundException {
        AgencyInfoModel agencyInfoModel = getAgency(agencyAbrv);
        JsonElement agencyUrl = agencyInfoModel.getAgency().getDataCentreURL().get(config);
        if (agencyUrl == null) {
            throw new AgencyNotFoundException("No " + config + " url for agency : " + agencyAbrv);
        }
        return agencyUrl.getAsString();
    }

    /**
     * Gets the agency model given an abbreviation from agency info
     * @param agencyAbrv The string for an agency
     * @return AgencyInfoModel object of the agency retrieved
     * @throws IOException if the server could not be reached.
     * @throws AgencyNotFoundException if the response had no agency.
     */
    public static AgencyInfoModel getAgency(String agencyAbrv) throws IOException, AgencyNotFoundException {
        Call<AgencyInfoModel> call = RetrofitManager.getRestService().getAgencyInfo(agencyAbrv);
        Timber.i("Retrieving agency url for agency : %s", agencyAbrv);
        // execute blocks until the server answers, so this must not run on the main thread.
        Response<AgencyInfoModel> response = call.execute();
        // A non-2xx status has a null body and raises AgencyNotFoundException. IOException comes
        // only from execute itself.
        if (response != null && response.body() != null) {
            return response.body();
        } else {
            Timber.e("Failed to get agency url for agency : %s", agencyAbrv);
            throw new AgencyNotFoundException("Could not find Agency : " + agencyAbrv);
        }
    }

    /**
     * Gets all agencies asynchronously from agency info
     * @param gotAgenciesCallback here the return is set, either a list of agencies or failed
     */
    public static void getAllAgenciesAsync(final GotAgenciesCallback gotAgenciesCallback) {
        Call<AllAgencyModel> call = RetrofitManager.getRestService().getAllAgencies();
        call.enqueue(new Callback<AllAgencyModel>() {
            @Override
            public void onResponse(Call<AllAgencyModel> call, Response<AllAgencyModel> response) {
                try {
                    // Any exception while reading the body, including a null body, goes to failed
                    // instead of escaping the callback.
                    AgencyInfoModel[] agencies = response.body().getAllAgencies();
                    // Arrays.asList gives a fixed-size list backed by the array. Receivers can set
                    // elements but not add or remove.
                    gotAgenciesCallback.gotAgencies(Arrays.asList(agencies));

                } catch (Exception e) {
                    Timber.e("Failed to get agency url for agencies");
                    Timber.e("Failed to get agency url: %s", e.getCause());
                    gotAgenciesCallback.failed("Could not load agency information.");
                }
            }

            @Override
            public void onFailure(Call<AllAgencyModel> call, Throwable t) {
                Timber.e("Failed to get agencies.");
                Timber.e("Failed to get agencies: %s", t.getCause());
                gotAgenciesCallback.failed("Could not load agency information.");

            }
        });

    }

    /**
     * Return all agencies from the agency info servies
     * @return AllAgencyModel holding the AgencyInfoModels
     * @throws IOException if the server could not be reached
     * @throws AgencyNotFoundException if the response had no agencies
     */
    public static AllAgencyModel getAllAgencies() throws IOException, AgencyNotFoundException {
        Call<AllAgencyModel> call = RetrofitManager.getRestService().getAllAgencies();
        Response<AllAgencyModel> response = call.execute();
        // A null body, as Retrofit returns for a non-2xx status, is reported as
        // AgencyNotFoundException.
        if (response == null || response.body() == null) {
            throw new AgencyNotFoundException("Could not find Agencies : " + response.toString());
        } else {
            return response.body();
        }
    }

    /**
     * Gets a list of the abbreviations of all the companies
     * @return a list of abbreviations for agencies
     * @throws IOException if there is no response or not a valid one
     */
    public static List<String> getAllAgencyAbbrs() throws IOException, AgencyNotFoundException {
        AllAgencyModel allAgencies = getAllAgencies();
        AgencyInfoModel[] agencyInfoModels = allAgencies.getAllAgencies();
        // The abbreviations come back in the server's order, one per agency.
        return getAgencyAbbrs(Arrays.asList(agencyInfoModels));
    }

    /**
     * Async counterpart of getAllAgencyAbbrs. Failure reasons pass through unchanged.
     */
    public static void getAllAgencyAbbrsAsync(final GotAgencyAbbrsCallback gotAgencyAbbrsCallback) {
        getAllAgenciesAsync(new GotAgenciesCallback() {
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
     * Utility function that helps get the Agency Abbreviations from the AgencyInfoModel of their respective agencies
     * @param agencyInfoModels The models to get abbreviations from
     * @return The abbreviations given the agencyInfoModels
     */
    private static List<String> getAgencyAbbrs(List<AgencyInfoModel> agencyInfoModels) {
        // Reads each agency's abbreviation, keeping input order. An empty list gives an empty
        // result.
        List<String> agencyAbbrs = new ArrayList<>();
        for (AgencyInfoModel agencyInfoModel : agencyInfoModels) {
            agencyAbbrs.add(agencyInfoModel.getAgency().getAgencyAbbreviation());
        }
        return agencyAbbrs;
    }

    /**
     * Callback for user from AgencyInfo functions.
     */
    public interface GotAgencyCallback {

        /**
         * Receives the data-centre URL for the requested config key.
         */
        public void gotAgencyURL(String agencyURL);

        /**
         * Receives a fixed user-facing message, not the underlying error.
         */
        public void failed(String reason);
    }

    /**
     * Callback for user when getting all agency information.
     */
    public interface GotAgenciesCallback {

        public void gotAgencies(List<AgencyInfoModel> allAgencies);

        public void failed(String reason);
    }

    /**
     * Callback for user when getting all agency abbrs
     */
    public interface GotAgencyAbbrsCallback {

        public void gotAgencyAbbrs(List<String> allAgencies);

        public void failed(String reason);
    }
}
