/*
 * Wraps one Realm instance for local persistence of customers and balances, payments and
 * transactions, trip manifests, smartcards, no-pay reasons and coupons. Most writes open and
 * commit a synchronous transaction on that instance. Because Realm instances are tied to the
 * thread that opened them, those writes must run on that thread. saveAsync, saveNoPayReasons and
 * saveTripManifest instead write through a background Realm and report only through log callbacks.
 * initCustomer parses fare data and prepares a stored profile before fare collection. The query
 * methods return live RealmResults bound to the same instance.
 */
package com.quatelin.payment.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quatelin.payment.models.Coupon;
import com.quatelin.payment.models.Customer;
import com.quatelin.payment.models.Payment;
import com.quatelin.payment.models.Reason;
import com.quatelin.payment.models.SmartCard;
import com.quatelin.payment.models.Transaction;
import com.quatelin.payment.models.TripManifest;
import com.quatelin.payment.util.RMPayLogger;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import routematch.payment.R;

import rx.Observable;
import rx.functions.Action1;

import timber.log.Timber;

public class DBHandler {

    /**
     * Created on the first getInstance call, which opens the default Realm on that caller's
     * thread; this class never closes it.
     */
    private static DBHandler sInstance;
    @NonNull
    private final Realm mRealm;
    @NonNull
    private final RMPayLogger mLogger;

    public static DBHandler getInstance(){

        if (sInstance == null) {
            sInstance = new DBHandler(
                    Realm.getDefaultInstance(),
                    RMPayLogger.getInstance()
            );
        }

        return sInstance;
    }

    DBHandler(@NonNull Realm realm, @NonNull RMPayLogger logger) {

            this.mRealm = realm;
            this.mLogger = logger;
    }

    public void saveTransaction(final Transaction transaction) {
        this.saveAsync(transaction);
    }

    /**
     * The setter writes through to the database only when the customer is an object managed by
     * mRealm.
     */
    public void updateCustomerBalance(final Customer customer, final BigDecimal updatedAmount) {
        mRealm.beginTransaction();
        customer.setBalance(updatedAmount);
        mRealm.commitTransaction();
    }

    /**
     * Every stored customer with the given user id gets the new balance, one transaction per row;
     * when none match, nothing is written.
     */
    public void updateAllRiderBalance(final Long userId, final BigDecimal updatedAmount) {
        final RealmQuery query = mRealm.where(Customer.class);
        query.equalTo("userId", userId);
        final RealmResults results = query.findAll();
        Observable<Customer> customerObs = Observable.from(results);
        customerObs.subscribe(new Action1<Customer>() {
                                  @Override
                                  public void call(Customer customer) {

                                      mRealm.beginTransaction();
                                      customer.setBalance(updatedAmount);
                                      mRealm.commitTransaction();
                                  }
                              }
        );

    }

    public void deleteRecord(final RealmObject realmObject) {

        mRealm.beginTransaction();
        realmObject.deleteFromRealm();
        mRealm.commitTransaction();
    }

    /**
     * Deletes only the first customer with that ride reference; when none exists, an empty
     * transaction is still committed.
     */
    public void deleteTrip(final String rideReference) {

        mRealm.beginTransaction();
        final Customer customer = mRealm.where(Customer.class).equalTo("rideReference", rideReference).findFirst();
        if (customer != null) {
            customer.deleteFromRealm();
        }
        mRealm.commitTransaction();
    }

    public void saveTopUp(final Payment payment) {
        this.saveAsync(payment);
    }

