package com.quatelin.payment.util;

import android.animation.ValueAnimator;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

public class NumberTextAnimation {

    /**
     * Build up the numbers-counting-up animation
     * @param startNumber the number where it starts counting from
     * @param endNumber the number where the counting ends at
     * @param textView the textView the string is assigned to
     * @param isDecimal does the number that we are using for the animation belongs to decimal or not
     */
    private static void startAnimation(final int startNumber, final int endNumber,
                                       final TextView textView, boolean isDecimal,
                                       final boolean isNegative){
        // Each count-up runs for 1000 ms.
        int animDuration = 1000;
        final ValueAnimator anim = new ValueAnimator();
        // Boxed Integer values get an integer evaluator, so every animated value is an Integer.
        anim.setObjectValues(startNumber, endNumber);
        anim.setDuration(animDuration);
        if (isDecimal){ //we will use integer value
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int endAmountDecimal = (Integer) animation.getAnimatedValue();
                    // Single digits are padded to two places: 5 shows ".05" and 42 shows ".42".
                    if(endAmountDecimal < 10){
                        textView.setText(".0" + endAmountDecimal);
                    }
                    else{
                        textView.setText("." + endAmountDecimal);
                    }
                }
            });
        }
        else { //whole part, prefixed with the sign and currency symbol
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    String negativeSymbol = "";
                    if(isNegative) {
                        negativeSymbol = "-";
                    }
                    // The sign goes before the currency symbol. For -12 the text is "-" + US
                    // dollar symbol + "12".
                    textView.setText(
                            negativeSymbol +
                                    (Currency.getInstance(Locale.US)).getSymbol()
                                    + (Integer) animation.getAnimatedValue());
                }
            });
        }

        anim.start();
    }

    /**
     * The update animation for numbers going up or going down
     * @param previousBalance original amount before the add or deduct
     * @param updatedAmount the amount after the add or deduct
     * @param balanceAmountTV TextView before the decimal
     * @param balanceAmountDecimalTV this will handle the decimal part animation
     */
    public static void startTopUpAnimation(BigDecimal previousBalance, BigDecimal updatedAmount,
                                           TextView balanceAmountTV, TextView balanceAmountDecimalTV){
        int[] previousBalanceArr = CurrencyFormatter.convertToIntArr(previousBalance);
        int[] balanceArr = CurrencyFormatter.convertToIntArr(updatedAmount);
        boolean isNegative = false;
        //position one of the array reserved for decimal
        startAnimation(previousBalanceArr[1], balanceArr[1],
                balanceAmountDecimalTV, true, isNegative);
        // The sign comes only from the updated amount.
        if(updatedAmount.compareTo(BigDecimal.ZERO) < 0) { //negative
            isNegative = true;
            // Both whole parts become magnitudes, so -2 to -7 counts 2 up to 7 behind a single
            // leading "-".
            if(balanceArr[0] < 0 || previousBalanceArr[0] < 0) {
                balanceArr[0] = Math.abs(balanceArr[0]);
                previousBalanceArr[0] = Math.abs(previousBalanceArr[0]);
            }
        }

        //position zero of the array reserved for the whole part
        startAnimation(previousBalanceArr[0], balanceArr[0],
                balanceAmountTV, false, isNegative);
    }
}
