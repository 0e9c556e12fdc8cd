/*
 * Runs the payment screen for one rider. onCreate reads the pay-data extra and builds a Customer
 * from the local database; when none is found, it first fetches the trip from the server and then
 * builds it. It then fills the profile, fare, extras and payment-type list. Picking a payment type
 * checks the balance and rule limits, then starts the matching payment activity with the customer
 * wrapped in the shared bundle. An updated customer returns through onNewIntent or the
 * SummaryActivity result; the result path records the transaction, sets the paid value, fares and
 * coupons as the activity result, and finishes.
 */
package com.quatelin.payment.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.StringDef;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.easyandroidanimations.library.ShakeAnimation;
import com.jakewharton.rxbinding.view.RxView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.quatelin.payment.MainApplication;
import com.quatelin.payment.activities.payment.CashPaymentActivity;
import com.quatelin.payment.activities.payment.CouponPaymentActivity;
import com.quatelin.payment.activities.payment.NoPayActivity;
import com.quatelin.payment.activities.payment.RMPayActivity;
import com.quatelin.payment.activities.payment.SmartCardPaymentActivity;
import com.quatelin.payment.adapters.ExtrasListViewAdapter;
import com.quatelin.payment.adapters.PaymentTypesListViewAdapter;
import com.quatelin.payment.data.CustomerSyncHandler;
import com.quatelin.payment.data.DBHandler;
import com.quatelin.payment.models.Coupon;
import com.quatelin.payment.models.CouponSelectionEvent;
import com.quatelin.payment.models.Customer;
import com.quatelin.payment.models.Extra;
import com.quatelin.payment.models.Payment;
import com.quatelin.payment.models.Reason;
import com.quatelin.payment.models.ReportTree;
import com.quatelin.payment.models.Rule;
import com.quatelin.payment.models.Transaction;
import com.quatelin.payment.models.TripManifest;
import com.quatelin.payment.network.NetworkConnectivity;
import com.quatelin.payment.util.CurrencyFormatter;
import com.quatelin.payment.util.CurrencyTextEditFormatter;
import com.quatelin.payment.util.DataHelper;
import com.quatelin.payment.util.DialogFactory;
import com.quatelin.payment.util.DriverUtils;
import com.quatelin.payment.util.NumberTextAnimation;
import com.quatelin.payment.util.RMContextWrapper;
import com.quatelin.payment.util.SettingUtil;
import com.quatelin.payment.util.SmartCardReader;
import com.quatelin.payment.util.SmartCardReaderConnection;
import com.quatelin.payment.util.StringDecorator;
import com.quatelin.payment.util.ToastFactory;
import com.quatelin.payment.util.TransactionHelper;

import io.realm.RealmChangeListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import routematch.payment.BuildConfig;
import routematch.payment.R;

import rx.functions.Action0;
import rx.functions.Action1;

import timber.log.Timber;

/**
 * This class is to initialse the user profile with the matched userId.
 */
public final class HomeActivity extends Activity {

    /**
     * Extra key under which an updated Customer is read back by applyCustomerUpdate, both from
     * onNewIntent and from the SummaryActivity result.
     */
    public static final String KEY_RECEIVE_PARCELABLE = "UpdatedCustomer";

    //region Bind View Fields
    @Bind(R.id.top_up_btn) Button topUpBtn;
    @Bind(R.id.user_avatar) ImageView mUserAvatarIV;
    @Bind(R.id.user_name) TextView mUserNameTV;
    @Bind(R.id.balance) TextView mBalanceAmountTV;
    @Bind(R.id.balance_decimal) TextView mBalanceAmountDecimalTV;
    @Bind(R.id.balance_progress_wheel) ProgressWheel balancePW;
    @Bind(R.id.profile_progress_wheel) ProgressWheel profilePW;
    @Bind(R.id.payment_types_listView) ListView mPaymentTypesListView;
    @Bind(R.id.extras_list) ListView mExtraListView;
    @Bind(R.id.add_extra) Button mAddExtraBtn;
    @Bind(R.id.balance_container) View mBalanceView;
    @Bind(R.id.active_finish_btn) Button mNextBtn;
    @Bind(R.id.fare_price) TextView mFarePriceTV;
    @Bind(R.id.fare_price_decimal) TextView mFarePriceDecimalTV;
    @Bind(R.id.extras_total) TextView mExtraChargeTV;
    @Bind(R.id.extras_total_decimal) TextView mExtraChargeDecimalTV;
    @Bind(R.id.finish_btn_layout) ViewFlipper mFinishBtnVF;
    @Bind(R.id.cancel_btn) Button mCancelBtn;
    //endregion

