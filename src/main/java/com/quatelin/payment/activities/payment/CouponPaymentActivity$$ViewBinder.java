/*
 * Binds each view field of a CouponPaymentActivity to its layout view by ID, and clears those
 * fields again. bind looks up and casts nine views through the ButterKnife finder, and unbind
 * nulls the same nine fields. bind needs the layout inflated first, because every lookup uses
 * findRequiredView.
 */
package com.quatelin.payment.activities.payment;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import routematch.payment.R;

public class CouponPaymentActivity$$ViewBinder<T extends com.quatelin.payment.activities.payment.CouponPaymentActivity> implements ButterKnife.ViewBinder<T> {
	/**
	 * Every field here has a type narrower than View, so each found view goes through castView. A
	 * widget of the wrong type under an ID makes binding fail, and the error names the field.
	 */
	@Override public void bind(ButterKnife.Finder finder, T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.coupon_selection_listView, "field 'mCouponSelectionListView'");
		target.mCouponSelectionListView = finder.castView(view, R.id.coupon_selection_listView, "field 'mCouponSelectionListView'");
		view = finder.findRequiredView(source, R.id.coupon_list, "field 'mCouponListView'");
		target.mCouponListView = finder.castView(view, R.id.coupon_list, "field 'mCouponListView'");
		view = finder.findRequiredView(source, R.id.coupon_total, "field 'mCouponTotal'");
		target.mCouponTotal = finder.castView(view, R.id.coupon_total, "field 'mCouponTotal'");
		view = finder.findRequiredView(source, R.id.coupon_total_decimal, "field 'mCouponTotalDecimal'");
		target.mCouponTotalDecimal = finder.castView(view, R.id.coupon_total_decimal, "field 'mCouponTotalDecimal'");
		view = finder.findRequiredView(source, R.id.fare_price, "field 'mFarePriceTV'");
		target.mFarePriceTV = finder.castView(view, R.id.fare_price, "field 'mFarePriceTV'");
		view = finder.findRequiredView(source, R.id.fare_price_decimal, "field 'mFarePriceDecimalTV'");
		target.mFarePriceDecimalTV = finder.castView(view, R.id.fare_price_decimal, "field 'mFarePriceDecimalTV'");
		// The ViewFlipper holds the Next button. The activity uses it to switch between the Next
		// button and a disabled button.
		view = finder.findRequiredView(source, R.id.next_btn_flip_layout, "field 'mNextBtnFlipView'");
		target.mNextBtnFlipView = finder.castView(view, R.id.next_btn_flip_layout, "field 'mNextBtnFlipView'");
		view = finder.findRequiredView(source, R.id.next, "field 'mNextBtn'");
		target.mNextBtn = finder.castView(view, R.id.next, "field 'mNextBtn'");
		view = finder.findRequiredView(source, R.id.cancel, "field 'mCancelBtn'");
		target.mCancelBtn = finder.castView(view, R.id.cancel, "field 'mCancelBtn'");
	}

	/**
	 * Nulling the fields releases the activity's references to its views. The fields cleared here
	 * must match those assigned in bind.
	 */
	@Override public void unbind(T target) {
		target.mCouponSelectionListView = null;
		target.mCouponListView = null;
		target.mCouponTotal = null;
		target.mCouponTotalDecimal = null;
		target.mFarePriceTV = null;
		target.mFarePriceDecimalTV = null;
		target.mNextBtnFlipView = null;
		target.mNextBtn = null;
		target.mCancelBtn = null;
	}
}
