/*
 * Retrofit interface for driver authentication; both methods POST to the same endpoint, the retry
 * variant taking the Realm proxy object instead of a plain Driver.
 */
package com.quatelin.payment.services;

import com.quatelin.payment.models.Driver;

import io.realm.DriverRealmProxy;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit interface for authentication services.
 */
public interface AuthService {

        @POST("auth/api/V3/authenticate")
        Call<Driver> authenticateDriver(@Body Driver driver);

        @POST("auth/api/V3/authenticate")
        Call<Driver> retryAuthenticateDriver(@Body DriverRealmProxy driver);

}