    //region Initialise DataHelpers
    private final BigDecimal MAX_TRIP_FARE = new BigDecimal(500.0);
    private DBHandler mDBHandler;
    private Customer mCustomer;
    private ArrayList<Extra> mExtraList;
    private TransactionHelper mTransactionHelper;
    private Intent addExtra;
    /**
     * Single bundle shared by every click handler; each handler rewraps mCustomer into it before
     * starting an activity, so the customer sent is the one current when that handler last ran.
     */
    private Bundle mBundle;
    private RMContextWrapper mRMContextWrapper;
    /**
     * Multiplier that turns a currency amount into minor units for the paid-value extra, e.g.
     * 12.34 becomes 1234.
     */
    private static BigDecimal base_value = new BigDecimal(100);
    private SmartCardReaderConnection mReaderServiceConnection;
    private List<String> paymentTypes;
    //endregion

    //region Initialise Adapters
    private PaymentTypesListViewAdapter mPaymentTypesAdapter;
    private ExtrasListViewAdapter mExtrasAdapter;
    //endregion

    //region Initialise String Constants
    private static final String KEY_SEND_PARCELABLE = "Customer";
    /**
     * Compared against Customer.getMessage() to detect a lookup that returned no trip.
     */
    private static final String TRIP_NOT_FOUND = "Trip not found";

    /**
     * Intent extra keys the caller uses to pass a default pay type and the comma-separated pay
     * data.
     */
    private static final String PAY_TYPE = "Pay Type";
    private static final String PAY_DATA = "Pay Data";

    /**
     * The default pay type set by getPaytype and read by returnResponse. It stays "" if no pay type
     * was passed in.
     */
    private String defaultPaytype = "";

    private static final String MENU_SMARTCARD = "SmartCard";
    private static final String MENU_CASH = "Cash";
    private static final String MENU_RMPAY = "RMPay";
    private static final String MENU_COUPON = "Coupon";
    private static final String MENU_NO_PAY = "No Pay";


    /**
     * Date pattern for the trip manifest, giving e.g. 20240131 for the current day.
     */
    private static final String DATE_FORMAT = "yyyyMMdd";
    //endregion

    private static final int REQUEST_VERIFY_SUBMIT_PAYMENT = 1;

    private Context mCtx;
    private ProgressDialog mProgressDialog;
    private DriverUtils mDriverUtils;
    private CustomerSyncHandler mCustomerSyncHandler;
    private NetworkConnectivity mNetworkConnectivity;
    private RealmChangeListener callback;

