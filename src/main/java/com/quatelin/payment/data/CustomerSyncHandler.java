/*
 * Turns trip-manifest requests into stored customer profiles and smartcards. processTripManifest
 * parses comma-separated entries into TripManifest objects. If a logged-in, active driver is
 * stored, it sends them to the customer service; otherwise it writes them to Realm for later.
 * retrieveCustomerData sends the request asynchronously. On a non-empty response it saves the
 * customers through the shared DBHandler and fetches each customer's smartcard. On an empty
 * response or a failure, a first attempt stores the manifests, and retryManifestSync later resends
 * every stored manifest, clearing them after a successful retry.
 */
package com.quatelin.payment.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quatelin.payment.MainApplication;
import com.quatelin.payment.models.Customer;
import com.quatelin.payment.models.Driver;
import com.quatelin.payment.models.SmartCard;
import com.quatelin.payment.models.TripManifest;
import com.quatelin.payment.services.CustomerService;
import com.quatelin.payment.services.ServiceFactory;
import com.quatelin.payment.services.ServiceProvider;
import com.quatelin.payment.services.SmartCardService;
import com.quatelin.payment.util.DriverUtils;
import com.quatelin.payment.util.TokenStore;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.functions.Action1;

import timber.log.Timber;

public class CustomerSyncHandler {

    /**
     * Realm field names that processTripManifest uses to find the active driver; both fields are
     * matched against true.
     */
    public static final String FIELD_NAME_DRIVER = "isLoggedIn";
    public static final String FIELD_NAME_DRIVER_STATUS = "status";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static CustomerSyncHandler sInstance;
    @NonNull
    private final CustomerService mCustomerService;
    @NonNull
    private final SmartCardService mSmartCardService;
    @NonNull
    private final DBHandler mDBHandler;

    /**
     * Only the first context is used to build the services; later calls return the same instance
     * whatever context they pass.
     */
    public static CustomerSyncHandler getInstance(@NonNull final Context context) {

        if (sInstance == null) {
            sInstance = new CustomerSyncHandler(
                    DBHandler.getInstance(),
                    ServiceProvider.getCustomerService(context),
                    ServiceProvider.getSmartCardService(context)
            );
        }

        return sInstance;
    }

    /**
     * Package-private; outside the package, getInstance is the way to obtain an instance.
     */
    CustomerSyncHandler(@NonNull DBHandler dbHandler,
                        @NonNull CustomerService customerService,
                        @NonNull SmartCardService smartCardService) {

        this.mDBHandler = dbHandler;
        this.mCustomerService = customerService;
        this.mSmartCardService = smartCardService;

    }

