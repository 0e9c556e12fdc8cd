/*
 * Turns a customer's collected payments into a Transaction, and sends transactions and balance
 * top-ups to the payment backend through asynchronous Retrofit calls. A first attempt goes out
 * only when canSend finds a logged-in driver and a success network status. Otherwise, or when that
 * first call fails, the record is saved to the local database. retryTransaction and retryTopUp
 * replay saved Realm records through separate service endpoints, deleting each one after a
 * successful answer and never on failure. getInstance builds one shared instance lazily.
 */
package com.quatelin.payment.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quatelin.payment.data.DBHandler;
import com.quatelin.payment.models.Customer;
import com.quatelin.payment.models.Driver;
import com.quatelin.payment.models.Payment;
import com.quatelin.payment.models.Transaction;
import com.quatelin.payment.network.NetworkConnectivity;
import com.quatelin.payment.services.PaymentService;
import com.quatelin.payment.services.ServiceProvider;

import io.realm.PaymentRealmProxy;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.TransactionRealmProxy;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.functions.Action0;
import rx.functions.Action1;

import timber.log.Timber;

public class TransactionHelper {

    /**
     * canSend compares the connectivity status code against these two values; any other code also
     * makes canSend return false.
     */
    private static final int NETWORK_STATUS_SUCCESS = 200;
    private static final int NETWORK_STATUS_FAILURE = 500;
    private static final String ERROR_MSG_DRIVER_NULL = "no driver logged in ";
    private static final String ERROR_MSG_UNREACHABLE_NETWORK = "Network is unreachable";
    @NonNull
    private final PaymentService mPaymentService;
    @NonNull
    private final DBHandler mDBHandler;
    @NonNull
    private final RMPayLogger mLogger;
    @NonNull
    private final NetworkConnectivity mNetworkConnectivity;
    @NonNull
    private final DriverUtils mDriverUtils;
    private static TransactionHelper sInstance;

    /**
     * The first call's context builds every collaborator; later calls return the same instance and
     * ignore the context passed.
     */
    public static TransactionHelper getInstance(@NonNull Context context) {
        if (sInstance == null) {
            DriverUtils driverUtils = DriverUtils.getInstance(context);
            sInstance = new TransactionHelper(driverUtils,
                    ServiceProvider.getPaymentService(context),
                    DBHandler.getInstance(),
                    RMPayLogger.getInstance(),
                    NetworkConnectivity.getInstance(context));
        }

        return sInstance;
    }

    /**
     * Package-private, so callers in this package can pass their own collaborators instead of the
     * shared ones getInstance looks up.
     */
    TransactionHelper(@NonNull DriverUtils driverUtils,
                      @NonNull PaymentService paymentService,
                      @NonNull DBHandler dbHandler,
                      @NonNull RMPayLogger logger,
                      @NonNull NetworkConnectivity networkConnectivity) {
        mPaymentService = paymentService;
        mDBHandler = dbHandler;
        mDriverUtils = driverUtils;
        mLogger = logger;
        mNetworkConnectivity = networkConnectivity;
    }

    public void topUp(Payment payment) {
        commitTopUp(payment, false);
    }

    /**
     * Builds a transaction from the customer's payments.
     * @param customer customer model.
     * @return A transaction object for this customer.
     */
    public Transaction createTransaction(Customer customer) {
        // A positive value means the customer paid more than the fare.
        final BigDecimal change = customer.getAbsoluteChange();

        // Add change overpayment if necessary
        if (change.compareTo(BigDecimal.ZERO) > 0
                && customer.getPayments().containsKey("cash")) {
            Payment cash = customer.getPayments().get("cash");

            // Add cash debit and overpayment entries
            Payment cashPayment = new Payment(cash.getAmount() - change.doubleValue(), "cash", "debit");
            customer.addPayment(cashPayment);

            Payment cashOverPayment = new Payment(change.doubleValue(), "cash_overpayment", "credit");
            customer.addPayment(cashOverPayment);
        }

        RealmList<Payment> payments = new RealmList<>();
        // Copies the map's values, so the zero-fare entry below goes only into this transaction
        // and not into the customer's payments.
        List<Payment> paymentList = new ArrayList<>(customer.getPayments().values());

        // Uses compareTo rather than equals, so a fare of 0.00 counts as zero whatever its scale.
        if (customer.getFarePrice().compareTo(BigDecimal.ZERO) == 0) {
            // A free ride still records one zero-amount debit in the transaction.
            Payment nopayment = new Payment(0, "rmpay", "debit");
            paymentList.add(nopayment);
        }
        // Update type of coupon and nopay payments if necessary
        for (Payment payment : paymentList) {
            if (payment.isCoupon()) {
                payment.setType("coupon");
            }
            // This is checked after the coupon test, so a payment that is both ends up typed
            // nopay.
            if (payment.isNopay()) {
                payment.setType("nopay");
            }
            payments.add(payment);
        }

        // Stamps the transaction with today's date as an eight-digit year, month, day string in
        // the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String currentDate = sdf.format(new Date());

        // Stores the rider's balance plus change locally before anything is sent. For example, a
        // balance of 10.00 and change of 5.00 store 15.00, whether or not the transaction later
        // reaches the backend.
        mDBHandler.updateAllRiderBalance(customer.getUserId(), customer.getBalance().add(change));

        return new Transaction(
                customer.getRmid(),
                customer.getDriverId(),
                customer.getRideReference(),
                currentDate,
                customer.getPaidTotal().doubleValue(),
                payments, customer.getUserId());
    }

