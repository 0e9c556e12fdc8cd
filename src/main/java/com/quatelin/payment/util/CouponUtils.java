/*
 * Fetches coupons from the ticket service and stores them in the local database. One shared
 * instance holds the application context, the database handler and the ticket service, and it
 * sends the request asynchronously. Its callback saves a non-empty result and logs an error for an
 * empty, missing or failed response.
 */
package com.quatelin.payment.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quatelin.payment.data.DBHandler;
import com.quatelin.payment.models.Coupon;
import com.quatelin.payment.services.ServiceProvider;
import com.quatelin.payment.services.TicketService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import routematch.payment.R;

import timber.log.Timber;

public class CouponUtils {
    private static CouponUtils sInstance;
    private final Context mContext;
    private final DBHandler mDBHandler;
    private final TicketService mTicketService;

    /**
     * The first call builds the instance; later calls return it and ignore their context argument.
     */
    public static CouponUtils getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new CouponUtils(context, DBHandler.getInstance(), ServiceProvider.getTicketService(context));
        }
        return sInstance;
    }

    CouponUtils(@NonNull Context context, @NonNull DBHandler dbHandler, @NonNull TicketService ticketService) {
        // Keeping the application context means the shared instance does not hold on to the
        // caller's own context.
        mContext = context.getApplicationContext();
        mDBHandler = dbHandler;
        mTicketService = ticketService;
    }

    public void getCoupons() {
        // The request is queued and the method returns at once; results arrive only in the
        // callback below.
        Call<List<Coupon>> getCouponCall = mTicketService.getTickets(100);
        getCouponCall.enqueue(couponCallBack());
    }

    private Callback<List<Coupon>> couponCallBack() {
        return new Callback<List<Coupon>>() {
            @Override
            public void onResponse(Call<List<Coupon>> call, Response<List<Coupon>> response) {
                List<Coupon> coupons = response.body();
                // A null body, as from an error response, and an empty list are both logged as
                // failures, so stored coupons are left as they are.
                if (coupons != null && !coupons.isEmpty()) {
                    mDBHandler.saveOrUpdateCoupons(coupons);
                } else {
                    Timber.e(mContext.getString(R.string.error_failed_to_retrieve_tickets_from_server), response.message());
                }
            }

            @Override
            public void onFailure(Call<List<Coupon>> call, Throwable t) {
                Timber.e(mContext.getString(R.string.error_failed_to_retrieve_tickets_from_server), t.getMessage());
            }
        };
    }
}
