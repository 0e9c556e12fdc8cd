/*
 * Runs the cash payment screen for one Customer read from the launching intent. It shows the
 * customer's summarized fare and prefills the input with that fare. If an earlier cash payment
 * exists, it also shows the tendered amount and the change. On Next, the typed amount is parsed
 * and checked against MAX_TRIP_FARE: above it, the input shows an error and shakes; otherwise a
 * cash Payment is added to the customer and the screen returns home. Cancel returns home without
 * adding a payment. The view fields are only usable after ButterKnife.bind in onCreate.
 */
package com.quatelin.payment.activities.payment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.easyandroidanimations.library.FlipHorizontalAnimation;
import com.easyandroidanimations.library.FoldLayout;
import com.easyandroidanimations.library.ShakeAnimation;
import com.easyandroidanimations.library.UnfoldAnimation;
import com.jakewharton.rxbinding.view.RxView;
import com.quatelin.payment.activities.HomeActivity;
import com.quatelin.payment.models.Customer;
import com.quatelin.payment.models.Payment;
import com.quatelin.payment.util.CurrencyFormatter;
import com.quatelin.payment.util.CurrencyTextEditFormatter;
import com.quatelin.payment.util.RMContextWrapper;

import java.math.BigDecimal;

import org.parceler.Parcels;

import routematch.payment.R;

import rx.functions.Action1;

public class CashPaymentActivity extends AppCompatActivity {

    @Bind(R.id.change_total_layout) View mCashSummaryLayout;
    @Bind(R.id.cash_tendered_layout) View mCashTenderedLayout;
    @Bind(R.id.input_cash_payment_layout) TextInputLayout mCashPaymentInputLayout;
    @Bind(R.id.input_cash_payment_amount) EditText mCashPaymentInput;
    @Bind(R.id.currency_icon) ImageView mCurrencyIcon;
    @Bind(R.id.change_total) TextView mChange;
    @Bind(R.id.change_total_decimal) TextView mChangeDecimal;
    @Bind(R.id.cash_tendered_amount) TextView mCashTendered;
    @Bind(R.id.fare_price) TextView mFarePriceTV;
    @Bind(R.id.fare_price_decimal) TextView mFarePriceDecimalTV;
    @Bind(R.id.cash_summary_change_notice) TextView mCashPaymentNotice;
    @Bind(R.id.cash_summary_container) View mCashSummaryList;
    @Bind(R.id.next) Button mNext;
    @Bind(R.id.cancel) Button mCancel;

    /**
     * mCustomer is the single model this screen edits, and it is handed back to HomeActivity on
     * leaving.
     */
    private Customer mCustomer;
    private BigDecimal mCashTenderedAmount;
    private BigDecimal mTotalFarePrice;
    /**
     * MAX_TRIP_FARE is the upper limit for one cash entry. It is passed to the input formatter and
     * also checked again when Next is pressed.
     */
    private final BigDecimal MAX_TRIP_FARE = new BigDecimal(500);

    public Customer getCustomer() {
        return mCustomer;
    }

    public BigDecimal getCashTenderedAmount() {
        return mCashTenderedAmount;
    }

    public BigDecimal getTotalFarePrice() {
        return mTotalFarePrice;
    }

    /**
     * Both amounts start at zero, so the getters return a value rather than null even before
     * onCreate runs.
     */
    public CashPaymentActivity() {
        mCashTenderedAmount = BigDecimal.ZERO;
        mTotalFarePrice = BigDecimal.ZERO;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_cash);
        ButterKnife.bind(this);

        // The launching intent must carry a parcel under the key "Customer". mCustomer is used
        // below with no null check.
        mCustomer = Parcels.unwrap(getIntent().getExtras().getParcelable("Customer"));

        // Placing the cursor after the existing text makes new digits go at the end of the amount.
        mCashPaymentInput.setSelection(mCashPaymentInput.getText().length());
        mCashPaymentInput.addTextChangedListener(new CurrencyTextEditFormatter(mCashPaymentInput, mCashPaymentInputLayout, MAX_TRIP_FARE, new RMContextWrapper(this)));

        // initialize the view
        mCashTenderedAmount = BigDecimal.ZERO;
        // Payments are looked up by the localized cash string. When an earlier cash payment is
        // found, its amount becomes the tendered amount, and the input is first reset to zero.
        if (mCustomer.getPayments().get(getString(R.string.cash)) != null) {
            Payment cashPayment = mCustomer.getPayments().get(getString(R.string.cash));
            mCashTenderedAmount = new BigDecimal(cashPayment.getAmount());
            mCashPaymentInput.setText(CurrencyFormatter.convertToString(BigDecimal.ZERO));
        }

        // A positive fare overwrites the input set above. For example, with an earlier cash
        // payment of 20 and a fare of 12.50, the tendered amount is 20, and the input goes to zero
        // and then to 12.50. With a zero fare, the input stays at zero.
        mTotalFarePrice = mCustomer.getSummarizedFarePrice();
        if (mTotalFarePrice.compareTo(BigDecimal.ZERO) > 0) {
            mCashPaymentInput.setText(CurrencyFormatter.convertToString(mTotalFarePrice));
        }