    /**
     * Reopens HomeActivity carrying an updated customer. With CLEAR_TOP and SINGLE_TOP, an
     * existing HomeActivity in the task has the activities above it cleared and receives the
     * intent in onNewIntent instead of being recreated.
     */
    public static void returnWithCustomerUpdate(@NonNull Context context, @NonNull Customer updatedCustomer) {
        Bundle extras = new Bundle();
        extras.putParcelable(KEY_RECEIVE_PARCELABLE, Parcels.wrap(updatedCustomer));
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * Restricts selectedPaymentType in setPaymentTypes to the five menu constants at compile time;
     * the resource array labels must equal these strings exactly to reach a switch case.
     */
    @StringDef(value = {MENU_SMARTCARD, MENU_CASH, MENU_RMPAY, MENU_COUPON, MENU_NO_PAY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MenuItems {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated views pick it up.
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_home);

        // Binding must follow setContentView because the binder looks the views up in the inflated
        // layout and throws if a required one is missing.
        ButterKnife.bind(this);

        mCtx = this;
        mBundle = new Bundle();
        mDBHandler = DBHandler.getInstance();
        mCustomerSyncHandler = CustomerSyncHandler.getInstance(this);
        mNetworkConnectivity = NetworkConnectivity.getInstance(this);
        mDriverUtils = DriverUtils.getInstance(this);
        mTransactionHelper = TransactionHelper.getInstance(this);
        MainApplication.verifyStoragePermissions(this);

        // Defaults are applied to the shared Rule instance before it is read, so the log line and
        // the checks below see at least the default limits.
        Rule.getInstance().setDefaults();
        Rule rules = Rule.getInstance();
        Timber.i("business rules pay negative - " + rules.getAllowablePayNegative() + ", nopay negative - " + rules.getAllowableNopayNegative() + ", show rider balance - " + rules.isShowRiderBalance());

        String agency = SettingUtil.getInstance(mCtx).getSetting(getString(R.string.key_agency_designator), getString(R.string.agency_designator));
        ReportTree.setAgencyString(agency);

        // Rules are fetched when either negative allowance is zero. compareTo ignores scale, so
        // 0.0 and 0.00 both trigger this.
        if (rules.getAllowableNopayNegative().compareTo(BigDecimal.ZERO) == 0 || rules.isAutoPayNegative()) {
            // Rules are fetched when the no-pay allowance compares equal to zero or when the
            // auto-pay-negative flag is set; the pay-negative allowance plays no part in this
            // check.
            mDriverUtils.grabRules();
        }

        if (!Rule.getInstance().isShowRiderBalance()) {
            // INVISIBLE keeps the balance container's space in the layout, so the rest of the
            // screen does not shift.
            mBalanceView.setVisibility(View.INVISIBLE);
        }

        setUpCancelPaymentBtn();

        mRMContextWrapper = new RMContextWrapper(this);
        mReaderServiceConnection = new SmartCardReaderConnection();
        // The connection object later supplies the reader used by enableSmartCardReader; the
        // matching unbindService is in onDestroy.
        bindService(new Intent(this, SmartCardReader.class), mReaderServiceConnection, Context.BIND_AUTO_CREATE);

        if (getIntent().getStringExtra(PAY_DATA) != null) {
            final String payData = getIntent().getStringExtra(PAY_DATA);
            // This first lookup passes false; initRider repeats it with true once the server sync
            // has been tried.
            mCustomer = mDBHandler.initCustomer(payData, false);

            Log.i("HomeActivity", "intent: " + (getIntent() != null) + " , customer: " + (mCustomer != null));

            // Apply the default pay type passed in with the intent
            if (getIntent().getStringExtra(PAY_TYPE) != null && mCustomer != null) {
                getPaytype(getIntent().getStringExtra(PAY_TYPE));
            }

            // No local customer: a non-cancelable dialog blocks input while the trip is fetched.
            // Success, failure and offline all dismiss the dialog and call initRider, so the
            // screen is always filled from the pay data afterwards.
            if (mCustomer == null) {
                String rideReference;
                mProgressDialog = ProgressDialog.show(this,
                        getString(R.string.title_dialog_waiting),
                        getString(R.string.msg_dialog_retrieving_trip_data),
                        true);
                mProgressDialog.setCancelable(false);

                ArrayList<TripManifest> manifests = new ArrayList<>();
                String[] parts = payData.split(",");
                // The third comma-separated field of the pay data is taken as the ride reference,
                // e.g. "a,b,R1" gives "R1".
                rideReference = parts[2];
                SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
                String currentDate = sdf.format(new Date());
                TripManifest tm = new TripManifest(currentDate, rideReference);
                manifests.add(tm);

                if (mTransactionHelper.canSend(mCtx)) {
                    mCustomerSyncHandler.retrieveTripData(manifests).enqueue(new Callback<List<Customer>>() {
                        @Override
                        public void onResponse(Call<List<Customer>> call,
                                               Response<List<Customer>> response) {
                            mProgressDialog.dismiss();
                            if (response.body() != null && response.body().size() > 0) {
                                Customer customer = response.body().get(0);
                                // The first returned customer is saved locally before initRider,
                                // so its database lookup can find it.
                                mDBHandler.saveCustomer(customer);
                                //lazily sync the SmartCard
                                mCustomerSyncHandler.retrieveSmartCard(customer);
                            } else {
                                Timber.e("Failed to retry trip data sync due to empty response");
                            }

                            initRider(payData);
                        }

                        @Override
                        public void onFailure(Call call, Throwable throwable) {
                            mProgressDialog.dismiss();
                            Timber.e("Failed to retry trip data sync due to %s", throwable.getCause());
                            //still try to initialise the customer from the intent data
                            initRider(payData);
                        }
                    });
                } else {
                    Timber.e("Rider profile cannot be retrieved in offline mode");
                    mProgressDialog.dismiss();
                    initRider(payData);
                }
            } else if (mCustomer.isPaid()) {
                // A paid trip only shows a warning and sets a canceled result with a failure
                // status; the activity is not finished here, so the result is delivered when it is
                // finished later.
                DialogFactory.createParamsAlterDialog((Activity) mCtx, getString(R.string.warning_payment_has_been_collected)).show();
                Intent resultIntent = new Intent();
                resultIntent.putExtra(DriverUtils.STATUS_CODE, getString(R.string.status_code_failure));
                setResult(RESULT_CANCELED, resultIntent);
            } else if (mCustomer.getMessage() != null && mCustomer.getMessage().equals(TRIP_NOT_FOUND)) {
                DialogFactory.createParamsAlterDialog((Activity) mCtx, getString(R.string.warning_trip_not_found)).show();
                Intent resultIntent = new Intent();
                resultIntent.putExtra(DriverUtils.STATUS_CODE, getString(R.string.status_code_customer_profile_not_found));
                setResult(RESULT_CANCELED, resultIntent);
            } else {
                setUserProfile(mCustomer);
                setExtraDetails();
                setPaymentTypes();

                // Clearing the pay data means later reads of this intent no longer see it.
                getIntent().removeExtra(PAY_DATA);
            }
        } else {
            Intent i = new Intent(this, SettingsActivity.class);
            // Without pay data the settings screen is opened on top, and this activity is left
            // without a customer.
            startActivity(i);
        }
    }

    /**
     * Back is swallowed, so the screen can be left only through the cancel button or by finishing
     * after a payment.
     */
    @Override
    public void onBackPressed() {
        //NO-OP
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Crash and update registration only run in the prod flavor.
        if (BuildConfig.FLAVOR.equals("prod")) {
            checkForCrashes();
            checkForUpdates();
        }

        // The bus registration is paired with the unregister in onPause, so this activity is
        // registered only while resumed.
        MainApplication.getBusInstance().register(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MainApplication.getBusInstance().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applyCustomerUpdate(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The update is applied first so the transaction and the returned response use the
        // customer that SummaryActivity sent back.
        if (REQUEST_VERIFY_SUBMIT_PAYMENT == requestCode && Activity.RESULT_OK == resultCode) {
            applyCustomerUpdate(data);
            capturePaymentTransaction();
            returnResponse();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService in onCreate.
        unbindService(mReaderServiceConnection);
        MainApplication.getReportObj().closeFileOutputStream();
    }

    private void checkForCrashes() {
        CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID");
    }

    private void checkForUpdates() {
        UpdateManager.register(this, "YOUR_HOCKEYAPP_APP_ID");
    }

    private void setUserProfile(Customer customer) {
        profilePW.stopSpinning();
        balancePW.stopSpinning();
        mUserAvatarIV.setImageResource(R.drawable.avatar);
        // Forename and surname are upper-cased and joined by StringDecorator.append.
        String userName = StringDecorator.append(customer.getForename().toUpperCase(), customer.getSurname().toUpperCase());
        mUserNameTV.setText(userName);
        // The balance is read from mCustomer, not the parameter; every shown caller sets mCustomer
        // before calling.
        setBalance(mCustomer.getBalance());
    }

    private void setBalance(BigDecimal balance) {
        // The formatter splits the amount into a whole part at index 0 and a decimal part at index
        // 1, shown in separate views.
        String[] userBalance = CurrencyFormatter.convertToStringArr(balance);
        mBalanceAmountTV.setText(userBalance[0]);
        mBalanceAmountDecimalTV.setText(userBalance[1]);
        topUpBtn.setVisibility(View.INVISIBLE);
        topUpBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final View dialogView = LayoutInflater.from(mCtx).inflate(R.layout.top_up_dialog, null);
                final Dialog dialog = DialogFactory.createTopUpDialog(mCtx, dialogView);

                final TextInputLayout topUpInputLayout = (TextInputLayout) dialogView.findViewById(R.id.input_top_up_amount_layout);
                final EditText topUpInput = (EditText) dialogView.findViewById(R.id.input_top_up_amount);
                // Places the cursor at the end of any existing text.
                topUpInput.setSelection(topUpInput.getText().length());
                topUpInput.addTextChangedListener(new CurrencyTextEditFormatter(topUpInput, topUpInputLayout, MAX_TRIP_FARE, mRMContextWrapper));

                final Button nextBtn = (Button) dialogView.findViewById(R.id.input_top_up_next);
                nextBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String amount = topUpInput.getText().toString();
                        BigDecimal topUpAmount = CurrencyFormatter.convertToBigDecimal(amount);
                        // A zero amount shows the field error and shakes the dialog three times,
                        // leaving the dialog open for another try.
                        if (topUpAmount.equals(BigDecimal.ZERO)) {
                            topUpInputLayout.setErrorEnabled(true);
                            topUpInputLayout.setError(getString(R.string.topUpInputErrorMsg));

                            ShakeAnimation effect = new ShakeAnimation(dialogView);
                            effect.setNumOfShakes(3).setDuration(100).animate();
                        } else {
                            BigDecimal previousBalance = mCustomer.getBalance();

                            // The new balance is rounded to two places half-up, e.g. 10.00 plus
                            // 5.555 gives 15.56.
                            BigDecimal updatedAmount = previousBalance.add(topUpAmount).setScale(2, BigDecimal.ROUND_HALF_UP);

                            Payment payment = new Payment(mCustomer.getRmid(), topUpAmount.doubleValue(), getString(R.string.cash), getString(R.string.credit));
                            // The stored balance is written before the top-up payment is handed to
                            // the transaction helper, and the dialog closes before the animation
                            // runs from the old value to the new one.
                            mDBHandler.updateCustomerBalance(mCustomer, updatedAmount);
                            mTransactionHelper.topUp(payment);

                            dialog.dismiss();

                            NumberTextAnimation.startTopUpAnimation(previousBalance, updatedAmount, mBalanceAmountTV, mBalanceAmountDecimalTV);
                        }
                    }

                });

                Button cancelTopUpBtn = (Button) dialogView.findViewById(R.id.input_top_up_cancel);
                cancelTopUpBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }

                });

