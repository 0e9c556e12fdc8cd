/*
 * Declares no endpoints, so a Retrofit proxy created from it has no calls.
 */
package com.quatelin.payment.services;

public interface BalanceService {
}
