/*
 * Wraps either a home activity or a cash payment activity behind the currency formatter interface,
 * using the application context as its base. Only the cash payment activity answers the customer
 * and amount calls; with the home activity these return null, do nothing or return zero.
 */
package com.quatelin.payment.util;

import android.content.ContextWrapper;

import com.quatelin.payment.activities.HomeActivity;
import com.quatelin.payment.activities.payment.CashPaymentActivity;
import com.quatelin.payment.interfaces.ICurrencyTextEditFormatter;
import com.quatelin.payment.models.Customer;

import java.math.BigDecimal;

/**
 *
 * Simple wrapper class for HomeActivity|CashPaymentActivity for convenience
 *
 */
public class RMContextWrapper extends ContextWrapper implements ICurrencyTextEditFormatter
{
    /**
     * Exactly one of these two fields is set, by whichever constructor was used.
     */
    HomeActivity mHomeActivity = null;
    CashPaymentActivity mCashPaymentActivity = null;

    public RMContextWrapper( HomeActivity hmActivity) {
        super(hmActivity.getApplicationContext());
        mHomeActivity = hmActivity;
    }

    public RMContextWrapper( CashPaymentActivity cpActivity){
        super(cpActivity.getApplicationContext());
        mCashPaymentActivity = cpActivity;
    }

    @Override
    public Customer getCustomer(){
        if ( mCashPaymentActivity == null )
            return null;

        return mCashPaymentActivity.getCustomer();
    }

    @Override
    public void setTenderedAmount(BigDecimal tenderedAmount, BigDecimal changeAmount)
    {
        if ( mCashPaymentActivity == null )
            return;

        mCashPaymentActivity.setTenderedAmount(tenderedAmount, changeAmount);
    }

    @Override
    public BigDecimal getTotalFarePrice()
    {
        // Returns zero, not null, when a home activity is wrapped.
        if ( mCashPaymentActivity == null )
            return BigDecimal.ZERO;

        return mCashPaymentActivity.getTotalFarePrice();
    }

    @Override
    public Class getClassType()
    {
        // Gives the runtime class of the wrapped activity, so callers can tell which screen they
        // are serving.
        Class objClass = null;
        if ( mCashPaymentActivity != null )
            objClass = mCashPaymentActivity.getClass();
        else if ( mHomeActivity != null )
            objClass = mHomeActivity.getClass();

        return objClass;
    }
}
