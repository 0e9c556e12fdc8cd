/*
 * Fetches no-pay reasons from a remote service and stores them locally through a database handler.
 * One lazily created instance holds the service, the handler and the application context.
 * getReasons queues an asynchronous call, and its callback either replaces the stored reasons or
 * logs why none were saved.
 */
package com.quatelin.payment.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quatelin.payment.data.DBHandler;
import com.quatelin.payment.models.Reason;
import com.quatelin.payment.services.NoPayService;
import com.quatelin.payment.services.ServiceProvider;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import routematch.payment.R;

import timber.log.Timber;

public class NoPayUtils {
    public static final String STATUS_CODE = "StatusCode";
    public static final int RESPONSE_CODE_FAILURE = 0;
    public static final int RESPONSE_CODE_SUCCESS = -1;

    private static final String MSG_BACKEND_UNREACHABLE = "RMPay back-end is unreachable";

    private final NoPayService mNoPayService;
    private final DBHandler mDBHandler;
    private final Context mContext;
    private static NoPayUtils sInstance;

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static NoPayUtils getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new NoPayUtils(
                    context,
                    DBHandler.getInstance(),
                    ServiceProvider.getNoPayService(context));
        }
        return sInstance;
    }

    NoPayUtils(@NonNull Context context,
               @NonNull DBHandler dbHandler,
               @NonNull NoPayService noPayService) {
        // Keeps the application context rather than the caller's, so the long-lived instance holds
        // no activity.
        mContext = context.getApplicationContext();
        mDBHandler = dbHandler;
        mNoPayService = noPayService;
    }

    public void getReasons() {
        final Call<List<Reason>> noPayCall = mNoPayService.getReasons();
        noPayCall.enqueue(new Callback<List<Reason>>() {
            @Override
            public void onResponse(Call<List<Reason>> call, Response<List<Reason>> response) {
                // A null or empty list leaves the stored reasons untouched. Otherwise the old
                // reasons are deleted before the new ones are saved, so the store holds only the
                // latest list.
                if(response.body() != null && response.body().size() > 0) {
                    mDBHandler.deleteNoPayReasons();
                    mDBHandler.saveNoPayReasons(response.body(), mContext);
                } else {
                    Timber.e(mContext.getString(R.string.reasons_not_fetched), response.message());
                }
            }

            @Override
            public void onFailure(Call<List<Reason>> call, Throwable t) {
                Timber.e(mContext.getString(R.string.reasons_fetch_failed), t.getMessage());
            }
        });
    }

}
