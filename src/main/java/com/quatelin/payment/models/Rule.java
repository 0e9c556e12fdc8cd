/*
 * Process-wide holder of payment rules: two negative-balance allowances (pay and nopay) and a flag
 * for showing the rider balance. setDefaults loads them from SettingUtil, and the getters hand the
 * allowances back as negated BigDecimals.
 */
package com.quatelin.payment.models;

import android.content.Context;

import com.quatelin.payment.MainApplication;
import com.quatelin.payment.util.SettingUtil;

import java.math.BigDecimal;

import routematch.payment.R;

public class Rule {

    double allowablePayNegative;
    double allowableNopayNegative;
    boolean showRiderBalance;

    private static Rule mRule;

    Rule(){
    }

    /**
     * Creates the single instance on the first call; the constructor is package-private, so other
     * packages must go through here.
     */
    public static Rule getInstance(){
        if(mRule == null){
            mRule = new Rule();
        }
        return mRule;
    }

    public void setDefaults(){

        Context c = MainApplication.getAppContext();
        SettingUtil s = SettingUtil.getInstance(c);

        // Stored settings are strings parsed with Double.parseDouble, so a non-numeric value
        // throws NumberFormatException.
        setAllowablePayNegative(Double.parseDouble(s.getSetting(c.getString(R.string.key_rule_allowable_pay_negative),"0.0")));
        setShowRiderBalance(s.getSettingBool(c.getString(R.string.key_rule_show_rider_balance),true));
        setAllowableNopayNegative(Double.parseDouble(s.getSetting(c.getString(R.string.key_rule_allowable_nopay_negative),"0.0")));
    }

    public BigDecimal getAllowablePayNegative(){
        // The value is stored as a positive allowance and returned as a limit: a setting of 5.0
        // gives -5.0.
        return BigDecimal.valueOf(allowablePayNegative).negate();
    }

    public void setAllowablePayNegative(double amount){
        allowablePayNegative = amount;
    }

    public boolean isShowRiderBalance(){
        return showRiderBalance;
    }

    public void setShowRiderBalance(boolean show){
        this.showRiderBalance = show;
    }

    public BigDecimal getAllowableNopayNegative(){
        return BigDecimal.valueOf(allowableNopayNegative).negate();
    }

    public void setAllowableNopayNegative(double amount){
        allowableNopayNegative = amount;
    }

    public boolean isAutoPayNegative(){
        // True only when the pay allowance is zero, as with the "0.0" fallback; compareTo ignores
        // scale, so 0.0 matches ZERO.
        return getAllowablePayNegative().compareTo(BigDecimal.ZERO) == 0;
    }
}
