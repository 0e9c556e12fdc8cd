/*
 * Binds the home screen's view fields by resource id. bind looks up each required view in the
 * given source and casts it to the field's declared type before assigning it to the target. unbind
 * sets those same fields back to null. Every field assigned in bind is also cleared in unbind, so
 * a field added to one method must be added to the other.
 */
package com.quatelin.payment.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.pnikosis.materialishprogress.ProgressWheel;

import routematch.payment.R;

/**
 * The generic bound lets this binder fill the package-private fields of HomeActivity directly,
 * which is why those fields cannot be private.
 */
public class HomeActivity$$ViewBinder<T extends HomeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes the target field's name as a description, which ButterKnife puts in the
   * exception it throws when a required id is absent from the inflated layout. A missing id
   * therefore fails the whole bind instead of leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.balance, "field 'mBalanceAmountTV'");
    target.mBalanceAmountTV = finder.castView(view, R.id.balance, "field 'mBalanceAmountTV'");
    view = finder.findRequiredView(source, R.id.balance_decimal, "field 'mBalanceAmountDecimalTV'");
    target.mBalanceAmountDecimalTV = finder.castView(view, R.id.balance_decimal, "field 'mBalanceAmountDecimalTV'");
    view = finder.findRequiredView(source, R.id.payment_types_listView, "field 'mPaymentTypesListView'");
    target.mPaymentTypesListView = finder.castView(view, R.id.payment_types_listView, "field 'mPaymentTypesListView'");
    view = finder.findRequiredView(source, R.id.balance_container, "field 'mBalanceView'");
    // The balance container is declared as a plain View, so it is assigned without castView and no
    // type check happens for it.
    target.mBalanceView = view;
    view = finder.findRequiredView(source, R.id.extras_list, "field 'mExtraListView'");
    target.mExtraListView = finder.castView(view, R.id.extras_list, "field 'mExtraListView'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'mUserNameTV'");
    target.mUserNameTV = finder.castView(view, R.id.user_name, "field 'mUserNameTV'");
    view = finder.findRequiredView(source, R.id.user_avatar, "field 'mUserAvatarIV'");
    target.mUserAvatarIV = finder.castView(view, R.id.user_avatar, "field 'mUserAvatarIV'");
    view = finder.findRequiredView(source, R.id.balance_progress_wheel, "field 'balancePW'");
    target.balancePW = finder.castView(view, R.id.balance_progress_wheel, "field 'balancePW'");
    view = finder.findRequiredView(source, R.id.profile_progress_wheel, "field 'profilePW'");
    target.profilePW = finder.castView(view, R.id.profile_progress_wheel, "field 'profilePW'");
    view = finder.findRequiredView(source, R.id.top_up_btn, "field 'topUpBtn'");
    target.topUpBtn = finder.castView(view, R.id.top_up_btn, "field 'topUpBtn'");
    view = finder.findRequiredView(source, R.id.add_extra, "field 'mAddExtraBtn'");
    target.mAddExtraBtn = finder.castView(view, R.id.add_extra, "field 'mAddExtraBtn'");
    // The next button lives inside the finish-button ViewFlipper bound below, and HomeActivity
    // switches between this child and an inactive one by id.
    view = finder.findRequiredView(source, R.id.active_finish_btn, "field 'mNextBtn'");
    target.mNextBtn = finder.castView(view, R.id.active_finish_btn, "field 'mNextBtn'");
    view = finder.findRequiredView(source, R.id.fare_price, "field 'mFarePriceTV'");
    target.mFarePriceTV = finder.castView(view, R.id.fare_price, "field 'mFarePriceTV'");
    view = finder.findRequiredView(source, R.id.fare_price_decimal, "field 'mFarePriceDecimalTV'");
    target.mFarePriceDecimalTV = finder.castView(view, R.id.fare_price_decimal, "field 'mFarePriceDecimalTV'");
    view = finder.findRequiredView(source, R.id.extras_total, "field 'mExtraChargeTV'");
    target.mExtraChargeTV = finder.castView(view, R.id.extras_total, "field 'mExtraChargeTV'");
    view = finder.findRequiredView(source, R.id.extras_total_decimal, "field 'mExtraChargeDecimalTV'");
    target.mExtraChargeDecimalTV = finder.castView(view, R.id.extras_total_decimal, "field 'mExtraChargeDecimalTV'");
    view = finder.findRequiredView(source, R.id.finish_btn_layout, "field 'mFinishBtnVF'");
    target.mFinishBtnVF = finder.castView(view, R.id.finish_btn_layout, "field 'mFinishBtnVF'");
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'mCancelBtn'");
    target.mCancelBtn = finder.castView(view, R.id.cancel_btn, "field 'mCancelBtn'");
  }

  /**
   * Clearing the references lets the activity's views be garbage collected even if the binder or
   * target outlives the layout.
   */
  @Override public void unbind(T target) {
    target.mBalanceAmountTV = null;
    target.mBalanceAmountDecimalTV = null;
    target.mPaymentTypesListView = null;
    target.mBalanceView = null;
    target.mExtraListView = null;
    target.mUserNameTV = null;
    target.mUserAvatarIV = null;
    target.balancePW = null;
    target.profilePW = null;
    target.topUpBtn = null;
    target.mAddExtraBtn = null;
    target.mNextBtn = null;
    target.mFarePriceTV = null;
    target.mFarePriceDecimalTV = null;
    target.mExtraChargeTV = null;
    target.mExtraChargeDecimalTV = null;
    target.mFinishBtnVF = null;
    target.mCancelBtn = null;
  }
}
