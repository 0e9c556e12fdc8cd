package com.quatelin.payment.services;

import retrofit2.Response;

/**
 * Interface for all rest call backs.
 */
public interface RestCallback {

    /**
     * Called on success of the rest call. Param is the rest response.
     * @param successResponse the rest response.
     */
    public void onSuccess(Response<?> successResponse);

    /**
     * Called on failure of the rest call. Param is the reason for the failure code.
     * @param failureCode the reason for the failure.
     */
    public void onFailure(Integer failureCode);

    /**
     * These are boxed Integers. Compare them with equals, since == works only because small values
     * are cached.
     */
    public static final Integer GENERIC_FAILURE = 0;
    public static final Integer NO_ZONE_FAILURE = 1;
    public static final Integer REST_FAILURE = 2;
}
