/*
 * Records a fare as not paid, with a chosen reason. onCreate unwraps the Customer passed in the
 * intent, shows the fare and extras totals, and fills a reason spinner. The spinner listener
 * stores the chosen reason id and switches a ViewFlipper between a full-width cancel button and a
 * layout with Next and Cancel. Next adds a no-pay debit payment for the fare, lowers the stored
 * balance when the customer has one, then returns the customer to HomeActivity; both cancel
 * buttons return without a payment. The Realm instance opened in onCreate is closed in onDestroy.
 */
package com.quatelin.payment.activities.payment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quatelin.payment.activities.HomeActivity;
import com.quatelin.payment.adapters.ExtrasListViewAdapter;
import com.quatelin.payment.adapters.ReasonSpinnerAdapter;
import com.quatelin.payment.data.DBHandler;
import com.quatelin.payment.models.Customer;
import com.quatelin.payment.models.Extra;
import com.quatelin.payment.models.Payment;
import com.quatelin.payment.models.Reason;
import com.quatelin.payment.util.CurrencyFormatter;
import com.quatelin.payment.util.DataHelper;

import io.realm.Realm;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.parceler.Parcels;

import routematch.payment.R;

import rx.Observable;
import rx.subjects.PublishSubject;

public class NoPayActivity extends Activity {


    @Bind(R.id.next) Button mNext;
    @Bind(R.id.cancel) Button mCancel;
    @Bind(R.id.cancel_btn_full_size) Button mCancelFullWidth;
    @Bind(R.id.extras_total) TextView mExtraFareTotalCharge;
    @Bind(R.id.extras_total_decimal) TextView mExtraFareTotalChargeDecimal;
    @Bind(R.id.fare_price) TextView mFarePriceTV;
    @Bind(R.id.fare_price_decimal) TextView mFarePriceDecimalTV;
    @Bind(R.id.extras_list) ListView mExtraListView;
    @Bind(R.id.reason_spinner) Spinner spinner;
    @Bind(R.id.btn_flip_view) ViewFlipper mBtnVF;

    private DataHelper mDataHelper;

    private Customer mCustomer;
    private Realm mRealm;
    private DBHandler mDBHandler;
    private ArrayList<Extra> extraArrayList;
    private ExtrasListViewAdapter mExtraAdapter;
    private BigDecimal mTotalFarePrice;
    private BigDecimal mTotalExtraCharge;
    /**
     * Id of the reason last picked in the spinner; only the item-selected listener writes it, and
     * Next copies it into the payment.
     */
    private Long mReasonId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_pay);
        ButterKnife.bind(this);

        mRealm = Realm.getDefaultInstance();

        // Requires the launching intent to carry extras with a parcelled Customer under
        // "Customer"; getExtras() gives null when the intent has no extras at all.
        mCustomer = Parcels.unwrap(getIntent().getExtras().getParcelable("Customer"));

        mDBHandler = DBHandler.getInstance();
        mDataHelper = new DataHelper();

        //Extras List View
        extraArrayList = new ArrayList<>(mCustomer.getExtrasList());

        // Both totals are read once here; the fare total is both displayed and later charged by
        // Next, so changes to the customer after this point are not reflected.
        mTotalFarePrice = mCustomer.getSummarizedFarePrice();
        mTotalExtraCharge = mCustomer.getTotalExtraPrice();

        //Fare Price
        setFarePrice(mTotalFarePrice);
        initExtrasList();

        //setup Spinner
        ArrayList<Reason> arrayListReasons = mDataHelper.getNoPayReasons(this);
        // When no no-pay reasons are stored, the default list is used, so the spinner always gets
        // a list from one source or the other.
        arrayListReasons = arrayListReasons.isEmpty() ? mDataHelper.getDefaultNoPayReasons(this):arrayListReasons;
        ReasonSpinnerAdapter adapter = new ReasonSpinnerAdapter(this, R.layout.reason_item, arrayListReasons);

        spinner.setAdapter(adapter);

        // Called for the listener it installs on the spinner, which drives mReasonId and the
        // button flipper.
        noPayReasonSelect(spinner);

        mCancelFullWidth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToHomeWithCustomerUpdate();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToHomeWithCustomerUpdate();
            }
        });


        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The amount is the full summarized fare as a double, typed with the nopay and
                // debit strings and tagged with the selected reason id.
                Payment payment = new Payment(mTotalFarePrice.doubleValue(), getString(R.string.nopay), mReasonId, getString(R.string.debit));
                mCustomer.addPayment(payment);

                // A customer without a balance only gets the payment record; with one, the fare is
                // subtracted and saved, e.g. balance 10.00 and fare 2.50 store 7.50.
                if (mCustomer.getBalance() != null) {
                    BigDecimal updatedBalance = mCustomer.getBalance().subtract(mTotalFarePrice);
                    mDBHandler.updateCustomerBalance(mCustomer, updatedBalance);
                }

                returnToHomeWithCustomerUpdate();

            }
        });


    }

    /**
     * The listener casts the selected item to Reason, so the adapter must hold Reason objects.
     */
    private Observable<Reason> noPayReasonSelect(Spinner spinner){
        PublishSubject<Reason> selectReason = PublishSubject.create();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Reason reason = (Reason) parent.getItemAtPosition(position);
                mReasonId = reason.getId();

                // Position 0 shows only the full-width cancel button, so Next is reachable only
                // after picking a reason at index 1 or above; the flipper child is located by
                // finding each view by id and taking its index inside mBtnVF.
                if (position != 0){
                    mBtnVF.setDisplayedChild(mBtnVF.indexOfChild(findViewById(R.id.btn_layout)));
                } else if ( position==0 ) {
                    mBtnVF.setDisplayedChild(mBtnVF.indexOfChild(findViewById(R.id.cancel_btn_full_size)));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return selectReason;
    }

    /**
     * Splits the formatted amount into two strings: element 0 goes to the main price view, element
     * 1 to the decimal view.
     */
    private void setFarePrice(BigDecimal totalFarePrice) {
        String[] farePriceArr = CurrencyFormatter.convertToStringArr(totalFarePrice);
        mFarePriceTV.setText(farePriceArr[0]);
        mFarePriceDecimalTV.setText(farePriceArr[1]);
    }

    private void initExtrasList() {

        mExtraAdapter = new ExtrasListViewAdapter(this, extraArrayList);
        mExtraListView.setAdapter(mExtraAdapter);
        // The list is disabled so its rows are shown for reference only and do not respond to
        // touches.
        mExtraListView.setEnabled(false);

        String[] totalExtraChargeArr = CurrencyFormatter.convertToStringArr(mTotalExtraCharge);
        mExtraFareTotalCharge.setText(totalExtraChargeArr[0]);
        mExtraFareTotalChargeDecimal.setText(totalExtraChargeArr[1]);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the instance obtained from Realm.getDefaultInstance() in onCreate; each such call
        // needs its own matching close.
        mRealm.close();
    }

    private void returnToHomeWithCustomerUpdate() {
        // Passes the possibly updated customer back to HomeActivity. The fade animations replace
        // the default transition for this change of screen.
        HomeActivity.returnWithCustomerUpdate(this, mCustomer);
        this.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }
}
