/*
 * Holds one shared constant, one hundred, and no other state.
 */
package com.quatelin.payment.util;

public class NumberFormatter {
    public static final int BASE_ONE_HUNDRED = 100;
}
