/*
 * OkHttp interceptor that adds an Authorization header to each outgoing request. The value is
 * built from the auth token in the TokenStore in the form "bearer: <token>".
 */
package com.quatelin.payment.services;

import android.support.annotation.NonNull;

import com.quatelin.payment.util.TokenStore;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DriverAuthInterceptor implements Interceptor {

    private static final String AUTH_HEADER_FORMAT = "bearer: %s";
    private static final String AUTH_HEADER_KEY = "Authorization";

    @NonNull private final TokenStore mTokenStore;

    public DriverAuthInterceptor(@NonNull TokenStore tokenStore) {
        mTokenStore = tokenStore;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // get token
        String authTokenValue = mTokenStore.getToken(TokenStore.KEY_AUTH_TOKEN);
        String authHeaderValue = String.format(AUTH_HEADER_FORMAT, authTokenValue);

        Request original = chain.request();

        // header() replaces any Authorization header already on the request, and the original
        // method and body are copied unchanged.
        Request.Builder requestBuilder = original.newBuilder()
                .header(AUTH_HEADER_KEY, authHeaderValue)
                .method(original.method(), original.body());

        Request request = requestBuilder.build();
        return chain.proceed(request);
    }

}
