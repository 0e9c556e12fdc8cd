/*
 * Charges a fare against a customer's stored balance. onCreate unwraps the Customer from the
 * intent and shows the fare and extras totals. Cancel returns the customer to HomeActivity
 * unchanged. Next works out the amount, records it as a debit payment, saves the reduced balance,
 * then returns the customer. The back button is disabled, so Next and Cancel are the only ways to
 * leave.
 */
package com.quatelin.payment.activities.payment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quatelin.payment.activities.HomeActivity;
import com.quatelin.payment.adapters.ExtrasListViewAdapter;
import com.quatelin.payment.data.DBHandler;
import com.quatelin.payment.models.Customer;
import com.quatelin.payment.models.Extra;
import com.quatelin.payment.models.Payment;
import com.quatelin.payment.models.Rule;
import com.quatelin.payment.util.CurrencyFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.parceler.Parcels;

import routematch.payment.R;

import timber.log.Timber;

public class RMPayActivity extends AppCompatActivity {

    private DBHandler mDBHandler;
    @Bind(R.id.next) Button mNext;
    @Bind(R.id.cancel) Button mCancel;
    @Bind(R.id.extras_total) TextView mExtraFareTotalCharge;
    @Bind(R.id.extras_total_decimal) TextView mExtraFareTotalChargeDecimal;
    @Bind(R.id.fare_price) TextView mFarePriceTV;
    @Bind(R.id.fare_price_decimal) TextView mFarePriceDecimalTV;
    @Bind(R.id.extras_list) ListView mExtraListView;

    private Customer mCustomer;
    private ArrayList<Extra> extraArrayList;
    private ExtrasListViewAdapter mExtraAdapter;
    private BigDecimal mTotalFarePrice;
    private BigDecimal mTotalExtraCharge;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rmpay);
        ButterKnife.bind(this);

        // The intent must carry extras holding a parcelled Customer under "Customer".
        mCustomer = Parcels.unwrap(getIntent().getExtras().getParcelable("Customer"));
        mDBHandler = DBHandler.getInstance();

        //Extras List View
        extraArrayList = new ArrayList<>(mCustomer.getExtrasList());

        // Read once; Next charges this fare value, so later changes to the customer are not picked
        // up.
        mTotalFarePrice = mCustomer.getSummarizedFarePrice();
        mTotalExtraCharge = mCustomer.getTotalExtraPrice();

        //Fare Price
        setFarePrice(mTotalFarePrice);
        initExtrasList();


        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToHomeWithCustomerUpdate();
            }
        });


        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts at the full fare and is lowered only by the zero rule below.
                BigDecimal farePaymentAmount = mTotalFarePrice;
                // The rule applies when no negative balance is allowed.
                final boolean zeroRule = Rule.getInstance().isAutoPayNegative();

                // Without negative allowance, a positive balance below the fare pays only what is left
                if (zeroRule) {
                    // Balance is compared without a null check here and again when subtracting, so
                    // the customer must carry a balance. With the rule on and a fare of 2.50:
                    // balance 1.50 pays 1.50 and ends at 0; balance 5.00 pays 2.50 and ends at
                    // 2.50; balance 0 or -1.00 pays the full 2.50 and ends at -2.50 or -3.50.
                    if (mCustomer.getBalance().compareTo(mTotalFarePrice) < 0) {
                        if (mCustomer.getBalance().compareTo(BigDecimal.ZERO) > 0) {
                            farePaymentAmount = mCustomer.getBalance();
                            Timber.i("RMPay zero rule: " + zeroRule + " so deducting rmpay using remaining balance");
                        }
                    }
                }

                // Records the chosen amount as an rm_pay debit; unlike a no-pay record, this
                // payment carries no reason id.
                Payment payment = new Payment(farePaymentAmount.doubleValue(), getString(R.string.rm_pay), getString(R.string.debit));
                mCustomer.addPayment(payment);

                // The new balance is the old balance minus the amount actually charged, which may
                // be less than the fare.
                BigDecimal updatedBalance = mCustomer.getBalance().subtract(farePaymentAmount);
                mDBHandler.updateCustomerBalance(mCustomer, updatedBalance );

                returnToHomeWithCustomerUpdate();

            }
        });
    }


    /**
     * Overridden with an empty body, so pressing back does nothing and this screen is left only
     * through its buttons.
     */
    @Override
    public void onBackPressed(){

    }
    /**
     * The formatter's first string goes to the main price view and its second to the decimal view.
     */
    private void setFarePrice(BigDecimal totalFarePrice) {
        String[] farePriceArr = CurrencyFormatter.convertToStringArr(totalFarePrice);
        mFarePriceTV.setText(farePriceArr[0]);
        mFarePriceDecimalTV.setText(farePriceArr[1]);
    }

    private void initExtrasList() {

        mExtraAdapter = new ExtrasListViewAdapter(this, extraArrayList);
        mExtraListView.setAdapter(mExtraAdapter);
        // The list is disabled so the extras are shown for reference and do not respond to
        // touches.
        mExtraListView.setEnabled(false);

        String[] totalExtraChargeArr = CurrencyFormatter.convertToStringArr(mTotalExtraCharge);
        mExtraFareTotalCharge.setText(totalExtraChargeArr[0]);
        mExtraFareTotalChargeDecimal.setText(totalExtraChargeArr[1]);

    }

    private void returnToHomeWithCustomerUpdate() {
        // Passes the customer back to HomeActivity, with any payment and balance change from Next.
        // The fade animations replace the default screen transition.
        HomeActivity.returnWithCustomerUpdate(this, mCustomer);
        this.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }
}