    /**
     * Uses copyToRealm, not the update variant, so if the class has a primary key and that key is
     * already stored, the background transaction fails and the error is only logged.
     */
    private void saveAsync(final RealmObject object) {

        mRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                bgRealm.copyToRealm(object);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Timber.i("Record is saved successfully!");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Timber.e("Failed to save record due to %s", error.getMessage());
            }
        });
    }

    /**
     * Inserts the object, or replaces the stored row with the same primary key, synchronously.
     */
    public void save(final RealmObject object) {

        mRealm.beginTransaction();
        mRealm.copyToRealmOrUpdate(object);
        mRealm.commitTransaction();
    }

    /**
     * Initialise the customer profile received from the RMMobile. This method will be called before the
     * fare collection happen
     *
     * @param tripData comma separated agency designator, driver id, ride reference and fare in cents
     * @param isRetry  whether a placeholder profile is created when none is stored
     * @return the initialised customer, or null if the data is invalid or no profile exists
     */
    public Customer initCustomer(final String tripData, boolean isRetry) {

        Timber.i("Received Pay Data from RMMobile with RawData=%s", tripData);

        // Compares against the literal text "null", not a null reference.
        if(tripData.equals("null"))
            return null;

        final String[] customerStrArr = tripData.split(",");
        // Four fields are needed. For example, "123456,1,RPEtest,300" gives agency 123456, driver
        // 1, ride reference RPEtest and a fare of 300 cents.
        if (customerStrArr.length < 4) {
            Timber.e("Error occurred at the fare collection point due to incorrect format of trip data");
            return null;
        }
        String agencyDesignator = customerStrArr[0]; // E.g. 123456
        String driverId = customerStrArr[1]; // E.g. 1
        String rideReference = customerStrArr[2]; // E.g. RPEtest
        BigDecimal farePrice = new BigDecimal(0);

        try {
        /*
         * Convert the fare amount from cents to a price with two decimals.
         */
            if (customerStrArr.length > 3 && !customerStrArr[3].equals("null")) {
                final String fareAmount = customerStrArr[3]; // E.g. 300
                // For example, "300" / 100 = 3, scaled to 3.00, and "305" gives 3.05. Dividing by
                // 100 always terminates. A non-numeric fare throws here and returns null through
                // the catch below.
                farePrice = (new BigDecimal(fareAmount.trim())).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
            } else {
                Timber.e("Error occurred at the fare collection point due to incorrect format of trip data");
                return null;
            }

        } catch (Exception e) {
            Timber.e("Error occurred at the fare collection point due to %s", e.toString());
            return null;
        }

        /*
         * Check if the current customer profile already exist in the DB; on retry a placeholder profile
         * is created, otherwise an error is returned.
         */
        Customer customer = mRealm.where(Customer.class).equalTo("rideReference", rideReference).findFirst();
        // With no stored profile, a first attempt returns null. On a retry, a placeholder with a
        // zero balance is saved and then updated below.
        if (customer == null) {
            if (!isRetry) {
                Timber.e("The customer profile does not exist in the db with TripID %s", rideReference);
                return null;
            }

            Customer placeholderCustomer = new Customer();
            placeholderCustomer.setRideReference(rideReference);
            placeholderCustomer.setBalance(BigDecimal.ZERO);
            placeholderCustomer.setForename("Profile");
            placeholderCustomer.setSurname("Not Available");
            save(placeholderCustomer);
            // save copies the placeholder into Realm, so the managed copy is read back; the
            // setters below must act on that copy.
            customer = mRealm.where(Customer.class).equalTo("rideReference", rideReference).findFirst();
        } else if(customer.getMessage() != null) {
            Timber.e("The trip is not found with TripID %s", rideReference);
            return customer;
        }

        /*
         * Update the profile with the required pre-details before the fare collection process start
         *
         */
        try {
            // A non-numeric driver id or agency designator throws here; the transaction is
            // cancelled, the error is logged and the customer is still returned.
            mRealm.beginTransaction();
            customer.setDriverId(Long.valueOf(driverId));
            customer.setFarePrice(farePrice);
            customer.setAgencyDesignator(Long.valueOf(agencyDesignator));
            mRealm.commitTransaction();
        } catch (Exception e) {
            // Rolls back any setter already applied. For example, a numeric driver id set before a
            // non-numeric agency designator fails is undone.
            mRealm.cancelTransaction();
            Timber.e("Can not initialise the customer profile due to %s, with TripId %s", e.getCause(), rideReference);
        }

        mLogger.logCustomer("Initialised Customer Profile Successfully;", customer);
        return customer;
    }

    /**
     * Returns every stored transaction as live results that reflect later changes.
     */
    public RealmResults<Transaction> getUncommittedTransaction() {

        return mRealm.where(Transaction.class).findAll();
    }

    public RealmResults<Payment> getUncommittedTopUpPayment() {

        // Only payments whose type is "credit" count as top-ups.
        return mRealm.where(Payment.class).equalTo("paymentType", "credit").findAll();
    }

    public RealmResults<TripManifest> getTripManifests() {
        return mRealm.where(TripManifest.class).findAll();
    }

    /**
     * Deletes every stored manifest, not only the ones that were last sent.
     */
    public void deleteTripManifests() {

        mRealm.beginTransaction();
        mRealm.where(TripManifest.class).findAll().deleteAllFromRealm();
        mRealm.commitTransaction();
    }

    public void saveCustomer(Customer customer) {
        mRealm.beginTransaction();
        mRealm.copyToRealmOrUpdate(customer);
        mRealm.commitTransaction();
    }

    public void saveCustomers(final List<Customer> customers) {
        mRealm.beginTransaction();
        mRealm.copyToRealmOrUpdate(customers);
        mRealm.commitTransaction();
    }

    public void saveNoPayReasons(final List<Reason> reasons, final Context ctx) {

        mRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                bgRealm.copyToRealmOrUpdate(reasons);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // Both messages come from string resources, so ctx must still be usable when the
                // asynchronous callbacks run.
                Timber.i(ctx.getString(R.string.reasons_saved), reasons);
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Timber.e(ctx.getString(R.string.reasons_not_saved), error.getCause());
            }
        });
    }

    public void deleteNoPayReasons() {
        mRealm.beginTransaction();
        mRealm.where(Reason.class).findAll().deleteAllFromRealm();
        mRealm.commitTransaction();
    }

    public RealmResults<Reason> getNoPayReasons() {

        return mRealm.where(Reason.class).findAll();
    }

    /**
     * Asynchronous, so callers continue before the write commits; success is not logged, failure
     * is.
     */
    public void saveTripManifest(final List<TripManifest> tripManifests) {

        mRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                bgRealm.copyToRealmOrUpdate(tripManifests);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Timber.e("Failed to save customer profile due to %s", error.getCause());
            }
        });
    }

    public void saveSmartCard(final String rideReference, final SmartCard smartCard) {

        // The existing card is looked up before the transaction and deleted inside it, in the same
        // transaction as the insert, so a user's card is replaced in one commit.
        if (rideReference != null) {
            SmartCard existSmartCard = mRealm.where(SmartCard.class).equalTo("userId", smartCard.getUserId()).findFirst();
            mRealm.beginTransaction();
            if (existSmartCard != null)
                existSmartCard.deleteFromRealm();
            mRealm.copyToRealmOrUpdate(smartCard);
            mRealm.commitTransaction();
        } else
            Timber.e("Failed to save smartcard details as customer with userId=%s does not exist", smartCard.getUserId());
    }

    public SmartCard getSmartCard(final Long userId) {

        return mRealm.where(SmartCard.class).equalTo("userId", userId).findFirst();
    }

    /**
     * Matches a boolean field against queryValue and returns every matching row of the given
     * class.
     */
    public RealmResults<RealmObject> getByFieldName(@NonNull Class objectClass, @NonNull String queryField, @NonNull boolean queryValue) {
        final RealmQuery query = mRealm.where(objectClass);
        query.equalTo(queryField, queryValue);
        final RealmResults<RealmObject> results = query.findAll();
        return results;
    }
    public RealmResults getAll(@NonNull Class objectClass) {
        final RealmQuery query = mRealm.where(objectClass);
        final RealmResults<RealmObject> results = query.findAll();
        return results;
    }

    /**
     * Deletes every stored coupon and inserts the list in one transaction, so coupons missing from
     * the list are removed and an empty list clears the table.
     */
    public void saveOrUpdateCoupons(@NonNull final List<Coupon> coupons) {
        mRealm.beginTransaction();
        mRealm.where(Coupon.class).findAll().deleteAllFromRealm();
        mRealm.copyToRealmOrUpdate(coupons);
        mRealm.commitTransaction();
    }


}
