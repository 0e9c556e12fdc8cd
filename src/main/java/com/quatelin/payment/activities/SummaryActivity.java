/*
 * Shows a read-only summary of one customer's fare, extras, payments and change. The customer
 * arrives as a Parceler-wrapped "Customer" extra. Next returns it as "UpdatedCustomer" with
 * RESULT_OK, and Cancel returns RESULT_CANCELED. onCreate must compute mFarePrice before
 * setExtrasList runs, because setExtrasList ends by displaying that value. Back is disabled, so
 * Next and Cancel are the only ways out.
 */
package com.quatelin.payment.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.view.RxView;
import com.quatelin.payment.adapters.ExtrasListViewAdapter;
import com.quatelin.payment.adapters.PaymentSummaryListViewAdapter;
import com.quatelin.payment.models.Customer;
import com.quatelin.payment.models.Extra;
import com.quatelin.payment.models.Payment;
import com.quatelin.payment.util.CurrencyFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.parceler.Parcels;

import routematch.payment.R;

import rx.functions.Action1;

public class SummaryActivity extends AppCompatActivity {

    private Customer mCustomer;

    @Bind(R.id.total_fare) TextView mTotalFareTV;
    @Bind(R.id.payment_list) ListView mPaymentListView;
    @Bind(R.id.change_total) TextView mChangeTV;
    @Bind(R.id.change_total_decimal) TextView mChangeDecimalTV;
    @Bind(R.id.next) Button mNextBtn;
    @Bind(R.id.cancel) Button mCancelBtn;
    @Bind(R.id.extras_list) ListView mExtraListView;
    @Bind(R.id.extras_total) TextView mExtraChargeTV;
    @Bind(R.id.extras_total_decimal) TextView mExtraChargeDecimalTV;
    @Bind(R.id.fare_price) TextView mFarePriceTV;
    @Bind(R.id.fare_price_decimal) TextView mFarePriceDecimalTV;

    private PaymentSummaryListViewAdapter mPaymentSummaryListAdapter;
    private ArrayList<Payment> mPaymentList;
    private ArrayList<Extra> mExtraList;
    private ExtrasListViewAdapter mExtraAdapter;
    private BigDecimal mTotalExtraCharge;
    private BigDecimal mFarePrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);

        ButterKnife.bind(this);

        // The launching intent must carry extras holding a "Customer" parcel, because neither
        // value is checked before use.
        mCustomer = Parcels.unwrap(getIntent().getExtras().getParcelable("Customer"));
        // The displayed fare includes the extras. For example, a fare of 2.50 with 1.00 of extras
        // shows 3.50.
        mFarePrice = mCustomer.getFarePrice().add(mCustomer.getTotalExtraPrice());

        setExtrasList();
        setPaymentList();

        RxView.clicks(mCancelBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                setResult(RESULT_CANCELED);
                finish();
                // Called after finish so the exit uses the slide-out animation.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        // pass the updated parcelable customer back to the caller
        RxView.clicks(mNextBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                Bundle b = new Bundle();
                // Wrapped with Parceler under the key the caller reads from the result.
                b.putParcelable("UpdatedCustomer", Parcels.wrap(mCustomer));
                Intent resultIntent = new Intent();
                resultIntent.putExtras(b);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        //Do nothing to disable back
    }

    private void setPaymentList() {
        // Payments are listed in the iteration order of the customer's payment map's values. The
        // list is disabled, so its rows cannot be clicked.
        mPaymentList = new ArrayList<Payment>(mCustomer.getPayments().values());
        mPaymentSummaryListAdapter = new PaymentSummaryListViewAdapter(this, mPaymentList);
        mPaymentListView.setAdapter(mPaymentSummaryListAdapter);
        mPaymentListView.setEnabled(false);

        // CurrencyFormatter splits the amount into the part for mChangeTV at index 0 and the part
        // for mChangeDecimalTV at index 1.
        BigDecimal change = mCustomer.getAbsoluteChange(); // absolute value of change
        String [] changeArr = CurrencyFormatter.convertToStringArr(change);
        mChangeTV.setText(changeArr[0]);
        mChangeDecimalTV.setText(changeArr[1]);
    }

    private void setExtrasList() {
        // The list is a copy of the customer's extras, and the disabled list view shows them
        // without taking clicks.
        mExtraList = new ArrayList<Extra>(mCustomer.getExtrasList());
        mTotalExtraCharge = mCustomer.getTotalExtraPrice();
        mExtraAdapter = new ExtrasListViewAdapter(this, mExtraList);
        mExtraListView.setAdapter(mExtraAdapter);
        mExtraListView.setEnabled(false);

        String [] totalExtraChargeArr = CurrencyFormatter.convertToStringArr(mTotalExtraCharge);
        mExtraChargeTV.setText(totalExtraChargeArr[0]);
        mExtraChargeDecimalTV.setText(totalExtraChargeArr[1]);

        // Relies on mFarePrice already being set in onCreate.
        setFarePrice();
    }

    private void setFarePrice() {
        // Shows the whole formatted total, while the two fields below show its split parts.
        mTotalFareTV.setText(CurrencyFormatter.convertToString(mFarePrice));

        String [] farePriceArr = CurrencyFormatter.convertToStringArr(mFarePrice);
        mFarePriceTV.setText(farePriceArr[0]);
        mFarePriceDecimalTV.setText(farePriceArr[1]);
    }
}
