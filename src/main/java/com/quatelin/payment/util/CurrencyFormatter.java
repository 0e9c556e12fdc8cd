package com.quatelin.payment.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Currency;
import java.util.Locale;
import java.util.regex.Pattern;

public class CurrencyFormatter {
    /**
     * Locale, formatter and symbol are read once when the class loads, so a later device locale
     * change is not picked up.
     */
    private static Locale mCurrentLocale = Locale.getDefault();
    private static DecimalFormat formatter = (DecimalFormat) NumberFormat.getCurrencyInstance(mCurrentLocale);
    private static String mCurrencySymbol = Currency.getInstance(mCurrentLocale).getSymbol();

    /**
     * Useful for displaying a price, currency based on the locale of the device.
     * @param amount of money to format
     * @return the formatted amount split at the decimal point, the second part keeping its leading "."
     */
    public static String[] convertToStringArr(BigDecimal amount) {
        // This changes the shared formatter, so convertToString also shows negatives as "-$5.00"
        // afterwards rather than the locale's default negative style.
        formatter.setNegativePrefix("-" + mCurrencySymbol);
        formatter.setNegativeSuffix("");
        // Split at the locale's own separator: in a US locale 12.5 formats to "$12.50" and splits
        // into "$12" and ".50".
        String separator = String.valueOf(formatter.getDecimalFormatSymbols().getMonetaryDecimalSeparator());
        String[] currencyArr = formatter.format(amount).split(Pattern.quote(separator));
        currencyArr[1] = separator + currencyArr[1];
        return currencyArr;
    }

    public static int[] convertToIntArr(BigDecimal amount) {
        // CEILING at two places rounds up: 3.141 becomes 3.15 and gives {3, 15}. Scale 2 always
        // leaves two fractional digits, so the second value is in hundredths.
        String[] currencyArr = String.valueOf(amount.setScale(2, RoundingMode.CEILING)).split("\\.");
        int decimal = Integer.valueOf(currencyArr[0]);
        int fractional = Integer.valueOf(currencyArr[1]);
        int[] currencyIntArr = {decimal, fractional};
        return currencyIntArr;
    }

    /**
     * Takes a user input of a price, currency based on the locale of the device.
     * @param amount of money to parse
     * @return the parsed amount, or zero if it cannot be parsed
     */
    public static BigDecimal convertToBigDecimal(String amount) {

        NumberFormat nf = NumberFormat.getNumberInstance(mCurrentLocale);
        BigDecimal result = BigDecimal.ZERO;

        // Enable to always parse to bigdecimals
        if (nf instanceof DecimalFormat) {
            ((DecimalFormat) nf).setParseBigDecimal(true);
        }

        try {
            // The symbol is stripped because a plain number format rejects it; in a US locale
            // "$1,234.50" parses to 1234.50.
            String formattedAmount= amount.replace(mCurrencySymbol, "");
            result = (BigDecimal) nf.parse(formattedAmount);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String convertToString(BigDecimal amount) {
        return formatter.format(amount);
    }

    public static String convertToString(double amount) { return formatter.format(amount);   }

    /**
     * Every non-digit is removed, including the decimal separator and minus sign: "$12.50" becomes
     * "1250".
     */
    public static String removeCurrencySymbol(String strCurrencySymbol, String strPrice) {
        String strReplaceChar = "[^0-9]";
        strPrice = strPrice.toString().replaceAll(strReplaceChar, "");
        return strPrice;
    }
    public static String getDefaultCurrencySymbol() {
        return mCurrencySymbol;
    }
    public static String getUSCurrencySymbol() {
        return Currency.getInstance(Locale.US).getSymbol();
    }
}
