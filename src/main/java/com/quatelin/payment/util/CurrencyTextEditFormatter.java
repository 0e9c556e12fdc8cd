/*
 * Keeps an amount field formatted as currency on every edit. The afterTextChanged hook hands the
 * field, its layout, the fare limit, this watcher and the context to the inherited formatCurrency.
 * On the cash screen it then refreshes the change due. The other two text-watcher callbacks do
 * nothing.
 */
package com.quatelin.payment.util;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.quatelin.payment.activities.payment.CashPaymentActivity;

import java.math.BigDecimal;

/**
 * Formats an amount field as currency while it is typed. On the cash screen it also passes the
 * tendered amount and its change on to the activity.
 */
public class CurrencyTextEditFormatter extends CurrencyTextEditFormatterUtil implements TextWatcher {

    private final EditText mEditText;
    private final TextInputLayout mTextInputLayout;
    private final BigDecimal mMaxTripFare;
    private final RMContextWrapper mContext;

    public CurrencyTextEditFormatter(EditText editText, TextInputLayout textInputLayout,
                                     BigDecimal maxTripFare, RMContextWrapper context) {
        mEditText = editText;
        mTextInputLayout = textInputLayout;
        mMaxTripFare = maxTripFare;
        mContext = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        formatCurrency(mEditText, s, mTextInputLayout, mMaxTripFare, this, mContext);
        // The check is an exact class match, so a subclass of the cash activity would get no
        // change updates. The update runs after formatting and reads the same field.
        if (mContext.getClassType() == CashPaymentActivity.class) {
            updateChangeDue(mEditText, mContext, mMaxTripFare);
        }
    }
}
