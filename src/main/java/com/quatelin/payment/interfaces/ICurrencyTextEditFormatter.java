/*
 * Exposes a fare total, a customer and a class type, and takes back a tendered amount together
 * with the change amount.
 */
package com.quatelin.payment.interfaces;

import com.quatelin.payment.models.Customer;

import java.math.BigDecimal;

public interface ICurrencyTextEditFormatter {
    BigDecimal getTotalFarePrice();
    Customer getCustomer();
    Class getClassType();
    void setTenderedAmount(BigDecimal tenderedTotal, BigDecimal changeAmount);
}