                dialog.show();
            }
        });
    }

    private void setExtraDetails() {
        // The extras are copied into a new list, which is then shown read-only by setExtrasList.
        mExtraList = new ArrayList<>(mCustomer.getExtrasList());
        BigDecimal farePrice = mCustomer.getSummarizedFarePrice();
        // The finish button becomes active only when the summarized fare is zero or below;
        // otherwise the inactive child of the flipper is shown.
        if (farePrice.compareTo(BigDecimal.ZERO) <= 0) {
            setFinishBtnActive();
        } else {
            setFinishBtnInactive();
        }
        String[] farePriceArr = CurrencyFormatter.convertToStringArr(farePrice);
        mFarePriceTV.setText(farePriceArr[0]);
        mFarePriceDecimalTV.setText(farePriceArr[1]);
        String[] extrasChargeArr = CurrencyFormatter.convertToStringArr(mCustomer.getTotalExtraPrice());
        mExtraChargeTV.setText(extrasChargeArr[0]);
        mExtraChargeDecimalTV.setText(extrasChargeArr[1]);
        setExtrasList();
    }

    private void setExtrasList() {
        mExtrasAdapter = new ExtrasListViewAdapter(HomeActivity.this, mExtraList);
        mExtraListView.setAdapter(mExtrasAdapter);
        mExtraListView.setEnabled(false);     //disallow the action on the view of the item
        addExtra = new Intent(this, AddExtraActivity.class);
        mAddExtraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adding extras is only available in the dev flavor
                if (BuildConfig.FLAVOR.equals("dev")) {
                    mBundle.putParcelable(KEY_SEND_PARCELABLE, Parcels.wrap(mCustomer));
                    addExtra.putExtras(mBundle);
                    startActivity(addExtra);
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                } else {
                    ToastFactory.createToast((Activity) mCtx, getString(R.string.warning_service_is_not_available));
                }
            }
        });
    }

    public void setPaymentTypes() {
        // Each menu entry is kept only if its boolean setting, keyed by the entry's own text, is
        // true; an unset entry defaults to true and is shown.
        List<String> paytypes = Arrays.asList(getResources().getStringArray(R.array.payment_types_menu));
        paymentTypes = new ArrayList<String>();
        SettingUtil settings = SettingUtil.getInstance(this);
        for (String paytype : paytypes) {
            boolean enabled = settings.getSettingBool(paytype, true);
            Timber.i("reading paytype setting: " + paytype + ", with boolean: " + enabled);
            if (enabled) {
                paymentTypes.add(paytype);
            }
        }
        // The adapter and click listener are rebuilt on every call, which applyCustomerUpdate
        // relies on to refresh the menu after a customer change.
        mPaymentTypesAdapter = new PaymentTypesListViewAdapter(HomeActivity.this, paymentTypes);
        mPaymentTypesListView.setAdapter(mPaymentTypesAdapter);
        mPaymentTypesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                @MenuItems String selectedPaymentType = mPaymentTypesAdapter.getItem(position);
                // The current customer is wrapped before dispatch so the payment activity receives
                // the latest state.
                mBundle.putParcelable(KEY_SEND_PARCELABLE, Parcels.wrap(mCustomer));
                switch (selectedPaymentType) {
                    case MENU_SMARTCARD:
                        // Smart card payment proceeds only with a user id, no earlier smart card
                        // payment, a positive balance, a stored smart card for the user, a
                        // positive fare and tethering on; each failed check shows its own toast or
                        // dialog.
                        if (mCustomer.getUserId() != null) {
                            if (mCustomer.getPayments().get(getString(R.string.smart_card)) != null) {
                                ToastFactory.createToast((Activity) mCtx, getString(R.string.smart_card_payment_already_used));
                            } else {
                                if (mCustomer.getBalance() != null && mCustomer.getBalance().compareTo(BigDecimal.ZERO) > 0) {
                                    if (mDBHandler.getSmartCard(mCustomer.getUserId()) != null) {
                                        if (mCustomer.getSummarizedFarePrice().compareTo(BigDecimal.ZERO) <= 0) {
                                            ToastFactory.createToast((Activity) mCtx, getString(R.string.fare_must_be_greater_than_zero));
                                        } else {
                                            if (!mNetworkConnectivity.isTetheringEnabled()) {
                                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                                // The dialog carries a system settings intent so the
                                                // driver can turn on the hotspot.
                                                DialogFactory.createParamsAlterDialog((Activity) mCtx, getString(R.string.warning_turn_on_hotspot), intent).show();
                                            } else {
                                                enableSmartCardReader();
                                            }
                                        }
                                    } else {
                                        ToastFactory.createToast((Activity) mCtx, getString(R.string.smart_card_no_account));
                                    }
                                } else {
                                    ToastFactory.createToast((Activity) mCtx, getString(R.string.payment_insufficient_fund_status));

                                }
                            }
                        } else {
                            String errorMsg;
                            // Without a user id, a true driver status selects the offline message
                            // and false selects the no-account message.
                            if (mDriverUtils.getCurrentDriver().getStatus()) {
                                errorMsg = getString(R.string.smart_card_unavailble_offline);
                            } else {
                                errorMsg = getString(R.string.smart_card_no_account);
                            }
                            ToastFactory.createToast((Activity) mCtx, errorMsg);
                        }
                        break;
                    case MENU_CASH: {
                        Intent i = new Intent(mCtx, CashPaymentActivity.class);
                        i.putExtras(mBundle);
                        startActivity(i);
                        break;
                    }
                    case MENU_RMPAY:
                        if (mCustomer.getPayments().get(getString(R.string.rm_pay)) != null) {
                            ToastFactory.createToast((Activity) mCtx, getString(R.string.rmpay_already_used));
                        } else {
                            BigDecimal allowablePayNegative = Rule.getInstance().getAllowablePayNegative();
                            BigDecimal expectedTransactionValue = mCustomer.getExpectedTransactionValue();
                            Timber.i("The customer balance would be %s, allowablePayNegative is %s", expectedTransactionValue.toPlainString(), allowablePayNegative.toPlainString());
                            // RMPay is allowed when the expected value after the trip is at or
                            // above the allowed negative, e.g. allowance -20 with expected -15
                            // passes while expected -25 is refused.
                            if (mCustomer.getBalance() != null && expectedTransactionValue.compareTo(allowablePayNegative) >= 0) {
                                if (mCustomer.getSummarizedFarePrice().compareTo(BigDecimal.ZERO) <= 0) {
                                    ToastFactory.createToast((Activity) mCtx, getString(R.string.fare_must_be_greater_than_zero));
                                } else {
                                    Intent i = new Intent(mCtx, RMPayActivity.class);
                                    i.putExtras(mBundle);
                                    startActivity(i);
                                }
                            } else {
                                ToastFactory.createToast((Activity) mCtx, getString(R.string.payment_insufficient_fund_status));
                            }
                        }
                        break;
                    case MENU_COUPON:
                        // Unlike the other types, coupons accept a fare of exactly zero.
                        if (mCustomer.getSummarizedFarePrice().compareTo(BigDecimal.ZERO) >= 0) {
                            Intent i = new Intent(mCtx, CouponPaymentActivity.class);
                            i.putExtras(mBundle);
                            startActivity(i);
                        } else {
                            ToastFactory.createToast((Activity) mCtx, getString(R.string.fare_must_be_greater_than_zero));
                        }
                        break;
                    case MENU_NO_PAY:
                        if (mCustomer.getPayments().get(getString(R.string.nopay)) != null) {
                            ToastFactory.createToast((Activity) mCtx, getString(R.string.no_pay_used_already_msg));
                        } else {
                            BigDecimal allowableNopayNegative = Rule.getInstance().getAllowableNopayNegative();
                            Timber.i("The customer balance would be %s, allowablePayNegative is %s", mCustomer.getExpectedTransactionValue().toPlainString(), allowableNopayNegative.toPlainString());
                            // No pay is refused when the balance is positive, or when a nonzero
                            // allowance is at or above the expected value. With allowance -10,
                            // expected -12 is refused and expected -5 passes when the balance is
                            // not positive. A zero allowance leaves only the balance check.
                            if ((mCustomer.getBalance() != null && mCustomer.getBalance().compareTo(BigDecimal.ZERO) > 0) || (mCustomer.getExpectedTransactionValue().compareTo(allowableNopayNegative) <= 0 && allowableNopayNegative.compareTo(BigDecimal.ZERO) != 0)) {
                                ToastFactory.createToast((Activity) mCtx, getString(R.string.no_pay_warning_msg));
                            } else {
                                Intent i = new Intent(mCtx, NoPayActivity.class);
                                i.putExtras(mBundle);
                                startActivity(i);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void setFinishBtnActive() {
        // The flipper shows whichever child has the active button's id, found by index.
        mFinishBtnVF.setDisplayedChild(mFinishBtnVF.indexOfChild(findViewById(R.id.active_finish_btn)));
        final Intent intent = new Intent(this, SummaryActivity.class);
        mBundle.putParcelable(KEY_SEND_PARCELABLE, Parcels.wrap(mCustomer));
        RxView.clicks(mNextBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // The shared bundle is attached at click time, so it holds the customer last
                // wrapped by any handler.
                intent.putExtras(mBundle);
                startActivityForResult(intent, REQUEST_VERIFY_SUBMIT_PAYMENT);
            }
        });
    }

    private void setFinishBtnInactive() {
        mFinishBtnVF.setDisplayedChild(mFinishBtnVF.indexOfChild(findViewById(R.id.inactive_finish_btn)));
    }

    private void enableSmartCardReader() {
        mProgressDialog = ProgressDialog.show(HomeActivity.this,
                getString(R.string.title_dialog_waiting),
                getString(R.string.msg_dialog_smartcard_initialising),
                true);
        mProgressDialog.setCancelable(false);

        // The error action closes the dialog and shows a toast. The completion action closes the
        // dialog and starts the smart card payment with the shared bundle.
        mReaderServiceConnection.getSmartCardReader().connectCardReader()
                .subscribe(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.e("Connection Error, %s", throwable.getMessage());
                        mProgressDialog.dismiss();
                        ToastFactory.createToast((Activity) mCtx, "Failed to connect to the card reader, check the setting, please");
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        mProgressDialog.dismiss();
                        Intent i = new Intent(mCtx, SmartCardPaymentActivity.class);
                        i.putExtras(mBundle);
                        startActivity(i);
                    }
                });
    }

    private void initRider(String payData) {
        // Called after the sync attempt with true; it applies any default pay type and fills the
        // screen like the found-customer branch of onCreate.
        mCustomer = mDBHandler.initCustomer(payData, true);
        if (getIntent().getStringExtra(PAY_TYPE) != null && mCustomer != null) {
            getPaytype(getIntent().getStringExtra(PAY_TYPE));
        }
        setUserProfile(mCustomer);
        setExtraDetails();
        setPaymentTypes();
        getIntent().removeExtra(PAY_DATA);
    }

    private void applyCustomerUpdate(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // The intent may carry no customer; then nothing changes.
            Customer updatedCustomer = Parcels.unwrap(extras.getParcelable(KEY_RECEIVE_PARCELABLE));
            if (updatedCustomer != null) {
                profilePW.stopSpinning();
                balancePW.stopSpinning();
                BigDecimal change = updatedCustomer.getAbsoluteChange();

                // A positive absolute change is added to the updated customer's balance in the
                // database unless a payment under the key "coupon" exists, e.g. balance 3.00 with
                // change 2.00 stores 5.00.
                if (change.compareTo(BigDecimal.ZERO) > 0
                        && !updatedCustomer.getPayments().containsKey("coupon")) {
                    BigDecimal updatedBalance = updatedCustomer.getBalance().add(change);
                    mDBHandler.updateCustomerBalance(updatedCustomer, updatedBalance);
                }


                // The updated customer replaces mCustomer before the three refresh calls, since
                // they read the field.
                mCustomer = updatedCustomer;
                setUserProfile(mCustomer);
                setExtraDetails();
                setPaymentTypes();
            }
        }
    }

    private void capturePaymentTransaction() {
        // The transaction is built from the current customer and sent before the trip is deleted
        // locally by its ride reference.
        Transaction transaction = mTransactionHelper.createTransaction(mCustomer);
        mTransactionHelper.makeTransaction(mCtx, transaction);
        mDBHandler.deleteTrip(mCustomer.getRideReference());
        Timber.i("Transaction has been recorded and the app is finished and returned to RMMobile with statusCode %s", getString(R.string.status_code_success));
    }

    private void returnResponse() {

        // The fare is multiplied by 100 and truncated by intValue, e.g. 12.345 gives 1234, and is
        // sent as a one-element array.
        BigDecimal totalPaid = mCustomer.getFarePrice();
        String statusCode = getString(R.string.status_code_success);

        Intent resp = new Intent();
        String[] paidValue = {String.valueOf(totalPaid.multiply(base_value).intValue())};
        resp.putExtra("RMMobile.statusCode", statusCode);
        resp.putExtra("RMMobile.paidValue", paidValue);
        // Fare messages are built from the customer's payments together with the default pay type,
        // which stays "" when none was applied.
        ArrayList<String> fareMessage = Payment.getFareMessage(mCustomer.getPayments(), defaultPaytype);
        resp.putStringArrayListExtra("RMMobile.fares", fareMessage);
        ArrayList<String> coupons = DataHelper.getSimpleCouponList();
        resp.putStringArrayListExtra("RMMobile.coupons", coupons);

        setResult(RESULT_OK, resp);
        finish();
    }

    private void setUpCancelPaymentBtn() {
        RxView.clicks(mCancelBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                final Activity activity = (Activity) mCtx;
                // The canceled result is set before the confirmation dialog, so it is already in
                // place when the post-dismiss callback finishes the activity.
                activity.setResult(Activity.RESULT_CANCELED);
                Runnable postDismissCallback = new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                };
                DialogFactory.createConfirmationDialog(activity, getString(R.string.msg_cancellation_confirmation), postDismissCallback).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MainApplication.getReportObj().initFile();
                }
                return;
            }
        }

    }

    /**
     * Applies a default payment from the caller's pay type. The text after the first ";" is used,
     * e.g. "x;student" becomes "student". That text is matched case-insensitively as a literal
     * substring against coupon names first, then against no-pay reasons. The first match adds one
     * default payment and returns; with no match, a toast is shown.
     */
    public void getPaytype(String paytype) {
        DataHelper dataHelper = new DataHelper();

        ArrayList<Coupon> couponlist = dataHelper.getCoupons(mCustomer.getCouponList());
        ArrayList<Reason> nopayList = dataHelper.getNoPayReasons(this);

        boolean foundCoupon = false, foundReason = false;
        CouponSelectionEvent couponSelection = new CouponSelectionEvent();

        if (paytype.contains(";")) {
            String[] subtype = paytype.split(";");
            paytype = subtype[1];
        }

        // Stored before matching, so returnResponse receives this pay type even when nothing
        // matched.
        defaultPaytype = paytype;

        // Pattern.quote makes characters such as "." or "+" in the pay type match literally.
        Pattern typeMatch = Pattern.compile(Pattern.quote(paytype), Pattern.CASE_INSENSITIVE);

        for (Coupon item : couponlist) {

            Boolean match = typeMatch.matcher(item.getName()).find();
            if (match) {
                Timber.i("storeDefaultPay", "found match coupon: " + item.getName() + " with type " + paytype + "; match? " + match);
                Log.i("storeDefaultPay", "found match coupon: " + item.getName() + " with type " + paytype + "; match? " + match);

                // A single coupon is built whose total is its value divided by 100, e.g. a value
                // of 250 gives 2.5.
                Coupon coupon = new Coupon(item.getId(), item.getName(), 1, item.getValue(), Double.valueOf(item.getValue()) / 100);
                couponSelection.addCoupon(coupon);
                Payment payment = new Payment(coupon.getTotal(), "coupon", coupon.getName(), Long.valueOf(coupon.getId()), 1, "debit");
                mCustomer.setCouponList(couponSelection.getCouponList());
                mCustomer.addDefaultPayment(payment);
                return;
            }
        }

        for (Reason item : nopayList) {

            Boolean match = typeMatch.matcher(item.getReason()).find();

            Timber.i("storeDefaultPay", "match reason: " + item.getReason() + " with type " + paytype + "; match? " + match);
            Log.i("storeDefaultPay", "match nopay reason: " + item.getReason() + " with type " + paytype + "; match? " + match);
            if (match) {
                Timber.i("storeDefaultPay", "found match coupon: " + item.getReason() + " with type " + paytype + "; match? " + match);
                Log.i("storeDefaultPay", "found match nopay reason: " + item.getReason() + " with type " + paytype + "; match? " + match);
                Reason reason = new Reason(item.getId(), item.getReason(), item.getActive());
                // A matching no-pay reason adds a debit for the full fare price under that
                // reason's id.
                Payment payment = new Payment(mCustomer.getFarePrice().doubleValue(), getString(R.string.nopay), reason.getId(), getString(R.string.debit));
                mCustomer.addDefaultPayment(payment);
                return;
            }
        }

        if (!foundCoupon && !foundReason) {
            ToastFactory.createToast((Activity) mCtx, getString(R.string.warning_no_default_payment_found));
        }
    }

}