        setFarePrice(mTotalFarePrice);
        // The summary panel is only filled when something was tendered. The change shown comes
        // from the customer's getAbsoluteChange, not from a calculation on this screen.
        if (mCashTenderedAmount.compareTo(BigDecimal.ZERO) > 0) {
            setTenderedAmount(mCashTenderedAmount, mCustomer.getAbsoluteChange());
        }

        // initialize animation
        currencyIconAnimation();
        // cashSummaryAnimation hides the summary list right away and unfolds it 500 ms later.
        cashSummaryAnimation();

        // These lookups use the same IDs that ButterKnife already bound, so they replace the
        // fields with the same views.
        mNext = (Button) findViewById(R.id.next);
        mCancel = (Button) findViewById(R.id.cancel);

        // setup event listeners
        RxView.clicks(mCancel).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                returnToHomeWithCustomerUpdate();
            }
        });

        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input text is parsed back through CurrencyFormatter, the same utility that
                // formatted it.
                BigDecimal paymentAmount = CurrencyFormatter.convertToBigDecimal(mCashPaymentInput.getText().toString());

                // The check is strict, so 500.00 is accepted and 500.01 is rejected with an error
                // message and a three-shake animation.
                if (paymentAmount.compareTo(MAX_TRIP_FARE) > 0) {
                    mCashPaymentInputLayout.setErrorEnabled(true);
                    mCashPaymentInputLayout.setError(getString(R.string.cashPaymentInputErrorMsg));
                    new ShakeAnimation(mCashPaymentInput).setNumOfShakes(3).setDuration(100).animate();
                } else if (paymentAmount.compareTo(MAX_TRIP_FARE) <= 0) {
                    // The payment uses the amount as a double, together with the localized cash
                    // and debit strings. It is added to the customer before returning, so
                    // HomeActivity receives it.
                    Payment payment = new Payment(paymentAmount.doubleValue(), getString(R.string.cash), getString(R.string.debit));
                    mCustomer.addPayment(payment);
                    returnToHomeWithCustomerUpdate();
                }
            }
        });
    }

    /**
     * Any touch while a view has focus hides the soft keyboard. The event is then passed on
     * unchanged, so normal touch handling still happens.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // hide keyboard
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        // return touch event to the operating system
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The system back action is ignored, so this screen is left through the Cancel or Next
     * buttons.
     */
    @Override
    public void onBackPressed() {
        // Disable default behaviour
    }

    /**
     * convertToStringArr yields two parts: index 0 goes to the main fare text and index 1 to the
     * decimal text.
     */
    public void setFarePrice(BigDecimal totalFarePrice) {
        String[] farePriceArr = CurrencyFormatter.convertToStringArr(totalFarePrice);
        mFarePriceTV.setText(farePriceArr[0]);
        mFarePriceDecimalTV.setText(farePriceArr[1]);
    }

    /**
     * Makes the change total, the change notice and the tendered layout visible. It then shows the
     * tendered amount as one string and splits the change into its main and decimal texts.
     */
    public void setTenderedAmount(BigDecimal tenderedAmount, BigDecimal change) {
        //  make the cash summary visible
        mCashSummaryLayout.setVisibility(View.VISIBLE);
        mCashPaymentNotice.setVisibility(View.VISIBLE);
        mCashTenderedLayout.setVisibility(View.VISIBLE);

        mCashTendered.setText(CurrencyFormatter.convertToString(tenderedAmount));

        String[] totalCashTenderedArr = CurrencyFormatter.convertToStringArr(change);
        mChange.setText(totalCashTenderedArr[0]);
        mChangeDecimal.setText(totalCashTenderedArr[1]);
    }

    /**
     * The timer only serves as an 800 ms delay. Ticks are ignored, and the icon flips once when
     * the timer finishes.
     */
    private void currencyIconAnimation() {
        CountDownTimer flipTimer = new CountDownTimer(800, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // nothing to do here
            }

            @Override
            public void onFinish() {
                new FlipHorizontalAnimation(mCurrencyIcon).animate();
            }
        };

        flipTimer.start();
    }

    /**
     * The list is set invisible first, so it is not seen before the unfold animation starts 500 ms
     * later.
     */
    private void cashSummaryAnimation() {
        mCashSummaryList.setVisibility(View.INVISIBLE);

        CountDownTimer unfoldTimer = new CountDownTimer(500, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // nothing to do here
            }

            @Override
            public void onFinish() {
                new UnfoldAnimation(mCashSummaryList).setNumOfFolds(10).setOrientation(FoldLayout.Orientation.HORIZONTAL).animate();
            }
        };

        unfoldTimer.start();
    }

    /**
     * Hands the current customer to HomeActivity and then sets a fade transition.
     * overridePendingTransition applies to the transition started just before it.
     */
    private void returnToHomeWithCustomerUpdate() {
        HomeActivity.returnWithCustomerUpdate(this, mCustomer);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
