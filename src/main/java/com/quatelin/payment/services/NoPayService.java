/*
 * Retrofit interface that fetches the list of no-pay reasons.
 */
package com.quatelin.payment.services;

import com.quatelin.payment.models.Reason;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface NoPayService {

    @GET("nopay/api/v1/reasons")
    Call<List<Reason>> getReasons();
}
