package com.quatelin.payment.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Locale;

import org.junit.Test;

/** Runs outside Robolectric, so the formatter reads the device locale set here when it loads. */
public class CurrencyFormatterTest {

    @Test
    public void aLocaleWithADecimalCommaSplitsAtTheComma() {
        Locale original = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            String[] parts = CurrencyFormatter.convertToStringArr(new BigDecimal("12.50"));
            assertEquals("12", parts[0]);
            assertTrue(parts[1], parts[1].startsWith(",50"));
        } finally {
            Locale.setDefault(original);
        }
    }
}
