/*
 * Retrofit interface for agency lookup, returning either one agency by abbreviation or all
 * agencies.
 */
package com.quatelin.payment.services;

import com.quatelin.rm_agency_info.model.AgencyInfoModel;
import com.quatelin.rm_agency_info.model.AllAgencyModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface RestService {

    /**
     * A leading slash makes Retrofit resolve these paths from the host root, dropping any path in
     * the base URL.
     */
    @GET("/allagencies/worldwide/v2/agencies")
    Call<AllAgencyModel> getAllAgencies();

    @GET("/agencies/v2/{agencyAbrv}")
    Call<AgencyInfoModel> getAgencyInfo(@Path("agencyAbrv") String agencyAbrv);

}
