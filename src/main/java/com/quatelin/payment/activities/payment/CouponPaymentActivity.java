/*
 * Runs the coupon selection screen for one Customer read from the launching intent. mCoupons
 * starts as a copy of the customer's coupons; it feeds the selection list through DataHelper and
 * backs the read-only summary list. While the screen is resumed, selection changes arrive as
 * CouponSelectionEvent on the Otto bus. Each event replaces the contents of mCoupons, refreshes
 * the summary and total, and chooses between Next and the disabled button. Next writes mCoupons
 * back to the customer, replaces the coupon payments, and returns home.
 */
package com.quatelin.payment.activities.payment;

import android.os.Bundle;
import android.support.annotation.AnimRes;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.view.RxView;
import com.quatelin.payment.MainApplication;
import com.quatelin.payment.activities.HomeActivity;
import com.quatelin.payment.adapters.SelectionListViewAdapter;
import com.quatelin.payment.adapters.SelectionSummaryListViewAdapter;
import com.quatelin.payment.models.Coupon;
import com.quatelin.payment.models.CouponSelectionEvent;
import com.quatelin.payment.models.Customer;
import com.quatelin.payment.models.Payment;
import com.quatelin.payment.util.CurrencyFormatter;
import com.quatelin.payment.util.DataHelper;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.parceler.Parcels;

import routematch.payment.R;

import rx.functions.Action1;

public class CouponPaymentActivity extends AppCompatActivity {

    @Bind(R.id.coupon_selection_listView) ListView mCouponSelectionListView;
    @Bind(R.id.coupon_list) ListView mCouponListView;
    @Bind(R.id.coupon_total) TextView mCouponTotal;
    @Bind(R.id.coupon_total_decimal) TextView mCouponTotalDecimal;
    @Bind(R.id.fare_price) TextView mFarePriceTV;
    @Bind(R.id.fare_price_decimal) TextView mFarePriceDecimalTV;
    @Bind(R.id.next_btn_flip_layout) ViewFlipper mNextBtnFlipView;
    @Bind(R.id.next) Button mNextBtn;
    @Bind(R.id.cancel) Button mCancelBtn;

