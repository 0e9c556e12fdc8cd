/*
 * Runs on each scheduled broadcast to retry work left over while offline. It reads the network
 * status, the current driver, and the uncommitted top-up payments and transactions from the
 * database. With the network up and a driver whose status is true, it resends the pending items
 * and loads no-pay reasons if none are stored. With a driver whose status is false, it fetches
 * agency info and then re-authenticates. In every other case it only logs why nothing ran.
 */
package com.quatelin.payment.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.quatelin.payment.data.DBHandler;
import com.quatelin.payment.models.Driver;
import com.quatelin.payment.models.Payment;
import com.quatelin.payment.models.Transaction;
import com.quatelin.payment.network.NetworkConnectivity;
import com.quatelin.payment.services.RestCallback;
import com.quatelin.payment.util.DataHelper;
import com.quatelin.payment.util.DriverUtils;
import com.quatelin.payment.util.NoPayUtils;
import com.quatelin.payment.util.TransactionHelper;

import io.realm.RealmResults;

import retrofit2.Response;

import routematch.payment.R;

import timber.log.Timber;

public class TaskSchedulerReceiver extends BroadcastReceiver {
    private String mLogMessage;
    private final DataHelper mDataHelper;

    // public no-arg ctor; always needed to ensure our Receiver can be instantiated
    public TaskSchedulerReceiver() {
        this(new DataHelper());
    }

    // package-private ctor so that tests can supply their own DataHelper
    TaskSchedulerReceiver(@NonNull DataHelper dataHelper) {
        mDataHelper = dataHelper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final int status = NetworkConnectivity.getInstance(context).getConnectivityStatusCode();
        // A bare %s format makes Timber print only the message argument; the retry text replaces
        // it when work is pending.
        final String MSG_FORMAT_SIGN = "%s";
        final DriverUtils driverUtils = DriverUtils.getInstance(context);
        final TransactionHelper transactionHelper = TransactionHelper.getInstance(context);
        final NoPayUtils noPayUtils = NoPayUtils.getInstance(context);
        final Driver currentDriver = driverUtils.getCurrentDriver();
        final DBHandler dbHandler = DBHandler.getInstance();
        // Both queries run even when offline, so the log can say whether work is pending.
        final RealmResults<Payment> topUpPayments = dbHandler.getUncommittedTopUpPayment();
        final RealmResults<Transaction> transactions = dbHandler.getUncommittedTransaction();

        boolean isTransactionFailure = hasOutstandingTransaction(topUpPayments, transactions);

        mLogMessage = (isTransactionFailure) ? context.getString(R.string.msg_retry_transaction_failure) : MSG_FORMAT_SIGN;

        // For example, status 200 with no driver skips this branch, fails the 500 test, and logs
        // only when items are pending.
        if (status == NETWORK_STATE_SUCCESS && currentDriver != null) {
            if(currentDriver.getStatus()){
                if (isTransactionFailure) {
                    transactionHelper.retryTopUp(topUpPayments);
                    transactionHelper.retryTransaction(transactions);
                }
                // Reasons are fetched only when none are stored locally, so they load once rather
                // than on every tick.
                if(mDataHelper.getNoPayReasons(context).isEmpty()) {
                    noPayUtils.getReasons();
                }
            } else if(!currentDriver.getStatus()) {
                Timber.i(mLogMessage, MSG_DRIVER_NOT_AUTHENTICATED);
                // Agency info comes first, and authenticate runs only from the success callback,
                // so a failure just logs its code.
                driverUtils.getAgencyInfo(new RestCallback() {
                    @Override
                    public void onSuccess(Response<?> response) {
                        driverUtils.authenticate(context, currentDriver, null, true);
                    }

                    @Override
                    public void onFailure(Integer failureCode) {
                        Timber.e("Authentication failed with code: %d; unable to obtain agency info.", failureCode);
                    }
                });

            }
        } else if (status == NETWORK_STATE_FAILURE) {
            Timber.i(mLogMessage, MSG_NETWORK_UNREACHABLE);
        } else if (currentDriver == null && isTransactionFailure) {
            // Uses the retry text directly; here it equals mLogMessage, because
            // isTransactionFailure is true.
            Timber.i(context.getString(R.string.msg_retry_transaction_failure), MSG_DRIVER_NOT_EXIST);
        }
    }

    /**
     * True when either query returned at least one row; for example, zero payments and two
     * transactions give true.
     */
    private boolean hasOutstandingTransaction(RealmResults<Payment> topUpPayments, RealmResults<Transaction> transactions) {
        return (topUpPayments.size() > 0 || transactions.size() > 0);
    }

    private static final String MSG_DRIVER_NOT_AUTHENTICATED = "The driver is not authenticated from back-end, retry to log the driver in";
    private static final String MSG_DRIVER_NOT_EXIST = "The driver does not exist";
    private static final String MSG_NETWORK_UNREACHABLE = "Network is unreachable";
    /**
     * Values returned by getConnectivityStatusCode, not HTTP responses.
     */
    private static final int NETWORK_STATE_SUCCESS = 200;
    private static final int NETWORK_STATE_FAILURE = 500;
}
