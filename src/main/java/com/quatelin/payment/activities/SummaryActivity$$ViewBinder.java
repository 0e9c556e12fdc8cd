/*
 * Fills the summary screen's eleven required views into the target activity's matching fields, by
 * resource id and cast to each field's type, and unbind clears them again. The description strings
 * name the field in any report of a missing view or a view of the wrong widget class.
 */
package com.quatelin.payment.activities;

import android.view.View;

import butterknife.ButterKnife;

import routematch.payment.R;

public class SummaryActivity$$ViewBinder<T extends com.quatelin.payment.activities.SummaryActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each find is followed by a cast whose type comes from the assigned field, so every layout
   * widget must match its field's declared class.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.total_fare, "field 'mTotalFareTV'");
    target.mTotalFareTV = finder.castView(view, R.id.total_fare, "field 'mTotalFareTV'");
    view = finder.findRequiredView(source, R.id.payment_list, "field 'mPaymentListView'");
    target.mPaymentListView = finder.castView(view, R.id.payment_list, "field 'mPaymentListView'");
    view = finder.findRequiredView(source, R.id.change_total, "field 'mChangeTV'");
    target.mChangeTV = finder.castView(view, R.id.change_total, "field 'mChangeTV'");
    view = finder.findRequiredView(source, R.id.change_total_decimal, "field 'mChangeDecimalTV'");
    target.mChangeDecimalTV = finder.castView(view, R.id.change_total_decimal, "field 'mChangeDecimalTV'");
    view = finder.findRequiredView(source, R.id.next, "field 'mNextBtn'");
    target.mNextBtn = finder.castView(view, R.id.next, "field 'mNextBtn'");
    view = finder.findRequiredView(source, R.id.cancel, "field 'mCancelBtn'");
    target.mCancelBtn = finder.castView(view, R.id.cancel, "field 'mCancelBtn'");
    view = finder.findRequiredView(source, R.id.extras_list, "field 'mExtraListView'");
    target.mExtraListView = finder.castView(view, R.id.extras_list, "field 'mExtraListView'");
    view = finder.findRequiredView(source, R.id.extras_total, "field 'mExtraChargeTV'");
    target.mExtraChargeTV = finder.castView(view, R.id.extras_total, "field 'mExtraChargeTV'");
    view = finder.findRequiredView(source, R.id.extras_total_decimal, "field 'mExtraChargeDecimalTV'");
    target.mExtraChargeDecimalTV = finder.castView(view, R.id.extras_total_decimal, "field 'mExtraChargeDecimalTV'");
    view = finder.findRequiredView(source, R.id.fare_price, "field 'mFarePriceTV'");
    target.mFarePriceTV = finder.castView(view, R.id.fare_price, "field 'mFarePriceTV'");
    view = finder.findRequiredView(source, R.id.fare_price_decimal, "field 'mFarePriceDecimalTV'");
    target.mFarePriceDecimalTV = finder.castView(view, R.id.fare_price_decimal, "field 'mFarePriceDecimalTV'");
  }

  /**
   * Nulls every field set in bind, so the activity stops holding its views until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mTotalFareTV = null;
    target.mPaymentListView = null;
    target.mChangeTV = null;
    target.mChangeDecimalTV = null;
    target.mNextBtn = null;
    target.mCancelBtn = null;
    target.mExtraListView = null;
    target.mExtraChargeTV = null;
    target.mExtraChargeDecimalTV = null;
    target.mFarePriceTV = null;
    target.mFarePriceDecimalTV = null;
  }
}
