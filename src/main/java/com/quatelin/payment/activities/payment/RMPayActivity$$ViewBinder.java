/*
 * Binds the seven view fields of RMPayActivity to the views in its layout and clears them on
 * unbind. bind finds each view by resource id as required and casts it to its field's type,
 * matching the @Bind annotations in RMPayActivity. unbind sets the same seven fields to null.
 */
package com.quatelin.payment.activities.payment;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import routematch.payment.R;

public class RMPayActivity$$ViewBinder<T extends RMPayActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView raises an error naming the field in the description string when the id is
   * missing, so all seven views must be present in activity_rmpay; castView then gives the field's
   * declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.next, "field 'mNext'");
    target.mNext = finder.castView(view, R.id.next, "field 'mNext'");
    view = finder.findRequiredView(source, R.id.cancel, "field 'mCancel'");
    target.mCancel = finder.castView(view, R.id.cancel, "field 'mCancel'");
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

  /**
   * Drops every reference set in bind so the activity no longer holds its views; any of these
   * fields read afterwards is null.
   */
  @Override public void unbind(T target) {
    target.mNext = null;
    target.mCancel = null;
    target.mExtraFareTotalCharge = null;
    target.mExtraFareTotalChargeDecimal = null;
    target.mFarePriceTV = null;
    target.mFarePriceDecimalTV = null;
    target.mExtraListView = null;
  }
}
