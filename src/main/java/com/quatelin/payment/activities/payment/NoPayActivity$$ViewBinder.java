/*
 * Binds the ten view fields of NoPayActivity to the views in its layout, and clears them again on
 * unbind. bind looks up each view by resource id as required and casts it to the type of its
 * field. unbind sets the same ten fields back to null. Each id matches the @Bind annotation on the
 * corresponding field in NoPayActivity.
 */
package com.quatelin.payment.activities.payment;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import routematch.payment.R;

public class NoPayActivity$$ViewBinder<T extends NoPayActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field uses the same two steps: findRequiredView gets the view, then castView converts it
   * to the field's declared type. The description string names the field in the error ButterKnife
   * raises when the id is absent from the source, so every one of these views must exist in
   * activity_no_pay.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.next, "field 'mNext'");
    target.mNext = finder.castView(view, R.id.next, "field 'mNext'");
    view = finder.findRequiredView(source, R.id.cancel, "field 'mCancel'");
    target.mCancel = finder.castView(view, R.id.cancel, "field 'mCancel'");
    view = finder.findRequiredView(source, R.id.cancel_btn_full_size, "field 'mCancelFullWidth'");
    target.mCancelFullWidth = finder.castView(view, R.id.cancel_btn_full_size, "field 'mCancelFullWidth'");
    view = finder.findRequiredView(source, R.id.extras_total, "field 'mExtraFareTotalCharge'");
    target.mExtraFareTotalCharge = finder.castView(view, R.id.extras_total, "field 'mExtraFareTotalCharge'");
    view = finder.findRequiredView(source, R.id.extras_total_decimal, "field 'mExtraFareTotalChargeDecimal'");
    target.mExtraFareTotalChargeDecimal = finder.castView(view, R.id.extras_total_decimal, "field 'mExtraFareTotalChargeDecimal'");
    view = finder.findRequiredView(source, R.id.fare_price, "field 'mFarePriceTV'");
    target.mFarePriceTV = finder.castView(view, R.id.fare_price, "field 'mFarePriceTV'");
    view = finder.findRequiredView(source, R.id.fare_price_decimal, "field 'mFarePriceDecimalTV'");
    target.mFarePriceDecimalTV = finder.castView(view, R.id.fare_price_decimal, "field 'mFarePriceDecimalTV'");
    view = finder.findRequiredView(source, R.id.extras_list, "field 'mExtraListView'");
    target.mExtraListView = finder.castView(view, R.id.extras_list, "field 'mExtraListView'");
    view = finder.findRequiredView(source, R.id.reason_spinner, "field 'spinner'");
    target.spinner = finder.castView(view, R.id.reason_spinner, "field 'spinner'");
    view = finder.findRequiredView(source, R.id.btn_flip_view, "field 'mBtnVF'");
    target.mBtnVF = finder.castView(view, R.id.btn_flip_view, "field 'mBtnVF'");
  }

  /**
   * Releases every view reference set in bind, so the activity no longer holds its layout after
   * unbinding; touching any of these fields afterwards gives null.
   */
  @Override public void unbind(T target) {
    target.mNext = null;
    target.mCancel = null;
    target.mCancelFullWidth = null;
    target.mExtraFareTotalCharge = null;
    target.mExtraFareTotalChargeDecimal = null;
    target.mFarePriceTV = null;
    target.mFarePriceDecimalTV = null;
    target.mExtraListView = null;
    target.spinner = null;
    target.mBtnVF = null;
  }
}
