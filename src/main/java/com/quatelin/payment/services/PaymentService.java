/*
 * Retrofit interface for fare and balance calls: pay and retryTransaction both POST to the fare
 * endpoint, while updateBalance and retryUpdateBalance both POST to payments. Each retry variant
 * takes a Realm proxy body.
 */
package com.quatelin.payment.services;

import com.quatelin.payment.models.Payment;
import com.quatelin.payment.models.Transaction;

import io.realm.PaymentRealmProxy;
import io.realm.TransactionRealmProxy;

import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * General communication for payments and balances.
 */
public interface PaymentService {

    @POST("payment/api/fare")
    Call<List<JSONObject>> pay(@Body Transaction transaction);

    @POST("payment/api/payments")
    Call<JSONObject> updateBalance(@Body Payment payments);

    @POST("payment/api/payments")
    Call<JSONObject> retryUpdateBalance(@Body PaymentRealmProxy payments);

    @POST("payment/api/fare")
    Call<List<JSONObject>> retryTransaction(@Body TransactionRealmProxy transaction);
}
