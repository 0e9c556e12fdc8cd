/*
 * Retrofit endpoint that lists active tickets as coupons, sending the batch size as the limit
 * query.
 */
package com.quatelin.payment.services;

import com.quatelin.payment.models.Coupon;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TicketService {
    @GET("simpleticket/api/v1/tickets/active")
    Call<List<Coupon>> getTickets(@Query("limit") int loadBatchSize);
}
