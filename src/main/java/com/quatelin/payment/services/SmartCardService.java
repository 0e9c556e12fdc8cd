/*
 * Retrofit endpoint that fetches the active smart card, with keys, for the passenger sent as
 * user_id.
 */
package com.quatelin.payment.services;

import com.quatelin.payment.models.SmartCard;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SmartCardService {
    @GET("smartcard/api/smartcardsWithKeys/active_smartcard/")
    Call<SmartCard> getSmartCard(@Query("user_id") Long passengerId);
}
