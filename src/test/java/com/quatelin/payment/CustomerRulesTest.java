/*
 * Unit checks of Customer's money arithmetic, using riders built from only a fare and a balance.
 */
package com.quatelin.payment;

import static org.junit.Assert.assertEquals;

import com.quatelin.payment.models.Customer;
import com.quatelin.payment.models.Payment;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The money rules Home and the payment screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CustomerRulesTest {

    @Test
    public void cashChangeCountsButCouponValueBeyondTheFareIsNotHandedBack() {
        Customer rider = rider("5.00", "10.00");
        rider.addPayment(new Payment(6.0, "cash", "debit"));
        // 6.00 cash on a 5.00 fare gives 1.00 change and leaves nothing due.
        assertEquals(new BigDecimal("1.00"), rider.getAbsoluteChange());
        assertEquals(0, BigDecimal.ZERO.compareTo(rider.getSummarizedFarePrice()));

        Customer couponRider = rider("5.00", "10.00");
        couponRider.addPayment(new Payment(8.0, "coupon", "Day", 2L, 1, "debit"));
        couponRider.addPayment(new Payment(3.0, "cash", "debit"));
        // The 8.00 coupon covers the 5.00 fare alone, and its extra 3.00 is not change, so the
        // change is just the 3.00 cash.
        assertEquals(new BigDecimal("3.00"), couponRider.getAbsoluteChange());
    }

    @Test
    public void expectedValueIsTheBalanceLessWhatIsStillDueAndAZeroPaymentDropsItsType() {
        Customer rider = rider("12.50", "10.00");
        // The expected value is the balance minus what is still due: 10.00 minus 12.50 is -2.50.
        // After 2.50 is paid from the account it is 0.00, at two decimal places.
        assertEquals(new BigDecimal("-2.50"), rider.getExpectedTransactionValue());
        rider.addPayment(new Payment(2.5, "rmpay", "debit"));
        assertEquals(new BigDecimal("0.00"), rider.getExpectedTransactionValue());
        rider.addPayment(new Payment(0, "rmpay", "debit"));
        // Adding a zero rmpay payment also removes the earlier rmpay payment, leaving none.
        assertEquals(0, rider.getPayments().size());
    }

    private static Customer rider(String fare, String balance) {
        Customer rider = new Customer();
        rider.setFarePrice(new BigDecimal(fare));
        rider.setBalance(new BigDecimal(balance));
        return rider;
    }
}