    /**
     * Requests the customer profiles for the given trip manifests, saves the returned customers and
     * fetches their smartcards. Manifests that could not be synchronised are stored for a later retry.
     */
    public void retrieveCustomerData(final List tripManifests, final boolean isRetry) {

        // The last manifest in the list is used only for log text; an empty list leaves it null,
        // and both flags below become false.
        TripManifest tm = null;
        if (!tripManifests.isEmpty())
            tm = (TripManifest) tripManifests.get(tripManifests.size() - 1);
        final boolean isManifestExist = tm != null;
        // Captured before the asynchronous call and used only to add a note to the failure log.
        final boolean isValidManifest = tm != null ? tm.isValid() : false;
        final boolean isTokenExist = TokenStore.getInstance().getToken(TokenStore.KEY_AUTH_TOKEN) != null;
        final Driver currDriver = DriverUtils.getInstance(MainApplication.getAppContext()).getCurrentDriver();
        final TripManifest finalTm = tm;

        Timber.i("jwt exist: " + isTokenExist);
        // When the token store holds no auth token, the current driver's token is stored before
        // the request is created.
        if (!isTokenExist) {
            TokenStore.getInstance().setToken(TokenStore.KEY_AUTH_TOKEN, currDriver.getAuthToken());
        }

        final Call<List<Customer>> authCall;

        // Retries and first attempts use different service calls with the same manifest list.
        if (isRetry) {
            Timber.i("retry customers");
            authCall = mCustomerService.retryCustomers(tripManifests);
        } else {
            Timber.i("get customers");
            authCall = mCustomerService.getCustomers(tripManifests);
        }

        // enqueue returns at once and the callbacks run later, so nothing has been saved when this
        // method returns.
        authCall.enqueue(new Callback<List<Customer>>() {
            @Override
            public void onResponse(Call<List<Customer>> call, Response<List<Customer>> response) {
                // Only a non-null, non-empty body counts as success; an empty list takes the else
                // branch, so a first attempt queues its manifests for retry.
                if (response.body() != null && response.body().size() > 0) {
                    final List<Customer> customers = response.body();
                    if (customers != null) {
                        mDBHandler.saveCustomers(customers);
                    } else
                        Timber.w("Customer list is null, no Realm transaction took place since there is nothing to update");
                    // Customers are saved first, then one smartcard request is sent per customer.
                    retrieveSmartCards(customers);
                    // Stored manifests are cleared only after a successful retry; a first-attempt
                    // success leaves the stored table as it is.
                    if(isRetry)
                    mDBHandler.deleteTripManifests();

                    Timber.i("Manifest synchronized successfully! TripManifest=["
                            + (isManifestExist && finalTm.isValid() ? finalTm.getTripDate() : "null")
                            + ", " + (isManifestExist && finalTm.isValid() ? finalTm.getTripId() : "null")
                            + "] Data:%s", response.body().toString());
                } else {
                    // On a retry the manifests are already stored, so they are not written again;
                    // they stay until a later retry succeeds.
                    if (!isRetry)
                        mDBHandler.saveTripManifest(tripManifests);
                    Timber.i("Failed to synchronize Manifest, Message=Error:response body is null, TripManifest=["
                            + (isManifestExist ? finalTm.getTripDate() : "null")
                            + ", " + (isManifestExist ? finalTm.getTripId() : "null") + "]");
                }
            }

            @Override
            public void onFailure(Call<List<Customer>> call, Throwable t) {

                // Same rule as the empty-response branch: only a first attempt stores its
                // manifests for retryManifestSync.
                if (!isRetry)
                    mDBHandler.saveTripManifest(tripManifests);

                // The note is appended to the format string after both placeholders, so it appears
                // at the end of the message.
                final String extraReason = !isValidManifest ? "Realm object invalid or null" : "";
                Timber.e("Failed to retrieve customer profile from the server, Message=Error:%s, CustomerData:%s, "
                        + extraReason, t.getMessage(), ServiceFactory.getServicesGson().toJson(tripManifests));
            }
        });

    }

    /**
     * Only builds the first-attempt call; the caller must execute or enqueue it, and nothing is
     * saved here.
     */
    public Call retrieveTripData(final ArrayList tripManifests) {

        final Call<List<Customer>> authCall;
        authCall = mCustomerService.getCustomers(tripManifests);

        return authCall;
    }

    /**
     * The smartcard is only requested when a user id exists. It is stored under the customer's
     * ride reference.
     */
    public void retrieveSmartCard(final Customer customer) {

        if (customer.getUserId() != null) {
            final Call<SmartCard> smartCardCall = mSmartCardService.getSmartCard(customer.getUserId());

            smartCardCall.enqueue(new Callback<SmartCard>() {
                @Override
                public void onResponse(Call<SmartCard> call, Response<SmartCard> response) {
                    if (response.body() != null) {
                        // saveSmartCard only checks that the ride reference is not null; the card
                        // itself is matched by its own user id.
                        mDBHandler.saveSmartCard(customer.getRideReference(), response.body());
                        Timber.i("Retrieved smartcard data successfully, Message=Trip_Data:%s", ServiceFactory.getServicesGson().toJson(response.body()));
                    }
                }

                @Override
                public void onFailure(Call<SmartCard> call, Throwable t) {
                    Timber.e("Failed to retrieve smartcard data from the server due to %s with CustomerData=%s", t.getMessage(), ServiceFactory.getServicesGson().toJson(customer));
                }
            });
        } else
            Timber.e("Failed to retrieve smartcard due to rmid does not exist");
    }

