package com.quatelin.payment.util;

import android.content.ContextWrapper;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

import routematch.payment.R;

public class CurrencyTextEditFormatterUtil {
    /**
     * Treats the typed digits as cents and rewrites the field as currency, e.g. "$1.234" becomes
     * "1234" and then "$12.34".
     */
    protected void formatCurrency(final EditText editText, Editable s, TextInputLayout textInputLayout, BigDecimal maxTripFare, TextWatcher textWatcher, ContextWrapper mContext) {
        String strPrice = s.toString();
        // The watcher is detached so setText below does not call back into it and loop; it is
        // reattached at the end.
        editText.removeTextChangedListener(textWatcher);
        String strCleanPrice = CurrencyFormatter.removeCurrencySymbol(CurrencyFormatter.getUSCurrencySymbol(), strPrice);
        // A field left without any digit stays empty, with the watcher attached again.
        if (strCleanPrice.isEmpty()) {
            editText.addTextChangedListener(textWatcher);
            return;
        }

        // Dividing keeps scale 2, so 1234.00 / 100 gives 12.34.
        BigDecimal parsed = new BigDecimal( strCleanPrice ).setScale( 2, RoundingMode.FLOOR )
                .divide( new BigDecimal( 100 ), RoundingMode.FLOOR );
        // An amount over the maximum is still formatted and shown; only the layout's error is
        // raised, and cleared again once the amount is back within the maximum.
        if ( parsed.compareTo( maxTripFare ) > 0){
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(mContext.getString(R.string.cashPaymentInputErrorMsg));
        } else {
            textInputLayout.setErrorEnabled(false);
        }
        String formatted = NumberFormat.getCurrencyInstance().format( parsed );
        editText.setText(formatted);
        // Keeps the cursor at the end so the next typed digit is appended.
        editText.setSelection( formatted.length() );
        editText.addTextChangedListener( textWatcher );
    }

    protected void updateChangeDue(final EditText editText, RMContextWrapper context, BigDecimal maxTripFare) {
        if(editText == null) {
            return;
        }
        String cleanString = CurrencyFormatter.removeCurrencySymbol(CurrencyFormatter.getUSCurrencySymbol(), editText.getText().toString());
        // A field without digits counts as zero, which resets the tendered amount below.
        BigDecimal paymentAmount = new BigDecimal( cleanString.isEmpty() ? "0" : cleanString ).setScale( 2, RoundingMode.FLOOR )
                .divide( new BigDecimal( 100 ), RoundingMode.FLOOR );
        // Only amounts in (0, maxTripFare] are recorded with their change; anything else resets
        // both tendered amount and change to zero.
        if (paymentAmount.compareTo(BigDecimal.ZERO) > 0
                && paymentAmount.compareTo(maxTripFare) <=0) {
            context.setTenderedAmount(paymentAmount, context.getCustomer().getTempChange(context.getTotalFarePrice(), paymentAmount));
        } else {
            context.setTenderedAmount(BigDecimal.ZERO, BigDecimal.ZERO); //reset to zero if invalid
        }
    }
}
