/*
 * Retrofit interface that fetches business rules, sending each map entry as a query parameter and
 * returning raw JSON elements.
 */
package com.quatelin.payment.services;

import com.google.gson.JsonElement;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface BusinessRulesService {

    @GET("businessrules/api/v1/rules")
    Call<List<JsonElement>> getRules(@QueryMap Map<String, String> options);

}