    /**
     * Repeats retrieveSmartCard's per-customer logic inline. Observable.from emits the list in
     * order on the caller's thread, so every request is enqueued before this method returns.
     */
    public void retrieveSmartCards(final List<Customer> customers) {

        Observable<Customer> customerObs = Observable.from(customers);
        customerObs.subscribe(new Action1<Customer>() {
                                  @Override
                                  public void call(final Customer customer) {

                                      if (customer.getUserId() != null) {
                                          final Call<SmartCard> smartCardCall = mSmartCardService.getSmartCard(customer.getUserId());

                                          smartCardCall.enqueue(new Callback<SmartCard>() {
                                              @Override
                                              public void onResponse(Call<SmartCard> call, Response<SmartCard> response) {
                                                  if (response.body() != null) {
                                                      mDBHandler.saveSmartCard(customer.getRideReference(), response.body());
                                                      Timber.i("Retrieved smartcard data successfully, Message=SmartCard_Data:%s", ServiceFactory.getServicesGson().toJson(response.body()));
                                                  }
                                              }

                                              @Override
                                              public void onFailure(Call<SmartCard> call, Throwable t) {
                                                  Timber.e("Failed to retrieve smartcard data from the server due to %s with CustomerData:%s", t.getMessage(), ServiceFactory.getServicesGson().toJson(customer));
                                              }
                                          });
                                      } else
                                          Timber.e("Failed to retrieve smartcard due to user_id does not exist, CustomerDate:%s", ServiceFactory.getServicesGson().toJson(customer));
                                  }
                              }, new Action1<Throwable>() {
                                  // Receives only exceptions thrown while a customer is handled
                                  // here; network failures of the enqueued calls go to onFailure
                                  // instead.
                                  @Override
                                  public void call(Throwable error) {
                                      Timber.e("Failed to retrieve smartcard data due to %s", error.getMessage());
                                  }
                              }
        );

    }


    /**
     * Get Trip manifest from RM Mobile and start process to retrieve it.
     *
     * @param customerTripManifest: trip details.
     */
    public void processTripManifest(ArrayList<String> customerTripManifest) {

        ArrayList<TripManifest> tripManifests = new ArrayList<>();
        Timber.i("The Manifest sync request is received from RMMobile with MUWData=%s", ServiceFactory.getServicesGson().toJson(customerTripManifest));

        // Each entry is read as agency, date, trip id. For example, "123456,24/11/16,RPEtest"
        // yields TripManifest("24/11/16", "RPEtest"). String.split drops trailing empty fields, so
        // "123456,24/11/16," has only two parts and is logged and skipped. An entry with an empty
        // date is dropped without a log.
        for (final String customerStr : customerTripManifest) {

            final String[] customerStrArr = customerStr.split(",");
            if (customerStrArr.length > 2 && customerStrArr[2] != null) {
                final String agencyDesignator = customerStrArr[0]; // E.g. 123456
                final String tripDate = customerStrArr[1]; // E.g. 24/11/16
                final String tripId = customerStrArr[2]; // E.g. RPEtest
                if (!tripDate.equals("")) {
                    TripManifest tm = new TripManifest(tripDate, tripId);
                    tripManifests.add(tm);
                }
            } else {
                Timber.w("The Customer does not have TripID with Data=%s", customerStr);
            }
        }

        // A separate Realm instance for this thread, closed at the end of the method.
        final Realm realm = Realm.getDefaultInstance();
        final RealmQuery query = realm.where(Driver.class);
        query.equalTo(CustomerSyncHandler.FIELD_NAME_DRIVER, true);
        query.equalTo(CustomerSyncHandler.FIELD_NAME_DRIVER_STATUS, true);
        final RealmResults results = query.findAll();

        Driver currentDriver = null;
        // Only the first matching driver is considered.
        if (results.size() > 0)
            currentDriver = (Driver) results.get(0);

        // The query already requires status true, so this check matches it. Without such a driver,
        // the manifests are written synchronously so that retryManifestSync can send them later.
        if (currentDriver != null && currentDriver.getStatus()) {
            retrieveCustomerData(tripManifests, false);
        } else {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(tripManifests);
            realm.commitTransaction();
        }

        realm.close();
    }

    /**
     * Retry sending failed trip Manifests. Get them from local database.
     */
    public void retryManifestSync() {

        // Reads every stored manifest; an empty table sends no request.
        List<TripManifest> tripManifests = mDBHandler.getTripManifests();
        if (tripManifests.size() > 0)
            retrieveCustomerData(tripManifests, true);
    }

}
