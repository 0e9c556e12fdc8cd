package com.quatelin.rm_agency_info.rest;

import com.quatelin.payment.services.RestService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the client of the agency-info service. Its base URL is the system property
 * "agencyinfo.url", by default the service on this machine.
 */
public class RetrofitManager {

    public static final String BASE_URL_PROPERTY = "agencyinfo.url";
    private static final String DEFAULT_BASE_URL = "http://localhost:8080/";

    private static String sBaseUrl;
    private static RestService sRestService;

    /**
     * The service is built again when the base URL setting has changed since the last call.
     */
    public static synchronized RestService getRestService() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        if (sRestService == null || !baseUrl.equals(sBaseUrl)) {
            sRestService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(RestService.class);
            sBaseUrl = baseUrl;
        }
        return sRestService;
    }
}
