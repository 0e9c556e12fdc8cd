/*
 * Retrofit interface posting a list of trip manifests to fetch the matching customers; both
 * methods use the same endpoint, the retry one taking Realm proxy objects.
 */
package com.quatelin.payment.services;

import com.quatelin.payment.models.Customer;
import com.quatelin.payment.models.TripManifest;

import io.realm.TripManifestRealmProxy;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CustomerService {

    @POST("auth/api/V2/view/trips")
    Call<List<Customer>> getCustomers(@Body List<TripManifest> tripManifests);

    @POST("auth/api/V2/view/trips")
    Call<List<Customer>> retryCustomers(@Body List<TripManifestRealmProxy> tripManifests);
}
