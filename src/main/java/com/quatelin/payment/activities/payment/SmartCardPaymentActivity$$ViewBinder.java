/*
 * Connects the views of a SmartCardPaymentActivity layout to the activity's view fields and
 * disconnects them again. bind looks up each of twelve ids in the given source through the
 * ButterKnife Finder, casts the found view to the field's type and stores it on the target; unbind
 * sets the same twelve fields back to null. bind has to run after the layout is set, since every
 * lookup is required.
 */
package com.quatelin.payment.activities.payment;

import android.view.View;

import butterknife.ButterKnife;

import routematch.payment.R;

/**
 * The type bound on T lets the binder write the package-visible fields of the activity or of a
 * subclass of it.
 */
public class SmartCardPaymentActivity$$ViewBinder<T extends com.quatelin.payment.activities.payment.SmartCardPaymentActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails rather than returning null when the id is absent from the source, and
    // the quoted field name is the text used in that failure, so each lookup and cast pair must
    // keep the id and name of the field it fills.
    view = finder.findRequiredView(source, R.id.view_flipper, "field 'viewFlipper'");
    target.viewFlipper = finder.castView(view, R.id.view_flipper, "field 'viewFlipper'");
    view = finder.findRequiredView(source, R.id.smart_card_btn_layout, "field 'viewFlipperBtn'");
    target.viewFlipperBtn = finder.castView(view, R.id.smart_card_btn_layout, "field 'viewFlipperBtn'");
    view = finder.findRequiredView(source, R.id.smart_card_success_gif, "field 'mSmartCardSuccessGIV'");
    target.mSmartCardSuccessGIV = finder.castView(view, R.id.smart_card_success_gif, "field 'mSmartCardSuccessGIV'");
    view = finder.findRequiredView(source, R.id.next, "field 'mNext'");
    target.mNext = finder.castView(view, R.id.next, "field 'mNext'");
    view = finder.findRequiredView(source, R.id.cancel, "field 'mCancel'");
    target.mCancel = finder.castView(view, R.id.cancel, "field 'mCancel'");
    view = finder.findRequiredView(source, R.id.cancel_retry, "field 'mCancelRetryBtn'");
    target.mCancelRetryBtn = finder.castView(view, R.id.cancel_retry, "field 'mCancelRetryBtn'");
    view = finder.findRequiredView(source, R.id.retry_btn, "field 'mRetryBtn'");
    target.mRetryBtn = finder.castView(view, R.id.retry_btn, "field 'mRetryBtn'");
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
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields drops the activity's references to its views, so any use of them after
    // unbind meets null.
    target.viewFlipper = null;
    target.viewFlipperBtn = null;
    target.mSmartCardSuccessGIV = null;
    target.mNext = null;
    target.mCancel = null;
    target.mCancelRetryBtn = null;
    target.mRetryBtn = null;
    target.mExtraFareTotalCharge = null;
    target.mExtraFareTotalChargeDecimal = null;
    target.mFarePriceTV = null;
    target.mFarePriceDecimalTV = null;
    target.mExtraListView = null;
  }
}