    /**
     * Entry point for charge customer.
     * @param ctx         Context.
     * @param transaction The transaction.
     */
    public void makeTransaction(Context ctx, Transaction transaction) {

        mLogger.logTransaction("Customer made the payment;", transaction);

        // When canSend is false, the transaction goes straight to the database for a later
        // retryTransaction.
        if (canSend(ctx)) {
            commitTransaction(transaction, false);
        } else {
            Timber.i("Saved the transaction With TridIp %s and DriverId %s",
                    transaction.getRideReference(),
                    transaction.getDriverId());
            mDBHandler.saveTransaction(transaction);
        }
    }

    /**
     * Replay attempt to charge pending topup.
     *
     * @param topUpPayments The pending topup payments to replay.
     */
    public void retryTopUp(RealmResults<Payment> topUpPayments) {
        // Observable.from walks the results in order, and each element starts its own enqueued
        // call. The error action sees only exceptions thrown while starting calls, such as a
        // failed cast, never failed HTTP answers.
        rx.Observable.from(topUpPayments).subscribe(new Action1<Payment>() {
            @Override
            public void call(Payment payment) {
                commitTopUp(payment, true);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                Timber.e("Failed to retry topup due to %s", error.getMessage());
            }
        });
    }

    /**
     * Reattempt to charge customer.
     *
     * @param transactions The pending transactions to replay.
     */
    public void retryTransaction(RealmResults<Transaction> transactions) {
        rx.Observable transactionObservable = rx.Observable.from(transactions);
        transactionObservable.subscribe(new Action1<Transaction>() {
            @Override
            public void call(Transaction transaction) {
                // Each element must be Realm-managed, since the retry path casts it to
                // TransactionRealmProxy.
                commitTransaction(transaction, true);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                Timber.e("Failed to retry transaction upload error: %s", error.getMessage());
            }
        }, new Action0() {
            @Override
            public void call() {
                // Runs once every call has been enqueued, not when they have answered.
                Timber.i("Retried Payments");
            }
        });
    }

    /**
     * Returns true only when a driver is logged in and the status is exactly 200. A missing driver
     * is reported ahead of an unreachable network when both apply.
     */
    public boolean canSend(Context ctx) {
        boolean value = false;
        String message;
        Driver driver = mDriverUtils.getCurrentDriver();

        if (mNetworkConnectivity.getConnectivityStatusCode() == NETWORK_STATUS_FAILURE
                || driver == null) {
            if (driver == null) {
                message = ERROR_MSG_DRIVER_NULL;
            } else {
                message = ERROR_MSG_UNREACHABLE_NETWORK;
            }
            Timber.i("Failed to post transactions to back-end due to %s", message);
        } else {
            // Reads the status a second time, so a change between the two reads decides the
            // result.
            value = mNetworkConnectivity.getConnectivityStatusCode() == NETWORK_STATUS_SUCCESS;
        }
        return value;
    }

    /**
     * Sends a transaction to the backend.
     *
     * @param transaction The transaction.
     */
    private void commitTransaction(Transaction transaction, final boolean isRetry) {
        Call<List<JSONObject>> call;

        // A first attempt and a retry go to different endpoints; the retry sends the Realm proxy
        // of the stored record.
        if (!isRetry) {
            call = mPaymentService.pay(transaction);
        } else {
            call = mPaymentService.retryTransaction((TransactionRealmProxy) transaction);
        }

        call.enqueue(new Callback<List<JSONObject>>() {
            @Override
            public void onResponse(Call<List<JSONObject>> call, Response<List<JSONObject>> response) {
                // Retrofit calls onResponse for any HTTP status; an error code is a failure, so
                // only a successful answer deletes a retried record.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                } else if (isRetry) {
                    mDBHandler.deleteRecord(transaction);
                }
            }

            @Override
            public void onFailure(Call<List<JSONObject>> call, Throwable t) {
                // Only a first attempt is saved. A failed retry is neither saved again nor
                // deleted, so the stored record can be retried later.
                if (!isRetry) {
                    mDBHandler.saveTransaction(transaction);
                }

                Timber.e("Fare Payment is failed due to %s, With RMID: %s", t.getMessage(),
                        transaction.getRmid());
            }
        });
    }

    /**
     * Works like commitTransaction for one balance top-up. A first attempt goes to updateBalance
     * and is saved with saveTopUp on failure. A retry goes to retryUpdateBalance with the stored
     * proxy and is deleted only after a successful answer.
     */
    private void commitTopUp(final Payment payment, final boolean isRetry) {
        Call<JSONObject> call;

        if (!isRetry) {
            call = mPaymentService.updateBalance(payment);
        } else {
            call = mPaymentService.retryUpdateBalance((PaymentRealmProxy) payment);
        }

        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                } else if (isRetry) {
                    mDBHandler.deleteRecord(payment);
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                if (!isRetry) {
                    mDBHandler.saveTopUp(payment);
                }

                Timber.e("Failed to topup due to %s,  with RMID: %s", t.getMessage(), payment.getRmid());
            }
        });
    }
}
