/*
 * Connects the eight view fields of AddExtraActivity to their views by id and releases them again.
 * bind looks up each view in the source through the finder, which fails with the given field
 * description if the id is missing, and then casts the view to the field's type. unbind sets the
 * same fields back to null, so the activity no longer holds its views.
 */
package com.quatelin.payment.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import routematch.payment.R;

public class AddExtraActivity$$ViewBinder<T extends AddExtraActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup carries the field name in its description, so a failure names the field that
    // could not be bound.
    view = finder.findRequiredView(source, R.id.fare_extra_selection_listView, "field 'mExtraSelectionListView'");
    target.mExtraSelectionListView = finder.castView(view, R.id.fare_extra_selection_listView, "field 'mExtraSelectionListView'");
    view = finder.findRequiredView(source, R.id.next, "field 'mNext'");
    target.mNext = finder.castView(view, R.id.next, "field 'mNext'");
    view = finder.findRequiredView(source, R.id.cancel, "field 'mCancel'");
    target.mCancel = finder.castView(view, R.id.cancel, "field 'mCancel'");
    view = finder.findRequiredView(source, R.id.extras_list, "field 'mExtraListView'");
    target.mExtraListView = finder.castView(view, R.id.extras_list, "field 'mExtraListView'");
    view = finder.findRequiredView(source, R.id.extras_total, "field 'mExtraFareTotalCharge'");
    target.mExtraFareTotalCharge = finder.castView(view, R.id.extras_total, "field 'mExtraFareTotalCharge'");
    view = finder.findRequiredView(source, R.id.extras_total_decimal, "field 'mExtraFareTotalChargeDecimal'");
    target.mExtraFareTotalChargeDecimal = finder.castView(view, R.id.extras_total_decimal, "field 'mExtraFareTotalChargeDecimal'");
    view = finder.findRequiredView(source, R.id.fare_price, "field 'mFarePriceTV'");
    target.mFarePriceTV = finder.castView(view, R.id.fare_price, "field 'mFarePriceTV'");
    view = finder.findRequiredView(source, R.id.fare_price_decimal, "field 'mFarePriceDecimalTV'");
    target.mFarePriceDecimalTV = finder.castView(view, R.id.fare_price_decimal, "field 'mFarePriceDecimalTV'");
  }

  /**
   * Clears every field that bind set; after this the activity must not use them until bind runs
   * again.
   */
  @Override public void unbind(T target) {
    target.mExtraSelectionListView = null;
    target.mNext = null;
    target.mCancel = null;
    target.mExtraListView = null;
    target.mExtraFareTotalCharge = null;
    target.mExtraFareTotalChargeDecimal = null;
    target.mFarePriceTV = null;
    target.mFarePriceDecimalTV = null;
  }
}
