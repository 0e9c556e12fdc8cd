/*
 * Binds each view field of a CashPaymentActivity to the layout view with the matching ID, and
 * clears those fields again. bind looks up each ID through the ButterKnife finder on the given
 * source. It casts a view only where the field's type is narrower than View. unbind sets the same
 * fourteen fields back to null. bind has to run once the layout is inflated, because every lookup
 * uses findRequiredView.
 */
package com.quatelin.payment.activities.payment;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import routematch.payment.R;

public class CashPaymentActivity$$ViewBinder<T extends com.quatelin.payment.activities.payment.CashPaymentActivity> implements ButterKnife.ViewBinder<T> {
	/**
	 * Each lookup passes a description naming the target field, so a missing or wrongly typed view
	 * can be reported against that field. The order of lookups has no effect on the result,
	 * because each field is assigned on its own.
	 */
	@Override public void bind(ButterKnife.Finder finder, T target, Object source) {
		View view;
		// mCashSummaryLayout, mCashTenderedLayout and mCashSummaryList are declared as plain View,
		// so they take the found view without castView.
		view = finder.findRequiredView(source, R.id.change_total_layout, "field 'mCashSummaryLayout'");
		target.mCashSummaryLayout = view;
		view = finder.findRequiredView(source, R.id.cash_tendered_layout, "field 'mCashTenderedLayout'");
		target.mCashTenderedLayout = view;
		view = finder.findRequiredView(source, R.id.input_cash_payment_layout, "field 'mCashPaymentInputLayout'");
		// castView converts the found view to the field's declared type, here TextInputLayout. If
		// the layout puts a different widget under this ID, the binding fails at this step instead
		// of at a later use.
		target.mCashPaymentInputLayout = finder.castView(view, R.id.input_cash_payment_layout, "field 'mCashPaymentInputLayout'");
		view = finder.findRequiredView(source, R.id.input_cash_payment_amount, "field 'mCashPaymentInput'");
		target.mCashPaymentInput = finder.castView(view, R.id.input_cash_payment_amount, "field 'mCashPaymentInput'");
		view = finder.findRequiredView(source, R.id.currency_icon, "field 'mCurrencyIcon'");
		target.mCurrencyIcon = finder.castView(view, R.id.currency_icon, "field 'mCurrencyIcon'");
		view = finder.findRequiredView(source, R.id.change_total, "field 'mChange'");
		target.mChange = finder.castView(view, R.id.change_total, "field 'mChange'");
		view = finder.findRequiredView(source, R.id.change_total_decimal, "field 'mChangeDecimal'");
		target.mChangeDecimal = finder.castView(view, R.id.change_total_decimal, "field 'mChangeDecimal'");
		view = finder.findRequiredView(source, R.id.cash_tendered_amount, "field 'mCashTendered'");
		target.mCashTendered = finder.castView(view, R.id.cash_tendered_amount, "field 'mCashTendered'");
		view = finder.findRequiredView(source, R.id.fare_price, "field 'mFarePriceTV'");
		target.mFarePriceTV = finder.castView(view, R.id.fare_price, "field 'mFarePriceTV'");
		view = finder.findRequiredView(source, R.id.fare_price_decimal, "field 'mFarePriceDecimalTV'");
		target.mFarePriceDecimalTV = finder.castView(view, R.id.fare_price_decimal, "field 'mFarePriceDecimalTV'");
		view = finder.findRequiredView(source, R.id.cash_summary_change_notice, "field 'mCashPaymentNotice'");
		target.mCashPaymentNotice = finder.castView(view, R.id.cash_summary_change_notice, "field 'mCashPaymentNotice'");
		view = finder.findRequiredView(source, R.id.cash_summary_container, "field 'mCashSummaryList'");
		target.mCashSummaryList = view;
		view = finder.findRequiredView(source, R.id.next, "field 'mNext'");
		target.mNext = finder.castView(view, R.id.next, "field 'mNext'");
		view = finder.findRequiredView(source, R.id.cancel, "field 'mCancel'");
		target.mCancel = finder.castView(view, R.id.cancel, "field 'mCancel'");
	}

	/**
	 * Nulling every bound field lets the activity drop its references to the inflated views once
	 * it is unbound. The set of fields cleared here must match the set assigned in bind.
	 */
	@Override public void unbind(T target) {
		target.mCashSummaryLayout = null;
		target.mCashTenderedLayout = null;
		target.mCashPaymentInputLayout = null;
		target.mCashPaymentInput = null;
		target.mCurrencyIcon = null;
		target.mChange = null;
		target.mChangeDecimal = null;
		target.mCashTendered = null;
		target.mFarePriceTV = null;
		target.mFarePriceDecimalTV = null;
		target.mCashPaymentNotice = null;
		target.mCashSummaryList = null;
		target.mNext = null;
		target.mCancel = null;
	}
}