    private Customer mCustomer;
    private BigDecimal mFarePrice;
    private DataHelper mDataHelper;
    /**
     * updateCouponList changes this list in place and then notifies the summary adapter that was
     * built on it.
     */
    private ArrayList<Coupon> mCoupons;
    private ArrayList<Coupon> couponArrayList;
    private SelectionListViewAdapter couponListViewAdapter;
    private SelectionSummaryListViewAdapter mCouponSummaryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_payment);

        ButterKnife.bind(this);

        mCustomer = Parcels.unwrap(getIntent().getExtras().getParcelable("Customer"));

        // The copy means that changes from selection events do not touch the customer's own list
        // until Next is pressed.
        mCoupons = new ArrayList<>(mCustomer.getCouponList());
        mFarePrice = mCustomer.getSummarizedFarePrice();
        mDataHelper = new DataHelper();

        // mCoupons must be set before these calls, because setCouponSelection and
        // initCouponSummaryList both read it.
        setFarePrice(mFarePrice);
        setCouponSelection();
        initCouponSummaryList();

        RxView.clicks(mCancelBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                returnToHomeWithCustomerUpdate(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        RxView.clicks(mNextBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Each selected coupon becomes its own debit payment. The coupon payments of an
                // earlier selection are removed first.
                mCustomer.setCouponList(mCoupons);
                // Clearing every "coupon" payment first stops an earlier selection from being
                // counted twice when the new payments are added below.
                mCustomer.removePayment("coupon");
                // update coupon payment list
                for (Coupon coupon : mCoupons) {
                    // Each payment carries the coupon's total, name, id and selected count, so a
                    // coupon picked several times becomes one payment.
                    Payment payment = new Payment(coupon.getTotal(), "coupon", coupon.getName(), Long.valueOf(coupon.getId()), coupon.getSelectedCount(), "debit");
                    mCustomer.addPayment(payment);
                }

                // return to home with the updated customer
                returnToHomeWithCustomerUpdate(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering in onResume and unregistering in onPause means selection events are only
        // handled while the screen is in the foreground. The two calls must stay paired.
        MainApplication.getBusInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MainApplication.getBusInstance().unregister(this);
    }

    private void setFarePrice(BigDecimal totalFarePrice) {
        String[] farePriceArr = CurrencyFormatter.convertToStringArr(totalFarePrice);
        mFarePriceTV.setText(farePriceArr[0]);
        mFarePriceDecimalTV.setText(farePriceArr[1]);
    }

    /**
     * With no starting coupons, the ViewFlipper shows the disabled button instead of Next until a
     * selection event changes it.
     */
    private void setCouponSelection() {
        if (mCoupons.size() > 0) {
            mNextBtnFlipView.setDisplayedChild(mNextBtnFlipView.indexOfChild(findViewById(R.id.next)));
        } else {
            mNextBtnFlipView.setDisplayedChild(mNextBtnFlipView.indexOfChild(findViewById(R.id.next_disable_btn)));
        }

        couponArrayList = mDataHelper.getCoupons(mCoupons);
        couponListViewAdapter = new SelectionListViewAdapter(this, couponArrayList);
        mCouponSelectionListView.setAdapter(couponListViewAdapter);
    }

    /**
     * A positive total enables Next. A zero total also enables Next when the customer already had
     * coupons, which lets a cleared selection be saved. For example, a customer with 2 saved
     * coupons who deselects both sends a total of 0 and still gets Next. mCustomer.getCouponList()
     * is only updated on Next, so here it still reflects the starting coupons.
     */
    @Subscribe
    public void handleCouponListUpdated(CouponSelectionEvent event) {
        updateCouponList(event.getCouponList());
        BigDecimal totalValue = event.getTotal();
        if (totalValue.compareTo(BigDecimal.ZERO) > 0) {
            mNextBtnFlipView.setDisplayedChild(mNextBtnFlipView.indexOfChild(findViewById(R.id.next)));
        } else if (mCustomer.getCouponList().size() > 0 && totalValue.compareTo(BigDecimal.ZERO) == 0) {
            mNextBtnFlipView.setDisplayedChild(mNextBtnFlipView.indexOfChild(findViewById(R.id.next)));
        } else {
            mNextBtnFlipView.setDisplayedChild(mNextBtnFlipView.indexOfChild(findViewById(R.id.next_disable_btn)));
        }

        // update coupon total amount
        String[] couponTotalArr = CurrencyFormatter.convertToStringArr(totalValue);
        mCouponTotal.setText(couponTotalArr[0]);
        mCouponTotalDecimal.setText(couponTotalArr[1]);
    }

    @Override
    public void onBackPressed() {
        // Disable default behaviour
    }

    /**
     * The summary list is disabled, so it only displays selections. Its starting total comes from
     * the customer's getCouponTotalValue, and later selection events replace it.
     */
    private void initCouponSummaryList() {
        mCouponSummaryAdapter = new SelectionSummaryListViewAdapter(this, mCoupons);
        mCouponListView.setAdapter(mCouponSummaryAdapter);
        mCouponListView.setEnabled(false);

        String[] couponTotalArr = CurrencyFormatter.convertToStringArr(mCustomer.getCouponTotalValue());
        mCouponTotal.setText(couponTotalArr[0]);
        mCouponTotalDecimal.setText(couponTotalArr[1]);
    }

    private void updateCouponList(ArrayList<Coupon> couponList) {
        mCoupons.clear();
        mCoupons.addAll(couponList);
        mCouponSummaryAdapter.notifyDataSetChanged();
    }

    /**
     * Cancel passes slide animations and Next passes fade animations. In both cases the customer
     * is handed back first and the transition is set afterwards.
     */
    private void returnToHomeWithCustomerUpdate(@AnimRes int enterAnim, @AnimRes int exitAnim) {
        HomeActivity.returnWithCustomerUpdate(this, mCustomer);
        overridePendingTransition(enterAnim, exitAnim);
    }
}
